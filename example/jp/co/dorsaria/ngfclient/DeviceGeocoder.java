// Stands in for the device's geocoding service, which is not rebuilt: a Robolectric shadow of
// android.location.Geocoder. Robolectric's own ShadowGeocoder answers per instance, and
// GeoCoderAsyncTask makes its own Geocoder, so this one answers for every instance.
package jp.co.dorsaria.ngfclient;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Every Geocoder the app makes answers the one address set here, for any position.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static Address address;

    public static void answer(String line, String countryCode, String adminArea) {
        address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setCountryCode(countryCode);
        address.setAdminArea(adminArea);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return address == null ? new ArrayList<>() : List.of(address);
    }

    @Resetter
    public static void reset() {
        address = null;
    }
}
