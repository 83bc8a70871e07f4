package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import tv.bririlor.cr.utilities.ConfigurationManager;

/**
 * The "MAS" tab of the menu: the user's saved locations, the web site and the registration.
 */
public class MoreActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_more, menu);
		return true;
	}

	public void openMyLocations(View view)
	{
		Intent myIntent = new Intent(this, MyLocationsActivity.class);
		startActivity(myIntent);
	}

	public void openHomePage(View view)
	{
		// The configured web site opens in the browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigurationManager.getInstance().getHomePageURL()));
		startActivity(browserIntent);
	}

	public void openRegistry(View view)
	{
		Intent myIntent = new Intent(this, RegisterHomeActivity.class);
		startActivity(myIntent);
	}
}
