/*
 * Checks that a location request reports failure right away when only coarse location is granted.
 * It also checks that, once fine location is granted, the request waits for the next network fix,
 * then stores it, drops its listener and reports success exactly once. Callbacks arrive off the
 * test thread, so each one pushes an {ok, location} pair into a blocking queue that the test polls
 * with a timeout.
 */
package com.huawei.inputmethod.intelligent.model.out.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The location thread started with the program asks the network provider once per request. */
@RunWith(RobolectricTestRunner.class)
public class ImeLocationManagerTest {
    /**
     * Shared by every request in the test; the final assertion relies on it holding no extra
     * answers once the granted request has been taken.
     */
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    /**
     * Returns null when no callback comes within 10 seconds, so the caller's index access throws
     * instead of the test hanging.
     */
    private Object[] request() throws InterruptedException {
        ImeLocationManager.getInstance().requestLocation((ok, location) -> results.add(new Object[] {ok, location}));
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aGrantedRequestGetsTheNextNetworkFixAndARefusedOneFailsAtOnce() throws Exception {
        LocationManager manager = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        // Only coarse location is granted here, so the request below must fail; coarse alone is
        // not enough.
        shadowOf(TestDevice.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(false, request()[0]);

        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Issued directly rather than through request() because the fix has to be simulated
        // between registering the listener and polling for the answer.
        ImeLocationManager.getInstance().requestLocation((ok, location) -> results.add(new Object[] {ok, location}));
        // simulateLocation only reaches listeners that are already registered, so a fix sent
        // before this point would be lost and the poll would time out.
        TestDevice.await("request", () -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(true, result[0]);
        assertEquals(22.54, ImeLocationManager.getInstance().getLastLocation().getLatitude(), 1e-9);
        // One fix ends the request: no listener may stay registered after the answer.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Storing the fix does not set a locality.
        assertNull(ImeLocationManager.getInstance().getLocality());
        // Only one callback per request: a second answer for the same fix would still sit in the
        // queue.
        assertFalse(results.iterator().hasNext());
    }
}
