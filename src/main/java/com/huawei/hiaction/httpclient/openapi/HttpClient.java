package com.huawei.hiaction.httpclient.openapi;

import android.content.Context;

import com.huawei.dnsbackup.openapi.DNSOpenPort;
import com.huawei.hiaction.httpclient.http.Http;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

/**
 * Http Client to manage http request
 *
 */
public final class HttpClient
{
    private HttpClient()
    {}

    /**
     * Http Client Init
     *
     * @param context input context
     */
    public static void init(Context context)
    {
        Http.initialize(context);

        // DNS backup is started only after the privacy protocol has been agreed; Http is
        // initialized regardless, so requests still work without it.
        if (ProtocolPref.getInstance().isPrivacyProtocolAgreed())
        {
            DNSOpenPort.init(context);
        }
    }

    /**
     * Http Client Destroy
     */
    public static void destroy()
    {
    }
}
