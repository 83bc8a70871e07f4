/*
 * Checks the activation code the user types. It posts the country code, the phone number saved
 * during registration and the code to the activation service, then routes by the reply. On status
 * 200, the returned activationCode is stored as the app key, the app is marked active and
 * RegistryPromo8Activity opens. Any other status, a reply without the expected keys, or an
 * exception while starting the request opens RegistryPromo7Activity.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceAsyncConnection;

public class RegistryPromo6Activity extends Activity {
	
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo6);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo6, menu);
		return true;
	}
	
	public void activate( View view )
	{
		String serviceURL = ConfigurationManager.getInstance().getServiceURLActivation();
		EditText code = (EditText)findViewById(R.id.editText1);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Appending an empty string turns each value into text; a null value becomes the text
		// null.
		nameValuePairs.add(new BasicNameValuePair("countryCode", ConfigurationManager.getInstance().getCountryCode()+"" ));
		nameValuePairs.add(new BasicNameValuePair("phoneNumber", PreferencesManager.getPhoneNumber()+"" ));
		nameValuePairs.add(new BasicNameValuePair("validationCode", code.getText()+"" ));

		try {

			// The dialog is created before the request starts, so processResponse finds it already
			// set when it dismisses it.
			alert = new AlertDialog.Builder(this).setTitle("Validando").setMessage("Procesando registro ...").create();
			alert.show();

			WebServiceAsyncConnection async = new WebServiceAsyncConnection( serviceURL, nameValuePairs, this, "processResponse" );
			async.execute();

		}
		catch (Exception e) {
			e.printStackTrace();
			Intent myIntent = new Intent(this, RegistryPromo7Activity.class);
			startActivityForResult(myIntent, 0);
		}
	}
	
	public void processResponse( JSONObject response )
	{
		alert.dismiss();

		try {

			if( 200 == response.getInt("status") )
			{
				PreferencesManager.setAppKey(response.getString("activationCode"));
				PreferencesManager.setActive();

				Intent myIntent = new Intent(this, RegistryPromo8Activity.class);
				// CLEAR_TOP removes any activities above an existing RegistryPromo8Activity in the
				// task if one is already there.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(myIntent, 0);
			}
			else
			{
				Intent myIntent = new Intent(this, RegistryPromo7Activity.class);
				startActivityForResult(myIntent, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Intent myIntent = new Intent(this, RegistryPromo7Activity.class);
			startActivityForResult(myIntent, 0);
		}
	}
	
}
