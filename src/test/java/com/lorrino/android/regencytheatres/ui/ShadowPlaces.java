/*
 * Robolectric shadow that replaces Geocoder lookups with fixed answers, so location screens in
 * tests get the same result without a network.
 */
package com.lorrino.android.regencytheatres.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in tests: every name is found at one place, every place has an address. */
@Implements(Geocoder.class)
public class ShadowPlaces {

	/**
	 * Ignores the name and max, so any search text resolves to this Austin point.
	 */
	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "2525 W Anderson Ln");
		address.setLocality("Austin");
		address.setLatitude(30.3520);
		address.setLongitude(-97.7353);
		return Collections.singletonList(address);
	}

	/**
	 * Ignores the coordinates and max.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		Address here = new Address(Locale.US);
		// Only the first address line is set, so a reverse lookup returns no locality or
		// coordinates.
		here.setAddressLine(0, "Here");
		return Collections.singletonList(here);
	}
}
