/*
 * Holds one theater's details as strings, plus a distance, a favourite flag, a list of prices and
 * a list of photos. All of these are read and written through plain getters and setters. Two
 * theaters are the same when their theater ids match ignoring case, so a theater built from just
 * an id compares equal to a fully filled one with that id.
 */
package com.lorrino.android.regencytheatres.models;

import java.util.ArrayList;

public class DataTheater {
	/**
	 * These strings stay null until set. Values such as locationLat and locationLong are kept as
	 * text and never parsed here.
	 */
	private String		theaterId, rtsId, theaterName, locationLat, 
						locationLong, address, boxOfficeTel, vanityPhone, mobileIcon,
						wheelchairAccess, listeningDevices, onlineTicketing, rewards, facebookUrl, onlineTicketingSurcharge;
	/**
	 * Starts as an empty string, so getAmenities returns "" rather than null until setAmenities
	 * runs. getAmenities and setAmenities are the only accessors of this field.
	 */
	private String		ameninties = "";
	/**
	 * Defaults to 0.0 and is only stored here; nothing in this class computes it.
	 */
	private double		distance;
	private boolean		favourite;
	/**
	 * Not set at declaration. Both constructors assign an empty list through setPrices, so
	 * getPrices returns a list unless null is passed in later.
	 */
	private ArrayList<String>		prices;
	private ArrayList<String>		photos = new ArrayList<String>();
	
	public DataTheater() {
		super();
        setPrices( new ArrayList<String>() );
	}

	public DataTheater(String id) {
		super();
        setPrices( new ArrayList<String>() );
		this.theaterId = id;
	}

	/**
	 * Compares only theater ids, ignoring case, so "T1" and "t1" match. The other theater's id
	 * must be non-null or equalsIgnoreCase throws NullPointerException. Any non-DataTheater
	 * argument, null included, returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof DataTheater){
			DataTheater dt = (DataTheater)o;
			
			return dt.getTheaterId().equalsIgnoreCase(theaterId);
		}else{
			return false;
		}
	}

	public String getTheaterId() {
		return theaterId;
	}
	public void setTheaterId(String theaterId) {
		this.theaterId = theaterId;
	}
	public String getRtsId() {
		return rtsId;
	}
	public void setRtsId(String rtsId) {
		this.rtsId = rtsId;
	}
	public String getTheaterName() {
		return theaterName;
	}
	public void setTheaterName(String theaterName) {
		this.theaterName = theaterName;
	}
	public String getLocationLat() {
		return locationLat;
	}
	public void setLocationLat(String locationLat) {
		this.locationLat = locationLat;
	}
	public String getLocationLong() {
		return locationLong;
	}
	public void setLocationLong(String locationLong) {
		this.locationLong = locationLong;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBoxOfficeTel() {
		return boxOfficeTel;
	}
	public void setBoxOfficeTel(String boxOfficeTel) {
		this.boxOfficeTel = boxOfficeTel;
	}
	public String getVanityPhone() {
		return vanityPhone;
	}
	public void setVanityPhone(String vanityPhone) {
		this.vanityPhone = vanityPhone;
	}
	public String getMobileIcon() {
		return mobileIcon;
	}
	public void setMobileIcon(String mobileIcon) {
		this.mobileIcon = mobileIcon;
	}
	public String getWheelchairAccess() {
		return wheelchairAccess;
	}
	public void setWheelchairAccess(String wheelchairAccess) {
		this.wheelchairAccess = wheelchairAccess;
	}
	public String getListeningDevices() {
		return listeningDevices;
	}
	public void setListeningDevices(String listeningDevices) {
		this.listeningDevices = listeningDevices;
	}
	public String getOnlineTicketing() {
		return onlineTicketing;
	}
	public void setOnlineTicketing(String onlineTicketing) {
		this.onlineTicketing = onlineTicketing;
	}
	public String getRewards() {
		return rewards;
	}
	public void setRewards(String rewards) {
		this.rewards = rewards;
	}
	
	public ArrayList<String> getPhotos() {
		return photos;
	}

	/**
	 * Stores the caller's list itself, so later changes to either one show through both.
	 */
	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}
	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public boolean isFavourite(){
		return favourite;
	}
	public void setFavourite(boolean favourite){
		this.favourite = favourite;
	}

	public ArrayList<String> getPrices() {
		return prices;
	}

	public void setPrices( ArrayList<String> prices ) {
		this.prices = prices;
	}

	public String getAmenities() {
		return ameninties;
	}

	public void setAmenities( String amenities ) {
		this.ameninties = amenities;
	}

	public String getOnlineTicketingSurcharge() {
		return onlineTicketingSurcharge;
	}

	public void setOnlineTicketingSurcharge( String onlineTicketingSurcharge ) {
		this.onlineTicketingSurcharge = onlineTicketingSurcharge;
	}
}
