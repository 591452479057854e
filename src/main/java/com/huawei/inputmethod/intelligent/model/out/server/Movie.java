/*
 * Movie search result: a single link for the whole result plus the list of titles found, each one
 * a MovieInfo.
 */
package com.huawei.inputmethod.intelligent.model.out.server;

import java.util.List;

/**
 * 影视
 *
 */
public class Movie {
    // 影视链接
    private String link;
    // 影视列表
    private List<MovieInfo> movieList;

    /**
     * 获得链接
     *
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * 获得影视列表，JSON中没有时为null
     *
     * @return the movieList
     */
    public List<MovieInfo> getMovieList() {
        return movieList;
    }
}
