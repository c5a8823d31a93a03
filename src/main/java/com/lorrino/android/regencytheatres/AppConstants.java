/*
 * Collects the values the rest of the app reads by name. These include server roots and relative
 * paths, HTTP timeouts, the image cache age, storage folder names and preference and data file
 * names. Integer codes tag thread messages, HTTP requests, back actions, menus, navigation and
 * selections. There is also the legal text shown before submitting forms. The class has no
 * methods; every member is a public static final field.
 */
package com.lorrino.android.regencytheatres;

/**
 * Shared constants referenced across the app; every field but the host-bearing ones is a
 * compile-time constant, so changing one requires recompiling its users. Each host-bearing
 * constant reads the Java system property of its own name, defaulting to the value below.
 */
public class AppConstants {

	// Set this flag to true to enable the DEBUG build
	public static final boolean DEBUG = false;
	/**
	 * Log tag; OSApplication passes it to Log.e when the push ids cannot be read.
	 */
	public static final String DEBUG_TAG = "REGENCY";
	
	/**
	 * The property is read once, when the class initializes, so setting it afterwards has no
	 * effect. The default ends with a slash, while the relative paths below do not begin with one.
	 */
	public static final String HTTP_IMAGE_HOST = System.getProperty("HTTP_IMAGE_HOST", "http://www.cinema-chain.example/");
	public static final String HTTP_DATA_HOST = System.getProperty("HTTP_DATA_HOST", "http://api.cinema-chain.example/");
	public static final String HTTP_RTS_PROXY_URL = System.getProperty("HTTP_RTS_PROXY_URL", "https://rts.cinema-chain.example/request.php");
	public static final String HTTP_URL_THEATERS = "theaters/index.php";
	public static final String HTTP_URL_THEATER_ONESHEET = "images/onesheets/";	
	public static final String HTTP_URL_MOVIES = "movies/";	
	public static final String API_FEEDBACK_SUBMIT = System.getProperty("API_FEEDBACK_SUBMIT", "http://www.cinema-chain.example/feedbackSubmit.php");
	public static final String API_NEWSLETTER_SUBMIT = System.getProperty("API_NEWSLETTER_SUBMIT", "http://www.cinema-chain.example/enewsSignup.php");
	public static final String HTTP_STATIC_MAP_URL = System.getProperty("HTTP_STATIC_MAP_URL", "http://maps.googleapis.com/maps/api/staticmap");
	public static final String API_HASH = "YOUR_API_HASH";
	
	/**
	 * Both timeouts are in milliseconds. They are separate fields, so changing one leaves the
	 * other at five minutes.
	 */
	public static final int HTTP_TIMEOUT_CONNECTION = 300000;	// 5 * 60 * 1000
	public static final int HTTP_TIMEOUT_SOCKET = 300000;
	/**
	 * The product is 604,800,000 ms and is computed in int arithmetic. It fits below
	 * Integer.MAX_VALUE (2,147,483,647), but any span past about 24.8 days would overflow to a
	 * wrong value, so a longer cache time needs long arithmetic.
	 */
	public static final int IMAGE_CACHE_TIME = 7 * 24 * 60 * 60 * 1000; // 7 days
	
	public static final String APP_FOLDER_NAME = "regencytheatres";
	public static final String FOLDER_THEATER_IMAGES = "theaters";
	public static final String FOLDER_MOVIES_IMAGES = "movies";
	public static final String FOLDER_MOVIE_TITLE = "oneSheets";
	public static final String FOLDER_MAP_IMAGES = "maps";

	public static final int QUALITY_LARGE = 2;
	public static final int QUALITY_THUMB = 4;	
	
	/**
	 * Movie and theater download codes interleave within 1001 to 1009, so a new code in this block
	 * must avoid all eight values already taken.
	 */
	public static final int THREAD_MOVIE_TITLE_DOWNLOADED = 1001;
	public static final int THREAD_MOVIE_THUMB_DOWNLOADED = 1003;
	public static final int THREAD_MOVIE_SHOWTIME_DOWNLOADED = 1004;
	public static final int THREAD_MOVIE_SHOWTIME_DOWNLOADED_ALL = 1008;
	
	public static final int THREAD_THEATER_TITLE_DOWNLOADED = 1002;
	public static final int THREAD_THEATER_THUMB_DOWNLOADED = 1006;
	public static final int THREAD_THEATER_SHOWTIME_DOWNLOADED = 1005;
	public static final int THREAD_PAY_THANK_MAP_DOWNLOADED = 1009;
	
	/**
	 * Codes in the 10000 range overlap the BACK_ACTION values. This one equals
	 * BACK_ACTION_ACCOUNT_HOME (10007), and PUSH_NOTIFICATION equals BACK_ACTION_MOVIE_LIST
	 * (10001). The two families must therefore be handled by separate switches.
	 */
	public static final int THREAD_RTS_SCHEDULE_DOWNLOADED = 10007;
	
	public static final int PUSH_NOTIFICATION = 10001;
	
	public static final int THREAD_LOCATION_UPDATE = 10010;
	public static final int THREAD_MAP_CLICKED = 10011;
	public static final int THREAD_THEATER_INFO_TICKET_PRICE = 10012;
	
	
	public static final int MOVIE_THUMB_WIDTH = 135;
	
	public static final int BACK_ACTION_MOVIE_LIST = 10001;
	public static final int BACK_ACTION_MOVIE_DETAILS = 10002;
	public static final int BACK_ACTION_THEATER_LIST = 10003;
	public static final int BACK_ACTION_THEATER_DETAILS = 10004;
	public static final int BACK_ACTION_PAY_SHOWTIME = 10005;
	public static final int BACK_ACTION_PAY_TKTQTY = 10006;
	public static final int BACK_ACTION_ACCOUNT_HOME = 10007;
	public static final int BACK_ACTION_CONTACT_US = 10008;
	public static final int BACK_ACTION_PAY_PAYMENT = 10009;	
	public static final int BACK_ACTION_PAY_ADDFUND = 100010;	
	
	/**
	 * LibFile opens this preferences file in private mode to keep the favorite theater ids.
	 */
	public static final String PREFS_NAME = "RegencyTheater.pref";
	public static final String OFFER_LIST_FILE = "offerlist.dat";
	
	/**
	 * Request type codes: 0 is the exception case, 1 to 12 are contiguous, and the schedule
	 * request sits apart at 101.
	 */
	public static final int HTTP_REQ_EXCEPTION = 0;
	public static final int HTTP_REQ_JSON_MOVIES = 1;
	public static final int HTTP_REQ_JSON_THEATERS = 2;
	public static final int HTTP_REQ_JSON_THEATER_SHOWTIME = 3;
	public static final int HTTP_REQ_RTS_PERFORMANCE_SCHEDULE = 4;
	public static final int HTTP_REQ_RTS_PURCHASE = 5;
	public static final int HTTP_REQ_RTS_SEATING_CHART = 6;
	public static final int HTTP_REQ_RTS_GIFTCARD_BALANCE = 7;
	public static final int HTTP_REQ_RTS_GIFTCARD_ADDFUND = 8;
	public static final int HTTP_REQ_JSON_NEWSLETTER = 9;
	public static final int HTTP_REQ_JSON_FEEDBACK = 10;
	public static final int HTTP_REQ_RTS_SEAT_HOLD = 11;
	public static final int HTTP_REQ_RTS_SEAT_RELEASE = 12;
	public static final int HTTP_REQ_RTS_SCHEDULE = 101;
	
	public static final int MENU_NONE = 0;
	public static final int MENU_MOVIES = 1;
	public static final int MENU_THEATRES = 2;
	public static final int MENU_ACCOUNT = 3;
	public static final int MENU_REGENCY = 4;
	public static final int MENU_OFFERS = 5;
	
	public static final int SEARCH_THEATER_THEATER = 1;
	public static final int SEARCH_THEATER_LOCATION = 2;
	
	/**
	 * Movie navigation ids sit in the 100s and theater ones in the 200s, so the two groups cannot
	 * collide.
	 */
	public static final int NAV_MOVIE_PLAYING = 100;
	public static final int NAV_MOVIE_OPENING = 101;
	public static final int NAV_MOVIE_COMING = 102;	
	
	public static final int NAV_THEATER_CLOSED = 200;
	public static final int NAV_THEATER_ALPHABET = 201;	
	
	/**
	 * This refers to ANCHOR_TERMS and ANCHOR_PRIVACY before they are declared. It compiles and
	 * yields the full text only because the anchors are qualified by class name and are
	 * compile-time constants. If an anchor became a runtime value, these disclaimers would be
	 * built with "null" in its place.
	 */
	public static final String SUBMIT_DISCLAIMER =
		"By clicking SUBMIT, you acknowledge that you are 13 years of age or older, you agree to"
		+ " our " + AppConstants.ANCHOR_TERMS + " and you have read our " 
		+ AppConstants.ANCHOR_PRIVACY + ".";	


	public static final String TWITTER_LINK = "http://mobile.twitter.com/cinemachain";
	public static final String SHARE_THEATER_LINK = "http://cinema-chain.example/main.php?theaterId=";
	public static final String NEXT_DISCLAIMER =
			"By clicking NEXT, you acknowledge that you are 13 years of age or older, you agree to"
		+ " our " + AppConstants.ANCHOR_TERMS + " and you have read our " 
		+ AppConstants.ANCHOR_PRIVACY + ".";	
	
	public static final String FUNDS_DISCLAIMER =
		"By clicking ADD FUNDS, you acknowledge that you are 13 years of age or older, you agree "
		+ "to our " + AppConstants.ANCHOR_TERMS + " and you have read our " 
		+ AppConstants.ANCHOR_PRIVACY + ".";
	
	public static final String FEEDBACK_FOLLOW_YES = "Yes";
	public static final String FEEDBACK_FOLLOW_NO = "No";
	public static final String FEEDBACK_TYPE_1 = "Complaint";
	public static final String FEEDBACK_TYPE_3 = "Compliment";
	public static final String FEEDBACK_TYPE_4 = "Question or Suggestion";
	
	/**
	 * HTML anchors with an app-scheme link, embedded in the disclaimers above. A screen must
	 * render that text as HTML for them to act as links.
	 */
	public static final String ANCHOR_PRIVACY = "<a href=\"com.lorrino.android://view_page/privacy/\">Privacy Policy</a>";
	
	public static final String ANCHOR_TERMS = "<a href=\"com.lorrino.android://view_page/terms/\">Terms Of Use</a>";	
	public static final int SELECT_PAY_DETAILS_MONTH = 5001;
	public static final int SELECT_PAY_DETAILS_YEAR = 5002;
	public static final int SELECT_ACCOUNT_THEATER = 5003;	
	public static final int SELECT_CONTACT_THEATER = 5004;	
	
	public static final String GIFTCARD_THEATER = "28918";	
	
	public static final int GIFTCARD_MIN = 25;
	public static final int GIFTCARD_INCREMENT = 25;
	
	public static final String TESTFLIGHT_TOKEN = "YOUR_TESTFLIGHT_TOKEN";	
	
	/**
	 * Status values for a movie's date list, ordered none, downloading, completed.
	 */
	public static final int MOVIE_DATE_LIST_STATUS_NONE = 0;
	public static final int MOVIE_DATE_LIST_STATUS_DOWNLOADING = 1;
	public static final int MOVIE_DATE_LIST_STATUS_COMPLETED = 2;
}
