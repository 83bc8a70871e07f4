package tv.bririlor.cr;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its own context so that the utilities
 * (ConfigurationManager, PreferencesManager) and the screens can reach
 * the resources and preferences without a context of their own.
 */
public class App extends Application
{
	private static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext()
	{
		return context;
	}
}
