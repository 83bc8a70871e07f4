/*
 * Shows a map fragment, pins the device's location, and reports that location by SMS. Once the map
 * is ready, init (run from onStart and onResume) applies the saved map type and pin, then starts
 * updateLocation. updateLocation re-posts itself every second while the update flag is set. Each
 * tick hands the map's own location to onLocationChanged, which sends a reverse-geocode request
 * whose JSON answer arrives in processResponse. The pin is kept in preferences, and the map type
 * and follow mode in static fields, so all of them outlive this instance.
 */
package tv.bririlor.cr;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.utilities.ConfigurationManager;
import tv.bririlor.cr.utilities.PreferencesManager;
import tv.bririlor.cr.utilities.WebServiceAsyncConnection;

/*
An instance of SupportMapFragment is displayed on this Activity,
so the current location can be pinned or sent by SMS.
*/
public class MapaActivity extends FragmentActivity 
{	
	/**
	 * Static, so the chosen map type carries over to later instances in the same process; init
	 * reapplies it.
	 */
	private static boolean isHibridMapType = false;	
	/**
	 * Follow mode, switched by centerMap(View); while true, every location tick moves the camera
	 * to the user.
	 */
	private static boolean centerMap;
	
	/**
	 * Static, and set again by a recreated instance, which skips creating the fragment in onCreate
	 * and takes the restored one from the fragment manager.
	 */
	private static SupportMapFragment mapFragment;
	/**
	 * Reused for every pin; only its position changes before each addMarker.
	 */
	private MarkerOptions marker;
	/**
	 * Null until the first location tick, so pinLocation and centerMap do nothing before then.
	 */
	private Location currentLocation;
	
	/**
	 * Written as true in onSaveInstanceState, so a recreated instance finds the fragment already
	 * added.
	 */
	private static final String MAP_DISPLAY = "map_displayed";
	/**
	 * Preference keys that keep the pin across launches; PIN_SAVED guards the two coordinates so
	 * they are read only after pinLocation has stored them.
	 */
	private static final String PIN_LONGITUDE = "pin_longitude";
	private static final String PIN_LATITUDE = "pin_latitude";
	private static final String PIN_SAVED = "pin_saved";
		
	/**
	 * Set only in onCreate and cleared by init, so the opening camera move happens once per
	 * instance.
	 */
	private boolean firstLoad;
	/**
	 * Keeps the one-second loop in updateLocation alive; init sets it and onPause/onStop clear it,
	 * which ends the loop at its next tick.
	 */
	private boolean update;
		
	/**
	 * Street-level zoom for centering, against the zoom of 6 used for the opening view.
	 */
	private static final float ZOOM_LEVEL = 18.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		Log.i("creating", "creando");
		
		boolean mapDisplayed = false;
		
		if(savedInstanceState != null && savedInstanceState.containsKey(MAP_DISPLAY))
		{
			mapDisplayed = savedInstanceState.getBoolean(MAP_DISPLAY);
		}
		
		// No saved state, or no map_displayed key in it, means a first creation, so the fragment
		// must be added here.
		if(!mapDisplayed)
		{
			//Creates a fragment on screen from scratch
			mapFragment = SupportMapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
		}
		else
		{
			// The static field is empty when the process was killed meanwhile, so the fragment is
			// taken from the fragment manager, which restored it.
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		}
		
		// Keeps the same fragment instance across configuration changes.
		mapFragment.setRetainInstance(true);
		
		// Show a loading text while the map and address are loaded
		TextView addressView = ((TextView) findViewById(R.id.map_text_address));
		addressView.setText(getResources().getString(R.string.map_loading));
		
		// Marks the next init as the first, so it runs the opening camera move.
		firstLoad = true;
		marker = new MarkerOptions();
	}
	
	/**
	 * The update flag is set before the map check, so the loop keeps running even when setup is
	 * skipped.
	 */
	private void init()
	{
		update = true;
		
		// Without a map yet (not ready, or no map services) there is nothing to set up; the next
		// start or resume does it.
		if(mapFragment.getMap() == null)
		{
			return;
		}
		
		// Check if the map is in hybrid view
		if(isHibridMapType == true)
		{
			ImageButton changeBtn = ((ImageButton) findViewById(R.id.map_btn_tipo));
			mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.standard));
		}
		
		// Check if there is a previously pinned location
		if(PreferencesManager.getBooleanPreference(PIN_SAVED))
		{
			// Starts from an empty map so the restored pin is the only marker.
			mapFragment.getMap().clear();
			marker.position(new LatLng(PreferencesManager.getFloatPreference(PIN_LATITUDE), PreferencesManager.getFloatPreference(PIN_LONGITUDE)));
			mapFragment.getMap().addMarker(marker);
		}
		
		// Show my location layer without the built-in buttons
		mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);
		mapFragment.getMap().setMyLocationEnabled(true);
		mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);
		
		// Only move the camera to the initial view on the first load,
		// as init is also called when the Activity resumes from background
		if(firstLoad == true)
		{
			// Zoom 6 frames a wide area around this fixed point until the user centers or a follow
			// tick moves the camera.
			mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(9.589917, -83.973999), 6));
			firstLoad = false;
		}
		
		// Starts the polling loop that feeds onLocationChanged.
		updateLocation();
	}
	
	// Updates the Location periodically
	private void updateLocation()
	{
		// Each step is checked because the map or its location layer may not have a fix yet; on
		// those ticks only the reschedule happens.
		if(mapFragment != null && mapFragment.getMap() != null && mapFragment.getMap().getMyLocation() != null)
		{
			this.onLocationChanged(mapFragment.getMap().getMyLocation());
		}
		
		if(update)
		{
			// The Handler is created on the UI thread, so run executes there and can touch the map
			// and views.
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() 
		    { 
		         public void run() 
		         { 
		        	 MapaActivity.this.updateLocation();
		         } 
		    }, 1000); 
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_accident, menu);
		return true;
	}

	/**
	 * Called each second with the map's location, so a geocode request is sent every tick while a
	 * fix exists.
	 */
	public void onLocationChanged(Location location) 
	{		
		this.currentLocation = location;
		
		if(centerMap == true)
		{
			mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.currentLocation.getLatitude(),this.currentLocation.getLongitude()), ZOOM_LEVEL));
		}
		
		String serviceURL = ConfigurationManager.getInstance().getServiceURLReverseGeocode();        
		// Three pairs are added; the list grows past its initial capacity of 2.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
        nameValuePairs.add( new BasicNameValuePair("activationCode", PreferencesManager.getAppKey()) );
        nameValuePairs.add( new BasicNameValuePair("longitude", ""+location.getLongitude()) );
        nameValuePairs.add( new BasicNameValuePair("latitude", ""+location.getLatitude()) );
		
		// The reply comes back asynchronously through the method named here, processResponse.
		WebServiceAsyncConnection conn = new WebServiceAsyncConnection(serviceURL, nameValuePairs, this, "processResponse");
		conn.execute();
	}
	
	public void processResponse(JSONObject results)
	{
		TextView addressView = ((TextView) findViewById(R.id.map_text_address));
		try {
			// A missing "address" key leaves the previous text, or the loading text, in place; the
			// coordinates below are still updated.
			addressView.setText(results.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		TextView coordsView = ((TextView) findViewById(R.id.map_text_coords));
		// Uses currentLocation, the location of the request sent most recently.
		coordsView.setText(String.format(getResources().getString(R.string.map_coords_format),currentLocation.getLatitude(),currentLocation.getLongitude()));
	}
	
	public void pinLocation(View v)
	{
		if(this.currentLocation != null)
		{		
			// Clearing first keeps only one pin on the map.
			mapFragment.getMap().clear();
			marker.position(new LatLng(this.currentLocation.getLatitude(),this.currentLocation.getLongitude()));
			mapFragment.getMap().addMarker(marker);
			
			// Show my location layer without the built-in button
			mapFragment.getMap().setMyLocationEnabled(true);
			mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);
			
			// Save the Location in Shared Preferences
			PreferencesManager.setFloatPreference(PIN_LATITUDE, (float)this.currentLocation.getLatitude());
			PreferencesManager.setFloatPreference(PIN_LONGITUDE, (float)this.currentLocation.getLongitude());
			PreferencesManager.setBooleanPreference(PIN_SAVED, true);
		}
	}
	
	public void centerMap(View v)
	{
		if(this.currentLocation != null)
		{
			// Flips follow mode but always recenters once, so turning follow mode off still moves
			// the camera to the user this time.
			centerMap = !centerMap;
			mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.currentLocation.getLatitude(),this.currentLocation.getLongitude()), ZOOM_LEVEL));
	    	
		    ImageButton centerBtn = ((ImageButton) findViewById(R.id.map_btn_centrar));
		    
		    if(centerMap == true)
		    {
		    	centerBtn.setImageDrawable(getResources().getDrawable(R.drawable.centrar_emboss));
		    } 
		    else 
		    {
		    	centerBtn.setImageDrawable(getResources().getDrawable(R.drawable.centrar));
		    }
		}
	}
	
    /**
     * Swaps the tool buttons for the address panel; backToTools reverses it.
     */
    public void showMyPosition(View v)
    {
    	LinearLayout tools = ((LinearLayout) findViewById(R.id.map_buttons));
    	LinearLayout addressPanel = ((LinearLayout) findViewById(R.id.map_coords));
	    	
	    tools.setVisibility(LinearLayout.GONE);
	    addressPanel.setVisibility(LinearLayout.VISIBLE);
    }
    
    /**
     * Does nothing until the map exists, so the flag stays in step with the map type shown.
     */
    public void changeMapType(View v)
    {        
		GoogleMap map = mapFragment.getMap();
		
		if(map != null)
		{
			ImageButton changeBtn = ((ImageButton) findViewById(R.id.map_btn_tipo));
			
		    if(isHibridMapType == true)
		    {
		    	mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    	changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.hibrid));
		    }
		    else
		    {
		    	mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
		    	changeBtn.setImageDrawable(getResources().getDrawable(R.drawable.standard));
		    }
		    
		    // Flipped after the change, so the button always offers the type that is not currently
		    // shown.
		    isHibridMapType = !isHibridMapType;
		}
    }
    
    public void backToTools(View v)
    {    	
    	LinearLayout tools = ((LinearLayout) findViewById(R.id.map_buttons));
    	LinearLayout addressPanel = ((LinearLayout) findViewById(R.id.map_coords));
	    	
	    tools.setVisibility(LinearLayout.VISIBLE);
	    addressPanel.setVisibility(LinearLayout.GONE);
    }
    
	/**
	 * With no fix yet, currentLocation is null and the call throws inside the try, which shows the
	 * failure toast.
	 */
	public void sendReportSMS(View v)
	{
		try 
		{
			// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale;
			// longitude is passed before latitude.
			String message = String.format(Locale.ENGLISH, getResources().getString(R.string.map_sms_format), 
						this.currentLocation.getLongitude(), 
						this.currentLocation.getLatitude(), 
						PreferencesManager.getAppKey());
						
			SmsManager sm = SmsManager.getDefault();
			// The sent intent is a PendingIntent over an empty Intent and no delivery intent is
			// given, so the toast below only confirms that the send call returned.
			sm.sendTextMessage(ConfigurationManager.getInstance().getPhoneNumberSMSReport(), null, message, PendingIntent.getActivity(this, 0, new Intent(), 0), null);
			
			String msg = getResources().getString(R.string.map_sent_sms);
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();
		} 
		catch (Exception e) 
		{
			String msg = "No se pudo enviar mensaje.";
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Running setup here and again in onResume covers both a fresh start and a return from the
		// background.
		init();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		init();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Ends the polling loop while the Activity is hidden; the next onResume or onStart
		// restarts it.
		update = false;
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		update = false;
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
    	super.onSaveInstanceState(savedInstanceState);
    	// Tells onCreate to take the restored fragment from the fragment manager rather than add a
    	// second one.
    	savedInstanceState.putBoolean(MAP_DISPLAY, true);
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
