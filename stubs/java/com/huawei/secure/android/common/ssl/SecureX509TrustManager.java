// Stand-in for com.huawei.secure.android.common.ssl.SecureX509TrustManager: the platform's default trust
// (system CA store), filled into the tree's deprecated com.huawei.secure.android.common.SecureX509TrustManager.
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fills the inherited trustManagers list with the X509TrustManagers of the default factory,
 * initialised with a null KeyStore; the context argument is unused.
 */
public class SecureX509TrustManager extends com.huawei.secure.android.common.SecureX509TrustManager {
    public SecureX509TrustManager(Context context) throws NoSuchAlgorithmException, KeyStoreException {
        trustManagers = new ArrayList<>();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManagers.add((X509TrustManager) tm);
            }
        }
    }
}
