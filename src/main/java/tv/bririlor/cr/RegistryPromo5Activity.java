package tv.bririlor.cr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

/**
 * Error screen of the promotion sign-up: it lists what must be right in the form
 * (terms accepted, names, an 8-digit mobile number, the e-mail format).
 */
public class RegistryPromo5Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_registry_promo5);
			int current = getRequestedOrientation();
			if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_promo5, menu);
		return true;
	}

	public void volver( View view )
	{
		// The form is still below this screen, with what the user typed.
		finish();
	}
}
