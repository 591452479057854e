/*
 * Parsed server reply holding a type, a list of AddressList entries and an atnCode. DNSOpenPort
 * caches a reply only when its atnCode is 0, yet turns every non-null reply into a query result.
 */
package com.huawei.dnsbackup.model;

import java.util.List;

/**
 * responeHost
 * 
 */
public final class ResponeHost
{
    private String type;

    private List<AddressList> addressList;

    // Response code
    // 0 successful
    private long atnCode;

    public void setAtnCode(long atnCode)
    {
        this.atnCode = atnCode;
    }

    public long getAtnCode()
    {
        return atnCode;
    }

    @Override
    public String toString()
    {
        return "ResponeHost [atnCode=" + atnCode + ", type=" + type + ", addressList=" + addressList + "]";
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public List<AddressList> getAddressList()
    {
        return addressList;
    }

    public void setAddressList(List<AddressList> addressList)
    {
        this.addressList = addressList;
    }

}
