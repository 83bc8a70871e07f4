/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng position;

	public MarkerOptions position(LatLng latLng)
	{
		position = latLng;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}
}
