/*
 * Offers three call actions, and each one dials a number from ConfigurationManager followed by the
 * user's stored phone number. makeCall starts ReportPositionService before each call, and onResume
 * stops the service when it reports itself running. The service therefore runs from the moment a
 * call is placed until this screen returns to the foreground.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import tv.bririlor.cr.services.ReportPositionService;
import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;

/**
 * The activity that handles the different call centers
 */
public class CallCenterActivity extends Activity
{

	/**
	 * Static; set in makeCall and read in onResume, which stops the same service that makeCall
	 * started.
	 */
	private static Intent reportServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_center);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_call_center, menu);
		return true;
	}

	public void callService(View v)
	{
		try
		{
			// makeCall handles its own errors, so this catch only covers failures while reading
			// the number from ConfigurationManager.
			makeCall(ConfigurationManager.getInstance().getPhoneNumberService());
		}
		catch (Exception error)
		{
			Toast toast = Toast.makeText(this, "No se puede efectuar la llamada.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void callNavigation(View v)
	{
		try
		{
			makeCall(ConfigurationManager.getInstance().getPhoneNumberNavigation());
		}
		catch (Exception error)
		{
			Toast toast = Toast.makeText(this, "No se puede efectuar la llamada.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void callEmergency(View v)
	{
		try
		{
			makeCall(ConfigurationManager.getInstance().getPhoneNumberEmergency());
		}
		catch (Exception error)
		{
			Toast toast = Toast.makeText(this, "No se puede efectuar la llamada.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void makeCall(String phoneNumber)
	{
		try
		{
			reportServiceIntent = new Intent(this, ReportPositionService.class);
			startService(reportServiceIntent);
			
			Intent callIntent = new Intent(Intent.ACTION_CALL);

			// Worked example: a service number of 800 and a stored phone of 8888 give
			// "tel:800,8888"; the comma is a dial pause before the remaining digits are sent.
			String phoneURI = String.format("tel:%s,%s", phoneNumber, PreferencesManager.getPhoneNumber());

			callIntent.setData(Uri.parse(phoneURI));

			this.startActivity(callIntent);

			Log.i(this.getClass().getName(), phoneURI);
		}
		catch (ActivityNotFoundException activityException)
		{
			// A missing dialer is only logged; any other failure shows a toast.
			Log.e("Call failed", "Call failed", activityException);
		}
		catch (Exception error)
		{
			Toast toast = Toast.makeText(this, "No se pudo realizar una llamada.", Toast.LENGTH_SHORT);
			toast.show();
		}

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// onResume also runs on the first display, so the service is stopped only when it reports
		// itself running.
		if(ReportPositionService.isRunning())
		{
			this.stopService(reportServiceIntent);
		}
	}
}
