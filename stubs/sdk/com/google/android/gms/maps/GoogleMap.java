// Stand-in for the Google Maps SDK's GoogleMap: draws no map; keeps its markers, the camera's
// target and zoom, and the click listener that a tap on the map view calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float cameraZoom;
	private OnMapClickListener onMapClickListener;

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers()
	{
		return markers;
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public LatLng getCameraTarget()
	{
		return cameraTarget;
	}

	public float getCameraZoom()
	{
		return cameraZoom;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	void click()
	{
		if (onMapClickListener != null)
		{
			onMapClickListener.onMapClick(cameraTarget);
		}
	}
}
