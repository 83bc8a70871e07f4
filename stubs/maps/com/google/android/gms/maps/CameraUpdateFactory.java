/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom);
	}
}
