/*
 * Runs DNSOpenPort's synchronous query against a local HTTPS server that plays the backup
 * resolver. Setup makes a throwaway EC key and certificate with keytool and serves TLS with them
 * on 127.0.0.1. It then points the JVM trust store properties at a file holding only that
 * certificate and drops the cached SecureSSLSocketFactory; teardown restores both. The test stores
 * the server address in the library's preferences and checks the answer, the request fields, the
 * cache and the error codes.
 */
package com.huawei.dnsbackup.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.storage.sp.SharePreferenceKey;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The backup resolver is a loopback TLS server reached through the stored server ip (host:port). */
@RunWith(RobolectricTestRunner.class)
public class DNSOpenPortTest {
    private static final String PASS = "loopback";
    private static final String[] TRUST_KEYS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
        "javax.net.ssl.trustStoreType"};

    /**
     * Previous values of the trust properties, null where a property was unset, restored in
     * stopResolver.
     */
    private final String[] savedTrust = new String[TRUST_KEYS.length];
    private final MockWebServer server = new MockWebServer();
    private Field factoryField;
    private Object savedFactory;

    @Before
    public void startResolver() throws Exception {
        File dir = Files.createTempDirectory("resolver").toFile();
        File keys = new File(dir, "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "resolver", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=resolver.example",
            "-ext", "SAN=dns:resolver.example,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
        // A nonzero exit means no key file, so the test stops here rather than failing later in
        // keyStore.load.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, which then holds only the server
        // certificate, without its private key.
        trust.load(null, null);
        trust.setCertificateEntry("resolver", keyStore.getCertificate("resolver"));
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        // Serves HTTPS with the key pair just made; false means no proxy tunnel.
        server.useHttps(serverTls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // Reads a clone because reading a Buffer consumes it, and the test reads the
                    // same recorded body again after takeRequest.
                    String name = new JSONObject(request.getBody().clone().readUtf8()).getString("DomainName");
                    return new MockResponse().setBody("backup.example".equals(name)
                        ? "{\"atnCode\":0,\"type\":\"A\",\"addressList\":[{\"type\":\"A\",\"value\":\"127.0.0.2\",\"ttl\":600}]}"
                        : "{\"atnCode\":1}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        // Port 0 lets the system pick a free port, read later through server.getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        // The platform's trust store is this machine's test certificate; the secure factory is built anew from it.
        String[] values = {trustFile.getPath(), PASS, "PKCS12"};
        for (int i = 0; i < TRUST_KEYS.length; i++) {
            savedTrust[i] = System.getProperty(TRUST_KEYS[i]);
            System.setProperty(TRUST_KEYS[i], values[i]);
        }
        factoryField = SecureSSLSocketFactory.class.getDeclaredField("instance");
        factoryField.setAccessible(true);
        savedFactory = factoryField.get(null);
        // The old factory is saved first so stopResolver can put it back for later tests in the
        // same JVM.
        factoryField.set(null, null);
    }

    @After
    public void stopResolver() throws Exception {
        server.shutdown();
        factoryField.set(null, savedFactory);
        for (int i = 0; i < TRUST_KEYS.length; i++) {
            // System.setProperty rejects a null value, so a property that was unset before is
            // cleared instead.
            if (savedTrust[i] == null) {
                System.clearProperty(TRUST_KEYS[i]);
            } else {
                System.setProperty(TRUST_KEYS[i], savedTrust[i]);
            }
        }
    }

    @Test
    public void queryAsksResolverAtStoredServerIpAndServesRepeatFromCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written and read directly, so this file name and its keys must be the ones DNSOpenPort
        // uses.
        SharedPreferences prefs = app.getSharedPreferences("dnsbackup", Context.MODE_PRIVATE);
        // A server ip refreshed just now, so init starts no refresh.
        prefs.edit().putString(SharePreferenceKey.SERVER_IP, "127.0.0.1:" + server.getPort())
            .putLong(SharePreferenceKey.SERVER_IP_TIME, System.currentTimeMillis()).commit();
        DNSOpenPort.init(app);

        DNSQueryResult result = DNSOpenPort.querySync(app, host("backup.example"));
        assertEquals(0, result.getRet());
        assertEquals("127.0.0.2", result.getAddressList().get(0).getAddress());
        assertEquals("A", result.getAddressList().get(0).getType());
        // takeRequest returns the first recorded request, the one for backup.example.
        JSONObject asked = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals(app.getPackageName(), asked.getString("ApkName"));
        assertEquals("UNKNOWN", asked.getString("FailIP"));
        // The answer is stored under the domain name as the key.
        assertTrue(prefs.getString("backup.example", "").contains("127.0.0.2"));

        assertEquals("127.0.0.2", DNSOpenPort.querySync(app, host("backup.example")).getAddressList().get(0).getAddress());
        // Still 1 after the second query, so the repeat came from the stored answer and not from
        // the server.
        assertEquals(1, server.getRequestCount());

        // A name the resolver does not know gives its code and is not cached; a bad timeout asks nobody.
        assertEquals(1, DNSOpenPort.querySync(app, host("unknown.example")).getRet());
        assertEquals("", prefs.getString("unknown.example", ""));
        RequestHost slow = host("backup.example");
        slow.setTime(20000);
        assertEquals(-1, DNSOpenPort.querySync(app, slow).getRet());
        // 2 is the first backup.example query plus the unknown.example one; the 20000 ms query
        // added none.
        assertEquals(2, server.getRequestCount());
    }

    private static RequestHost host(String name) {
        RequestHost host = new RequestHost();
        host.setDomainName(name);
        // 3000 ms is the timeout every query uses unless a test changes it.
        host.setTime(3000);
        return host;
    }
}
