package com.huawei.dnsbackup.model;

import java.util.List;

/**
 * DNS query result
 * 
 */
public final class DNSQueryResult
{
    // Result code
    // 0 successful
    // -2 The server could not be reached
    // -1 Invalid request parameters
    private long ret;
    // addresslist
    private List<Address> addressList;

    /**
     * Values this code sets are 0 for cache hits, -1 for invalid input and -2 when both server
     * attempts fail.
     */
    public void setRet(long ret)
    {
        this.ret = ret;
    }

    public long getRet()
    {
        return ret;
    }

    @Override
    public String toString()
    {
        return "DNSQueryResult [ret=" + ret + ", addressList=" + addressList + "]";
    }

    public List<Address> getAddressList()
    {
        // Left null when the result was built from a failure code only.
        return addressList;
    }

    public void setAddressList(List<Address> addressList)
    {
        this.addressList = addressList;
    }

}
