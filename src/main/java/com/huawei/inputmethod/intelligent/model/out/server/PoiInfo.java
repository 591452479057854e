/*
 * One merchant entry, of which only the name is kept.
 */
package com.huawei.inputmethod.intelligent.model.out.server;

/**
 * 商家信息
 *
 */
public class PoiInfo {
    // 商家名称
    private String name;

    public String getName() {
        return name;
    }
}
