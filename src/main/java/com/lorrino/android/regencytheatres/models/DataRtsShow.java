/*
 * Holds one show's string fields, a reserved-seating flag and a list of strings under tis, each
 * reached through a plain getter and setter.
 */
package com.lorrino.android.regencytheatres.models;

import java.util.ArrayList;

public class DataRtsShow {
	private String			dt, aud;
	/**
	 * The field named sold is read and written only through getSd and setSd, and no accessor uses
	 * its own name.
	 */
	private String			performanceId, re, sold;
	/**
	 * A show counts as not reserved-seating until setReservedSeating(true) runs.
	 */
	private boolean			reservedSeating = false;
    private ArrayList<String> tis = new ArrayList<String>();

	public DataRtsShow() {
		super();
	}

	public String getDt() {
		return dt;
	}

	public void setDt( String dt ) {
		this.dt = dt;
	}

	public String getAud() {
		return aud;
	}

	public void setAud( String aud ) {
		this.aud = aud;
	}

	public String getPerformanceId() {
		return performanceId;
	}

	public void setPerformanceId( String performanceId ) {
		this.performanceId = performanceId;
	}

	public String getRe() {
		return re;
	}

	public void setRe( String re ) {
		this.re = re;
	}

	public String getSd() {
		return sold;
	}

	public void setSd( String sd ) {
		this.sold = sd;
	}

	public ArrayList<String> getTis() {
		return tis;
	}

	public void setTis( ArrayList<String> tis ) {
		this.tis = tis;
	}

	public boolean getReservedSeating() {
		return reservedSeating;
	}

	public void setReservedSeating( boolean reservedSeating ) {
		this.reservedSeating = reservedSeating;
	}
}
