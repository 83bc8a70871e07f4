package tv.bririlor.cr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceAsyncConnection;

public class MyLocationsActivity extends Activity
{
	JSONObject results;	
	JSONArray items;
	
	LinearLayout pointList;
	TextView noResults;
	TextView loading;
	
	LayoutParams layoutParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_my_locations);
		
		// Both status views are built once and reused. loadPoints clears the container before
		// adding one, since a view can have only one parent.
		loading = new TextView(this);
		loading.setText("Cargando ...");
		loading.setTextSize(24);
		loading.setTypeface(null, Typeface.BOLD);
		loading.setPadding(15,5,0,5);
		loading.setTextColor(getResources().getColor(R.color.white));
		
		noResults = new TextView(this);
		noResults.setText("Lo invitamos a contactar nuestro Call Center Asistencia de Navegación para disfrutar de esta experiencia.");
		noResults.setTextSize(24);
		noResults.setTypeface(null, Typeface.BOLD);
		noResults.setPadding(15,5,0,5);
		noResults.setTextColor(getResources().getColor(R.color.white));
		
		// Rounded borders
		pointList = new LinearLayout(this);
		pointList.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		pointList.setOrientation(LinearLayout.VERTICAL);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 7, 15, 7);
		
		loadPoints();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_my_locations, menu);
		return true;
	}
	
	private void loadPoints()
	{
		LinearLayout pointsContainer = ((LinearLayout) findViewById(R.id.points_container));
		pointsContainer.removeAllViews();
		pointsContainer.addView(loading);
		
		String service = ConfigurationManager.getInstance().getServiceURLMyPoints();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add( new BasicNameValuePair("activationCode", PreferencesManager.getAppKey()) );
        
		// Made off the main thread, so the loading text shows until processResponse gets the answer.
		WebServiceAsyncConnection conn = new WebServiceAsyncConnection(service, nameValuePairs, this, "processResponse");
		conn.execute();
	}
	
	public void processResponse(JSONObject results)
	{
		this.results = results;
		LinearLayout pointsContainer = ((LinearLayout) findViewById(R.id.points_container));
		
		try 
		{
			// A missing "POI" array, as in the empty answer of a failed request, falls into the
			// catch and shows noResults.
			items = results.getJSONArray("POI");
			
			if(items.length() == 0)
			{
				pointsContainer.removeAllViews();
				pointsContainer.addView(noResults);
			}
			else
			{
				pointsContainer.removeAllViews();
				
				loadItems();
				pointsContainer.addView(pointList, layoutParams);
			}
		}
		catch(Exception e) // Receives error when items structure is undefined, no additional handling required
		{
			pointsContainer.removeAllViews();
			pointsContainer.addView(noResults);
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one clickable row per item. A missing "titulo" or "latitud" throws midway. Since
	 * pointList is added to the container only after this returns, the partial rows are never
	 * shown and processResponse shows noResults instead.
	 */
	public void loadItems() throws JSONException
	{
		pointList.removeAllViews();
		for(int i=0;i<items.length(); i++)
		{
			final JSONObject obj = items.getJSONObject(i);
			
			TextView header = new TextView(this);
			header.setText(obj.getString("titulo"));
			header.setPadding(10, 5, 0, 0);
			
			TextView pointCoords = new TextView(this);
			// "latitud" must be readable as a string, while "longitud" is passed as whatever JSON
			// value it holds.
			pointCoords.setText(String.format(getResources().getString(R.string.points_coords_format),obj.getString("latitud"),obj.get("longitud")));
			pointCoords.setTextColor(Color.LTGRAY);
			pointCoords.setPadding(10, 0, 0, 5);
			
			final LinearLayout itemContainer = new LinearLayout(this);
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			itemContainer.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View view) 
				{
					try
					{
						// Navigate with Waze, or open its store page if it is not installed
						String url = "waze://?ll="+obj.getString("latitud")+","+obj.get("longitud")+"&navigate=yes";
						
				        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				        startActivity(intent);
					}
					catch(ActivityNotFoundException e)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.waze"));
						startActivity(intent);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
			});
			
			itemContainer.addView(header);
			itemContainer.addView(pointCoords);
			pointList.addView(itemContainer);
		}
	}
}
