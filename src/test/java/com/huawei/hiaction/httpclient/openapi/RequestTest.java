/*
 * Sends requests through HttpClient's Request builder to a plain HTTP MockWebServer on 127.0.0.1.
 * Its dispatcher builds each answer from the request body and query, so the assertions show both
 * what was sent and how the reply was parsed. Setup starts the server and calls HttpClient.init
 * before any test sends.
 */
package com.huawei.hiaction.httpclient.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Requests through HttpClient's OkHttp stack to a loopback server that answers from the request. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Serialized by Gson on both sides; its single field becomes the JSON key text.
     */
    public static class Greeting {
        String text;

        Greeting(String text) {
            this.text = text;
        }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path outside /greet gets 404 with a fixed body, which the sync test checks.
                if (!request.getPath().startsWith("/greet")) {
                    return new MockResponse().setResponseCode(404).setBody("no such interface");
                }
                // Reads a clone so that the recorded body can be read again by the test after
                // takeRequest.
                Greeting in = new Gson().fromJson(request.getBody().clone().readUtf8(), Greeting.class);
                // The reply joins the sent text and the decoded lang query value, e.g. hello ime
                // zh cn.
                return new MockResponse().setBody("{\"text\":\"hello " + in.text + " " + request.getRequestUrl().queryParameter("lang") + "\"}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HttpClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void asyncSendSerializesBodyAndDeliversParsedAnswer() throws Exception {
        // Slot 0 gets the status and slot 1 the text or error; arrays are used because the
        // anonymous callback cannot assign captured locals.
        final Object[] got = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        new Request().setServerDomain("http://127.0.0.1:" + server.getPort()).setServerInterface("/greet")
            .setMethod(Method.POST).addQueryParam("lang", "zh cn").setRequestBody(new Greeting("ime"))
            .asyncSend(Greeting.class, new ICallback<Greeting>() {
                @Override
                public void onSuccess(int statusCode, Greeting data) {
                    got[0] = statusCode;
                    got[1] = data.text;
                    done.countDown();
                }

                @Override
                public void onFail(int statusCode, String errorMessage) {
                    got[0] = statusCode;
                    got[1] = errorMessage;
                    done.countDown();
                }
            });
        // Fails if neither callback ran within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(200, got[0]);
        // The space in zh cn comes back intact only if the query value is encoded on sending and
        // decoded by the server.
        assertEquals("hello ime zh cn", got[1]);
        RecordedRequest sent = server.takeRequest();
        assertEquals("application/json; charset=UTF-8", sent.getHeader("Content-Type"));
        assertEquals("{\"text\":\"ime\"}", sent.getBody().readUtf8());
        assertTrue(sent.getHeader("Ext-Info").startsWith("sysVer="));
        // These headers are added by the client; the test never sets them.
        assertTrue(sent.getHeader("Device-Token").startsWith("2,"));
    }

    @Test
    public void syncSendReportsServerErrorAfterBackupDnsFindsNothing() {
        Response<String> response = new Request().setUrl("http://127.0.0.1:" + server.getPort() + "/missing")
            .syncSend(String.class);
        assertFalse(response.isSuccess());
        assertEquals(404, response.getStatusCode());
        assertEquals("no such interface", response.getErrorMsg());
        // A single recorded request means the failed call was not repeated against this server.
        assertEquals(1, server.getRequestCount());
    }
}
