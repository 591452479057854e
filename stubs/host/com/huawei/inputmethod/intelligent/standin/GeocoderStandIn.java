// Stand-in for the phone's geocoding service, the host's part (a Robolectric shadow of android.location.Geocoder, set up
// by the start and by the tests that locate the phone): it names the city of a fix, the nearest of a small table of
// cities within about 100 km, and names nothing farther off.
package com.huawei.inputmethod.intelligent.standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final Object[][] CITIES = {
        {"北京市", 39.91, 116.40}, {"上海市", 31.23, 121.47}, {"广州市", 23.13, 113.26}, {"深圳市", 22.54, 114.06},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Gives at most one address whatever maxResults and accepts any latitude, unlike Android's
     * Geocoder, which returns up to maxResults and throws IllegalArgumentException outside -90 to
     * 90.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        double nearest = 1;
        for (Object[] city : CITIES) {
            double distance = Math.hypot(latitude - (double) city[1], longitude - (double) city[2]);
            if (distance < nearest && maxResults > 0) {
                nearest = distance;
                Address address = new Address(Locale.SIMPLIFIED_CHINESE);
                address.setLocality((String) city[0]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                found.clear();
                found.add(address);
            }
        }
        return found;
    }
}
