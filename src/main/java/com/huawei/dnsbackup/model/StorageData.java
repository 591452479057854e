/*
 * Cached form of a server reply, read back from shared preferences, with an update time string and
 * the stored AddressList entries. An entry that CommonUtils.isExpired does not reject answers a
 * lookup without a server request.
 */
package com.huawei.dnsbackup.model;

import java.util.List;

/**
 * StorageData
 * 
 */
public final class StorageData
{
    // Update Time
    private String updateTime;

    // addressList
    private List<AddressList> addressList;

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    @Override
    public String toString()
    {
        return "StorageData [updateTime=" + updateTime + ", addressList=" + addressList + "]";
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
