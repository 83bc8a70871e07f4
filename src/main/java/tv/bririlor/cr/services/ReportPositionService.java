package tv.bririlor.cr.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceConnection;

/**
 * Runs while the user talks to a call centre: every position fix of the device
 * is reported to the BririLor service, so the operator can follow the caller.
 * CallCenterActivity starts it before dialling and stops it when it resumes.
 */
public class ReportPositionService extends Service implements LocationListener
{
	private static boolean running = false;

	private LocationManager locationManager;

	public static boolean isRunning()
	{
		return running;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		running = true;

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Both providers, whichever gives a fix first
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	public void onDestroy()
	{
		locationManager.removeUpdates(this);
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		reportPosition(location, null);
	}

	/**
	 * Posts the position, with the app key, to the configured "storePos" URL on a
	 * background thread, then runs whenDone (if any) on that thread.
	 */
	static void reportPosition(Location location, final Runnable whenDone)
	{
		final String serviceURL = ConfigurationManager.getInstance().getServiceURLReportPosition();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("activationCode", PreferencesManager.getAppKey()));
		nameValuePairs.add(new BasicNameValuePair("longitude", "" + location.getLongitude()));
		nameValuePairs.add(new BasicNameValuePair("latitude", "" + location.getLatitude()));

		new Thread(new Runnable()
		{
			public void run()
			{
				WebServiceConnection.getServiceResponse(serviceURL, nameValuePairs);
				if(whenDone != null)
				{
					whenDone.run();
				}
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
