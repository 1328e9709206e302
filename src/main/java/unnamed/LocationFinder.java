/*
 * Requests a location fix through LocationFixRequester for an activity and passes the result on as
 * text to a callback supplied by the caller. Any object may be given as the callback, but only one
 * implementing the nested LocationCallback gets results; otherwise the no-op emptyCallback absorbs
 * them.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

public class LocationFinder {
    private LocationFinder.LocationCallback emptyCallback = new LocationCallback() {

        @Override
        public void onLocation(String location) {
        }
    };
    // No-op fallback when the caller does not implement LocationCallback
    private LocationCallback callback = emptyCallback;
    private Activity activity;
    private LocationFixRequester locationHelper = new LocationFixRequester();

    public LocationFinder(Activity activity, Object callback) {
        this.activity = activity;
        if (callback instanceof LocationCallback) {
            Log.v("LoctnClss", "Location|Activity instanceof Callbacks");
            this.callback = (LocationCallback) callback;
        }
    }


    /**
     * Starts the request and returns null at once; the position arrives later through
     * locationListener, and params are not read.
     */
    public Location locate(Void... params) {

        locationHelper.requestLocation(this.activity, locationListener);
        Log.v("LoctnClss", "Location|doInBackground");
        return null;
    }

    public interface LocationCallback {
        public void onLocation(String location);
    }

    public LocationFixRequester.LocationCallback locationListener = new LocationFixRequester.LocationCallback() {

        @Override
        public void onLocationReceived(Location location) {
            // With no fix (timeout) the location arrives as null and the field stays as it is.
            if (location == null) {
                return;
            }
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            Log.v("LoctnRslut", "Location|gotLocation" + "Lon" + lon + "lat" + lat);
            // Longitude comes first: longitude 101.5 and latitude 3.1 give "101.5, 3.1".
            callback.onLocation(String.valueOf(lon) + ", " + String.valueOf(lat));

        }
    };
}
