/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps;

public class UiSettings
{
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
	}
}
