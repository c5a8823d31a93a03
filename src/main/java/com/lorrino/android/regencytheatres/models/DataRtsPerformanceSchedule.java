/*
 * Gathers one schedule's tickets and films, each film carrying its own shows, together with an
 * rtsId string. Both lists start empty and the getters hand back the stored lists, so callers fill
 * them in place or swap them through the setters.
 */
package com.lorrino.android.regencytheatres.models;

import java.util.ArrayList;

public class DataRtsPerformanceSchedule {
    private ArrayList<DataRtsTicket>	tickets = new ArrayList<DataRtsTicket>();
    private ArrayList<DataRtsFilm>		films = new ArrayList<DataRtsFilm>();
    private String rtsId;
    
	public DataRtsPerformanceSchedule() {
		super();
	}

	public ArrayList<DataRtsTicket> getTickets() {
		return tickets;
	}

	public void setTickets( ArrayList<DataRtsTicket> tickets ) {
		this.tickets = tickets;
	}

	public ArrayList<DataRtsFilm> getFilms() {
		return films;
	}

	public void setFilms( ArrayList<DataRtsFilm> films ) {
		this.films = films;
	}

	public String getRtsId() {
		return rtsId;
	}

	public void setRtsId( String rtsId ) {
		this.rtsId = rtsId;
	}
}
