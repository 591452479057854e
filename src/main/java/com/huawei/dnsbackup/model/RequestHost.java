/*
 * Mutable description of one lookup request, holding a domain name, a package name, a failure
 * type, a failed IP and a time value. init fills one with the app's package name and fixed values.
 * DNSOpenPort uses the domain name as the key under which the server reply is cached.
 */
package com.huawei.dnsbackup.model;

/**
 * RequestHost
 * 
 */
public final class RequestHost
{
    // Domanin name
    private String domainName;
    // APK name
    private String apkName;
    // DNS failure type
    private String dnsFailType;
    // Failed IP
    private String failIp;
    // Time
    private long time;

    public String getApkName()
    {
        return apkName;
    }

    public String getDnsFailType()
    {
        return dnsFailType;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public String getFailIp()
    {
        return failIp;
    }

    public long getTime()
    {
        return time;
    }

    @Override
    public String toString()
    {
        return "RequestHost [domainName=" + domainName + ", apkName=" + apkName + ", dnsFailType=" + dnsFailType
                + ", failIP=" + failIp + ", time=" + time + "]";
    }

    public void setApkName(String apkName)
    {
        this.apkName = apkName;
    }

    public void setDnsFailType(String dnsFailType)
    {
        this.dnsFailType = dnsFailType;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public void setFailIp(String failIp)
    {
        this.failIp = failIp;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

}
