/*
 * Gets one device location for a caller. requestLocation registers a listener on each enabled
 * provider, GPS and network, and starts a ten second Timer. The first fix from either listener
 * cancels the timer, goes to the LocationCallback and removes both listeners. If no fix comes in
 * time, LocationTimeoutTask removes the listeners and passes on the newer last known location, or
 * null. The listeners and the task share the fields, so requestLocation must run before any of
 * them can fire. The listener path calls back on the thread whose looper registered the listeners,
 * and the timeout path calls back on the Timer's own thread.
 */
package unnamed;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFixRequester {

	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	Timer timer;
	LocationCallback callback;

	LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) 
		{
			Log.v("LoctnClss", "Location locationListenerGps|onLocationChanged "); 
			timer.cancel();
			callback.onLocationReceived(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(networkListener);
			
		}
		public void onProviderDisabled(String str) 
		{
		}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status,
				Bundle extras) {}
	};

	LocationListener networkListener = new LocationListener() {
		public void onLocationChanged(Location location)
		{
			timer.cancel();
			Log.v("LoctnClss", "Location LocationListener|onLocationChanged");
			callback.onLocationReceived(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(gpsListener);

		}
		public void onProviderDisabled(String str) 
		{
		}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	};

	/**
	 * Returns false when neither provider is enabled, and then never calls back. Otherwise it
	 * returns true and the result arrives later, from a listener or from the timeout task.
	 */
	public boolean requestLocation(Context context,LocationCallback callback) 
	{
		this.callback=callback;
		if(locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// The criteria only feed this log line; the providers actually used are chosen by the two
		// flags below.
		Log.v("LoctnClss", "Location|Best Provider is :"+locationManager.getBestProvider(criteria,true));
		
		// If isProviderEnabled throws, the flag keeps its previous value, which is false on first
		// use or whatever an earlier call left.
		try
		{
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch(Exception ex)
		{
			Log.v("LoctnClss", "Location|Exception GPS_PROVIDER Is Not permitted");
		}
		try
		{
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch(Exception ex)
		{
			Log.v("LoctnClss", "Location|Exception NETWORK_PROVIDER Is Not permitted");
		}

		if (!gpsEnabled && !networkEnabled) {
			Log.v("LoctnClss", "Location|NETWORK_PROVIDER & GPS_PROVIDER Are Not Enabled ");
			return false;
		} else {

			if(gpsEnabled)
			{
				// A minimum time and distance of 0 ask for updates as often as the provider sends
				// them; the first one ends the request.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
				Log.v("LoctnClss", "Location|GPS_PROVIDER Is Enabled");
			}

			if(networkEnabled)
			{
				Log.v("LoctnClss", "Location|NETWORK_PROVIDER  Is Enabled");
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			}

			// fall back to the last known location if no update arrives in time
			timer = new Timer();
			timer.schedule(new LocationTimeoutTask(), 10000);

		}
		return true;			
	}
	
	public abstract static class LocationCallback
		{
			public abstract void onLocationReceived(Location location);
		}
	
	class LocationTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			// No update came in time, so both listeners are removed and a later fix does not reach
			// the callback a second time.
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			Location gps_loc=null;
			Location net_loc=null;
			// A provider that was not enabled is not queried, so its location stays null.
			if(gpsEnabled)
				gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(networkEnabled)
				net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// When both fixes are present, the newer one by getTime wins: a GPS time of 1000
			// against a network time of 2000 picks the network fix, and equal times also pick the
			// network fix. When neither is present, the callback receives null.
			if(gps_loc!=null && net_loc!=null)
			{
				Log.v("LoctnClss", "Location|gps_loc& net_loc Are Null");
				if(gps_loc.getTime() > net_loc.getTime())
				{
					callback.onLocationReceived(gps_loc);
				}
				else
				{
					callback.onLocationReceived(net_loc);
				}
			}
			else if(gps_loc!=null)
			{
				Log.v("LoctnClss", "Location| gps_loc has val");
				callback.onLocationReceived(gps_loc);
			}
			else if(net_loc!=null)
			{
				Log.v("LoctnClss", "Location|net_loc has val");
				callback.onLocationReceived(net_loc);
			}
			else
				callback.onLocationReceived(null);
		}
	}
}
