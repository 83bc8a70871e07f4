package tv.bririlor.cr.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Started by the menu when the app opens: reports the device's last known
 * position once to the BririLor service, then stops itself.
 */
public class ReportPositionOnLoadService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null)
		{
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if(location == null)
		{
			// No position known yet: nothing to report
			stopSelf(startId);
		}
		else
		{
			ReportPositionService.reportPosition(location, new Runnable()
			{
				public void run()
				{
					stopSelf(startId);
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
