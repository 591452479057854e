/*
 * Mutable record of one stored address entry with a type, a value and a ttl. When a cached result
 * is served, DNSOpenPort copies the value and type into an Address and leaves the ttl behind.
 */
package com.huawei.dnsbackup.model;

/**
 * addresslist
 * 
 */
public final class AddressList
{
    // address type
    private String type;
    private String value;
    private long ttl;

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return "AddressList [type=" + type + ", value=" + value + ", ttl=" + ttl + "]";
    }

    public long getTtl()
    {
        return ttl;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setTtl(long ttl)
    {
        this.ttl = ttl;
    }

}
