/*
 * STAND-IN for Google Play services maps, which no registry here serves. Written from the
 * calls that MapaActivity makes, with those members only; it keeps the state they set and
 * draws no map.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The map's fragment: its view is a plain placeholder; getMap() answers once that view exists. */
public class SupportMapFragment extends Fragment
{
	private GoogleMap map;

	public static SupportMapFragment newInstance()
	{
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(map == null)
		{
			map = new GoogleMap(getActivity().getApplicationContext());
		}
		TextView placeholder = new TextView(getActivity());
		placeholder.setText("Mapa");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.DKGRAY);
		placeholder.setBackgroundColor(Color.rgb(200, 225, 200));
		return placeholder;
	}

	public GoogleMap getMap()
	{
		return getView() != null ? map : null;
	}
}
