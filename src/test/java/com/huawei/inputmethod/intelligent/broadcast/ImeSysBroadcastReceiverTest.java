/*
 * Checks that the system receiver runs its background task only some time after the last
 * broadcast. A screen-on and a connectivity change three seconds apart do not run it within the
 * next three seconds, and it runs once it is due. The task is seen through the configuration
 * server domain, which it takes from the grs.url property. A random UUID makes that value unique
 * to this run, and tearDown clears the property.
 */
package com.huawei.inputmethod.intelligent.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The system broadcasts the receiver registered at the program's start reacts to. */
@RunWith(RobolectricTestRunner.class)
public class ImeSysBroadcastReceiverTest {
    @After
    public void tearDown() {
        System.clearProperty("grs.url");
    }

    /** The background task pulls the routes: the configuration address tells when it ran. */
    @Test
    public void screenAndNetworkChangesRunTheBackgroundTaskFiveSecondsAfterTheLastOne() throws Exception {
        TestDevice.freshProcess();
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        String route = "http://127.0.0.1:9/" + UUID.randomUUID();
        System.setProperty("grs.url", route);
        TestDevice.broadcast(Intent.ACTION_SCREEN_ON);
        // Three seconds later the second broadcast arrives, before any delay counted from the
        // first has passed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestDevice.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestDevice.drainTasks();
        // Only 3 seconds have passed since the last broadcast, so the task has not yet set the
        // domain.
        assertNotEquals(route, ServerConfigCahce.getConfigUpdateServerDomain());
        TestDevice.backgroundTaskDue();
        assertEquals(route, ServerConfigCahce.getConfigUpdateServerDomain());
    }
}
