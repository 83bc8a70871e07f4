package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.bririlor.cr.utilities.PreferencesManager;

/**
 * The launcher. It shows nothing: it sends an active user to the menu, a user who
 * registered a phone but has not activated yet to the code entry, and anyone else
 * to the promotion sign-up, then closes.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent myIntent;
		if(PreferencesManager.isActive())
		{
			myIntent = new Intent(this, MenuActivity.class);
		}
		else if(PreferencesManager.toActivate())
		{
			myIntent = new Intent(this, RegistryPromo6Activity.class);
		}
		else
		{
			myIntent = new Intent(this, RegistryPromo1Activity.class);
		}
		startActivity(myIntent);
		finish();
	}
}
