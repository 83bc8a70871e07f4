/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: where it points and at which zoom. */
public final class CameraUpdate
{
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
