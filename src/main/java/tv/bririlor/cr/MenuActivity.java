package tv.bririlor.cr;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tv.bririlor.cr.services.ReportPositionOnLoadService;

/**
*	This class is the main menu, with accesses to the most important functionalities of the app.
**/
public class MenuActivity extends TabActivity
{
	@SuppressWarnings("unused")
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_menu);

		TabHost tabHost = getTabHost();

		// The order of addTab calls fixes tab indexes, and the loop below relies on index 2 being
		// the accident tab.
		TabSpec homespec = tabHost.newTabSpec("Inicio");
		homespec.setIndicator("Inicio", getResources().getDrawable(R.drawable.icon_tab_home));
		
		Intent homeIntent = new Intent(this, CallCenterActivity.class);		
		homespec.setContent(homeIntent);

		TabSpec mapspec = tabHost.newTabSpec("Mapa");
		mapspec.setIndicator("Mapa", getResources().getDrawable(R.drawable.icon_tab_map));

		Intent mapIntent = new Intent(this, MapaActivity.class);
		mapspec.setContent(mapIntent);

		TabSpec accidentspec = tabHost.newTabSpec("Accidente");
		accidentspec.setIndicator("Documentar Accidente", getResources().getDrawable(R.drawable.icon_tab_accident));
		Intent accidentIntent = new Intent(this, AccidentActivity.class);
		accidentspec.setContent(accidentIntent);

		TabSpec morespec = tabHost.newTabSpec("Mas");
		morespec.setIndicator("MAS", getResources().getDrawable(R.drawable.icon_tab_more));
		Intent moreIntent = new Intent(this, MoreActivity.class);			
		morespec.setContent(moreIntent);

		tabHost.addTab(homespec);
		tabHost.addTab(mapspec);
		tabHost.addTab(accidentspec);
		tabHost.addTab(morespec);
		
		// Every tab title turns white. Only index 2, whose label "Documentar Accidente" is the
		// longest, is shrunk to size 7.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
		{
		  // Assumes each indicator view contains a TextView with android.R.id.title.
		  TextView title = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
		  title.setTextColor(Color.WHITE);
		  
		  if(i == 2)
		  {
			  title.setTextSize(7);
		  }
		}
		
		// Start the position report service
		if(reportServiceIntent == null)
		{
			// The static field is set here, so this runs on the first creation in the process only,
			// and onDestroy can stop the service.
			reportServiceIntent = new Intent( MenuActivity.this, ReportPositionOnLoadService.class);
	        startService(reportServiceIntent);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private static Intent reportServiceIntent = null;
	
	@Override
	protected void onDestroy()
	{
		if(reportServiceIntent != null)
		{
			stopService(reportServiceIntent);
		}
		
		super.onDestroy();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}
}
