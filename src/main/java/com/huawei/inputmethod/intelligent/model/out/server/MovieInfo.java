/*
 * One entry of a Movie result, holding just its name.
 */
package com.huawei.inputmethod.intelligent.model.out.server;

/**
 * 影视信息
 *
 */
public class MovieInfo {
    // 影视名称
    private String name;

    public String getName() {
        return name;
    }
}
