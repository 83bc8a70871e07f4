/*
 * Confirmation screen shown after activation succeeds; its button leaves registration for
 * MainActivity.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class RegistryPromo8Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo8);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo8, menu);
		return true;
	}
	
	/**
	 * NEW_TASK with CLEAR_TASK starts MainActivity in a cleared task, which drops the registration
	 * screens from the back stack, and finish closes this one too; view.getContext() is the
	 * activity that owns the button.
	 */
	public void gotoMain( View view ) {

		Intent myIntent = new Intent(view.getContext(), MainActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivityForResult(myIntent, 2);
		finish();
	}
}
