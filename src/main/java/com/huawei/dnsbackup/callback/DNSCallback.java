/*
 * Callback through which the asynchronous lookup hands over its DNSQueryResult.
 */
package com.huawei.dnsbackup.callback;

import com.huawei.dnsbackup.model.DNSQueryResult;

/**
 * 
 * API Callback
 * 
 */
public interface DNSCallback
{

    void onResult(DNSQueryResult dnsqueryresult);
}
