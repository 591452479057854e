/*
 * Resolves a domain through a backup DNS server over HTTPS, using a cache in shared preferences
 * keyed by domain name. A lookup first reads the cached StorageData; if it is present and not
 * expired, its entries become the result. Otherwise the request is posted at most twice, first
 * with the postRequest flag true and then false, and a reply with atnCode 0 is cached with the
 * current time. querySync returns the DNSQueryResult directly, while the asynchronous path
 * delivers it through a Handler on the main looper. init records the application context and sends
 * a request on a background thread when the stored server IP is missing or a week old.
 */
package com.huawei.dnsbackup.openapi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dnsbackup.callback.DNSCallback;
import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.AddressList;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.model.ResponeHost;
import com.huawei.dnsbackup.model.StorageData;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.system.context.AppContext;
import com.huawei.dnsbackup.utils.CommonUtils;
import com.huawei.dnsbackup.utils.LogUtil;
import com.huawei.dnsbackup.utils.http.HttpsRequest;
import com.huawei.dnsbackup.utils.json.ParseJsonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS parsing open interface.
 * 
 */
public class DNSOpenPort
{

    /**
     * Init SDK
     * 
     * @param context
     *            : context
     */
    public static void init(final Context context)
    {
        // A null context is logged and ignored, so nothing is stored and no request is sent.
        if (context == null)
        {
            Log.e("DNSOpenPort", "initDNSIP null==context");
            return;
        }

        // The application context goes into the AppContext singleton before any request; querySync
        // does the same after validating its input.
        AppContext.getInstance().setApplication((Application)context.getApplicationContext());

        if (isCacheExpired(context))
        {

            // The request is built from fixed field values plus this app's package name, not from
            // caller input.
            final RequestHost host = new RequestHost();
            host.setApkName(context.getPackageName());
            host.setDomainName("resolver.example");
            host.setDnsFailType("-2");
            host.setFailIp("UNKNOWN");
            host.setTime(5000);

            // The post runs on a new thread so init does not wait on the network, and its return
            // value is not used.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    HttpsRequest.postRequest(host, "https://resolver.example/dnsbackup/queryHost",
                            true, context);
                }

            }).start();

        }
    }

    /**
     * The cache counts as expired when no server IP is stored or its timestamp is at least
     * 604800000 ms old, which is 7 × 24 × 3600 × 1000, or seven days. A timestamp eight days back
     * gives 691200000 ms and true, while one six days back gives false.
     */
    private static boolean isCacheExpired(Context context)
    {
        String ip = SharePreferenceStorage.getInstance().getServerIp();
        long timestamp = SharePreferenceStorage.getInstance().getServerIpTime();
        // refresh the server ip every seven days
        return TextUtils.isEmpty(ip) || System.currentTimeMillis() - timestamp >= 604800000L;
    }

    /**
     * async request
     * 
     * @param host
     *            : request host
     * @param callback
     *            : result callback
     * @param context
     *            : context
     */
    private static void queryAsync(RequestHost host, DNSCallback callback, Context context)
    {
        DNSQueryResult result = null;

        LogUtil.logDebug("DNSOpenPort", "use domainname to request server");
        // The first attempt passes true and is logged as using the domain name. TextUtils.isEmpty
        // treats both null and an empty string as failure, which triggers a second attempt with
        // false, logged as using the server IP.
        String response = HttpsRequest.postRequest(host, "https://resolver.example/dnsbackup/queryHost", true,
                context);
        if (TextUtils.isEmpty(response))
        {
            LogUtil.logDebug("DNSOpenPort", "failure to use domainname request server");
            LogUtil.logDebug("DNSOpenPort", "user serverip to request server");
            response = HttpsRequest.postRequest(host, "https://resolver.example/dnsbackup/queryHost", false,
                    context);
            if (TextUtils.isEmpty(response))
            {
                LogUtil.logDebug("DNSOpenPort", "failure to use serverip request server");
                // A result is built here, with ret -2, and posted only when both attempts come
                // back empty.
                result = new DNSQueryResult();
                result.setRet(-2);
                postResult(callback, result);
            }
            else
            {
                LogUtil.logDebug("DNSOpenPort", "succeed to use serverip request server");
                handleAsyncResponse(host, callback, response);
            }
        }
        else
        {
            LogUtil.logDebug("DNSOpenPort", "succeed to use domainname request server");
            handleAsyncResponse(host, callback, response);
        }
    }

    /**
     * handle async response
     * 
     * @param host
     * @param callback
     * @param response
     */
    private static void handleAsyncResponse(RequestHost host, DNSCallback callback, String response)
    {
        DNSQueryResult result;

        // A reply with atnCode 0 is stored under the domain name as JSON stamped with the current
        // time, so later lookups for that name can be served from the cache.
        ResponeHost responsehost = ParseJsonTool.parseResponeHost(response);

        if (responsehost != null)
        {
            if (responsehost.getAtnCode() == 0)
            {
                // 存储数据
                String domanName = host.getDomainName();
                // 生成保存数据
                String json = ParseJsonTool.toJson(CommonUtils.getCurrentTime(), responsehost);
                SharePreferenceStorage.getInstance().putValue(domanName, json);
            }

            // 解析
            result = ParseJsonTool.parseDNSQueryResult(response);
            // The posted result is parsed afresh from the raw response text rather than taken from
            // responsehost, and it is posted whatever the atnCode.
            postResult(callback, result);
        }
    }

    /**
     * SDK to obtain IP
     * 
     * @param context
     *            :context
     * @param request
     * @return DNSQueryResult
     */
    public static DNSQueryResult querySync(Context context, RequestHost request)
    {
        LogUtil.logDebug("DNSOpenPort", "start syncQueryDNS");

        // buildRequestHost yields null for input it rejects, which ends the query with ret -1
        // before any storage or network access.
        RequestHost host = CommonUtils.buildRequestHost(request, context);
        DNSQueryResult result = new DNSQueryResult();

        // 输入错误
        if (host == null)
        {
            result.setRet(-1);
            return result;
        }

        AppContext.getInstance().setApplication((Application)context.getApplicationContext());
        String domanName = host.getDomainName();
        LogUtil.logDebug("DNSOpenPort", "syncQuery jsondata from shareprefence");
        // The domain name is the cache key, the same key that handleAsyncResponse and
        // parseResponse write under.
        String json = SharePreferenceStorage.getInstance().getValue(domanName);
        // 无数据缓存直接访问服务器
        if (!TextUtils.isEmpty(json))
        {
            // 不为空
            StorageData data = ParseJsonTool.parseStorageData(json);
            // A cache hit needs an entry that both parses and is not rejected by isExpired. It
            // then answers with ret 0 and copies each stored entry's value into address and its
            // type into type, so two stored entries give two Address objects and their ttl values
            // are dropped.
            if (data != null && !CommonUtils.isExpired(data))
            {
                result.setRet(0);
                List<Address> addresslist = new ArrayList<Address>();

                for (int i = 0; i < data.getAddressList().size(); i++)
                {
                    Address address = new Address();
                    address.setAddress(data.getAddressList().get(i).getValue());
                    address.setType(data.getAddressList().get(i).getType());
                    addresslist.add(address);
                }
                result.setAddressList(addresslist);
            }
            else
            {
                // 过期无数据，访问服务器
                LogUtil.logDebug("DNSOpenPort", "data is out of time to start visitServer");
                // URL访问
                result = queryServer(host, context);
            }
        }
        else
        {
            // 节点数据为空
            // URL访问
            LogUtil.logDebug("DNSOpenPort", "data is empty to start visitServer");
            // A missing entry and an expired or unparsable one both fall back to queryServer,
            // which returns its result directly instead of posting it.
            result = queryServer(host, context);
        }
        return result;
    }

    /**
     * post the result to the callback on the main thread
     * 
     * @param callback
     *            : request callback
     * @param result
     */
    private static void postResult(DNSCallback callback, DNSQueryResult result)
    {
        // A Handler on the main looper makes callback.onResult run on the main thread, whatever
        // thread calls postResult.
        new Handler(Looper.getMainLooper()).post(new OnResultRunnable(callback, result));
    }

    /**
     * Access the server and return the address
     * 
     * @param host
     *            : requestHost
     * @param context
     *            context
     * @return DNSQueryResult
     */
    private static DNSQueryResult queryServer(RequestHost host, Context context)
    {
        // This object survives only when both attempts fail, and then it carries ret -2; each
        // success branch replaces it with parseResponse's result.
        DNSQueryResult result = new DNSQueryResult();
        LogUtil.logDebug("DNSOpenPort", "use domainname to request server");
        // Uses the same two-attempt order as queryAsync, first with the flag true and then false,
        // but the outcome is returned rather than posted.
        String response = HttpsRequest.postRequest(host, "https://resolver.example/dnsbackup/queryHost", true,
                context);
        if (TextUtils.isEmpty(response))
        {
            LogUtil.logDebug("DNSOpenPort", "failure to use domainname request server");
            LogUtil.logDebug("DNSOpenPort", "user serverip to request server");
            response = HttpsRequest.postRequest(host, "https://resolver.example/dnsbackup/queryHost", false,
                    context);
            if (TextUtils.isEmpty(response))
            {
                LogUtil.logDebug("DNSOpenPort", "failure to use serverip request server");
                result.setRet(-2);
            }
            else
            {
                LogUtil.logDebug("DNSOpenPort", "succeed to use serverip request server");
                result = parseResponse(host, response);
            }
        }
        else
        {
            LogUtil.logDebug("DNSOpenPort", "succeed to use domainname request server");
            result = parseResponse(host, response);
        }
        return result;
    }

    /**
     * A null parse returns an empty result with ret -2 and a null address list.
     */
    private static DNSQueryResult parseResponse(RequestHost host, String response)
    {
        DNSQueryResult result;
        ResponeHost responeHost = ParseJsonTool.parseResponeHost(response);
        result = new DNSQueryResult();
        // Presetting ret -2 makes a null parse report the same failure code as an unreachable
        // server.
        result.setRet(-2);

        if (responeHost != null)
        {
            // Only a reply with atnCode 0 is cached; other replies still reach the caller through
            // the parse below.
            if (responeHost.getAtnCode() == 0)
            {
                String domanName = host.getDomainName();
                // 生成保存数据
                String json = ParseJsonTool.toJson(CommonUtils.getCurrentTime(), responeHost);
                SharePreferenceStorage.getInstance().putValue(domanName, json);
            }
            // Any non-null parse replaces the preset, so the ret the caller sees comes from
            // parseDNSQueryResult, not from the -2 above.
            result = ParseJsonTool.parseDNSQueryResult(response);
        }
        return result;
    }

    /**
     * Cache-first asynchronous lookup. An unexpired cached entry is posted at once as ret 0, while
     * a missing, unparsable or expired one hands over to queryAsync, whose results also go through
     * postResult.
     */
    private static class QueryRunnable implements Runnable
    {
        private RequestHost host;

        private DNSCallback callback;

        private Context context;

        @Override
        public void run()
        {
            String domanName = host.getDomainName();
            LogUtil.logDebug("DNSOpenPort", "query jsondata from shareprefence");
            String json = SharePreferenceStorage.getInstance().getValue(domanName);
            if (!TextUtils.isEmpty(json))
            {
                StorageData data = ParseJsonTool.parseStorageData(json);
                if (data != null && !CommonUtils.isExpired(data))
                {
                    DNSQueryResult result = new DNSQueryResult();
                    result.setRet(0);
                    List<Address> addresslist = new ArrayList<Address>();

                    // Performs the same copy as querySync: value becomes address, type stays type
                    // and ttl is dropped.
                    for (int i = 0; i < data.getAddressList().size(); i++)
                    {
                        Address address = new Address();
                        address.setAddress(data.getAddressList().get(i).getValue());
                        address.setType(data.getAddressList().get(i).getType());
                        addresslist.add(address);
                    }
                    result.setAddressList(addresslist);
                    postResult(callback, result);
                }
                else
                {

                    LogUtil.logDebug("DNSOpenPort", "data is out of time to start visitServer");
                    // 重新访问服务器
                    queryAsync(host, callback, context);
                }
            }
            else
            {
                LogUtil.logDebug("DNSOpenPort", "data is empty to start visitServer");
                // An empty or missing cache entry goes straight to the network.
                queryAsync(host, callback, context);
            }
        }
    }

    /**
     * 用于异步上报
     */
    private static class OnResultRunnable implements Runnable
    {
        // 请求结果
        DNSQueryResult result;

        // 异步请求回调
        DNSCallback callback;

        /**
         * Holds the callback and the result until the main looper runs this.
         */
        public OnResultRunnable(DNSCallback callback, DNSQueryResult result)
        {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            // Runs on the main thread, where postResult posted it.
            callback.onResult(result);
        }
    }

}
