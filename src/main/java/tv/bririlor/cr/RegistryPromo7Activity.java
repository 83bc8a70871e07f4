/*
 * Error screen shown when activation fails; its call button phones the sign-up number taken from
 * ConfigurationManager.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import tv.bririlor.cr.utilities.ConfigurationManager;

public class RegistryPromo7Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo7);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo7, menu);
		return true;
	}
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which the platform
	 * allows only when the call-phone permission is granted. The number is wrapped in a tel: URI,
	 * so 22223333 becomes tel:22223333.
	 */
	public void call(View view) {
		String phoneNumber = ConfigurationManager.getInstance().getPhoneNumberSignUp();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		String phoneURI = String.format("tel:%s", phoneNumber);
		callIntent.setData(Uri.parse(phoneURI));
		startActivity(callIntent);
	}

}
