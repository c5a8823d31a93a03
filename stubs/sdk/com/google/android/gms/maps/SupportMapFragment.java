// Stand-in for the Google Maps SDK's SupportMapFragment: its view is a plain placeholder in the
// colour of map land; a tap on it is a click on the fragment's map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xCC, 0xE5, 0xC0));
		return view;
	}

	// Set on the view the fragment shows (getView()), which holds the placeholder.
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				map.click();
			}
		});
	}

	public GoogleMap getMap()
	{
		return map;
	}
}
