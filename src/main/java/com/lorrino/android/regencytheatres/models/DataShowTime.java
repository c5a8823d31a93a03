package com.lorrino.android.regencytheatres.models;

/**
 * One showing of a movie at a theater, as the data API lists it. The show time is in
 * milliseconds; the RTS show is attached later, once the RTS schedule has matched it.
 */
public class DataShowTime {
	private String			theaterId, rtsTheaterId, movieId, rtsMovieId, movieName;
	private String			rtsPerformanceId;
	private long			showTime;
	private DataRtsShow		rtsShow;

	public DataShowTime() {
		super();
	}

	public String getTheaterId() {
		return theaterId;
	}

	public void setTheaterId( String theaterId ) {
		this.theaterId = theaterId;
	}

	public String getRtsTheaterId() {
		return rtsTheaterId;
	}

	public void setRtsTheaterId( String rtsTheaterId ) {
		this.rtsTheaterId = rtsTheaterId;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId( String movieId ) {
		this.movieId = movieId;
	}

	public String getRtsMovieId() {
		return rtsMovieId;
	}

	public void setRtsMovieId( String rtsMovieId ) {
		this.rtsMovieId = rtsMovieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName( String movieName ) {
		this.movieName = movieName;
	}

	public void setRtsPerformanceId( String rtsPerformanceId ) {
		this.rtsPerformanceId = rtsPerformanceId;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime( long showTime ) {
		this.showTime = showTime;
	}

	/**
	 * Null until the RTS schedule has matched this showtime.
	 */
	public DataRtsShow getRtsShow() {
		return rtsShow;
	}

	public void setRtsShow( DataRtsShow rtsShow ) {
		this.rtsShow = rtsShow;
	}
}
