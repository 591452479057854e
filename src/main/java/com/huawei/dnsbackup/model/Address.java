/*
 * Mutable holder for one resolved address and its type, as returned to callers; DNSOpenPort fills
 * each one from a cached AddressList entry.
 */
package com.huawei.dnsbackup.model;

/**
 * address
 * 
 */
public final class Address
{
    // address type
    private String type;
    private String address;

    public String getAddress()
    {
        return address;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "Address [type=" + type + ", address=" + address + "]";
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setType(String type)
    {
        this.type = type;
    }

}
