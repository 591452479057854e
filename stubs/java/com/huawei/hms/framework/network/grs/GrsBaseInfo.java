// Stand-in for the HMS GRS SDK bean com.huawei.hms.framework.network.grs.GrsBaseInfo.
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    /**
     * These values are only written here; the SDK's bean also has getters.
     */
    private String appName;
    private String serCountry;
    private String countrySource;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public void setCountrySource(String countrySource) {
        this.countrySource = countrySource;
    }
}
