/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	GoogleMap(Context context)
	{
		this.context = context;
	}

	public int getMapType()
	{
		return mapType;
	}

	public void setMapType(int type)
	{
		mapType = type;
	}

	/** Removes every marker. */
	public void clear()
	{
		markers.clear();
	}

	/** Keeps the marker's options as they are now (a MarkerOptions is reused by its caller). */
	public void addMarker(MarkerOptions options)
	{
		markers.add(new MarkerOptions().position(options.getPosition()));
	}

	/** The markers on the map. */
	public List<MarkerOptions> getMarkers()
	{
		return markers;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	/** Moves the camera at once: there is no animation to show. */
	public void animateCamera(CameraUpdate update)
	{
		camera = update;
	}

	/** The last camera move. */
	public CameraUpdate getCamera()
	{
		return camera;
	}

	/** The device's last known location while the my-location layer is on, else null. */
	public Location getMyLocation()
	{
		if(!myLocationEnabled)
		{
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
