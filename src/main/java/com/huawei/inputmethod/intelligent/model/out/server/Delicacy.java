/*
 * Pairs a food link with a list of business POIs; both are stored and returned as given, without
 * copying, so the list may be null or shared with the caller.
 */
package com.huawei.inputmethod.intelligent.model.out.server;

import java.util.List;

/**
 * 美食
 *
 */
public class Delicacy {
    // 美食链接
    private String link;
    // 美食商家
    private List<PoiInfo> businesses;

    /**
     * 获得商家
     *
     * @return the businesses
     */
    public List<PoiInfo> getBusinesses() {
        return businesses;
    }

    /**
     * 获得链接
     *
     * @return the link
     */
    public String getLink() {
        return link;
    }

    public void setBusinesses(List<PoiInfo> businesses) {
        this.businesses = businesses;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
