/*
 * Reverse-geocodes one latitude/longitude pair off the main thread with the platform Geocoder and
 * delivers the first match's first address line to a Callback. Missing coordinates, no match or
 * any thrown exception yield an empty string.
 */
package jp.co.dorsaria.ngfclient.utils.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class GeoCoderAsyncTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "GeoCoderAsyncTask";

    private Geocoder geocoder;
    private Double latitude;
    private Double longitude;
    private Callback callback;

    public GeoCoderAsyncTask(Context context, Double latitude, Double longitude, Callback callback){
        geocoder = new Geocoder(context, Locale.getDefault());
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        if (latitude != null && longitude != null) {
            String addressText = "";
            try {
                //緯度，経度から住所を取得
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    addressText = address.getAddressLine(0);
                    //Local is Japan
                    String countryCode = address.getCountryCode();
                    Locale locale = Locale.getDefault();
                    // Trims only when the device's country and language are Japan's and the
                    // address is in that same country.
                    if (countryCode.equals(locale.getCountry())
                            && countryCode.equals(Locale.JAPAN.getCountry())
                            && locale.getLanguage().equals(Locale.JAPAN.getLanguage())) {
                        // Drops text before the admin area, e.g. "Japan, Tokyo, Chiyoda" with area
                        // "Tokyo" becomes "Tokyo, Chiyoda"; a null or absent area throws, which is
                        // caught below, keeping the full line.
                        addressText = addressText.substring(addressText.indexOf(address.getAdminArea()));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "GeoCoding failed", e);
            }
            // Line zero may be null; this keeps the callback's input non-null.
            return (addressText == null) ? "" : addressText;
        } else {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground returns.
        callback.accept(result);
    }

    public interface Callback {
        void accept(String result);
    }
}
