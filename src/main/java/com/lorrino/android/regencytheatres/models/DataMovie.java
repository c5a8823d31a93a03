/*
 * Holds one movie's listing data as plain strings, plus four lists of strings under
 * theatresPlaying, theatresOpening, theatresComingSoon and images. Each field is read and written
 * through a matching getter and setter with no checks or conversion. Two instances count as the
 * same movie when their movie ids match ignoring case, so the id given to the one-argument
 * constructor or to setMovieId is what equality rests on.
 */
package com.lorrino.android.regencytheatres.models;

import java.util.ArrayList;

public class DataMovie {
	/**
	 * Each of these strings stays null until its setter runs, and nothing here parses or checks
	 * its content, so values such as releaseYear or duration remain text.
	 */
	private String	movieId, distributorId, title, alphaTitle, altTitle, language, foreignLang, synopsis, logLine,
			trailerPath, cast, producer, officialUrl, screenwriter, releaseYear, duration, ratingId, subtitleLang,
			director, genre, oneSheet, featureRank, rtsCode, ratingCode, trailerURL;
	/**
	 * Starts as "0000-00-00" rather than null, so getReleaseDate returns that text for a movie
	 * whose date was never set.
	 */
	private String						releaseDate	= "0000-00-00";
	/**
	 * Each list starts empty, so its getter never returns null unless a setter is handed null. The
	 * getters return the stored list itself, so callers who add to it change this movie.
	 */
	private ArrayList<String>			theatresPlaying		= new ArrayList<String>();
	private ArrayList<String>			theatresOpening		= new ArrayList<String>();
	private ArrayList<String>			theatresComingSoon	= new ArrayList<String>();
	private ArrayList<String>			images				= new ArrayList<String>();

	public DataMovie() {
		super();
	}

	/**
	 * Sets only the id and leaves every other field at its default, which is enough for
	 * comparisons through equals.
	 */
	public DataMovie( String movieid ) {
		this.movieId = movieid;
	}

	/**
	 * Compares only movie ids, ignoring case, so ids "ab12" and "AB12" count as equal whatever the
	 * titles. The other movie's id must be non-null or equalsIgnoreCase throws
	 * NullPointerException. A null id here with a non-null one there yields false, and any
	 * non-DataMovie argument, null included, yields false.
	 */
	@Override
	public boolean equals( Object o ) {
		if( o instanceof DataMovie ) {
			DataMovie dm = (DataMovie) o;

			return dm.getMovieId().equalsIgnoreCase( movieId );
		} else {
			return false;
		}
	}



	public String getMovieId() {
		return movieId;
	}

	public void setMovieId( String movieId ) {
		this.movieId = movieId;
	}

	public String getDistributorId() {
		return distributorId;
	}

	public void setDistributorId( String distributorId ) {
		this.distributorId = distributorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getAlphaTitle() {
		return alphaTitle;
	}

	public void setAlphaTitle( String alphaTitle ) {
		this.alphaTitle = alphaTitle;
	}

	public String getAltTitle() {
		return altTitle;
	}

	public void setAltTitle( String altTitle ) {
		this.altTitle = altTitle;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage( String language ) {
		this.language = language;
	}

	public String getForeignLang() {
		return foreignLang;
	}

	public void setForeignLang( String foreignLang ) {
		this.foreignLang = foreignLang;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis( String synopsis ) {
		this.synopsis = synopsis;
	}

	public String getLogLine() {
		return logLine;
	}

	public void setLogLine( String logLine ) {
		this.logLine = logLine;
	}

	public String getTrailerPath() {
		return trailerPath;
	}

	public void setTrailerPath( String trailerPath ) {
		this.trailerPath = trailerPath;
	}

	public String getCast() {
		return cast;
	}

	public void setCast( String cast ) {
		this.cast = cast;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer( String producer ) {
		this.producer = producer;
	}

	public String getOfficialUrl() {
		return officialUrl;
	}

	public void setOfficialUrl( String officialUrl ) {
		this.officialUrl = officialUrl;
	}

	public String getScreenwriter() {
		return screenwriter;
	}

	public void setScreenwriter( String screenwriter ) {
		this.screenwriter = screenwriter;
	}

	public String getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear( String releaseYear ) {
		this.releaseYear = releaseYear;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration( String duration ) {
		this.duration = duration;
	}

	public String getRatingId() {
		return ratingId;
	}

	public void setRatingId( String ratingId ) {
		this.ratingId = ratingId;
	}

	public String getSubtitleLang() {
		return subtitleLang;
	}

	public void setSubtitleLang( String subtitleLang ) {
		this.subtitleLang = subtitleLang;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector( String director ) {
		this.director = director;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre( String genre ) {
		this.genre = genre;
	}

	public String getOneSheet() {
		return oneSheet;
	}

	public void setOneSheet( String oneSheet ) {
		this.oneSheet = oneSheet;
	}

	public String getFeatureRank() {
		return featureRank;
	}

	public void setFeatureRank( String featureRank ) {
		this.featureRank = featureRank;
	}

	public String getTrailerURL() {
		return trailerURL;
	}

	public void setTrailerURL( String trailerURL ) {
		this.trailerURL = trailerURL;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate( String releaseDate ) {
		this.releaseDate = releaseDate;
	}


	public String getRtsCode() {
		return rtsCode;
	}

	public String getRatingCode() {
		return ratingCode;
	}

	public void setRtsCode( String rtsCode ) {
		this.rtsCode = rtsCode;
	}

	public void setRatingCode( String ratingCode ) {
		this.ratingCode = ratingCode;
	}
	
	

	public ArrayList<String> getTheatresPlaying() {
		return theatresPlaying;
	}

	/**
	 * Replaces the list reference rather than copying entries, so the caller's list and this movie
	 * share later changes.
	 */
	public void setTheatresPlaying( ArrayList<String> theatresPlaying ) {
		this.theatresPlaying = theatresPlaying;
	}

	public ArrayList<String> getTheatresOpening() {
		return theatresOpening;
	}

	public void setTheatresOpening( ArrayList<String> theatresOpening ) {
		this.theatresOpening = theatresOpening;
	}

	public ArrayList<String> getTheatresComingSoon() {
		return theatresComingSoon;
	}

	public void setTheatresComingSoon( ArrayList<String> theatresComingSoon ) {
		this.theatresComingSoon = theatresComingSoon;
	}

	public ArrayList<String> getImages() {
		return images;
	}


	/**
	 * Like the other list setters, stores the given reference as it is.
	 */
	public void setImages( ArrayList<String> images ) {
		this.images = images;
	}

}
