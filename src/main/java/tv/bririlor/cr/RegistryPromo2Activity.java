/*
 * Like RegistryPromo1Activity but with its own layout and menu, this screen is held in portrait
 * and its button opens RegistryPromo3Activity.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class RegistryPromo2Activity extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_promo2);
		
		// Skipping the call when portrait is already requested avoids a needless orientation
		// change, which can recreate the activity.
		int orientation = getRequestedOrientation();
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo2, menu);
		return true;
	}


	/**
	 * Started with request code 0. This screen stays on the back stack beneath the next one.
	 */
	public void nextStep(View view) {
		Intent myIntent = new Intent(this, RegistryPromo3Activity.class);
		this.startActivityForResult(myIntent, 0);
	}
}
