/*
 * A promotional registry screen held in portrait, whose button moves on to RegistryPromo3Activity.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class RegistryPromo1Activity extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_promo1);
		
		// Portrait is requested only when it is not already set, since changing it can make the
		// system recreate the activity and run onCreate again.
		int orientation = getRequestedOrientation();
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo1, menu);
		return true;
	}


	/**
	 * Uses request code 0 and does not finish, so Back returns here.
	 */
	public void nextStep(View view) {
		Intent myIntent = new Intent(this, RegistryPromo3Activity.class);
		this.startActivityForResult(myIntent, 0);
	}
}
