/*
 * Checks that GrsRouteHelper fills ServerConfigCahce from the route service only after the privacy
 * agreement, and pulls at most once an hour. route() sets a new unique URL on every call, so a
 * cached value shows which pull produced it. Before agreement the privacy statement URL is still
 * built from the app's string resources; after a pull every domain takes the route value.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.UUID;

/** Routes from the route service (its stand-in answers from the setting grs.url). */
@RunWith(RobolectricTestRunner.class)
public class GrsRouteHelperTest {
    @After
    public void tearDown() {
        // Cleared so the last route set here does not reach later tests.
        System.clearProperty("grs.url");
    }

    private static String route() {
        // A random UUID makes each call's value unique, so equal values can only come from the
        // same call.
        String route = "http://127.0.0.1:9/" + UUID.randomUUID();
        System.setProperty("grs.url", route);
        return route;
    }

    @Test
    public void routesArePulledOnlyAfterThePrivacyAgreementAndAtMostHourly() throws Exception {
        TestDevice.freshProcess();
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(false);
        String first = route();
        GrsRouteHelper.getInstance().init(TestDevice.app());
        TestDevice.drainTasks();
        // Without agreement, init and the drained tasks must not have fetched the route.
        assertNotEquals(first, ServerConfigCahce.getConfigUpdateServerDomain());
        // The pre-agreement statement URL joins domain_consumer with path_privacy_statement.
        assertEquals(TestDevice.app().getString(R.string.domain_consumer)
                + TestDevice.app().getString(R.string.path_privacy_statement), ServerConfigCahce.getPrivacyStatementUrl());

        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        GrsRouteHelper.getInstance().pullRoute();
        TestDevice.drainTasks();
        assertEquals(first, ServerConfigCahce.getConfigUpdateServerDomain());
        assertEquals(first, ServerConfigCahce.getImeServerDomain());
        assertEquals(first, ServerConfigCahce.getHiAnalyticsServerDomain());
        // After the pull, the statement URL is the route followed by the same path.
        assertEquals(first + TestDevice.app().getString(R.string.path_privacy_statement),
                ServerConfigCahce.getPrivacyStatementUrl());

        String second = route();
        // 59 minutes after the first successful pull, a new pull leaves the first route in place.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        GrsRouteHelper.getInstance().pullRoute();
        TestDevice.drainTasks();
        assertEquals(first, ServerConfigCahce.getConfigUpdateServerDomain());
        // Two more minutes makes 61 in all, past the hour, so this pull takes the second route.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        GrsRouteHelper.getInstance().pullRoute();
        TestDevice.drainTasks();
        assertEquals(second, ServerConfigCahce.getConfigUpdateServerDomain());
    }
}
