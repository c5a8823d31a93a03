/*
 * Groups the shows of one film under its title and two film codes. The shows list starts empty and
 * its getter returns the live list, so callers fill it in place or replace it through setShows.
 */
package com.lorrino.android.regencytheatres.models;

import java.util.ArrayList;

public class DataRtsFilm {
	private String	title, filmCode , mtFilmCode;
	private ArrayList<DataRtsShow>	shows = new ArrayList<DataRtsShow>();
	
	public DataRtsFilm() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getFilmCode() {
		return filmCode;
	}

	public void setFilmCode( String filmCode ) {
		this.filmCode = filmCode;
	}

	public String getMtFilmCode() {
		return mtFilmCode;
	}

	public void setMtFilmCode( String mtFilmCode ) {
		this.mtFilmCode = mtFilmCode;
	}

	public ArrayList<DataRtsShow> getShows() {
		return shows;
	}

	public void setShows( ArrayList<DataRtsShow> shows ) {
		this.shows = shows;
	}

}
