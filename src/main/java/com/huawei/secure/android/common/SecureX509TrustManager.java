/*
 * A trust manager that delegates client and server certificate checks to the first entry of a list
 * of trust managers and reports the accepted issuers of all entries together.
 */
package com.huawei.secure.android.common;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

@Deprecated
public class SecureX509TrustManager implements X509TrustManager {
    /**
     * This class never assigns the list, so it must be filled before any method runs.
     */
    protected ArrayList<X509TrustManager> trustManagers;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // An empty list rejects every chain rather than accepting it.
        if (trustManagers.isEmpty()) {
            throw new CertificateException("checkClientTrusted CertificateException");
        }
        trustManagers.get(0).checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (trustManagers.isEmpty()) {
            throw new CertificateException("checkServerTrusted CertificateException");
        }
        trustManagers.get(0).checkServerTrusted(chain, authType);
    }

    /**
     * 获取校验信任凭证
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> issuers = new ArrayList<>();
        // Issuers from every manager are appended in list order, so duplicates across managers are
        // kept.
        for (X509TrustManager tm : trustManagers) {
            issuers.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
