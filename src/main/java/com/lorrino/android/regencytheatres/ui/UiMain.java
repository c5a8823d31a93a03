/*
 * Activity state for the app's main screen: lists of movies, theaters, offers and showtimes, plus
 * the fields a purchase fills in order (showtime, ticket quantity, seat hold id, purchase
 * response). Background HTTP and image work posts Messages to hHandler, and the message code
 * decides which list to refill and which screen to redraw. Because hHandler is created with the
 * activity, those updates run on the UI thread. A LocationListener stores each GPS fix and starts
 * an address lookup that fills the city and street strings. The map launch reads those coordinates
 * later.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.NYXDigital.NiceSupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.lorrino.android.regencytheatres.models.DataRtsFilm;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataRtsShow;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.DownloaderListenerRtsSchedule;
import com.lorrino.android.regencytheatres.util.DownloaderListenerShowtime;
import com.lorrino.android.regencytheatres.util.HandlerPushNotification;
import com.lorrino.android.regencytheatres.util.SwipeDismissTouchListener;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderRtsSchedule;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushMessageJavaScript;
import com.urbanairship.richpush.RichPushUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	
	/**
	 * Must be set before any add*View call, because every one of them appends its page here.
	 */
	private ViewFlipper vfPageContainer;
	private RadioButton rbAccount;
	private RadioButton rbMovies;
	private RadioButton rbTheatres;
	private RadioButton rbOffers;
	private RadioButton rbRegency;

	private RadioButton rbMovieNew;
	private RadioButton rbMoviePlaying;
	private RadioButton rbMovieSoon;

	private EditText etSearchBox;
	private ImageView ivSearchBtn;
	//Header back, search button and search text box
	private ImageView ivHeadBack;

	private RadioButton rbTheatersAlphabet;
	private RadioButton rbTheatersClosed;

	private Button btnSearchClear;
	private ImageView btnLocationClear;

	/**
	 * When set, the startup path in message 1 opens the privacy screen (checked first) or the
	 * terms screen instead of the normal start screen.
	 */
	private boolean inTermsViewMode = false;
	private boolean inPrivacyViewMode = false;
	
	/**
	 * Message 1 reads this flag. When true, the freshly downloaded movie lists are ignored, and
	 * the search box, header search icon and first navigation bar are hidden.
	 *
	 * True when the intent URI asks for the terms or privacy page; it skips the folder setup, the
	 * server fetches and the splash.
	 *
	 * When true, gotoBack requests finish(), and the flag is handed to the movie and theater
	 * requests through setSpecialStart.
	 */
	private boolean skipNormalStartup = false;
	/**
	 * Set once by initUi after every view has been added.
	 */
	private boolean initializationCompleted = false;
	/**
	 * The start screen reads the favourite theaters: set once the theaters have answered, with
	 * their list or an error. A movies answer that comes before waits in startUpMovies.
	 */
	private boolean theatersAnswered = false;
	private Object startUpMovies;

	//Used by all movie list, theater list and movie details for navigation
	// ------------------------------------------------------------------------------
	// ---------------------------- Global Application Members ----------------------
	// ------------------------------------------------------------------------------
	// Mode Tracking
	/**
	 * When nonzero, the back key calls gotoBack instead of the default action, except in terms or
	 * privacy view mode.
	 *
	 * Read only by gotoBack, where 10001 to 10009 and 100010 each pick a page to redisplay;
	 * displayOffer sets 0, which falls to gotoBack's default branch and its unexpected-condition
	 * alert.
	 */
	private int backButtonAction;
	//Header search, movie date and theater select page
	/**
	 * Starts at 0 and is set to 2 when the theater location button opens the search box.
	 *
	 * Set to 2 when the location button opens the search box.
	 */
	private int searchAction = 0;                                           //If clicked on search or adress change button
	/**
	 * The code treats 1 as the movie section and 2 as the theatre section, the same numbers the
	 * Movies and Theatres tabs pass to setSelectedMenu; search, payment and select-list pages
	 * branch on it.
	 *
	 * Top-level menu code 1 to 5; the sub-tab fields below use 100 to 102 for movies and 200 or
	 * 201 for theaters, and 0 means not chosen yet.
	 *
	 * Routes picker taps: 1 and 2 lead to the ticket payment and date screens, 3 to the account
	 * screens, and 4 to contact us; any other value shows the unexpected-condition alert.
	 *
	 * Current section: 1 makes shareShowtimes and openImages use the movie detail data, 2 the
	 * theater detail data, and the offer prompt requests 5.
	 */
	private int menuSelected;// 1=movies 2=theaters 5=offers
	/**
	 * 100, 101 and 102 select the playing, opening and coming lists; any other value leaves the
	 * poster grid empty.
	 */
	private int subMenuMovieSelected;
	/**
	 * 200 sorts theaters by distance and 201 by name; any other value shows an error and builds no
	 * rows.
	 */
	private int subMenuTheaterSelected;
	/**
	 * The three movie lists are refilled in place by message 1, so any holder of these references
	 * sees the new contents. After the refill, no movie appears in more than one of them.
	 *
	 * One list per movie tab; updateMovieList sorts the selected one in place, so its order is the
	 * one the thumb indexes refer to.
	 */
	private ArrayList<DataMovie> dmDataMoviesPlaying;
	/**
	 * The opening, playing and coming lists are the pool that showtime movie ids are matched
	 * against, searched in the order playing, opening, coming, with the first hit winning.
	 */
	private ArrayList<DataMovie> dmDataMoviesOpening;
	private ArrayList<DataMovie> dmDataMoviesComing;
	/**
	 * All known theaters. Lookups by id use indexOf on a DataTheater built from the id, so
	 * matching depends on DataTheater.equals.
	 *
	 * Sorted in place by updateTheaterSelect, so selectedTheaterIndex and the row tags refer to
	 * positions in the sorted order.
	 */
	private ArrayList<DataTheater> dtDataTheaters;
	/**
	 * Holds both plain and rich offers; updateOffer strips and rebuilds the rich entries on every
	 * call and dereferences this list, so it must be non-null first.
	 */
	private ArrayList<DataOffer> doOfferList;

	private ProgressDialog progressDialog;
	// month select
	/**
	 * Month choices as tilde-separated fields: a two-digit month code, a display label, then a
	 * trailing 0, for example "03~3 - March~0".
	 */
	ArrayList<String> alActoinListMonth;

	private LibHttp httpReqMovies;
	/**
	 * Wall-clock milliseconds of the last movie list refresh, taken from a new GregorianCalendar
	 * when message 1 is handled.
	 *
	 * Both read times are reset to 0 in init.
	 *
	 * setSelectedMovieNav refreshes the movie list only while this is above 0, so switching tabs
	 * before the list is loaded changes styling alone.
	 */
	private long timeMovieListRead;
	private LibHttp httpReqTheaters;
	/**
	 * Wall-clock milliseconds of the last theater list refresh, set by message 2.
	 *
	 * displayTheatresList calls getHttpTheaters while this is zero or below, and otherwise only
	 * redraws the list with updateTheaterList.
	 */
	private long timeTheaterListRead;
	private LibHttp httpReqSeatingChart;
	private LibHttp httpReqPurchase;
	private LibHttp httpReqGiftcardBal;
	/**
	 * One LibHttp field per request kind, each replaced by a new instance on every call;
	 * httpReqPurchase is shared by ticket purchase and gift-card add-fund.
	 */
	private LibHttp httpReqEnews;
	private LibHttp httpReqFeedback;
	private LibHttp httpReqSeatHold;
	private LibHttp httpReqSeatRelease;

	/**
	 * Bitmaps recycled and then cleared in clearImagesOfViews; the list must exist before that
	 * method runs.
	 *
	 * Every bitmap decoded by the two image updaters is appended here.
	 *
	 * Every bitmap decoded for the movie thumbnail is appended here, and nothing in this class
	 * removes entries.
	 *
	 * Keeps a reference to every thumbnail bitmap decoded for the rows.
	 *
	 * Decoded map bitmaps are added here as each one is shown.
	 */
	private ArrayList<Bitmap> bmpScreenRefs;

	/**
	 * Showtime loading state: 0 is reset, 1 means at least one theater download was queued, and 2
	 * means every queued callback has returned.
	 */
	private int moviesDateListStatus = AppConstants.MOVIE_DATE_LIST_STATUS_NONE;
	/**
	 * Number of showtime callbacks still outstanding; the callback that brings it to zero sets the
	 * status to 2.
	 */
	private int movieDateListCount = 0;
	/**
	 * Photo download state with the same meaning as moviesDateListStatus; the photos button only
	 * opens images at 2.
	 */
	private int moviesImageListStatus = 0;
	private int movieImageListCount = 0;
	private int theaterImageListStatus = 0;
	/**
	 * Number of theater photo downloads still awaited; each queued URL adds one, each download
	 * callback removes one, and reaching zero sets theaterImageListStatus to 2.
	 */
	private int theaterImageListCount = 0;
	private int theaterDateListStatus = 0;
	/**
	 * Gates the showtime click handlers: a click before the value reaches 2 only shows a wait
	 * message.
	 */
	private int theaterRtsScheduleStatus = 0; //0 = needs to be downloaded, 1 = downloading, 2 = downloaded;

	/**
	 * Formats every dollar amount shown on the ticket and payment screens; all prices are passed
	 * through it after a "$" prefix.
	 *
	 * Formats the gift card balance that follows the "$" sign on the account screen.
	 *
	 * Parses the add-fund amount after validateAccountAddFund has stripped any dollar signs.
	 */
	NumberFormat amtFormat;

	/**
	 * displayAccount resets this to -1 before updateAccount runs.
	 *
	 * Reset to -1 by resetContactForm.
	 *
	 * Position in the sorted dtDataTheaters; its default of 0 means the first row is ticked even
	 * before any theatre is chosen.
	 */
	private int selectedTheaterIndex;

	private EditText etContactComment;
	private EditText etContactEmail;
	private EditText etContactFirstName;
	private EditText etContactLastName;
	private TextView ivContactFollowYes;
	private ImageView ivContactFollowYesTick;
	private TextView ivContactFollowNo;
	private ImageView ivContactFollowNoTick;
	private TextView ivContactTheater;
	private TextView ivContactTypeSuggestion;
	private ImageView ivContactTypeSuggestionTick;
	private TextView ivContactTypeComplaint;
	private ImageView ivContactTypeComplaintTick;
	private TextView ivContactTypeComplement;
	private ImageView ivContactTypeComplementTick;
	/**
	 * Both stay empty strings until the user picks an option on the contact form.
	 *
	 * resetContactForm sets these to "" and "Y"; getHttpFeedback sends both unchanged.
	 *
	 * Holds "4" (question or suggestion), "3" (compliment) or "1" (complaint); the empty string
	 * means nothing is chosen, and validateContactUs rejects that.
	 *
	 * An empty string means no choice has been made yet; the picker rows overwrite these with the
	 * tag of the row that was tapped.
	 */
	private String contactFeedbacktype = "";
	/**
	 * Holds "Y" or "N", or the empty string until the user picks one; validateContactUs requires
	 * it to be non-empty.
	 */
	private String contactFollowup = "";


	// Movie data
	/**
	 * Set by the row and buy clicks before the movie details or payment screens are opened.
	 */
	private DataMovie dmSelectedMovie;
	// Theater data
	// -- Selected Values
	private DataTheater dtSelectedTheater;

	// Contact us layout controls
	private Button btnSubmitFeedback;
	/**
	 * Records which action was requested while showtimes were still loading: 1 is share and 2 is
	 * buy, as set by the row buttons below.
	 */
	private int movieDetailsActToComplete = 0;// action to complete when
												// download of shows and image
												// are completed
	// Theater select controls
	// string select list view shortcuts
	private LinearLayout llStringSelectList;
	// date select controls
	private LinearLayout llDateSelectList;

	private File dirAppFolder;
	/**
	 * Folder that holds the downloaded map image cache files.
	 */
	private File dirImageMaps;
	/**
	 * Directory for downloaded posters, each stored under its one-sheet name with "cache" appended
	 * to the path.
	 */
	private File dirImageMovieTitle;
	/**
	 * Local folders where openImages looks for cached movie images (this one) and theater photos
	 * (the next one).
	 */
	private File dirImageMovieImages;
	private File dirImageTheaterImages;

	private View vContactUsRatings;
	private View vContactUs;
	private View vContactUsTnC;

	//Movie details page
	// movie details view item shortcuts
	private LinearLayout rlMovieDetDetails2More;
	// movie details showtime list shortcut
	private LinearLayout llMovieDetShowsList;
	// theater details view shortcuts
	/**
	 * Container for the theater-detail show rows; clearImagesOfViews empties it when it exists.
	 *
	 * Holds one child per showtime row, so a row's index is also its child position, which
	 * updateTheaterThumb relies on.
	 */
	private LinearLayout llTheaterDetShowsList;
	private View vMovieDetails;
	/**
	 * Root views of the flipper pages; each is null until its add*View method runs, and the code
	 * that later fills a page reaches it through these fields.
	 */
	private View vMovieList;
	private View vTheaterDetails;
	private View vTheaterInfo;
	//Theater list page
	private View vTheaterList;
	/**
	 * The pickers cast this view to ScrollView, so the layout it comes from must have a ScrollView
	 * root, and it must be assigned before either picker method runs.
	 */
	private View vTheaterSelectList;
	// -- Components --
	// -- View References
	private View vAccount;
	/**
	 * Root of the add-funds form; updateAccountAddFund scrolls it back to the top each time it
	 * runs.
	 */
	private View vAccountAddFund;
	private View vAccountReward;
	private View vAccountRewardTnc;
	private View vOfferList;

	//Ticket data
	/**
	 * One entry per ticket type chosen for the current purchase.
	 *
	 * Each entry's getQty string is parsed as an integer and summed to get the number of seats the
	 * user must pick.
	 */
	private ArrayList<DataRtsTicket> drtSelectedTicket; // Selected tickets.

	private View vDateSelectList;

	// purchase showtime view shortcuts
	/**
	 * Holds one inflated row per eligible showtime; each row's tag is that showtime's position in
	 * the theater's full showtime list.
	 */
	private LinearLayout llPayShowtimeList;
	private View vPayShowtime;
	// purchase tkt qty shortcuts
	/**
	 * Child i here corresponds to drtSelectedTicket.get(i); the plus and minus handlers rely on
	 * that alignment.
	 */
	private LinearLayout llPayTktQtyList;
	private View vPayTicketQty;
	//Seat selector
	/**
	 * Root of the seat screen; the Clear and Next buttons are looked up inside it.
	 */
	private View vSeatSelector;

	// purchase payment view shortcuts
	private LinearLayout llPayPayTktList;
	private View vPayPayment;

	// -- Seat Selection View
	// seat selector view shortcuts
	private LorrinoGridView xgvSeatGridView;// seat selection screen
	/**
	 * The grid adapter reads this field on every call rather than a captured copy, so it always
	 * draws whatever chart the field holds.
	 *
	 * addSeatSelectionView replaces this with a fresh chart each time it runs.
	 */
	private DataSeatingChart dscSeatingChart;
	/**
	 * Passed to xgvSeatGridView.setSelectedLimit when the seating chart arrives, so the grid
	 * allows at most this many seats.
	 *
	 * Must equal the count of seats marked selected before Next will request a hold.
	 */
	private int seatSelectionTicketQuantity = 0;
	/**
	 * Filled from element 4 of the seat-hold result in message 11. It stays an empty string until
	 * a hold succeeds.
	 *
	 * Passed with the ticket purchase so it refers to the earlier seat hold.
	 */
	private String seatHoldTransactionId = "";
	//Showtime data
	private DataShowTime dsSelectedShowtime;
	//Date last picked by user for listing showtime
	/**
	 * Local midnight of the day the activity was created, set at the end of onCreate.
	 *
	 * Selected day in epoch milliseconds, shown on the date button as "MMM dd".
	 *
	 * Start of the selected day in epoch milliseconds; only showtimes strictly inside the 24 hours
	 * after it are listed.
	 *
	 * Start of the 24-hour window used to pick showtimes; a showtime must fall strictly after it
	 * and strictly before it plus 86,400,000 ms.
	 *
	 * Millisecond epoch taken from the tag of a tapped date row; updateDateSelect compares every
	 * row against it to place the tick.
	 *
	 * Show date in milliseconds since the epoch, passed straight to new Date when building the
	 * share subject.
	 */
	private long epochSelectedDate;
	private ArrayList<DataTheater> dtTheatersShowtime;
	/**
	 * Message 3 appends to this list and dtTheatersShowtime with addAll. Nothing here clears them
	 * first, so old entries remain unless cleared elsewhere.
	 */
	private ArrayList<DataShowTime> dstShowTimes;
	/**
	 * Sorted dates are assumed by message 1008, which treats element 0 as the earliest show date.
	 *
	 * Cleared each time details are rebuilt. Once loading finishes, an empty list makes the date
	 * button report that showtimes are not scheduled.
	 *
	 * Distinct start-of-day millis, today or later, on which the selected movie has a show; filled
	 * by updateMovieShowtimes, sorted ascending there, and cleared when a theater's details are
	 * reloaded.
	 *
	 * Accumulates across calls: each entry is a unique local midnight no earlier than today, and
	 * the list is re-sorted ascending after every showtimes pass.
	 */
	private ArrayList<Long> datesListToDisplay;
	/**
	 * Sent through String.valueOf, so 12.5 goes out as "12.5".
	 *
	 * Shared between the NEXT button on the ticket screen and updatePayPayment; each of them
	 * resets it to 0 before summing.
	 */
	private double total = 0.0;
	/**
	 * Set from element 1 of the purchase result in message 5, before the thank-you screen is
	 * shown.
	 */
	private String purchaseResp = "";// purchase response
	// -- GiftCard Members
	/**
	 * displayAccount resets both gift card strings to empty each time the account page opens.
	 *
	 * Set from the account page by getHttpGiftcardBalance and reused, with giftCardBal, by
	 * getHttpGiftcardAddFund.
	 */
	private String giftCardNumber = "";// gift card number
	/**
	 * Set from element 2 of the balance-check result in message 7, then shown through
	 * updateAccount("balance").
	 *
	 * Parsed as a double when the "balance" state is shown; text that does not parse is reported
	 * as an invalid card.
	 */
	private String giftCardBal = "";// gift card balance
	
	/**
	 * Rebuilt from scratch on every Next click, holding the seats whose status is 3 at that
	 * moment.
	 */
	private ArrayList<DataSeatingChart.DataSeat> dsSelectedSeats;
	/**
	 * Root of the confirmation screen; the map ImageView and theater detail widgets are found
	 * under it.
	 */
	private View vPayThanks;
	/**
	 * Holds the newsletter email while the theater picker is open; updateAccount writes it back
	 * into the field each time it runs.
	 */
	private String eNewsEmail = "";

	// Add fund controls
	private TextView tvAddFundExpireDateMonth;
	private TextView tvAddFundExpireDateYear;

	private EditText etAddFundBillAddr;
	private EditText etAddFundBillZip;
	private EditText etAddFundEmail;
	private EditText etAddFundEmailConf;
	private EditText etAddFundCardCVV;
	private EditText etAddFundCardName;
	private EditText etAddFundCardNumber;
	private EditText etAccAddFundTotal;
	/**
	 * Set to 0 each time the add-fund page opens, before updateAccountAddFund runs.
	 *
	 * Written by validateAccountAddFund before its zero check, so a failed zero entry still leaves
	 * 0 here.
	 */
	private double accAddFundTotal = 0.0;
	/**
	 * Replaced each time startAddressFinder runs, so addressKiller always checks the most recent
	 * lookup thread.
	 *
	 * Background thread; onDestroy interrupts it if it is still alive and drops the reference.
	 */
	private Thread addressFinder;
	/**
	 * Thread that AddressFinder interrupts when any geocoding step throws.
	 */
	private Thread addressKiller;
	
	// for payment purchase
	private EditText etTktPayBillAddr;
	private EditText etTktPayBillZip;
	private EditText etTktPayEmail;
	private EditText etTktPayEmailConf;
	// tkt pay details controls
	/**
	 * The text of these labels is only what the user sees; the chosen month and year live in their
	 * tags, which the payment requests concatenate.
	 */
	private TextView tvTktPayExpireDateMonth;
	private TextView tvTktPayExpireDateYear;
	private EditText etTktPayCardName;
	// -- Buy Page Fields
	/**
	 * Payment inputs taken from the creditcard_info layout in addPurchasePaymentView; they stay
	 * null until that method has run.
	 */
	private EditText etTktPayCardNumber;
	private EditText etTktPayCardCVV;

	/**
	 * Case-insensitive substring filter for movie titles and theater names; an empty string shows
	 * every entry.
	 *
	 * Place name used by AddressFinder mode 1; while it is empty that mode falls back to the
	 * stored coordinates.
	 */
	private String strSearch = "";                                          //Current search text

	/**
	 * Handler() with no Looper argument binds to the thread that builds the activity. Every
	 * callback below therefore runs on the UI thread and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hHandler = new Handler() {// handles response from http
		// request

		public void handleMessage(Message msg) {
			// Codes 0 to 12 carry HTTP results, often as an ArrayList<Object> read by fixed index.
			// Codes from 1001 carry image and detail updates, and codes from 10001 carry push,
			// refresh and map actions.
			super.handleMessage(msg);
			switch (msg.what) {
			case AppConstants.HTTP_REQ_EXCEPTION:// normal error
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// msg.obj + "" turns a null payload into the text "null" instead of throwing.
				showOKAlertMsg("Error", msg.obj + "");
				if(!initializationCompleted){
					onTheatersAnswered();
				}
				break;
			case AppConstants.HTTP_REQ_JSON_MOVIES:// movies list
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(!skipNormalStartup && !theatersAnswered){
					startUpMovies = msg.obj;
					break;
				}
				if(!skipNormalStartup){
					@SuppressWarnings("unchecked")
					ArrayList<ArrayList<DataMovie>> objHttp = (ArrayList<ArrayList<DataMovie>>) msg.obj;
					dmDataMoviesPlaying.clear();// clear for refresh list
					dmDataMoviesPlaying.addAll(objHttp.get(0));
					dmDataMoviesOpening.clear();
					dmDataMoviesOpening.addAll(objHttp.get(1));
					dmDataMoviesComing.clear();
					dmDataMoviesComing.addAll(objHttp.get(2));
	
					// remove duplicates from new and playing lists
					ArrayList<DataMovie> objToRemove = new ArrayList<DataMovie>();
					for (DataMovie dmObjTmp : dmDataMoviesOpening) {
						if (dmDataMoviesPlaying.contains(dmObjTmp)) {
							objToRemove.add(dmObjTmp);
						}
					}
					// Matches are gathered first and removed afterwards, because removing inside
					// the for-each would throw ConcurrentModificationException.
					dmDataMoviesOpening.removeAll(objToRemove);
	
					objToRemove = new ArrayList<DataMovie>();
					for (DataMovie dmObjTmp : dmDataMoviesComing) {
						if (dmDataMoviesPlaying.contains(dmObjTmp)) {
							objToRemove.add(dmObjTmp);
						}
					}
					dmDataMoviesComing.removeAll(objToRemove);
	
					objToRemove = new ArrayList<DataMovie>();
					for (DataMovie dmObjTmp : dmDataMoviesComing) {
						if (dmDataMoviesOpening.contains(dmObjTmp)) {
							objToRemove.add(dmObjTmp);
						}
					}
					dmDataMoviesComing.removeAll(objToRemove);
	
					timeMovieListRead = new GregorianCalendar().getTimeInMillis();
				}
				// The UI is built here, once the first movie list and the theaters' answer are in,
				// whether or not the lists were updated.
				initUi();
				if(skipNormalStartup){
					findViewById(R.id.rlSearchBox).setVisibility(View.GONE);
					findViewById(R.id.ivHeaderSearch).setVisibility(View.GONE);
					findViewById(R.id.lHeaderNav1st).setVisibility(View.GONE);
				}
				if(inPrivacyViewMode){
					displayContactUsPrivacy();
				}else if(inTermsViewMode){
					displayContactUsTerms();
				}else{
					displayStartUpScreen();
				}
				break;
			case AppConstants.HTTP_REQ_JSON_THEATERS:// theaters list
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<DataTheater> objHttpTheaters = (ArrayList<DataTheater>) msg.obj;
				dtDataTheaters.clear();// clear for refresh
				dtDataTheaters.addAll(objHttpTheaters);
				timeTheaterListRead = new GregorianCalendar().getTimeInMillis();
				onTheatersAnswered();
				break;
			case AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME:// movie showtimes list
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpShowtimes = (ArrayList<Object>) msg.obj;
				// The unchecked casts assume element 0 holds theaters and element 1 holds
				// showtimes. A different payload would fail with ClassCastException here.
				dtTheatersShowtime.addAll((ArrayList<DataTheater>) objHttpShowtimes.get(0));
				dstShowTimes.addAll((ArrayList<DataShowTime>) objHttpShowtimes.get(1));
				break;

			case AppConstants.HTTP_REQ_RTS_PURCHASE:// payment successful
				// The payment form is reset before the thank-you screen so card details are not
				// left in the fields.
				resetPayPayment();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpPurchase = (ArrayList<Object>) msg.obj;
				purchaseResp = objHttpPurchase.get(1).toString();
				displayPayPaymentThanks();
				break;
			case AppConstants.HTTP_REQ_RTS_SEATING_CHART:
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpSeating = (ArrayList<Object>) msg.obj;
				// Element 3 of the result holds the chart. The grid is refreshed after the field
				// is replaced so it draws the new layout.
				dscSeatingChart = (DataSeatingChart) objHttpSeating.get(3);
				xgvSeatGridView.refresh();
				xgvSeatGridView.setSelectedLimit(seatSelectionTicketQuantity);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case AppConstants.HTTP_REQ_RTS_GIFTCARD_BALANCE:// gift card bal check
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpGiftcardBal = (ArrayList<Object>) msg.obj;
				giftCardBal = objHttpGiftcardBal.get(2).toString();
				updateAccount("balance");
				break;
			case AppConstants.HTTP_REQ_RTS_GIFTCARD_ADDFUND:// gift card balance add
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpGiftcardAddFund = (ArrayList<Object>) msg.obj;
				// The returned balance is read but not shown. The user only gets a fixed
				// confirmation, and the account screen is redrawn.
				@SuppressWarnings("unused")
				String addFundBal = objHttpGiftcardAddFund.get(2).toString();
				showOKAlertMsg("Info", "Funds added to your Gift card.");

				displayAccount();// reset add money screen
				break;
			case AppConstants.HTTP_REQ_RTS_SEAT_HOLD:// SeatHold completed
				@SuppressWarnings("unchecked")
				ArrayList<Object> returnObjects = (ArrayList<Object>) msg.obj;
				seatHoldTransactionId = (String) returnObjects.get(4);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The payment form starts empty for each successful hold before the payment screen
				// opens.
				resetPayPayment();
				displayPayPaymentDet();
				break;
			case AppConstants.HTTP_REQ_RTS_SEAT_RELEASE:// close progress dialog only
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case AppConstants.THREAD_MOVIE_TITLE_DOWNLOADED:// movie images for list
				updateMovieTitleImage(msg.obj.toString(), msg.arg1, msg.arg2);
				break;
			case AppConstants.THREAD_THEATER_TITLE_DOWNLOADED:// theater list promo images
				updateTheaterTitleImage(msg.obj.toString(), msg.arg1, msg.arg2);
				break;
			case AppConstants.THREAD_MOVIE_THUMB_DOWNLOADED:// movie detail thumb nail
				updateMovieDetailsThumbImage(msg.obj.toString());
				break;
			case AppConstants.THREAD_MOVIE_SHOWTIME_DOWNLOADED:// movie details showtimes
				updateMovieShowtimes(msg.arg1, (DataTheater) ((ArrayList<Object>) msg.obj).get(0), (ArrayList<DataShowTime>) ((ArrayList<Object>) msg.obj).get(1));
				break;
			case AppConstants.THREAD_THEATER_SHOWTIME_DOWNLOADED:// theater details and showtimes
				try {
					// Any failure while drawing theater showtimes is swallowed, so the progress
					// dialog below is still dismissed.
					updateTheaterShowtimes((DataTheater) ((ArrayList<Object>) msg.obj).get(0), (ArrayList<DataShowTime>) ((ArrayList<Object>) msg.obj).get(1));
				} catch (Exception e) {
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case AppConstants.THREAD_THEATER_THUMB_DOWNLOADED:// theater thumb image
				updateTheaterThumb(msg.arg1, msg.obj.toString());
				break;
			case AppConstants.THREAD_MOVIE_SHOWTIME_DOWNLOADED_ALL:// completed downloading all
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Action 0 adds no screen change. Action 1 shares the row of the theater whose share
				// was tapped, and action 2 opens the showtime picker.
				// The message text below is set in every case.
				if (movieDetailsActToComplete == 0) {

				} else if (movieDetailsActToComplete == 1) {
					shareShowtimes(llMovieDetShowsList.indexOfChild(llMovieDetShowsList.findViewWithTag(dtSelectedTheater.getTheaterId())));
				} else if (movieDetailsActToComplete == 2) {
					displayPayShowtime();
				}

				// Midnight today, local time. A first date equal to this value counts as showing
				// today. Any later value gives "Coming to theatres" plus the full month name and
				// day from pattern "MMMMM d".
				GregorianCalendar todayCal = new GregorianCalendar();
				todayCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
				todayCal.set(GregorianCalendar.MINUTE, 0);
				todayCal.set(GregorianCalendar.SECOND, 0);
				todayCal.set(GregorianCalendar.MILLISECOND, 0);
				SimpleDateFormat sdfDateFormatterFutureShow = new SimpleDateFormat("MMMMM d");

				if (datesListToDisplay.size() == 0) {
					((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes)).setText("No showtimes found.");
				}
				// no shows today but has future scheduled
				else if (datesListToDisplay.size() > 0 && datesListToDisplay.get(0) > todayCal.getTimeInMillis()) {
					((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes)).setText("Coming to theatres " + sdfDateFormatterFutureShow.format(new Date(datesListToDisplay.get(0))));
				}// has shows today
				else {
					((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes)).setText("");
				}
				updateMovieShowtimesMessage(true);

				// Resets the pending action so a later 1008 message does not reopen the showtime
				// screen.
				movieDetailsActToComplete = 0;

				break;
			case AppConstants.THREAD_PAY_THANK_MAP_DOWNLOADED:// payment map image
				updatePayThanksMapImage(msg.obj.toString());
				break;
			case AppConstants.PUSH_NOTIFICATION:// add offer from Urban airship
				Intent pushdata = (Intent) msg.obj;
				DataOffer tmpDataOffer = new DataOffer();
				// The offer's text is the push alert extra and its time is the moment of receipt.
				// It is appended, so repeated pushes add repeated offers.
				tmpDataOffer.setText(pushdata.getStringExtra("com.urbanairship.push.ALERT"));
				tmpDataOffer.setTime(new GregorianCalendar().getTimeInMillis());
				try {// read latest rich push message
					// A failed rich-message refresh is ignored so the offer is still added and
					// saved.
					RichPushManager.shared().refreshMessages();
				} catch (Exception e) {
				}
				doOfferList.add(tmpDataOffer);
				// If the offers section (5) is showing, the list redraws in place. Otherwise the
				// user is asked whether to view offers.
				if (menuSelected == AppConstants.MENU_OFFERS) {
					updateOffer();
				} else {
					showViewOffersConfirm();
				}
				try {
					// The whole offer list is saved after each push. If saving fails, the user
					// sees an error, but the offer stays in memory.
					writeOfferList();
				} catch (Exception e) {
					e.printStackTrace();
					showOKAlertMsg("Error", getResources().getString(R.string.err_msg_file_operation));
				}
				break;
			case AppConstants.THREAD_RTS_SCHEDULE_DOWNLOADED:// update ticket quantity selector availibility
				updatePayShowtimeAvailibility((DataRtsPerformanceSchedule) msg.obj);
				delayDialogClose(10);
				break;
			case AppConstants.THREAD_LOCATION_UPDATE:// recreate screen
				strSearch = "";// clear search text, then recreate screen
				if (menuSelected == AppConstants.MENU_THEATRES) {//in Theaters section
					// Views are built lazily, so a null check skips sections never opened. Other
					// menu values only clear the search text.
					if (vTheaterList != null) {
						updateTheaterList();
					}
				} else if (menuSelected == AppConstants.MENU_MOVIES) {//in MOVIES section
					if (vMovieDetails != null) {
						updateMovieDetails();
					}
				}

				break;
			case AppConstants.THREAD_MAP_CLICKED:// Launch google map
				// Does nothing until the first GPS fix has set myLat and myLon, or when the
				// theater has an empty latitude or longitude.
				if (myLat == null || myLon == null) {
					// own location not available yet
				} else if (dtSelectedTheater.getLocationLat().length() > 0 && dtSelectedTheater.getLocationLong().length() > 0) {
					// A maps web URL with the saddr/daddr query gives directions from the device
					// position to the theater, opened with ACTION_VIEW.
					String url = "http://maps.google.com/maps?saddr=" + myLat + "," + myLon + "&daddr=" + dtSelectedTheater.getLocationLat() + "," + dtSelectedTheater.getLocationLong();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				break;
			case AppConstants.THREAD_THEATER_INFO_TICKET_PRICE:// theater info downloaded
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				updateTheaterInfo();
			}
		}
	};

	private void setAddress(Address address) {
		
		strGpsAddress = address.getAddressLine(0);
		strGpsCity =  address.getLocality();
		if(strGpsCity == null){
			String subAdminArea = address.getSubAdminArea();
			if(subAdminArea != null){
				strGpsCity = subAdminArea;
			}else{
				strGpsCity = address.getAdminArea();
			}
		}
	}

	/**
	 * Joined into the location button's label in updateTheaterList.
	 *
	 * City and street parts joined into the location button label; an empty string means that part
	 * is unknown.
	 */
	private String strGpsCity = "";
	/**
	 * Geocoding text shared with AddressFinder, which either blanks both or sets the address to
	 * "Location not found".
	 */
	private String strGpsAddress = "";
	/**
	 * Each call creates a new lookup thread and a new watchdog. The type value is passed through
	 * to AddressFinder unchanged.
	 */
	private void startAddressFinder(int type) {
		addressFinder = new AddressFinder(type);
		addressFinder.start();
		// watchdog that interrupts the address lookup after 30 seconds
		addressKiller = new Thread() {
			public void run() {
				try {
					// The watchdog only checks once, after 30000 ms. Its own interruption just
					// ends the sleep without touching the finder.
					sleep(30000);
					if (addressFinder.isAlive()) {
						addressFinder.interrupt();
					}
				} catch (InterruptedException e) {
					
				}
			}
		};
		addressKiller.start();
	}

	/** for retrieving GPS location */
	LocationManager locationManager;
	//Current and previous GPS location
	/**
	 * Null until the first fix, which the map launch checks before building a route.
	 *
	 * Both start null in init.
	 *
	 * Boxed Doubles, so they can be null until assigned.
	 *
	 * Boxed coordinates in degrees; while either is null, unboxing in updateTheaterList throws and
	 * every theater falls back to a Double.MAX_VALUE distance.
	 *
	 * Boxed device coordinates. If either is null, unboxing throws inside the distance try block,
	 * and every theater then gets Double.MAX_VALUE.
	 *
	 * Boxed so they can stay null until a location is known; AddressFinder reads them for reverse
	 * geocoding and overwrites them after a search by name.
	 */
	private Double myLat, myLon;// my latitude & longitude
	/**
	 * The location-clear button copies these back into myLat and myLon, so they must hold the
	 * coordinates to return to.
	 */
	private Double myPrevLat, myPrevLon;// previous latitude & longitude
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The earlier fix is copied into the previous fields before overwriting. After the
			// first fix, the previous values are still null.
			myPrevLat = myLat;
			myPrevLon = myLon;
			myLat = location.getLatitude();
			myLon = location.getLongitude();

			// Every fix starts a fresh address lookup of type 0, replacing the addressFinder
			// reference.
			startAddressFinder(0);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/*
	 * Starts the app's main activity and picks either a normal start or a view-only mode for the terms
	 * or privacy page, based on the launching intent's data URI. A normal start prepares the external
	 * image folders and prunes old images, creates the shared data lists in init, asks the server for
	 * theaters and movies, and shows a splash. The view-only mode builds every screen at once and
	 * opens the requested page with the search and header navigation hidden. init must run before any
	 * fetch or screen work, because it creates the lists, number format and location tracking that
	 * later code uses. The lifecycle methods register and remove the push notification handler, and
	 * onDestroy stops the address thread and releases view images and location updates.
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The whole URI string is searched, so a URI containing both paths sets both modes; the
		// display step below then shows privacy, because it is checked first. Any failure while
		// reading the data is ignored, and a normal start follows.
		try{
			Uri tmpUri = this.getIntent().getData();
			if(tmpUri != null){
				if(tmpUri.toString().contains("view_page/terms")){
					inTermsViewMode = true;
					skipNormalStartup = true;
				}
				if(tmpUri.toString().contains("view_page/privacy")){
					inPrivacyViewMode = true;
					skipNormalStartup = true;
				}
			}
		}catch(Exception e){
			// ignoring exception while reading intent data
			// nothing to do here... 
		}

		// Window features must be requested before any content view is set, which is why this runs
		// before initUi and displaySplash.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(!skipNormalStartup){
			try {
				// If a folder cannot be made, the exception also skips cleanUpImages, but the dir
				// fields already hold their paths.
				createImageFolder();
				cleanUpImages();
			} catch (IOException e) {
				// startup goes on without the image folders
			}

			// Starting menu and submenu values; the terms and privacy modes override the menu to 4
			// below.
			menuSelected = AppConstants.MENU_MOVIES;
			subMenuMovieSelected = AppConstants.NAV_MOVIE_PLAYING;
		}
		
		if(inTermsViewMode){
			menuSelected = AppConstants.MENU_REGENCY;
		}
		if(inPrivacyViewMode){
			menuSelected = AppConstants.MENU_REGENCY;
		}
		
		// Runs in both modes and before the fetches below, because they and the screens use the
		// lists it creates.
		init();

		if(!skipNormalStartup){
			// get data from server..
			getHttpTheaters();
			getHttpMovies();
		}else{
			initUi();
			
			if(skipNormalStartup){
				findViewById(R.id.rlSearchBox).setVisibility(View.GONE);
				findViewById(R.id.ivHeaderSearch).setVisibility(View.GONE);
				findViewById(R.id.lHeaderNav1st).setVisibility(View.GONE);
			}

			if(inPrivacyViewMode){
				displayContactUsPrivacy();
			}else if(inTermsViewMode) {
				displayContactUsTerms();
			}else{
				displayStartUpScreen();
			}
		}

		if(!skipNormalStartup){
			displaySplash();
		}
		
		// Clearing every field below the day gives local midnight; for example, a start at
		// 14:35:12.250 yields that day at 00:00:00.000, in milliseconds since the epoch.
		GregorianCalendar today = new GregorianCalendar();
		
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		epochSelectedDate = today.getTimeInMillis();

	}

	
	@Override
	public void onResume() {	
		super.onResume();
		
		// Paired with removal in onPause, so the handler gets push messages only while the
		// activity is in the foreground; init also registers it once at creation.
		HandlerPushNotification.getInstance().registerHandler(hHandler);
	}


	@Override
	public void onPause() {
		super.onPause();
		
		HandlerPushNotification.getInstance().removeHandler(hHandler);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// remove the message handler...
		HandlerPushNotification.getInstance().removeHandler(hHandler);

		// Interrupting only asks the thread to stop; the reference is dropped either way.
		if( (addressFinder!=null) && addressFinder.isAlive() ) {
			addressFinder.interrupt();
			addressFinder = null;
		}
		
		clearImagesOfViews();

		// locationManager is always set by init during onCreate, so this call holds in both start
		// modes.
		locationManager.removeUpdates(locationListener);
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing; vPayPayment must already hold the payment view.
		if(resultCode==RESULT_OK ){
			// Each picker returns a display label and a code; the label is shown and the code is
			// kept as the text view's tag. Other request codes are ignored.
			switch(requestCode){
			case AppConstants.SELECT_PAY_DETAILS_MONTH:	// expiry month picker
				((TextView)vPayPayment.findViewById(R.id.tvExpireDateMonth)).setText(data.getStringExtra("actionLabel"));
				vPayPayment.findViewById(R.id.tvExpireDateMonth).setTag(data.getStringExtra("actionCode"));
				break;
			case AppConstants.SELECT_PAY_DETAILS_YEAR:	// expiry year picker
				((TextView)vPayPayment.findViewById(R.id.tvExpireDateYear)).setText(data.getStringExtra("actionLabel"));
				vPayPayment.findViewById(R.id.tvExpireDateYear).setTag(data.getStringExtra("actionCode"));
				break;
			}			
		}
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean rc = false;

		// Back goes through gotoBack only when a back target is set and no view-only page is open;
		// otherwise the default key handling runs.
		if( (keyCode == KeyEvent.KEYCODE_BACK) && !inPrivacyViewMode && !inTermsViewMode
				&& (backButtonAction!=0)) {
			// Navigate back in time...
			rc = true;
			gotoBack();
			return rc;
		}

		rc = super.onKeyDown(keyCode, event);

		return rc;
	}


	private void init() {
		dmDataMoviesPlaying = new ArrayList<DataMovie>();
		dmDataMoviesOpening = new ArrayList<DataMovie>();
		dmDataMoviesComing = new ArrayList<DataMovie>();

		bmpScreenRefs = new ArrayList<Bitmap>();

		dtDataTheaters = new ArrayList<DataTheater>();
		dstShowTimes = new ArrayList<DataShowTime>();
		
		dtTheatersShowtime = new ArrayList<DataTheater>();

		datesListToDisplay = new ArrayList<Long>();
		
		this.timeMovieListRead = 0;
		this.timeTheaterListRead = 0;

		myLat = null;
		myLon = null;

		initLocationTracking();
		
		HandlerPushNotification.getInstance().registerHandler(hHandler);

		doOfferList = new ArrayList<DataOffer>();

		// read it from file...
		try {
			// offerlist.dat holds one serialized ArrayList of DataOffer. An empty file, as left by
			// createImageFolder on first run, makes the ObjectInputStream constructor fail, and so
			// does unreadable content. The catch then deletes the file and leaves doOfferList
			// empty.
			FileInputStream fis = openFileInput(AppConstants.OFFER_LIST_FILE);
			ObjectInputStream ois = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			ArrayList<DataOffer> tmpList = (ArrayList<DataOffer>) ois.readObject();
			if(tmpList != null){
				doOfferList.addAll(tmpList);
			}
			ois.close();
			fis.close();
		} catch (Exception e) {
			deleteFile(AppConstants.OFFER_LIST_FILE);
			e.printStackTrace();
		}
		
		
		alActoinListMonth = new ArrayList<String>();
		alActoinListMonth.add("01~1 - January~0");
		alActoinListMonth.add("02~2 - February~0");
		alActoinListMonth.add("03~3 - March~0");
		alActoinListMonth.add("04~4 - April~0");
		alActoinListMonth.add("05~5 - May~0");
		alActoinListMonth.add("06~6 - June~0");
		alActoinListMonth.add("07~7 - July~0");
		alActoinListMonth.add("08~8 - August~0");
		alActoinListMonth.add("09~9 - September~0");
		alActoinListMonth.add("10~10 - October~0");
		alActoinListMonth.add("11~11 - November~0");
		alActoinListMonth.add("12~12 - December~0");

		// Uses US grouping and exactly two decimals: 5 becomes "5.00" and 1234.5 becomes
		// "1,234.50".
		amtFormat = NumberFormat.getInstance(Locale.US);
		amtFormat.setMaximumFractionDigits(2);
		amtFormat.setMinimumFractionDigits(2);
	}



	/**
	 * Shows the home screen first, then builds every screen view once; initializationCompleted
	 * only ever changes from false to true.
	 */
	private void initUi() {

		displayHome();

		addMovieListView();
		addMovieDetailsView();
		addTheaterListView();
		addTheaterDetailsView();
		addTheaterInfoView();
		addPurchaseShowtimeView();
		addPurchaseTicketQtyView();
		addPurchasePaymentView();
		addPurchaseThanksView();
		addAccountView();
		addContactUsView();
		addDateSelectListView();
		addAccountAddFundView();
		addStringSelectListView();
		addAccountRewardView();
		addAccountRewardTnCView();
		addContactUsRatingsView();
		addContactUsPrivacyView();
		addContactUsTermsView();
		addOfferView();
		addSeatSelectionView();
		
		if(!initializationCompleted){
			initializationCompleted = true;
		}
		
	}


	private void initLocationTracking() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Network and GPS updates go to the same listener with 0 ms and 0 m limits, so every fix
		// from each enabled provider is delivered. When both providers are disabled, no updates
		// are requested.
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNETEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if(isNETEnabled){
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0F, locationListener);
		}	
		if(isGPSEnabled){
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0F, locationListener);
		}
	}
	
	/**
	 * Makes sure the offer list file and the external image folders exist.
	 */
	private void createImageFolder() throws IOException {
		// MODE_APPEND creates the file empty if it is absent, without truncating saved offers, so
		// init can always open it.
		FileOutputStream fos = openFileOutput(AppConstants.OFFER_LIST_FILE,Context.MODE_APPEND);
		fos.close();

		// The paths are assigned before any mkdir, so they are set even when a later step throws.
		this.dirAppFolder = new File( Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER_NAME );
		this.dirImageMovieTitle = new File( this.dirAppFolder, AppConstants.FOLDER_MOVIE_TITLE );
		this.dirImageMovieImages = new File( this.dirAppFolder, AppConstants.FOLDER_MOVIES_IMAGES );
		this.dirImageTheaterImages = new File( this.dirAppFolder, AppConstants.FOLDER_THEATER_IMAGES );
		this.dirImageMaps = new File( this.dirAppFolder, AppConstants.FOLDER_MAP_IMAGES );
		
		// When the app folder exists, only missing subfolders are made; otherwise all five folders
		// are created. The first mkdir that fails throws, and the remaining ones are not
		// attempted.
		if( this.dirAppFolder.exists() ) {
			if( !this.dirImageMovieTitle.exists() ) {
				if( !this.dirImageMovieTitle.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageMovieTitle.getAbsolutePath() );
				}
			}
			if( !this.dirImageMovieImages.exists() ) {
				if( !this.dirImageMovieImages.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageMovieImages.getAbsolutePath() );
				}
			}
			if( !this.dirImageTheaterImages.exists() ) {
				if( !this.dirImageTheaterImages.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageTheaterImages.getAbsolutePath() );
				}
			}
			if( !this.dirImageMaps.exists() ) {
				if( !this.dirImageMaps.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageMaps.getAbsolutePath() );
				}
			}
		}
		else {
			if( !this.dirAppFolder.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirAppFolder.getAbsolutePath() );
			}
			if( !this.dirImageMovieTitle.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirImageMovieTitle.getAbsolutePath() );
			}
			if( !this.dirImageMovieImages.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirImageMovieImages.getAbsolutePath() );
			}
			if( !this.dirImageTheaterImages.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirImageTheaterImages.getAbsolutePath() );
			}
			if( !this.dirImageMaps.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirImageMaps.getAbsolutePath() );
			}
		}
	}
	
	/**
	 * Deletes cached images older than one week.
	 */
	private void cleanUpImages() {
		File[] tmpDirFile;
		// One "now" value serves all four folders. 604800000 ms is 7 × 24 × 3600 × 1000, one week,
		// so a file modified 8 days ago is deleted and one modified 6 days ago is kept.
		GregorianCalendar nowCal = new GregorianCalendar();

		// The null checks guard against dir fields that have not been assigned yet.
		if( (this.dirImageMovieTitle!=null) && this.dirImageMovieTitle.exists() ) {
			tmpDirFile = this.dirImageMovieTitle.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-AppConstants.IMAGE_CACHE_TIME) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageMovieImages!=null) && this.dirImageMovieImages.exists() ) {
			tmpDirFile = this.dirImageMovieImages.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-AppConstants.IMAGE_CACHE_TIME) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageTheaterImages!=null) && this.dirImageTheaterImages.exists() ) {
			tmpDirFile = this.dirImageTheaterImages.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-AppConstants.IMAGE_CACHE_TIME) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageMaps!=null) && this.dirImageMaps.exists() ) {
			tmpDirFile = this.dirImageMaps.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-AppConstants.IMAGE_CACHE_TIME) ) {
					tmpFile.delete();
				}
			}
		}
	}
	

	/**
	 * At start, a movies answer that came before the theaters' is handled again now, so the start
	 * screen is chosen once both have arrived.
	 */
	private void onTheatersAnswered() {
		theatersAnswered = true;
		if(startUpMovies != null){
			hHandler.obtainMessage(AppConstants.HTTP_REQ_JSON_MOVIES, startUpMovies).sendToTarget();
			startUpMovies = null;
		}
	}

	private void displayStartUpScreen() {
		// new we show screen depending on the settings...
		
		String newOffer = getIntent().getStringExtra("com.urbanairship.push.ALERT");
		// A push alert in the launch intent becomes a new offer stamped with the current time; the
		// menu switches to 5, and favourite theaters are not checked.
		if((newOffer != null) && (newOffer.length() > 0)){
			DataOffer tmpDataOffer = new DataOffer();
			tmpDataOffer.setText(newOffer);
			tmpDataOffer.setTime(new GregorianCalendar().getTimeInMillis());
			doOfferList.add(tmpDataOffer);
			setSelectedMenu(AppConstants.MENU_OFFERS);
			
			// write this list to file...
			try {
				// If saving fails, an alert is shown, but the offer stays in the in-memory list.
				writeOfferList();
			} catch (Exception e) {
				e.printStackTrace();
				showOKAlertMsg("Error", getResources().getString(R.string.err_msg_file_operation));
			}
			
			return;
		}

		LibFile libFile = LibFile.getInstance(this);
		// Favourites are a single string of theater ids, each followed by a colon.
		String fav_theaters = libFile.getFavouriteTheaters();

		int fav_theaters_cnt = 0;
		DataTheater dtOneSelected = null;
		
		// Every flag is reset first, so theaters no longer in the string lose it. With "12:7:",
		// theater 7 matches ":7:" and theater 12 matches the leading "12:", while theater 2
		// matches neither, since the string does not start with "2:" or contain ":2:".
		for(DataTheater tmpDataTheater: dtDataTheaters) {
			tmpDataTheater.setFavourite(false);
			if(	(fav_theaters.contains(":"+tmpDataTheater.getTheaterId()+":") )
					|| (fav_theaters.startsWith(""+tmpDataTheater.getTheaterId()+":"))
					){
				dtOneSelected = tmpDataTheater;
				tmpDataTheater.setFavourite(true);
				fav_theaters_cnt++;
			}
		}
		
		// With no favourite, the movie list is shown; any favourite selects menu 2, and exactly
		// one opens that theater's details with argument 1. dtOneSelected is the last match and is
		// used only in the single-favourite case.
		if(fav_theaters_cnt == 0){
			displayMoviesList();
		}else{
			setSelectedMenu(AppConstants.MENU_THEATRES);
			if(fav_theaters_cnt == 1){
				dtSelectedTheater = dtOneSelected;
				displayTheaterDetails(1);
			}
		}
	}
	

	/**
	 * show the splash image...
	 */
	private void displaySplash() {
		// Replaces the whole content view with the splash layout; in a normal start this happens
		// after the fetch calls are made.
		setContentView(R.layout.splash);
		ImageView ivSplash = (ImageView) findViewById(R.id.ivSplash);
		ivSplash.setImageBitmap(createSplashBitmap());
	}

	/*
	 * Runs the app's single-activity interface. displayHome inflates the home layout, wires the bottom
	 * tabs, the movie and theatre sub-tabs, the header search box and the back arrow, and keeps a
	 * ViewFlipper whose children are the pages. Each display method switches the flipper to one page,
	 * shows or hides the header controls, sets backButtonAction and then calls an update method to
	 * fill the page. Pages share state through fields such as menuSelected, strSearch,
	 * epochSelectedDate and the location fields, so the search handlers act differently for each
	 * section. displayHome must run before any other display method, because only it looks up the
	 * views they use.
	 */

	/**
	 * Calls setContentView and then findViewById, so every lookup depends on the views that
	 * R.layout.home defines.
	 */
	private void displayHome() {
		setContentView(R.layout.home);

		//Bottom navigation
		rbMovies = (RadioButton)findViewById(R.id.rbMovies);
		// Checked before its change listener is attached, so this initial check does not call
		// setSelectedMenu(AppConstants.MENU_MOVIES).
		rbMovies.setChecked(true);
		// A RadioButton is already checked when its click listener runs. Switching it off and on
		// again makes the change listener see isChecked true once more, so tapping the current
		// Movies tab still reaches setSelectedMenu(AppConstants.MENU_MOVIES).
		rbMovies.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				if (((RadioButton)v).isChecked()) {
					((RadioButton)v).setChecked(false);
					((RadioButton)v).setChecked(true);
				}
			}
		});
		rbMovies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(AppConstants.MENU_MOVIES);
				}
			}
		});


		rbTheatres = (RadioButton)findViewById(R.id.rbTheatres);
		rbTheatres.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				if (((RadioButton)v).isChecked()) {
					((RadioButton)v).setChecked(false);
					((RadioButton)v).setChecked(true);
				}
			}
		});
		rbTheatres.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(AppConstants.MENU_THEATRES);
				}
			}
		});


		// Account, Regency and Offers have no click listener, so tapping the tab that is already
		// selected calls nothing.
		rbAccount = (RadioButton)findViewById(R.id.rbAccount);
		rbAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(AppConstants.MENU_ACCOUNT);
				}
			}
		});


		rbRegency = (RadioButton)findViewById(R.id.rbRegency);
		rbRegency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(AppConstants.MENU_REGENCY);
				}
			}
		});


		rbOffers = (RadioButton)findViewById(R.id.rbOffers);
		rbOffers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(AppConstants.MENU_OFFERS);
				}
			}
		});


		// The movie sub-tabs pass 100, 101 and 102 to setSelectedMovieNav, and the theatre
		// sub-tabs pass 200 and 201 to setSelectedTheaterNav.
		rbMoviePlaying = (RadioButton)findViewById(R.id.rbMoviePlaying);
		rbMoviePlaying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(AppConstants.NAV_MOVIE_PLAYING);
				}
			}
		});


		rbMovieNew = (RadioButton)findViewById(R.id.rbMovieNew);
		rbMovieNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(AppConstants.NAV_MOVIE_OPENING);
				}
			}
		});


		rbMovieSoon = (RadioButton)findViewById(R.id.rbMovieSoon);
		rbMovieSoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(AppConstants.NAV_MOVIE_COMING);
				}
			}
		});


		rbTheatersClosed = (RadioButton)findViewById(R.id.rbTheatersClosed);
		rbTheatersClosed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedTheaterNav(AppConstants.NAV_THEATER_CLOSED);
				}
			}
		});


		rbTheatersAlphabet = (RadioButton)findViewById(R.id.rbTheatersAlphabet);
		rbTheatersAlphabet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedTheaterNav(AppConstants.NAV_THEATER_ALPHABET);
				}
			}
		});


		//Top search
		ivSearchBtn = (ImageView)findViewById(R.id.ivHeaderSearch);
		// This listener uses etSearchBox, btnSearchClear and btnLocationClear, which are assigned
		// further down. That works because the listener only runs after displayHome has finished.
		ivSearchBtn.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// For sections other than 1 and 2 the hint is left as it was.
				if (menuSelected == AppConstants.MENU_MOVIES) {
					etSearchBox.setHint("Enter Movie Name");
				} else if ( menuSelected == AppConstants.MENU_THEATRES) {
					etSearchBox.setHint("Enter Theatre Name");
				}
				showSearchInputBox();
				// 1 marks a name search. The editor listener reads this to choose between
				// filtering the list and looking up an address (value 2).
				searchAction = 1;
				
				btnSearchClear.setVisibility(View.VISIBLE);
				btnLocationClear.setVisibility(View.GONE);
			}
		});

		etSearchBox = (EditText)findViewById(R.id.etSearchBox);
		etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. Returning true consumes it, and
				// returning false for other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String tmpStrSearch = etSearchBox.getText().toString();
					hideSearchBox();
					// Whitespace-only input, such as "   ", trims to length 0. It then only hides
					// rlSearchBox and keeps the previous strSearch.
					if (tmpStrSearch.trim().length() > 0) {
						strSearch = tmpStrSearch.trim();					
						
						if (menuSelected == AppConstants.MENU_MOVIES) {
							// With searchAction 2 the text is used as an address. The location
							// label shows "Searching..." and startAddressFinder(1) is called,
							// which needs vMovieDetails (section 1) or vTheaterList (section 2) to
							// be assigned already.
							if (searchAction == 1) {
								updateMovieList();
							} else if ( searchAction == 2) {
								((TextView)vMovieDetails.findViewById(R.id.btnMovieDetLocation)).setText("Searching...");
								startAddressFinder(1);
							}
						}
						if (menuSelected == AppConstants.MENU_THEATRES) {
							if (searchAction == 1) {
								updateTheaterList();
							} else if ( searchAction == 2) {
								((Button)vTheaterList.findViewById(R.id.btnTheaterListLoc)).setText("Searching...");
								startAddressFinder(1);
							}
						}
					} else {
						findViewById(R.id.rlSearchBox).setVisibility(View.GONE);
					}
					return true;
				}       	  
				return false;
			}
		});       

		btnSearchClear = (Button)findViewById(R.id.btnSearchClear);
		btnLocationClear = (ImageView)findViewById(R.id.btnLocationClear);
		btnSearchClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Clearing resets the filter and redraws the list for section 1 or 2; other
				// sections only hide the box.
				strSearch = "";
				
				if (menuSelected == AppConstants.MENU_MOVIES) {
					updateMovieList();
				} 
				if (menuSelected == AppConstants.MENU_THEATRES) {
					updateTheaterList();
				}
				hideSearchBox();
			}
		});
		
		btnLocationClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSearchBox();
				
				if (menuSelected == AppConstants.MENU_MOVIES) {
					((TextView)vMovieDetails.findViewById(R.id.btnMovieDetLocation)).setText("Seaching current location...");
					// Restores the previous coordinates and blanks the address and city before
					// posting message 10010 to hHandler. The theatre branch below does the same
					// except for which label it updates.
					myLat =  myPrevLat;
					myLon =  myPrevLon;		
					strGpsAddress = "";
					strGpsCity = "";
					hHandler.obtainMessage(AppConstants.THREAD_LOCATION_UPDATE).sendToTarget();					
				} else if ( menuSelected == AppConstants.MENU_THEATRES) {
					((Button)vTheaterList.findViewById(R.id.btnTheaterListLoc)).setText("Seaching current location...");
					myLat =  myPrevLat;
					myLon =  myPrevLon;	
					strGpsAddress = "";
					strGpsCity = "";
					hHandler.obtainMessage(AppConstants.THREAD_LOCATION_UPDATE).sendToTarget();		
				}
			}
		});

		//Go back button on header
		ivHeadBack = (ImageView)findViewById(R.id.ivHeadBack);
		ivHeadBack.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				UiMain.this.gotoBack();
			}
		});

		// Page indexes passed to setDisplayedChild below assume a fixed child order in this
		// flipper. The seat selector and the contact terms page are found with indexOfChild
		// instead.
		vfPageContainer = (ViewFlipper)findViewById(R.id.vfPageContainer);
		vfPageContainer.setInAnimation(AnimationUtils.loadAnimation(UiMain.this, android.R.anim.fade_in));
		vfPageContainer.setOutAnimation(AnimationUtils.loadAnimation(UiMain.this, android.R.anim.fade_out));
	}

	/**
	 * Only makes the row visible; hideOtherNav is expected to hide it again when another page
	 * opens.
	 */
	private void displayMovieNav() {
		LinearLayout llMovieNav = (LinearLayout)findViewById(R.id.llMovieNav);
		llMovieNav.setVisibility(View.VISIBLE);
	}

	private void displayTheatreNav() {
		LinearLayout llTheatreNav = (LinearLayout)findViewById(R.id.llTheatreNav);
		llTheatreNav.setVisibility(View.VISIBLE);
	}

	/**
	 * Movie list page, listing starts from today's date
	 */
	private void displayMoviesList() {
	
		hideOtherNav();
		displayMovieNav();

		// Child 0 is the movie list. The same index must match the layout order.
		vfPageContainer.setDisplayedChild(0);
		
		clearImagesOfViews();
		hideSearchBox();
		clearSearchBox();
		strSearch = "";
		
		// Zeroes the time fields in the default time zone. A date of 15:42:10.123 becomes
		// 00:00:00.000 of the same day, so epochSelectedDate is that day's local midnight in
		// milliseconds.
		GregorianCalendar today = new GregorianCalendar();
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		epochSelectedDate = today.getTimeInMillis();
		
		updateMovieList();
		
		// 0 goes with top-level pages, which also hide the back arrow and show the search icon.
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);
		ivSearchBtn.setVisibility(View.VISIBLE);		
	}

	/**
	 * Movie details page
	 *
	 * @param from    1 when coming from the movie list, otherwise from another page
	 */
	private void displayMovieDetails(int from) {
	
		hideOtherNav();

		// Unlike the list pages, this does not call clearSearchBox, but it still empties
		// strSearch.
		vfPageContainer.setDisplayedChild(1); 
				
		clearImagesOfViews();
		hideSearchBox();
		strSearch = "";
		
		// from 1 gives 10001, and any other value gives 10004.
		if (from == 1) {
			backButtonAction = AppConstants.BACK_ACTION_MOVIE_LIST;
		} else {
			backButtonAction = AppConstants.BACK_ACTION_THEATER_DETAILS;
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		updateMovieDetails();
	}

	/**
	 * Shows the full movie synopsis together with cast and director
	 */
	private void displayMoreMovieSynops() {
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetSynop)).setMaxLines(Integer.MAX_VALUE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvLblMovieDetCast)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetCast)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvLblMovieDetDirect)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetDirect)).setVisibility(View.VISIBLE);

	  // Reassigning the layout params with height WRAP_CONTENT makes the container measure again
	  // to fit the longer synopsis and the cast and director rows.
	  ViewGroup.LayoutParams layourParams = rlMovieDetDetails2More.getLayoutParams();
	  layourParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	  rlMovieDetDetails2More.setLayoutParams(layourParams);
	}

	/**
	 * Reverses displayMoreMovieSynops: the synopsis is limited to 2 lines and the cast and
	 * director rows are GONE, so the container shrinks when its height is set back to
	 * WRAP_CONTENT.
	 */
	private void dislayLessMovieSynops() {
	  ((TextView) vMovieDetails.findViewById(R.id.tvMovieDetSynop)).setMaxLines(2);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvLblMovieDetCast)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvMovieDetCast)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvLblMovieDetDirect)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvMovieDetDirect)).setVisibility(View.GONE);

	  ViewGroup.LayoutParams layourParams = rlMovieDetDetails2More.getLayoutParams();
	  layourParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	  rlMovieDetDetails2More.setLayoutParams(layourParams);
	}

	private void displayTheatresList() {
		
		hideOtherNav();
		displayTheatreNav();

		vfPageContainer.setDisplayedChild(2);
		
		clearImagesOfViews();
		hideSearchBox();

		clearSearchBox();
		strSearch = "";
		GregorianCalendar today = new GregorianCalendar();
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		epochSelectedDate = today.getTimeInMillis();
		
		//Sort by distance only when a location is known
		if (myLat == null || myLon == null)	{
			// Either coordinate unknown selects 201, the value the alphabetical tab passes. Two
			// known coordinates select 200.
			setSelectedTheaterNav(AppConstants.NAV_THEATER_ALPHABET);
		} else { 
			setSelectedTheaterNav(AppConstants.NAV_THEATER_CLOSED);
		}
		// Sorting is chosen before the list is read or redrawn, so the update sees the chosen
		// order.
		if (timeTheaterListRead <= 0) {
			getHttpTheaters();
		} else {
			updateTheaterList();
		}

		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);
		ivSearchBtn.setVisibility(View.VISIBLE);		
	}

	/**
	 * Theater details page
	 *
	 * @param from 1 when coming from the theater list, otherwise from another page
	 */
	private void displayTheaterDetails(int from) {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(3);

		clearImagesOfViews();
		hideSearchBox();
		strSearch = "";
		
		// from 1 gives 10003, and any other value gives 10002.
		if (from == 1) {
			backButtonAction = AppConstants.BACK_ACTION_THEATER_LIST;
		} else {
			backButtonAction = AppConstants.BACK_ACTION_MOVIE_DETAILS;
		}
		
		updateTheaterDetails();
		
		ivHeadBack.setVisibility(View.VISIBLE);
		ivSearchBtn.setVisibility(View.INVISIBLE);
	}
	
	private void displayTheaterInfo() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(4);

		clearImagesOfViews();

		updateTheaterInfo();
		
		// Leaves the search icon as the previous page set it.
		backButtonAction = AppConstants.BACK_ACTION_THEATER_DETAILS;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Payment page: showtime selection
	 */
	private void displayPayShowtime() {
		Resources res = getResources();

		hideOtherNav();
		
		vfPageContainer.setDisplayedChild(5);
		
		clearImagesOfViews();
		
		// For any section other than 1 or 2 an error alert is shown, and backButtonAction keeps
		// the value left by the previous page.
		if (menuSelected == AppConstants.MENU_MOVIES) {
			backButtonAction = AppConstants.BACK_ACTION_MOVIE_DETAILS;
		} else if (menuSelected == AppConstants.MENU_THEATRES) {
			backButtonAction = AppConstants.BACK_ACTION_THEATER_DETAILS;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayShowtime();
	}

	private void displayPayTicketQty() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(6);

		clearImagesOfViews();

		backButtonAction = AppConstants.BACK_ACTION_PAY_SHOWTIME;
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayTicketQty();
	}

	private void displaySeatSelection() {
		hideOtherNav();
		// Found by reference rather than by a fixed index, so its position among the flipper
		// children can vary.
		vfPageContainer.setDisplayedChild(vfPageContainer.indexOfChild(vSeatSelector));
		
		clearImagesOfViews();
		backButtonAction = AppConstants.BACK_ACTION_PAY_TKTQTY;
		ivHeadBack.setVisibility(View.VISIBLE);
		updateSeatSelection();
	}

	private void displayPayPaymentDet() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(7);

		clearImagesOfViews();

		// Uses the same back value as the seat selection page.
		backButtonAction = AppConstants.BACK_ACTION_PAY_TKTQTY;
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayPayment();
	}

	/**
	 * Payment page: thanks page after payment
	 */
	private void displayPayPaymentThanks() {
		Resources res = getResources();
		
		hideOtherNav();

		vfPageContainer.setDisplayedChild(8);

		clearImagesOfViews();
		 
		if (menuSelected == AppConstants.MENU_MOVIES) {
			backButtonAction = AppConstants.BACK_ACTION_MOVIE_DETAILS;
		} else if (menuSelected == AppConstants.MENU_THEATRES) {
			backButtonAction = AppConstants.BACK_ACTION_THEATER_DETAILS;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayThanks();
	}

	private void displayAccount() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(9);
		
		clearImagesOfViews();
		hideSearchBox();
		 
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);		
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		// Reset before updateAccount("home") so the account page starts without a gift card; the
		// theatre stays chosen until resetAccNewsLetter.
		giftCardNumber = "";
		giftCardBal = "";
		
		updateAccount("home");
	}

	private void displayContactUs() {
		hideOtherNav();
		hideSearchBox();
		vfPageContainer.setDisplayedChild(10);
				 
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);		
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		updateContactUs();		
	}

	private void displayDateSelect() {
		Resources res = getResources();		
		
		hideOtherNav();
		vfPageContainer.setDisplayedChild(11);
		
		if (menuSelected == AppConstants.MENU_MOVIES) {
			backButtonAction = AppConstants.BACK_ACTION_MOVIE_DETAILS;
		} else if (menuSelected == AppConstants.MENU_THEATRES) {
			backButtonAction = AppConstants.BACK_ACTION_THEATER_DETAILS;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updateDateSelect();
	}

	private void displayAccountAddFund() {
		 
		hideOtherNav();
		vfPageContainer.setDisplayedChild(12);
		
		try {
			// Cleared on every visit so the page starts at a total of 0.
			accAddFundTotal = 0;			 
		} catch(Exception excp) {
		}

		backButtonAction = AppConstants.BACK_ACTION_ACCOUNT_HOME;
		ivHeadBack.setVisibility(View.VISIBLE);		
		updateAccountAddFund();
	}

	//Shared list page for selecting a theater, month, year or feedback option
	private void displayStringSelectList(String mode) {
		Resources res = getResources();

		hideOtherNav();
		vfPageContainer.setDisplayedChild(13);
		
		
		// mode is compared with fixed strings, so it must not be null. Each mode fills the same
		// child 13 with a different list.
		if (mode.equals("theater")) {
			updateTheaterSelect();
			if (menuSelected == AppConstants.MENU_ACCOUNT) {
				backButtonAction = AppConstants.BACK_ACTION_ACCOUNT_HOME;
			} else if ( menuSelected == AppConstants.MENU_REGENCY) {
				backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if(mode.equals("feedback")) {
			
		}else if (mode.equals("month")) {
			updateMonthSelect();
			// Month and year selection share one back value for sections 1 and 2, and a separate
			// one for section 3.
			if (menuSelected == AppConstants.MENU_MOVIES || menuSelected == AppConstants.MENU_THEATRES) {
				backButtonAction = AppConstants.BACK_ACTION_PAY_PAYMENT;
			} else if ( menuSelected == AppConstants.MENU_ACCOUNT) {
				backButtonAction = AppConstants.BACK_ACTION_PAY_ADDFUND;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if (mode.equals("year")) {						
			updateYearSelect();
			if (menuSelected == AppConstants.MENU_MOVIES || menuSelected == AppConstants.MENU_THEATRES) {
				backButtonAction = AppConstants.BACK_ACTION_PAY_PAYMENT;
			} else if ( menuSelected == AppConstants.MENU_ACCOUNT) {
				backButtonAction = AppConstants.BACK_ACTION_PAY_ADDFUND;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if (mode.equals("feedbacktype")) {						
			updateFeedbackTypeSelect();
			backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
		} else if (mode.equals("feedbackfollow")) {						
			updateFeedbackFollow();
			backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
		} else {
			// An unrecognised mode still leaves child 13 displayed, and it only adds an error
			// alert.
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
	}
	
	private void displayAccountRewardInfo() {
		hideOtherNav();
		
		vfPageContainer.setDisplayedChild(14);
		backButtonAction = AppConstants.BACK_ACTION_ACCOUNT_HOME;
		ivHeadBack.setVisibility(View.VISIBLE);		
		
		updateAccountRewardInfo();
	}

	private void displayAccountRewardTnc() {
		hideOtherNav();
		// Static page: no update method is called and no images are cleared.
		vfPageContainer.setDisplayedChild(15);
		
		backButtonAction = AppConstants.BACK_ACTION_ACCOUNT_HOME;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	private void displayContactUsRatins() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(16);
		
		backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
		ivHeadBack.setVisibility(View.VISIBLE);
		
		updateContactUsRatings();
	}

	private void displayContactUsPrivacy() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(17);
		
		backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	private void displayContactUsTerms() {
		hideOtherNav();
		// Like the seat selector, this page is located by view reference, not by a fixed index.
		vfPageContainer.setDisplayedChild(vfPageContainer.indexOfChild(vContactUsTnC));
		
		backButtonAction = AppConstants.BACK_ACTION_CONTACT_US;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	/*
	 * Runs the app's main screen. A ViewFlipper swaps between page views, while radio buttons act as
	 * the top-level menu and as the movie and theater sub-tabs. Integer codes in menuSelected, the
	 * subMenu fields and backButtonAction record which page is showing and where Back should lead.
	 * Each form (ticket payment, gift-card funding, newsletter, feedback) keeps its input in EditTexts
	 * and fields. Each getHttp method reads that input, builds a new LibHttp bound to the shared
	 * hHandler and starts it, so replies come back through that handler. Showtime, seats, tickets and
	 * theater must be selected before the seat and purchase requests run, because those requests
	 * dereference them.
	 */

	/**
	 * Shows the offers page with no back target and no header buttons, then calls updateOffer to
	 * fill it.
	 */
	private void displayOffer() {
		hideOtherNav();
		hideSearchBox();

		// The index is looked up from the view itself, so the order of pages inside the flipper
		// does not matter.
		vfPageContainer.setDisplayedChild(vfPageContainer.indexOfChild(vOfferList));
		backButtonAction = 0;

		ivHeadBack.setVisibility(View.INVISIBLE);
		ivSearchBtn.setVisibility(View.INVISIBLE);
		updateOffer();
	}
	
	/**
	 * Focus is requested before showSoftInput because the keyboard attaches to the focused view;
	 * any exception is swallowed, so a failure only leaves the keyboard hidden.
	 */
	private void showSearchInputBox() {
		findViewById(R.id.rlSearchBox).setVisibility(View.VISIBLE);
		etSearchBox.requestFocus();
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSearchBox, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}
	
	private void hideOtherNav() {
		findViewById(R.id.llMovieNav).setVisibility(View.GONE);
		findViewById(R.id.llTheatreNav).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the search row and closes the keyboard using the search box's window token; a failure
	 * is printed and otherwise ignored.
	 */
	private void hideSearchBox() {
		findViewById(R.id.rlSearchBox).setVisibility(View.GONE);
		
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearchBox.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the box up by id instead of using etSearchBox, which assumes both refer to the same
	 * view.
	 */
	private void clearSearchBox() {
		((EditText)findViewById(R.id.etSearchBox)).setText("");
	}
	
	private void gotoBack() {
		// finish() only schedules the close, so the switch below still runs in this case.
		if (skipNormalStartup) {
			finish();
		}
		
		// backButtonAction holds the page to return to
		switch (backButtonAction) {
		case AppConstants.BACK_ACTION_MOVIE_LIST:
			displayMoviesList();
			break;
		// setSelectedMenu already shows the movie list and resets the other menu buttons, and
		// displayMovieDetails(1) then replaces that page; 10004 does the same for theaters.
		case AppConstants.BACK_ACTION_MOVIE_DETAILS:
			setSelectedMenu(AppConstants.MENU_MOVIES);
			displayMovieDetails(1);
			break;
		case AppConstants.BACK_ACTION_THEATER_LIST:
			displayTheatresList();
			break;
		case AppConstants.BACK_ACTION_THEATER_DETAILS:
			setSelectedMenu(AppConstants.MENU_THEATRES);
			displayTheaterDetails(1);
			break;
		case AppConstants.BACK_ACTION_PAY_SHOWTIME:
			displayPayShowtime();
			break;
		case AppConstants.BACK_ACTION_PAY_TKTQTY:
			displayPayTicketQty();
			break;
		case AppConstants.BACK_ACTION_ACCOUNT_HOME:
			displayAccount();
			break;
		case AppConstants.BACK_ACTION_CONTACT_US:
			displayContactUs();
			break;
		case AppConstants.BACK_ACTION_PAY_PAYMENT:
			displayPayPaymentDet();
			break;
		// This code has six digits, unlike the others, so any caller setting backButtonAction for
		// the add-fund page must use exactly 100010.
		case AppConstants.BACK_ACTION_PAY_ADDFUND:
			displayAccountAddFund();
			break;
		default:
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_unexpected_condition));
			break;
		}

	}
	
	/**
	 * Every button except the chosen one is unchecked first, so at most one top-level button stays
	 * checked. A value outside 1 to 5 unchecks them all and shows nothing. For example, menu 2
	 * while subMenuTheaterSelected is 0 checks rbTheatres, stores 201 and shows the theater list.
	 */
	private void setSelectedMenu(int menu) {
		if (menu != AppConstants.MENU_MOVIES) {
			rbMovies.setChecked(false);
		}
		if (menu != AppConstants.MENU_THEATRES) {
			rbTheatres.setChecked(false);
		}
		if (menu != AppConstants.MENU_ACCOUNT) {
			rbAccount.setChecked(false);
		}
		if (menu != AppConstants.MENU_REGENCY) {
			rbRegency.setChecked(false);
		}
		if (menu != AppConstants.MENU_OFFERS) {
			rbOffers.setChecked(false);
		}
		
		switch (menu) {
		case AppConstants.MENU_MOVIES:
			menuSelected = AppConstants.MENU_MOVIES;
			rbMovies.setChecked(true);

			// The first visit defaults to sub-tab 100; later visits keep whichever movie sub-tab
			// was last chosen.
			if (subMenuMovieSelected == 0) {
				subMenuMovieSelected = AppConstants.NAV_MOVIE_PLAYING;
			}
			displayMoviesList();
			break;
		case AppConstants.MENU_THEATRES:
			menuSelected = AppConstants.MENU_THEATRES;
			rbTheatres.setChecked(true);
			if (subMenuTheaterSelected == 0) {
				subMenuTheaterSelected = AppConstants.NAV_THEATER_ALPHABET;
			}
			displayTheatresList();
			break;
		case AppConstants.MENU_ACCOUNT:
			rbAccount.setChecked(true);
			menuSelected = AppConstants.MENU_ACCOUNT;
			// The account and contact forms are cleared every time they are entered from the menu,
			// unlike the movie and theater pages.
			resetAccNewsLetter();	
			displayAccount();
			break;
		case AppConstants.MENU_REGENCY:
			rbRegency.setChecked(true);
			menuSelected = AppConstants.MENU_REGENCY;
			resetContactForm();
			displayContactUs();
			break;
		case AppConstants.MENU_OFFERS:
			rbOffers.setChecked(true);
			menuSelected = AppConstants.MENU_OFFERS;
			displayOffer();
			break;
		}
	}
	
	/**
	 * Tabs that are not chosen get normal weight, size 10, a grey colour and are unchecked; the
	 * chosen one gets bold, size 12 and white. For example, 101 restyles rbMoviePlaying and
	 * rbMovieSoon as inactive and highlights rbMovieNew.
	 */
	private void setSelectedMovieNav(int menu) {
		if (menu != AppConstants.NAV_MOVIE_PLAYING) {
			rbMoviePlaying.setTypeface(null, Typeface.NORMAL);
			rbMoviePlaying.setChecked(false);
			rbMoviePlaying.setTextSize(10.0f);
			rbMoviePlaying.setTextColor(Color.parseColor("#aaaaaa"));
		}
		if (menu != AppConstants.NAV_MOVIE_OPENING) {
			rbMovieNew.setTypeface(null, Typeface.NORMAL);
			rbMovieNew.setChecked(false);
			rbMovieNew.setTextSize(10.0f);
			rbMovieNew.setTextColor(Color.parseColor("#aaaaaa"));
		}		
		if (menu != AppConstants.NAV_MOVIE_COMING) {
			rbMovieSoon.setTypeface(null, Typeface.NORMAL);
			rbMovieSoon.setChecked(false);
			rbMovieSoon.setTextSize(10.0f);
			rbMovieSoon.setTextColor(Color.parseColor("#aaaaaa"));
		}		

		
		switch (menu) {
		case AppConstants.NAV_MOVIE_PLAYING:
			subMenuMovieSelected = AppConstants.NAV_MOVIE_PLAYING;
			rbMoviePlaying.setTypeface(null, Typeface.BOLD);
			rbMoviePlaying.setTextSize(12.0f);
			rbMoviePlaying.setTextColor(Color.parseColor("#ffffff"));
			// The list is only rebuilt after movie data has been read, as recorded by
			// timeMovieListRead.
			if (timeMovieListRead > 0) {
				updateMovieList();
			}
			break;
		case AppConstants.NAV_MOVIE_OPENING:
			subMenuMovieSelected = AppConstants.NAV_MOVIE_OPENING;
			rbMovieNew.setTypeface(null, Typeface.BOLD);
			rbMovieNew.setTextSize(12.0f);
			rbMovieNew.setTextColor(Color.parseColor("#ffffff"));
			if (timeMovieListRead > 0) {
				updateMovieList();
			}
			break;
		case AppConstants.NAV_MOVIE_COMING:
			subMenuMovieSelected = AppConstants.NAV_MOVIE_COMING;
			rbMovieSoon.setTypeface(null, Typeface.BOLD);
			rbMovieSoon.setTextSize(12.0f);
			rbMovieSoon.setTextColor(Color.parseColor("#ffffff"));
			if (timeMovieListRead > 0) {
				updateMovieList();
			}
			break;
		}
	}
	
	/**
	 * Theater sub-tabs change only typeface and checked state, with no text size or colour changes
	 * and no list refresh.
	 */
	private void setSelectedTheaterNav(int menu) {
		if (menu != AppConstants.NAV_THEATER_CLOSED) {
			rbTheatersClosed.setTypeface(null, Typeface.NORMAL);
			rbTheatersClosed.setChecked(false);
		}
		if (menu != AppConstants.NAV_THEATER_ALPHABET) {
			rbTheatersAlphabet.setTypeface(null, Typeface.NORMAL);
			rbTheatersAlphabet.setChecked(false);
		}
		
		switch (menu) {
		case AppConstants.NAV_THEATER_CLOSED:
			subMenuTheaterSelected = AppConstants.NAV_THEATER_CLOSED;
			rbTheatersClosed.setTypeface(null, Typeface.BOLD);
			break;
		case AppConstants.NAV_THEATER_ALPHABET:
			subMenuTheaterSelected = AppConstants.NAV_THEATER_ALPHABET;
			rbTheatersAlphabet.setTypeface(null, Typeface.BOLD);
			break;
		}
	}
	
	/**
	 * Cancels pending image and showtime downloads, then empties the page views that hold images
	 * before recycling every tracked bitmap.
	 */
	private void clearImagesOfViews() {
		UtilDownloaderImage.getInstance(this).cancelAll();
		UtilDownloaderShowtimes.getInstance(this).cancelAll();
		
		if (vMovieList != null) {
			TableLayout tblThumb = (TableLayout) vMovieList.findViewById(R.id.tblThumb);
			((ScrollView)vMovieList).scrollTo(0, 0);
			tblThumb.removeAllViews();
		}
		
		if (vTheaterList != null) {
			TableLayout tblThumb = (TableLayout) vTheaterList.findViewById(R.id.tblThumb);
			((ScrollView)vTheaterList).scrollTo(0, 0);
			tblThumb.removeAllViews();
		}
		
		if (vMovieDetails != null) {
			ImageView ivThumb = (ImageView) vMovieDetails.findViewById(R.id.ivThumb);
			// The image is detached before the loop below recycles bitmaps, because drawing a
			// recycled bitmap still shown in an ImageView throws.
			ivThumb.setImageBitmap(null);
		}
		
		if (llTheaterDetShowsList != null) {
			llTheaterDetShowsList.removeAllViews();
		}
		
		if (vPayThanks != null) {
			ImageView ivThumb = (ImageView) vPayThanks.findViewById(R.id.ivThanksStaticmap);
			ivThumb.setImageBitmap(null);
		}
		
		// Null entries are skipped; clearing afterwards stops the same bitmap from being recycled
		// a second time on the next call.
		for (Bitmap bmpTmp : bmpScreenRefs) {
			if (bmpTmp != null) {
				bmpTmp.recycle();
			}
		}
		bmpScreenRefs.clear();
	}
	
	/**
	 * Also clears dtSelectedTheater, which the newsletter, feedback and purchase requests share,
	 * so a theater must be chosen again before submitting.
	 */
	private void resetContactForm() {
		dtSelectedTheater = null;		
		contactFollowup = "Y";
		contactFeedbacktype = "";
		selectedTheaterIndex = -1;
		etContactFirstName.setText("");
		etContactLastName.setText("");
		etContactEmail.setText("");
		etContactComment.setText("");
	}
	
	private void resetPayPayment() {
		etTktPayCardNumber.setText("");
		tvTktPayExpireDateMonth.setText("Month");
		tvTktPayExpireDateYear.setText("Year");
		// Null tags mean no expiry has been chosen; if either is still null, getHttpPurchase's
		// getTag().toString() throws and its catch shows the no-service alert.
		tvTktPayExpireDateMonth.setTag(null);
		tvTktPayExpireDateYear.setTag(null);
		etTktPayBillAddr.setText("");
		etTktPayBillZip.setText("");
		etTktPayCardCVV.setText("");
		etTktPayCardName.setText("");
		etTktPayEmail.setText("");
		etTktPayEmailConf.setText("");
		
		// Closes the keyboard for each payment field's window token, since any of them may be
		// holding focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etTktPayCardNumber.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayBillAddr.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayBillZip.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayCardCVV.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayCardName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etTktPayEmailConf.getWindowToken(), 0);
	}
	
	/**
	 * Requires vAccount to be inflated; it restores the theater prompt and its colour along with
	 * clearing the email and the picker's tick.
	 */
	private void resetAccNewsLetter() {
		eNewsEmail = "";
		dtSelectedTheater = null;		
		selectedTheaterIndex = -1;
		((EditText) vAccount.findViewById(R.id.etNewsletterEmail)).setText("");
		((TextView) vAccount.findViewById(R.id.tvAccNewsSelectTheater)).setText("Select Theatre");
		((TextView) vAccount.findViewById(R.id.tvAccNewsSelectTheater)).setTextColor(Color.parseColor("#ff555555"));
	}
	
	/**
	 * Sets the amount field to "$0.00" and clears tags and fields the same way as resetPayPayment,
	 * but hides the keyboard inside a try that ignores failures.
	 */
	private void resetAccountAddFund() {
		etAccAddFundTotal.setText("$0.00");
		etAddFundCardNumber.setText("");
		tvAddFundExpireDateMonth.setText("Month");
		tvAddFundExpireDateYear.setText("Year");
		tvAddFundExpireDateMonth.setTag(null);
		tvAddFundExpireDateYear.setTag(null);
		etAddFundBillAddr.setText("");
		etAddFundBillZip.setText("");
		etAddFundCardCVV.setText("");
		etAddFundCardName.setText("");
		etAddFundEmail.setText("");
		etAddFundEmailConf.setText("");
		
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etAccAddFundTotal.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundCardNumber.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundBillAddr.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundBillZip.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundCardCVV.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundCardName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundEmail.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etAddFundEmailConf.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * setSpecialStart is called before start() so the flag is in place when the request runs; any
	 * failure prints the trace and shows the no-service alert.
	 */
	private void getHttpMovies() {
		try {
			httpReqMovies = new LibHttp(UiMain.this, hHandler);
			httpReqMovies.prepareDataMovieReq();
			httpReqMovies.setSpecialStart(skipNormalStartup);
			httpReqMovies.start();
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}
	
	private void getHttpTheaters() {
		try {
			httpReqTheaters = new LibHttp(UiMain.this, hHandler);
			httpReqTheaters.prepareDataTheaterReq();
			httpReqTheaters.setSpecialStart(skipNormalStartup);
			httpReqTheaters.start();
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}

	/**
	 * Requires dsSelectedShowtime and its show; a null there throws, and the catch turns that into
	 * the no-service alert.
	 */
	private void getHttpSeatingChart() {
		try {
			httpReqSeatingChart = new LibHttp(UiMain.this, hHandler);
			httpReqSeatingChart.prepareRtrSeatSelectionReq(dsSelectedShowtime.getRtsTheaterId(),
					dsSelectedShowtime.getRtsShow().getPerformanceId());
			httpReqSeatingChart.start();
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}
	
	/**
	 * Asks the server to hold dsSelectedSeats for the selected performance; the reply arrives
	 * through hHandler.
	 */
	private void getHttpSeatHold() {
		try {
			httpReqSeatHold = new LibHttp(UiMain.this, hHandler);
			httpReqSeatHold.prepareRtrHoldSeatsReq(dsSelectedShowtime.getRtsTheaterId(),
					dsSelectedShowtime.getRtsShow().getPerformanceId(), dsSelectedSeats);
			httpReqSeatHold.start();
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}

	private void getHttpPurchase() {
		try {
			// cardInfo is positional: number, expiry, address, zip, CVV, name. The expiry is the
			// month tag followed directly by the year tag, with no separator. The confirmation
			// email field is not read here.
			String cardNumber  	 = etTktPayCardNumber.getText().toString();
			String cardExpire 	 = tvTktPayExpireDateMonth.getTag().toString() +
					tvTktPayExpireDateYear.getTag().toString();
			String billAddr 	 = etTktPayBillAddr.getText().toString();
			String billZip 		 = etTktPayBillZip.getText().toString();
			String cvv 			 = etTktPayCardCVV.getText().toString();
			String cardName 	 = etTktPayCardName.getText().toString();
			
			ArrayList<String> cardInfo = new ArrayList<String>();
			cardInfo.add(cardNumber);
			cardInfo.add(cardExpire);
			cardInfo.add(billAddr);
			cardInfo.add(billZip);
			cardInfo.add(cvv);
			cardInfo.add(cardName);
			
			String email 	 = etTktPayEmail.getText().toString();
									
			httpReqPurchase = new LibHttp(UiMain.this, hHandler);
			httpReqPurchase.prepareRtrPurchaseReq(String.valueOf(total), email, drtSelectedTicket,
					dsSelectedShowtime.getRtsTheaterId(),
					dsSelectedShowtime.getRtsShow().getPerformanceId(), cardInfo,
					dtSelectedTheater.getOnlineTicketingSurcharge(), dsSelectedSeats, seatHoldTransactionId);
			httpReqPurchase.start();
			// The progress dialog appears only after start() returns, so a failure before that
			// shows the alert without a dialog.
			showProgressDialog("Processing...", "Please wait while making payment request");
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}
	
	/**
	 * Has no try block, so exceptions reach the caller; the number is kept in giftCardNumber for a
	 * later add-fund request.
	 */
	private void getHttpGiftcardBalance() {
		giftCardNumber  = ((EditText)vAccount.findViewById(R.id.etGiftCardNumber)).getText().toString();
		httpReqGiftcardBal = new LibHttp(UiMain.this, hHandler);
		httpReqGiftcardBal.prepareRtrGiftcardBalReq(giftCardNumber);
		httpReqGiftcardBal.start();
		showProgressDialog("Processing...", "Please wait while we check your Gift Card");
	}
	
	/**
	 * Builds cardInfo in the same order as getHttpPurchase and sends it with the stored gift-card
	 * number and balance, reusing httpReqPurchase.
	 */
	private void getHttpGiftcardAddFund() {
		try {
			String cardNumber  	 = etAddFundCardNumber.getText().toString();
			String cardExpire 	 = tvAddFundExpireDateMonth.getTag().toString() +
					tvAddFundExpireDateYear.getTag().toString();
			String billAddr 	 = etAddFundBillAddr.getText().toString();
			String billZip 		 = etAddFundBillZip.getText().toString();
			String cvv 			 = etAddFundCardCVV.getText().toString();
			String cardName 	 = etAddFundCardName.getText().toString();
			
			ArrayList<String> cardInfo = new ArrayList<String>();
			cardInfo.add(cardNumber);
			cardInfo.add(cardExpire);
			cardInfo.add(billAddr);
			cardInfo.add(billZip);
			cardInfo.add(cvv);
			cardInfo.add(cardName);
			
			String email 	 = etAddFundEmail.getText().toString();
									
			httpReqPurchase = new LibHttp(UiMain.this, hHandler);
			httpReqPurchase.prepareRtrGiftcardAddFund(String.valueOf(accAddFundTotal), email,
					giftCardNumber, giftCardBal, cardInfo);
			httpReqPurchase.start();
			showProgressDialog("Processing...", "Please wait while making payment request");
		} catch (Exception e) {
			e.printStackTrace();
			showOKAlertMsg("Error", UiMain.this.getResources().getString(R.string.err_msg_no_service));
		}
	}
	
	/**
	 * Needs dtSelectedTheater set, because resetAccNewsLetter clears it and getTheaterId is called
	 * on it.
	 */
	private void getHttpNewsletter() {
		String email = ((EditText)vAccount.findViewById(R.id.etNewsletterEmail)).getText().toString();
		httpReqEnews = new LibHttp(UiMain.this, hHandler);
		httpReqEnews.prepareEnewsLetterReq(dtSelectedTheater.getTheaterId(), email);
		httpReqEnews.start();
	}
	
	private void getHttpFeedback() {
		String contactFirstName = etContactFirstName.getText().toString();
		String contactLastName = etContactLastName.getText().toString();
		String contactEmail = etContactEmail.getText().toString();
		String contactComment = etContactComment.getText().toString();
		// The fixed text "Subject" is passed in the zip position of prepareFeedbackSubmitReq.
		String contactZip = "Subject";
		httpReqFeedback = new LibHttp(UiMain.this, hHandler);
		// Needs dtSelectedTheater chosen after resetContactForm, and sends contactFeedbacktype and
		// contactFollowup as they are currently set.
		httpReqFeedback.prepareFeedbackSubmitReq(dtSelectedTheater.getTheaterId(), contactFeedbacktype, contactComment, contactEmail,
				contactFirstName, contactLastName, contactZip, contactFollowup);
		httpReqFeedback.start();
	}

	/*
	 * Builds the activity's two scrolling lists: a grid of movie posters drawn from one of three movie
	 * lists, and a one-per-row list of theaters ranked by favourite status and then by distance or
	 * name. Both builders sort the chosen list in place and filter it by the lower-cased search text.
	 * They inflate one thumb per remaining entry and tag it with the entry's position in the full
	 * sorted list, so a click can fetch the same object into dmSelectedMovie or dtSelectedTheater.
	 * Poster files are queued on the shared image downloader, and each finished download is posted to
	 * hHandler with its grid row and column, the same coordinates the two image updaters use to find a
	 * cell. Every bitmap those updaters decode is recorded in bmpScreenRefs.
	 *
	 * The suppression covers the SimpleDateFormat instances below, which are built from a pattern
	 * alone and so use the device's default locale.
	 */

	/**
	 * 1 when the movie's release date is missing or does not parse, else 0, so that the release date
	 * comparators rank such movies after every dated one.
	 */
	private static int undatedRelease(DataMovie movie) {
		try {
			new SimpleDateFormat("yyyy-MM-dd").parse(movie.getReleaseDate());
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Rebuilds the poster grid for the selected movie tab; does nothing while vMovieList is null.
	 */
	private void updateMovieList() {
		clearImagesOfViews();

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(vMovieList != null) {
			TableLayout tblThumb = (TableLayout)vMovieList.findViewById(R.id.tblThumb);
			((ScrollView)vMovieList).scrollTo(0, 0);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Usable width in dp after a 40dp allowance, then divided by 140: a 1080-pixel-wide
			// screen at density 3.0 gives 360 - 40 = 320dp, and 320 / 140 = 2 thumbs per row.
			int screenWidthDp = (int) (metrics.widthPixels / metrics.density) - 40;
			//this formula get depending on document/move thumbs dimensions and padding
			int thumbPerRow = screenWidthDp /140;

			// counter is the column within the current row and thumbTableRow the row. displayed
			// counts thumbs actually added, and index is the position in the full list, which also
			// advances for entries the filter skips.
			int counter = 0, index = 0, displayed = 0, thumbTableRow = 0;
			TableRow trTblRow = null;

			// Replaced by one of the field lists below, so the sorts reorder the field lists
			// themselves.
			ArrayList<DataMovie> tmpDataMovieList = new ArrayList<DataMovie>();

			switch(subMenuMovieSelected) {
				case AppConstants.NAV_MOVIE_PLAYING : {
					tmpDataMovieList = dmDataMoviesPlaying;
					// Newest release first; a movie whose date fails to parse comes last.
					Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
						public int compare(DataMovie dd1, DataMovie dd2) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

							try {
								Date pd1 = sdf.parse(dd1.getReleaseDate());
								Date pd2 = sdf.parse(dd2.getReleaseDate());
								return pd2.compareTo(pd1);
							} catch (Exception e) {
								return undatedRelease(dd1) - undatedRelease(dd2);
							}
						}
					});

					break;
				}
				case AppConstants.NAV_MOVIE_OPENING : {
					tmpDataMovieList = dmDataMoviesOpening;
					Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
						@SuppressLint("SimpleDateFormat")
						public int compare(DataMovie dd1, DataMovie dd2) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

							try {
								Date pd1 = sdf.parse(dd1.getReleaseDate());
								Date pd2 = sdf.parse(dd2.getReleaseDate());

								// When both dates lie after the epoch they sort oldest first;
								// otherwise the order flips to newest first.
								if( (pd1.getTime() > 0) && (pd2.getTime() > 0))
									return pd1.compareTo(pd2);
								else
									return pd2.compareTo(pd1);
							} catch (Exception e) {
								return undatedRelease(dd1) - undatedRelease(dd2);
							}
						}
					});

					break;
				}
				case AppConstants.NAV_MOVIE_COMING : {
					tmpDataMovieList = dmDataMoviesComing;
					// Sorts ascending by release date, with ties broken by numeric movie id; the
					// reverse below turns this into newest first, with the higher id first on
					// equal dates.
					Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
						public int compare(DataMovie dd1, DataMovie dd2) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

							try {
								Date pd1 = sdf.parse(dd1.getReleaseDate());
								Date pd2 = sdf.parse(dd2.getReleaseDate());

								if(pd1.equals(pd2))
									return (Integer.valueOf(dd1.getMovieId())).compareTo(Integer.valueOf(dd2.getMovieId()));
								else
									return pd1.compareTo(pd2);
							} catch (Exception e) {
								return undatedRelease(dd1) - undatedRelease(dd2);
							}
						}
					});
					Collections.reverse(tmpDataMovieList);

					break;
				}
			}

			// A title that does not contain the search text only advances index, so the tags keep
			// pointing at positions in the unfiltered list.
			for (DataMovie dmTmpDataMovie : tmpDataMovieList) {
				if((strSearch.length() > 0) && !dmTmpDataMovie.getTitle().toLowerCase(Locale.US).contains(strSearch.toLowerCase(Locale.US))) {
					index++;
					continue;
				}
				else {
					// A new table row is started and attached whenever counter is back at 0.
					if(counter == 0) {
						trTblRow = new TableRow(this);
						tblThumb.addView(trTblRow);
					}
				}

				// Inflated without a parent, then added to the row, which supplies the layout
				// params adjusted below.
				View v = vi.inflate(R.layout.movie_thumb, null);
				trTblRow.addView(v);

				// for layout view in ScrollView taking screen width by calculation, column is inclusive
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
				params.setMargins(0, 2, 0, 2);
				v.setLayoutParams(params);

				displayed++;

				ImageView ivThumb = (ImageView)v.findViewById(R.id.ivThumb);
				TextView tvThumb = (TextView)v.findViewById(R.id.tvThumb);
				tvThumb.setText(dmTmpDataMovie.getTitle());

				// The tag holds the unfiltered index as a string; the click handler parses it back
				// and reads from the list of the tab selected at click time.
				ivThumb.setTag(R.string.index_movie, String.valueOf(index));
				ivThumb.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						try {
							switch(subMenuMovieSelected) {
								case AppConstants.NAV_MOVIE_PLAYING : {
									dmSelectedMovie = dmDataMoviesPlaying.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
									break;
								}
								case AppConstants.NAV_MOVIE_OPENING : {
									dmSelectedMovie = dmDataMoviesOpening.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
									break;
								}
								case AppConstants.NAV_MOVIE_COMING : {
									dmSelectedMovie = dmDataMoviesComing.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
									break;
								}
							}

							((ScrollView)vMovieDetails).scrollTo(0, 0);
							// Collapses the synopsis and shows the details view; any exception
							// thrown in this handler, such as a failed parse, is ignored.
							dislayLessMovieSynops();
							displayMovieDetails(1);

						} catch (Exception e) {
						}
					}
				});

				// Only movies with a non-empty one-sheet name queue a poster download; the others
				// keep the title text in their thumb.
				if(null != dmTmpDataMovie.getOneSheet() && dmTmpDataMovie.getOneSheet().length() > 0) {
					final String file = new File(dirImageMovieTitle, dmTmpDataMovie.getOneSheet()).getAbsolutePath()+"cache";
					final String movieTitleUrl = AppConstants.HTTP_IMAGE_HOST + AppConstants.HTTP_URL_THEATER_ONESHEET + dmTmpDataMovie.getOneSheet();

					UtilDownloaderImage.getInstance(this).addUrlToDownload(movieTitleUrl, file);
					try {
						// The listener tag "row:col" records where this thumb sits, so the third
						// thumb of the second row is "1:2". Row and column return as arg1 and arg2
						// of message 1001, with the file path as its object.
						UtilDownloaderImage.getInstance(this).addImageDownloaderListerFor(movieTitleUrl, thumbTableRow+":"+counter,
							new DownloaderListenerImage() {
								public void onImageDownloaded(String url, String file, String tag, String exception) {
									// An empty exception string marks success; a failed download
									// posts nothing.
									if(exception.length() == 0) {
										String[] uirowcol = tag.split(":");

										hHandler.obtainMessage(AppConstants.THREAD_MOVIE_TITLE_DOWNLOADED, Integer.parseInt(uirowcol[0]),
												Integer.parseInt(uirowcol[1]), file).sendToTarget();
									}
								}
							}
						);
					}
					catch (Exception e) {}
				}

				counter++;
				index++;

				// After thumbPerRow thumbs the column resets and the row count advances, keeping
				// thumbTableRow equal to the table child index of the next row.
				if(counter == thumbPerRow) {
					counter = 0;
					thumbTableRow++;
				}
			}

			// if displayed on one row, set uses not to stretch columns instead of layout dimension
			if(displayed >= thumbPerRow)
				tblThumb.setStretchAllColumns(true);
			else
				tblThumb.setStretchAllColumns(false);
		}
	}

	/**
	 * Decodes a downloaded poster into the thumb at the given row and column of the movie grid. A
	 * missing row or cell is ignored, since the grid may have been rebuilt with fewer thumbs after
	 * the download was queued.
	 */
	private void updateMovieTitleImage(String image, int rowindex, int colindex) {
		TableLayout tblThumb = (TableLayout)vMovieList.findViewById(R.id.tblThumb);
		ImageView ivThumb;
		TextView tvThumb;

		if(tblThumb != null) {
			if ((tblThumb.getChildAt(rowindex)!= null) && (((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex) != null)) {
				ivThumb = (ImageView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.ivThumb);
				tvThumb = (TextView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.tvThumb);
				Bitmap bmpTmp = null;

			   try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half the width and height, a quarter of the pixels.
					options.inSampleSize = 2;

					bmpTmp = BitmapFactory.decodeFile(image, options);
					bmpScreenRefs.add(bmpTmp);

					if(bmpTmp != null) {
						ivThumb.setImageBitmap(bmpTmp);
						// Once a bitmap is shown the title text is hidden; a null decode leaves
						// the text visible.
						tvThumb.setVisibility(View.GONE);
					}
				}
				catch(OutOfMemoryError e) {
					// An out-of-memory during decoding is logged, and any bitmap already obtained
					// is recycled, leaving the thumb unchanged.
					e.printStackTrace();

					if(bmpTmp != null)
						bmpTmp.recycle();
				}
			}
		}
	}

	/**
	 * Rebuilds the theater list: marks favourites, computes distances, sorts by the chosen
	 * sub-menu, labels the location button and adds one row per matching theater.
	 */
	private void updateTheaterList() {
		clearImagesOfViews();

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableLayout tblThumb = (TableLayout)vTheaterList.findViewById(R.id.tblThumb);
		((ScrollView)vTheaterList).scrollTo(0, 0);
		tblThumb.setStretchAllColumns(true);

		// Colon-separated theater ids. An id counts as a favourite when it appears as ":id:" or at
		// the start as "id:", so in "12:34:" both 12 and 34 match.
		String fav_theaters = LibFile.getInstance(this).getFavouriteTheaters();

		for (DataTheater tmpDataTheater : dtDataTheaters) {
			tmpDataTheater.setFavourite(false);
			if(fav_theaters.contains(":"+tmpDataTheater.getTheaterId()+":") ||
					fav_theaters.startsWith(tmpDataTheater.getTheaterId()+":"))
				tmpDataTheater.setFavourite(true);

			try {
				double theaterLat = Double.parseDouble(tmpDataTheater.getLocationLat());
				double theaterLon = Double.parseDouble(tmpDataTheater.getLocationLong());
				// Coordinates go to calcDistance as integer microdegrees; for example, 40.7128
				// becomes 40712800.
				double dist = calcDistance((int)(myLat*1E6), (int)(myLon*1E6), (int)(theaterLat*1E6), (int)(theaterLon*1E6));
				tmpDataTheater.setDistance(dist);
			}
			catch (Exception e) {
				// Reached on unparsable coordinates or a missing own position; MAX_VALUE later
				// prints as "-NA-".
				tmpDataTheater.setDistance(Double.MAX_VALUE);
			}
		}

		// Both radio buttons are hidden first, then each branch reveals only the one for its mode.
		rbTheatersAlphabet.setVisibility(View.GONE);
		rbTheatersClosed.setVisibility(View.GONE);

		switch(subMenuTheaterSelected) {
			case AppConstants.NAV_THEATER_CLOSED : {
				vTheaterList.findViewById(R.id.llTheaterListLoc).setVisibility(View.VISIBLE);
				rbTheatersClosed.setVisibility(View.VISIBLE);

				// favourites first, then by distance
				Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {
					public int compare(DataTheater dd1, DataTheater dd2) {
						// Two favourites, or two non-favourites, fall through to the distance
						// comparison; a lone favourite is ordered first.
						if(dd1.isFavourite() && dd2.isFavourite()) {}
						else if(dd1.isFavourite())
							return Integer.MIN_VALUE;
						else if(dd2.isFavourite())
							return Integer.MAX_VALUE;

						// Distances are compared in hundredths, truncated to int: 1.234 and 1.2
						// give (int)(123.4 - 120.0) = 3, so the first sorts after the second.
						return (int) ((dd1.getDistance()*100) - (dd2.getDistance()*100));
					}
				});

				break;
			}
			case AppConstants.NAV_THEATER_ALPHABET : {
				vTheaterList.findViewById(R.id.llTheaterListLoc).setVisibility(View.GONE);
				rbTheatersAlphabet.setVisibility(View.VISIBLE);

				// favourites first, then by name
				Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {
					public int compare(DataTheater dd1, DataTheater dd2) {
						if(dd1.isFavourite() && dd2.isFavourite()) {}
						else if(dd1.isFavourite())
							return Integer.MIN_VALUE;
						else if(dd2.isFavourite())
							return Integer.MAX_VALUE;

						// Name order ignores case.
						return dd1.getTheaterName().compareToIgnoreCase(dd2.getTheaterName());
					}
				});

				break;
			}

			default:
				showOKAlertMsg("Error", getResources().getString(R.string.err_msg_unexpected_condition));
				return;
		}

		final Button btnTheaterListLoc = (Button)vTheaterList.findViewById(R.id.btnTheaterListLoc);
		// The label starts as "Current Location" and is replaced by the GPS address when known. A
		// known city is appended after a comma, giving "Current Location,Springfield" when only
		// the city is set.
		String tmpStrLoc = "Current Location";
		if(strGpsAddress.length() > 0)
			tmpStrLoc = strGpsAddress;
		if(strGpsCity.length() > 0) {
			if(tmpStrLoc.length() > 0)
				tmpStrLoc += ","+strGpsCity;
			else
				tmpStrLoc =  strGpsCity;
		}

		btnTheaterListLoc.setText(tmpStrLoc);
		btnTheaterListLoc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Puts the search box into location mode: searchAction becomes 2, the location
				// clear button replaces the search clear button, and the hint asks for a location.
				searchAction = 2;
				btnSearchClear.setVisibility(View.GONE);
				btnLocationClear.setVisibility(View.VISIBLE);
				etSearchBox.setHint("Enter location");

				showSearchInputBox();
			}
		});

		TextView tvTheaterThumbName, tvTheaterThumbAddr, tvTheaterThumbDist;
		int index = 0;

		// Each theater gets its own row; filtered-out theaters still advance index, so each tag
		// matches the theater's position in dtDataTheaters.
		for (DataTheater tmpDataTheater : dtDataTheaters) {
			if((strSearch.length() > 0) && !tmpDataTheater.getTheaterName().toLowerCase(Locale.US).contains(strSearch.toLowerCase(Locale.US))) {
				index++;
				continue;
			}

			TableRow trTblRow = new TableRow(this);
			tblThumb.addView(trTblRow);

			View v = vi.inflate(R.layout.theater_thumb, null);
			trTblRow.addView(v);

			// for layout view in ScrollView taking screen width by calculation, column is inclusive
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.setMargins(0, 10, 0, 0);
			v.setLayoutParams(params);

			v.setTag(R.string.index_theater, String.valueOf(index));
			v.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					try {
						dtSelectedTheater = dtDataTheaters.get(Integer.parseInt(v.getTag(R.string.index_theater).toString()));
						displayTheaterDetails(1);
					} catch (Exception e) {
					}
				}
			});

			tvTheaterThumbName = (TextView)v.findViewById(R.id.tvTheaterThumbName);
			// Shows only the part of the name before the first hyphen.
			tvTheaterThumbName.setText(tmpDataTheater.getTheaterName().split("-")[0]);

			tvTheaterThumbAddr = (TextView)v.findViewById(R.id.tvTheaterThumbAddr);
			// The third comma-separated part is shown when present and non-empty: "1 Main St,
			// Suite 2, Springfield, CA" shows " Springfield" with its leading space. Shorter
			// addresses leave the layout's default text.
			String[] strAddrParts = tmpDataTheater.getAddress().split(",");

			if(strAddrParts.length > 2)
				if ((strAddrParts[2] != null) && strAddrParts[2].length() > 0)
					tvTheaterThumbAddr.setText(strAddrParts[2]);

			tvTheaterThumbDist = (TextView)v.findViewById(R.id.tvTheaterThumbDist);

			if(tmpDataTheater.isFavourite())
				v.findViewById(R.id.tvTheaterThumbFav).setVisibility(View.VISIBLE);

			// Whole miles, rounded by the format, so 3.6 shows "4 MI".
			if (tmpDataTheater.getDistance() != Double.MAX_VALUE)
				tvTheaterThumbDist.setText(String.format("%.0f MI", tmpDataTheater.getDistance()));
			else
				tvTheaterThumbDist.setText("-NA-");

			index++;
		}
	}

	/**
	 * Decodes an image at a quarter of its width and height into the ivThumb of the theater table
	 * cell at rowindex and colindex; only non-null bitmaps are recorded and shown.
	 */
	private void updateTheaterTitleImage(String image, int rowindex, int colindex) {
		TableLayout tblThumb = (TableLayout)vTheaterList.findViewById(R.id.tblThumb);
		ImageView ivThumb;
		ivThumb = (ImageView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.ivThumb);
		Bitmap bmpTmp;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			bmpTmp = BitmapFactory.decodeFile(image, options);
			if(bmpTmp != null) {
				bmpScreenRefs.add(bmpTmp);
				ivThumb.setImageBitmap(bmpTmp);
			}
		}
		catch (OutOfMemoryError e) {
			// An out-of-memory during decoding is logged and the image is left unchanged.
			e.printStackTrace();
		}
	}

	/*
	 * Shows the selected movie's details and a row for each theater listed for it, all built by
	 * updateMovieDetails from fields set beforehand (dmSelectedMovie, dtDataTheaters, myLat/myLon,
	 * epochSelectedDate). It starts poster, photo and per-theater showtime downloads through the
	 * shared downloader instances. Their callbacks post messages with codes 1003, 1004 and 1008 to
	 * hHandler instead of touching views directly. Counters and status flags track the downloads, and
	 * click handlers check those flags before opening photos, dates, sharing or buying. Each row
	 * handler first sets dtSelectedTheater so that the detail, share and buy paths know which theater
	 * was picked.
	 *
	 * The suppression covers the SimpleDateFormat("MMM dd") built further down with the default locale
	 * rather than an explicit one.
	 */

	/*
	 * Fills the movie details view with the selected movie and queues the
	 * image and showtime downloads for the theaters playing it.
	 */
	private void updateMovieDetails() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvMovieDetName = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetName);
		tvMovieDetName.setText(dmSelectedMovie.getTitle());
		TextView tvMovieDetBrief = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetBrief);
		// Builds the brief line by joining its parts with hyphens. For example, rating "pg-13" and
		// duration "95" give "PG-13-95 MIN", and a non-empty release year is appended after
		// another hyphen.
		String strTmpMovieBrief = dmSelectedMovie.getRatingCode().toUpperCase(
				Locale.US);
		if (dmSelectedMovie.getDuration().length() > 0
				&& Integer.parseInt(dmSelectedMovie.getDuration()) > 0) {
			strTmpMovieBrief = strTmpMovieBrief + "-"
					+ dmSelectedMovie.getDuration().toUpperCase(Locale.US)
					+ " MIN";
		}
		if (dmSelectedMovie.getReleaseYear().length() > 0) {
			strTmpMovieBrief = strTmpMovieBrief + "-"
					+ dmSelectedMovie.getReleaseYear().toUpperCase(Locale.US);
		}
		tvMovieDetBrief.setText(strTmpMovieBrief);
		TextView tvMovieDetSynop = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetSynop);
		tvMovieDetSynop.setText(dmSelectedMovie.getSynopsis());
		tvMovieDetSynop.setVisibility(View.VISIBLE);
		if (dmSelectedMovie.getSynopsis() == null
				|| dmSelectedMovie.getSynopsis().length() == 0) {
			tvMovieDetSynop.setVisibility(View.GONE);
		}
		TextView tvMovieDetCast = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetCast);
		tvMovieDetCast.setText(dmSelectedMovie.getCast());
		TextView tvMovieDetDirect = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetDirect);
		tvMovieDetDirect.setText(dmSelectedMovie.getDirector());
		TextView btnMovieDetLocation = (TextView) vMovieDetails
				.findViewById(R.id.btnMovieDetLocation);
		// The label starts as "Current Location" and is replaced by the address when one exists.
		// With no address and city "Austin", the label becomes "Current Location,Austin".
		String tmpStrLoc = "Current Location";
		if (strGpsAddress.length() > 0) {
			tmpStrLoc = strGpsAddress;
		}
		if (strGpsCity.length() > 0) {
			if (tmpStrLoc.length() > 0) {
				tmpStrLoc = tmpStrLoc + "," + strGpsCity;
			} else {
				tmpStrLoc = strGpsCity;
			}
		}
		btnMovieDetLocation.setText(tmpStrLoc);
		// Selecting the view lets a marquee-style TextView scroll a long label.
		btnMovieDetLocation.setSelected(true);
		btnMovieDetLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAction = 2;
				btnSearchClear.setVisibility(View.GONE);
				btnLocationClear.setVisibility(View.VISIBLE);
				etSearchBox.setHint("Enter location");
				showSearchInputBox();
			}
		});
		TextView tvThumb = (TextView) vMovieDetails.findViewById(R.id.tvThumb);
		tvThumb.setVisibility(View.VISIBLE);
		tvThumb.setText(dmSelectedMovie.getTitle());
		ImageView ivThumb = (ImageView) vMovieDetails
				.findViewById(R.id.ivThumb);
		// The placeholder poster stays in place until a 1003 message delivers the downloaded file.
		ivThumb.setImageDrawable(getResources().getDrawable(
				R.drawable.blank_movie));
		if (dmSelectedMovie.getOneSheet() != null
				&& dmSelectedMovie.getOneSheet().length() > 0) {

			// The cache path is the absolute path with "cache" appended, so "abc.jpg" is stored as
			// ".../abc.jpgcache".
			String file = new File(dirImageMovieTitle,
					dmSelectedMovie.getOneSheet()).getAbsolutePath() + "cache";
			String movieTitleUrl = AppConstants.HTTP_IMAGE_HOST + AppConstants.HTTP_URL_THEATER_ONESHEET
					+ dmSelectedMovie.getOneSheet();
			UtilDownloaderImage.getInstance(UiMain.this).addUrlToDownload(
					movieTitleUrl, file);
			try {
				UtilDownloaderImage.getInstance(UiMain.this)
						.addImageDownloaderListerFor(movieTitleUrl, "",
								new DownloaderListenerImage() {
									@Override
									public void onImageDownloaded(String url,
											String file, String tag,
											String exception) {
										// An empty exception string signals success, and only then
										// is the file path posted as message 1003.
										if (exception.length() == 0) {
											hHandler.obtainMessage(AppConstants.THREAD_MOVIE_THUMB_DOWNLOADED, file)
													.sendToTarget();
										}
									}
								});
			} catch (Exception e) {
			}
		}
		Button btnMovieDetPhotos = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetPhotos);
		// The counters are reset before queuing, so the status reaches 2 only after every photo
		// listener for this movie has fired, whether it succeeded or failed.
		movieImageListCount = 0;
		moviesImageListStatus = 0;
		if (dmSelectedMovie.getImages() != null
				&& dmSelectedMovie.getImages().size() > 0) {
			btnMovieDetPhotos.setEnabled(true);
			for (String strMovieImage : dmSelectedMovie.getImages()) {
				// Keeps only the part after the last "/" of the image URL as the local file name.
				String filename = strMovieImage.substring(
						strMovieImage.lastIndexOf("/") + 1,
						strMovieImage.length());
				String file = new File(dirImageMovieImages, filename)
						.getAbsolutePath() + "cache";
				moviesImageListStatus = 1;
				UtilDownloaderImage.getInstance(UiMain.this).addUrlToDownload(
						strMovieImage, file);
				movieImageListCount++;
				try {
					UtilDownloaderImage.getInstance(UiMain.this)
							.addImageDownloaderListerFor(strMovieImage, "",
									new DownloaderListenerImage() {
										@Override
										public void onImageDownloaded(
												String url, String file,
												String tag, String exception) {
											movieImageListCount--;
											if (movieImageListCount == 0) {
												moviesImageListStatus = 2;
											}
										}

									});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			btnMovieDetPhotos.setEnabled(false);
		}
		btnMovieDetPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dmSelectedMovie.getImages() != null
						&& dmSelectedMovie.getImages().size() > 0) {
					if (moviesImageListStatus == 2) {
						openImages();
					} else {
						showOKAlertMsg("Please wait",
								"Downloading photos. Please try again");
					}
				}
			}
		});

		// Theaters playing, opening and coming soon are merged into one list. An id found in more
		// than one source list produces more than one row.
		ArrayList<String> strTheatersOfMovie = new ArrayList<String>();
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresPlaying());
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresOpening());
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresComingSoon());

		ArrayList<DataTheater> dtTmpMovieTheaters = new ArrayList<DataTheater>();
		String fav_theaters = LibFile.getInstance(UiMain.this)
				.getFavouriteTheaters();
		for (String strTheaterId : strTheatersOfMovie) {
			// Ids missing from dtDataTheaters are logged and skipped, so the row list can be
			// shorter than the id list.
			if (dtDataTheaters.indexOf(new DataTheater(strTheaterId)) == -1) {
				Log.e("CINEMA", "Theater not found: " + strTheaterId);
				continue;
			}
			DataTheater tmpDataTheater = dtDataTheaters
					.get(dtDataTheaters.indexOf(new DataTheater(strTheaterId)));
			dtTmpMovieTheaters.add(tmpDataTheater);
			// The favourite flag is recomputed on the shared DataTheater object each time, so it
			// reflects the current saved favourites.
			tmpDataTheater.setFavourite(false);
			// Matches the id against a colon-separated list. For "12:34:", id 34 matches via
			// ":34:" and id 12 matches via the "12:" prefix.
			if (fav_theaters.contains(":" + tmpDataTheater.getTheaterId()
					+ ":")
					|| fav_theaters.startsWith(tmpDataTheater.getTheaterId()
							+ ":")) {
				tmpDataTheater.setFavourite(true);
			}
			try {
				double theaterLat = Double.parseDouble(tmpDataTheater
						.getLocationLat());
				double theaterLon = Double.parseDouble(tmpDataTheater
						.getLocationLong());

				// Coordinates are passed as integer microdegrees, so 40.123456 becomes 40123456. A
				// parse failure or a null device position falls to the catch block.
				double dist = calcDistance((int) (myLat * 1E6),
						(int) (myLon * 1E6), (int) (theaterLat * 1E6),
						(int) (theaterLon * 1E6));
				tmpDataTheater.setDistance(dist);
			} catch (Exception e) {
				e.printStackTrace();
				tmpDataTheater.setDistance(Double.MAX_VALUE);
			}
		}
		// Favourite theaters first, then by distance
		Collections.sort(dtTmpMovieTheaters, new Comparator<DataTheater>() {
			public int compare(DataTheater lhs, DataTheater rhs) {
				// When exactly one side is favourite, that side sorts first. Otherwise the
				// nearer one does.
				if (!(lhs.isFavourite() && rhs.isFavourite())) {
					if (lhs.isFavourite()) {
						return Integer.MIN_VALUE;
					} else if (rhs.isFavourite()) {
						return Integer.MAX_VALUE;
					}
				}
				return Double.compare(lhs.getDistance(), rhs.getDistance());
			}
		});

		vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
		vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(
				View.VISIBLE);
		vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(
				View.VISIBLE);
		((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes))
				.setText("Loading Showtimes");
		// With no matching theaters, the "Loading Showtimes" text is replaced so nothing appears
		// to be pending.
		if (dtTmpMovieTheaters.size() == 0) {
			((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes))
					.setText("No showtimes found.");
		}
		// Old rows are removed so rebuilding for another movie starts empty. The list stays hidden
		// here.
		llMovieDetShowsList.removeAllViews();
		llMovieDetShowsList.setVisibility(View.GONE);

		// index is the row's position in sorted order. It travels as the download tag and the
		// share tag so results and actions can map back to the right row.
		int index = 0;
		movieDateListCount = 0;
		datesListToDisplay.clear();
		for (final DataTheater tmpDataTheater : dtTmpMovieTheaters) {
			final View vMovieShowTime = vi
					.inflate(R.layout.movie_details_showtime, null);
			llMovieDetShowsList.addView(vMovieShowTime);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vMovieShowTime
					.getLayoutParams();
			// Layout params exist only after addView, which is why the margin is set after the row
			// is attached.
			params.setMargins(0, 10, 0, 0);
			vMovieShowTime.setLayoutParams(params);
			vMovieShowTime.setTag(tmpDataTheater.getTheaterId());
			vMovieShowTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataTheater dtTmpDataTheater;
					boolean isDataFound = false;
					// Scans the whole list without stopping, so with duplicate ids the last match
					// becomes dtSelectedTheater.
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								v.getTag().toString())) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (!isDataFound) {
						Log.e("CINEMA", "Theater not found: "
								+ v.getTag().toString());
						showOKAlertMsg("Error",
								getResources().getString(
										R.string.err_msg_data_api));
					} else {
						setSelectedMenu(AppConstants.MENU_THEATRES);
						displayTheaterDetails(2);
					}
				}
			});
			TextView tvMovieShowTheaterName = (TextView) vMovieShowTime
					.findViewById(R.id.tvMovieShowTheaterName);
			tvMovieShowTheaterName.setText(tmpDataTheater.getTheaterName());
			TextView tvMovieShowTheaterDist = (TextView) vMovieShowTime
					.findViewById(R.id.tvMovieShowTheaterDist);
			// Double.MAX_VALUE marks an unknown distance and is shown as "-NA-"; other values
			// print with one decimal, such as "3.2 MI".
			if (tmpDataTheater.getDistance() < Double.MAX_VALUE) {
				tvMovieShowTheaterDist.setText(String.format("%.1f MI",
						tmpDataTheater.getDistance()));
			} else {
				tvMovieShowTheaterDist.setText("-NA-");
			}
			if (tmpDataTheater.isFavourite()) {
				vMovieShowTime.findViewById(R.id.tvMovieShowTheaterFav)
						.setVisibility(View.VISIBLE);
			}

			UtilDownloaderShowtimes.getInstance(UiMain.this).addUrlToDownload(
					tmpDataTheater.getTheaterId());
			// The status and count are set per queued theater, so an empty theater list leaves the
			// status at 0 and the date button keeps asking the user to retry.
			moviesDateListStatus = AppConstants.MOVIE_DATE_LIST_STATUS_DOWNLOADING;
			movieDateListCount++;
			try {
				UtilDownloaderShowtimes.getInstance(UiMain.this)
						.addImageDownloaderListerFor(tmpDataTheater.getTheaterId(), String.valueOf(index),
								new DownloaderListenerShowtime() {
									@Override
									public void onShowtimeDownloaded(
											String url,
											DataTheater datatheater,
											ArrayList<DataShowTime> showtimes,
											String tag, String exception) {
										// The tag is parsed back into the row index and sent as
										// arg1 of message 1004, along with a two-item list of the
										// theater and its showtimes.
										movieDateListCount--;
										ArrayList<Object> toSend = new ArrayList<Object>();
										toSend.add(datatheater);
										toSend.add(showtimes);
										hHandler.obtainMessage(AppConstants.THREAD_MOVIE_SHOWTIME_DOWNLOADED,
												Integer.parseInt(tag), 0,
												toSend).sendToTarget();
										// Message 1008 is sent only by the callback that brings
										// the count to zero.
										if (movieDateListCount == 0) {
											moviesDateListStatus = AppConstants.MOVIE_DATE_LIST_STATUS_COMPLETED;
											hHandler.obtainMessage(AppConstants.THREAD_MOVIE_SHOWTIME_DOWNLOADED_ALL)
													.sendToTarget();
										}
									}

								});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Button btnMovieShowShare = (Button) vMovieShowTime
					.findViewById(R.id.btnMovieShowShare);
			// The tag packs the row index and theater id, such as "3:T42". An id containing a
			// colon makes the split yield more than two parts, and the click does nothing.
			btnMovieShowShare.setTag(String.valueOf(index) + ":"
					+ tmpDataTheater.getTheaterId());
			btnMovieShowShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String[] tagParts = v.getTag().toString().split(":");
					if (tagParts.length != 2) {
						return;
					}
					String strTmpTheaterId = tagParts[1];
					String strViewIndex = tagParts[0];
					DataTheater dtTmpDataTheater;
					boolean isDataFound = false;
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								strTmpTheaterId)) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (isDataFound) {
						// If showtimes are still loading, the share request is remembered as
						// action 1 and a progress dialog is shown instead.
						if (moviesDateListStatus == AppConstants.MOVIE_DATE_LIST_STATUS_COMPLETED) {
							shareShowtimes(Integer.parseInt(strViewIndex));
						} else {
							movieDetailsActToComplete = 1;
							showProgressDialog("Please Wait",
									"Loading Showtimes");
						}
					}
				}
			});
			Button btnMovieShowBuy = (Button) vMovieShowTime
					.findViewById(R.id.btnMovieShowBuy);
			btnMovieShowBuy.setTag(tmpDataTheater.getTheaterId());
			btnMovieShowBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isDataFound = false;
					DataTheater dtTmpDataTheater;
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								v.getTag().toString())) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (!isDataFound) {
						Log.e("CINEMA", "Theater not found: "
								+ v.getTag().toString());
						showOKAlertMsg("Error",
								getResources().getString(
										R.string.err_msg_data_api));
					} else {
						// If showtimes are still loading, the buy request is remembered as action
						// 2 and a progress dialog is shown.
						if (moviesDateListStatus == AppConstants.MOVIE_DATE_LIST_STATUS_COMPLETED) {
							displayPayShowtime();
						} else {
							movieDetailsActToComplete = 2;
							showProgressDialog("Please wait",
									"Please wait while we search for available showtimes");
						}
					}
				}
			});
			// Each row starts hidden; this method never makes it visible.
			vMovieShowTime.setVisibility(View.GONE);
			index++;
		}
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("MMM dd");
		Button btnMovieDetDate = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetDate);
		btnMovieDetDate.setText(sdfDateFormatter
				.format(new Date(epochSelectedDate)));
		btnMovieDetDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moviesDateListStatus == AppConstants.MOVIE_DATE_LIST_STATUS_COMPLETED) {
					if (datesListToDisplay.size() == 0) {
						showOKAlertMsg("We are sorry",
								"Showtimes are not yet scheduled");
					} else {
						displayDateSelect();
					}
				} else {
					showOKAlertMsg("We are sorry",
							"Preparing movie date list. Please try again");
				}
			}
		});

		final Button btnMovieDetTrailer = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetTrailer);
		// The trailer button is enabled only when the URL is non-empty and Uri.parse does not
		// throw.
		btnMovieDetTrailer.setEnabled(false);
		if (dmSelectedMovie.getTrailerURL().length() > 0) {
			try {
				Uri.parse(dmSelectedMovie.getTrailerURL());
				btnMovieDetTrailer.setEnabled(true);
			} catch (Exception ne) {
				ne.printStackTrace();
				btnMovieDetTrailer.setEnabled(false);
			}
		}
		btnMovieDetTrailer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTrailer(dmSelectedMovie.getTrailerURL());
			}
		});
		updateMovieShowtimesMessage(false);
	}

	/*
	 * Fills a theater details screen and a movie's per-theater showtime rows from downloaded data,
	 * using the selected theater, movie and day held in fields. updateTheaterDetails fills the map,
	 * name, address and buttons, then queues photo, showtime and RTS schedule downloads. Their
	 * callbacks only change status fields or post messages to hHandler, and click handlers read those
	 * status fields to decide whether data is ready. updateMovieShowtimes fills one row of the movie's
	 * show list and adds each upcoming show day to datesListToDisplay, which the date button relies
	 * on. updateMovieShowtimesMessage chooses between that list and the no-showtimes panel.
	 *
	 * Activity whose fields hold the current selection and the progress of each download. The selected
	 * day is epoch millis taken as the start of a 24-hour window. The status ints start at 0, become 1
	 * when a download is requested and 2 when its callback arrives.
	 */

	/**
	 * Builds the text of row index in llMovieDetShowsList from the selected movie's shows: the
	 * remaining times in the selected 24-hour window, or else a fallback line. The row is visible
	 * only when at least one such time exists, but the fallback text is still written to the
	 * hidden row.
	 */
	private void updateMovieShowtimes(int index, DataTheater datatheater, ArrayList<DataShowTime> showtimes) {
		// h:mm is 12-hour with no AM/PM marker, so shows at 19:30 and at 07:30 both print as 7:30.
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("h:mm");
		SimpleDateFormat sdfDateFormatterFutureShow = new SimpleDateFormat("MMMMM d");
		
		View vMovieShowTime = llMovieDetShowsList.getChildAt(index);
		String movieShowTime = "";
		long dateFutureStart = 0;
		long dateLastShow = 0;
		
		GregorianCalendar calendar = new GregorianCalendar();
		// Midnight of today on the device clock; show days earlier than this are not added to the
		// date list.
		GregorianCalendar todayCal = new GregorianCalendar();
		todayCal.set(Calendar.HOUR_OF_DAY, 00);
		todayCal.set(Calendar.MINUTE, 00);
		todayCal.set(Calendar.SECOND, 00);
		todayCal.set(Calendar.MILLISECOND, 00);
		
		GregorianCalendar nowCal = new GregorianCalendar();
		
		for(DataShowTime tmpDataShowtime : showtimes) {
			// Shows for other movies are skipped, so dmSelectedMovie must be set before this is
			// called.
			if(tmpDataShowtime.getMovieId().equals(dmSelectedMovie.getMovieId())) {
				
				calendar.setTimeInMillis(tmpDataShowtime.getShowTime());
				
				// Add the show's day if it is not listed yet and not in the past.
				calendar.set(Calendar.HOUR_OF_DAY, 00);
				calendar.set(Calendar.MINUTE, 00);
				calendar.set(Calendar.SECOND, 00);
				calendar.set(Calendar.MILLISECOND, 00);
				// contains compares Long values with equals, so shows at 14:00 and 20:00 on the
				// same day both reduce to that day's midnight and add only one entry.
				if(datesListToDisplay.contains(calendar.getTimeInMillis()) == false) {
					if(calendar.getTimeInMillis() >= todayCal.getTimeInMillis()) {
						datesListToDisplay.add(calendar.getTimeInMillis());
					}
				}
				
				if(dateLastShow == 0 || tmpDataShowtime.getShowTime() > dateLastShow) {
					dateLastShow = tmpDataShowtime.getShowTime();
				}
				
				// Tracks the earliest show strictly after the selected window ends (selected
				// millis plus 86,400,000); it feeds the "Shows from" fallback.
				if(tmpDataShowtime.getShowTime() > epochSelectedDate + (24 * 60 * 60 * 1000)) {
					if(dateFutureStart == 0 || tmpDataShowtime.getShowTime() < dateFutureStart) {
						dateFutureStart = tmpDataShowtime.getShowTime();
					}
				}
				
				// A show is listed only if it lies strictly inside the window and is later than
				// now; a show exactly at the window's start or end is not listed. For a window
				// starting at midnight with now at 18:00, shows at 15:00 and 21:15 give "9:15 ".
				if(tmpDataShowtime.getShowTime() > epochSelectedDate) {
					if(tmpDataShowtime.getShowTime() < epochSelectedDate + (24 * 60 * 60 * 1000)) {
						if(tmpDataShowtime.getShowTime() > nowCal.getTimeInMillis()) {
							movieShowTime += sdfDateFormatter.format(new Date(tmpDataShowtime.getShowTime())) + " ";
						}
					}
				}
				
			}
		}

		if(movieShowTime.length() > 0) {
			vMovieShowTime.setVisibility(View.VISIBLE);
		} else {
			vMovieShowTime.setVisibility(View.GONE);
		}
		
		// Days are appended in the order the shows arrive, so sorting on each call keeps the list
		// ascending.
		Collections.sort(datesListToDisplay);
		
		TextView tvMovieShowTheaterTime = (TextView) vMovieShowTime.findViewById(R.id.tvMovieShowTheaterTime);
		
		// Fallbacks are tried in order: a later show gives "Shows from" its month and day,
		// otherwise any show gives "No showtimes after" the last show's date, otherwise "Coming
		// soon". If every show is before the window ends and today's are already past,
		// dateFutureStart stays 0 and the last show's date is used.
		if(movieShowTime.length() == 0 && dateFutureStart > 0) {
			movieShowTime = "Shows from " + sdfDateFormatterFutureShow.format(new Date(dateFutureStart));
		}
		
		if(movieShowTime.length() == 0 && dateLastShow > 0) {
			movieShowTime = "No showtimes after " + sdfDateFormatterFutureShow.format(new Date(dateLastShow));
		}
		
		if(movieShowTime.length() == 0) {
			movieShowTime = "Coming soon";
		}
		
		tvMovieShowTheaterTime.setText(movieShowTime);
	
	}
	
	/**
	 * The no-showtimes panel is shown and the date and location buttons hidden whenever
	 * tvNoShowtimes holds any text, and the reverse when it is empty. With dataLoaded true it then
	 * shows the panel if no row is visible, or makes the list visible; with dataLoaded false only
	 * the text check applies.
	 */
	private void updateMovieShowtimesMessage(boolean dataLoaded) {
		TextView tvNoShowtimes = (TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes);
		if(tvNoShowtimes.getText().length() > 0) {
			vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
			vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(View.GONE);
			vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(View.GONE);
		} else {
			vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
			vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(View.VISIBLE);
			vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(View.VISIBLE);
		}
		
		int iShowtimesCount = llMovieDetShowsList.getChildCount();
		boolean noShow = true;
		for(int i = 0; i < iShowtimesCount; i++) {
			if(llMovieDetShowsList.getChildAt(i).getVisibility() == View.VISIBLE) {
				noShow = false;
			}
		}
		
		// A list with zero rows counts as no show, so loaded data with no rows shows the panel.
		if(dataLoaded == true) {
			if(noShow) {
				vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
			} else {
				llMovieDetShowsList.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * image is a file path; BitmapFactory.decodeFile returns null for a file it can't decode, in
	 * which case null is stored in bmpScreenRefs and the image view is cleared.
	 */
	private void updateMovieDetailsThumbImage(String image) {
		ImageView ivThumb = (ImageView) vMovieDetails.findViewById(R.id.ivThumb);
		TextView tvThumb = (TextView) vMovieDetails.findViewById(R.id.tvThumb);
		tvThumb.setVisibility(View.GONE);
		
		Bitmap bmpTmp = BitmapFactory.decodeFile(image);
		bmpScreenRefs.add(bmpTmp);
		ivThumb.setImageBitmap(bmpTmp);
	}
	
	/**
	 * Fills vTheaterDetails for dtSelectedTheater, wires its buttons and starts the photo,
	 * showtime and RTS downloads. dtSelectedTheater, the two views, datesListToDisplay and
	 * dirImageTheaterImages must be set first; the theater's name, id, Facebook URL and RTS id are
	 * used without null checks.
	 */
	private void updateTheaterDetails() {
		try {
			NiceSupportMapFragment mapFragment = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.theatreMapV2);
			GoogleMap mMap = mapFragment.getMap();
			// Latitude and longitude are stored as strings; a parse failure or missing map lands
			// in the catch, is logged, and the rest of the screen is still filled. Zoom 14 centres
			// on the marker.
			LatLng position = new LatLng(Double.parseDouble(dtSelectedTheater.getLocationLat()), Double.parseDouble(dtSelectedTheater.getLocationLong()));
			mMap.addMarker(new MarkerOptions().position(position).title(dtSelectedTheater.getTheaterName()).snippet(dtSelectedTheater.getTheaterName()));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				public void onMapClick(LatLng point) {
					hHandler.sendEmptyMessage(AppConstants.THREAD_MAP_CLICKED);
				}
			});
		} catch (Exception e) {
			Log.e("CINEMA_APP", "Can not set location on map: " + e.getMessage());
		}

		TextView tvTheaterDetName = (TextView) vTheaterDetails.findViewById(R.id.tvTheaterDetName);
		// Only the text before the first hyphen is shown, so "Alpha-Beta" shows "Alpha"; a name
		// without a hyphen is shown whole.
		tvTheaterDetName.setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		TextView tvTheaterDetAddress = (TextView) vTheaterDetails.findViewById(R.id.tvTheaterDetAddress);
		tvTheaterDetAddress.setText(getAddressString(dtSelectedTheater.getAddress()));
		
		// Load Photos
		this.theaterImageListCount = 0;
		// Both counters are reset for the new theater; a theater with no photos keeps status 0.
		this.theaterImageListStatus = 0;
		if(dtSelectedTheater.getPhotos() != null && dtSelectedTheater.getPhotos().size() > 0) {
			
			for(String strTheaterImage : dtSelectedTheater.getPhotos()) {
				// The cache path is the URL's last path segment inside dirImageTheaterImages with
				// "cache" appended, so a URL ending in "/img/front.jpg" gives "front.jpgcache" in
				// that directory.
				String filename = strTheaterImage.substring(strTheaterImage.lastIndexOf("/") + 1, strTheaterImage.length());
				String file = new File(this.dirImageTheaterImages, filename).getAbsolutePath() + "cache";
				this.theaterImageListStatus = 1;
				UtilDownloaderImage.getInstance(this).addUrlToDownload(strTheaterImage, file);
				this.theaterImageListCount++;
				try {
					UtilDownloaderImage.getInstance(this).addImageDownloaderListerFor(strTheaterImage, "", new DownloaderListenerImage() {
						
						@Override
						public void onImageDownloaded(String url, String file, String tag, String msg) {
							
							// When the last of the queued photos reports back, status becomes 2
							// and a tap on the photo icon opens the images.
							UiMain.this.theaterImageListCount--;
							if(UiMain.this.theaterImageListCount == 0) {
								UiMain.this.theaterImageListStatus = 2;
							}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		ImageView ivTheaterDetPhotos = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetPhotos);
		ivTheaterDetPhotos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dtSelectedTheater.getPhotos() != null && dtSelectedTheater.getPhotos().size() > 0) {
					// Until every photo download has reported, a tap only shows a wait message;
					// with no photos the tap does nothing.
					if(theaterImageListStatus == 2) {
						openImages();
					} else {
						showOKAlertMsg("Please Wait", "Downloading photos. Please try again");
					}
				}
			}
		});
		
		ImageView ivTheaterDetFacebook = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetFacebook);
		// The icon is gray when the URL is empty, but the click handler passes the URL to openLink
		// either way.
		if(dtSelectedTheater.getFacebookUrl().length() > 0) {
			ivTheaterDetFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
		} else {
			ivTheaterDetFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_gray));
		}
		ivTheaterDetFacebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLink(dtSelectedTheater.getFacebookUrl());
			}
		});
		
		ImageView ivTheaterDetTweeter = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetTweeter);
		ivTheaterDetTweeter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
		ivTheaterDetTweeter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLink(AppConstants.TWITTER_LINK);
			}
		});
		
		ImageView ivTheaterDetFav = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetFav);
		String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
		// Favourites are a colon-separated id string; an id matches as ":id:" anywhere or "id:" at
		// the start, so in "3:12:" ids 3 and 12 match while 2 and 1 do not.
		if(fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
				|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":")) {
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav));
		} else {
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));
		}
		ivTheaterDetFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The stored string is read again on each tap so the toggle follows the
					// current state; if a file operation throws, the error is logged and shown in
					// an alert, and the icon is left unchanged.
					String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
					if(fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
							|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":")) {
						LibFile.getInstance(getApplicationContext()).removeFavoriteTheater(dtSelectedTheater.getTheaterId());
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));
					} else {
						LibFile.getInstance(getApplicationContext()).addFavoriteTheater(dtSelectedTheater.getTheaterId());
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav));
					}
				} catch(Exception e) {
					Log.e("CINEMA_APP", "Can not set theater as favourite: " + e.getMessage());
					showOKAlertMsg("Error", getResources().getString(R.string.err_msg_file_operation));
				}
			}
		});
		
		Button btnTheaterDetCall = (Button) vTheaterDetails.findViewById(R.id.btnTheaterDetCall);
		btnTheaterDetCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens for a null or empty box office number; otherwise the tel: URI
				// goes to ACTION_CALL, which places the call directly instead of opening the
				// dialer.
				if(dtSelectedTheater.getBoxOfficeTel() != null && dtSelectedTheater.getBoxOfficeTel().length() > 0) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);  
					callIntent.setData(Uri.parse("tel:" + dtSelectedTheater.getBoxOfficeTel()));  
					startActivity(callIntent);
				}
			}
		});
		
		Button btnTheaterInfo = (Button) vTheaterDetails.findViewById(R.id.btnTheaterInfo);
		btnTheaterInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				displayTheaterInfo();
				
			}
		});
		
		// Load dates and shows.
		this.datesListToDisplay.clear();
		// The previous theater's days and show rows are dropped, and the no-showtimes panel shows
		// a loading message while the downloads run.
		llTheaterDetShowsList.removeAllViews();
		
		((TextView) vTheaterDetails.findViewById(R.id.tvNoShowtimes)).setText("Loading Showtimes");
		vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
		
		this.theaterDateListStatus = 1;
		// Theater ids "28" and "27" get no direct showtime request; their date status stays 1
		// unless the RTS callback below requests showtimes, which happens only when the returned
		// RTS id is "34362".
		if(dtSelectedTheater.getTheaterId().equals("28") || dtSelectedTheater.getTheaterId().equals("27")) {
			// No direct showtime download for these theaters.
		} else {
			UtilDownloaderShowtimes.getInstance(this).addUrlToDownload(dtSelectedTheater.getTheaterId());
			try {
				UtilDownloaderShowtimes.getInstance(this).addImageDownloaderListerFor(dtSelectedTheater.getTheaterId(), "", new DownloaderListenerShowtime() {
					
					@Override
					public void onShowtimeDownloaded(String url, DataTheater datatheater, ArrayList<DataShowTime> showtimes, String tag, String msg) {
						// The callback only records completion and posts message 1005 carrying the
						// theater and its showtimes to hHandler, leaving view updates to the
						// handler.
						UiMain.this.theaterDateListStatus = 2;
						ArrayList<Object> toSend = new ArrayList<Object>();
						toSend.add(datatheater);
						toSend.add(showtimes);
						UiMain.this.hHandler.obtainMessage(AppConstants.THREAD_THEATER_SHOWTIME_DOWNLOADED, 0, 0, toSend).sendToTarget();
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// RTS Schedule.
		try {
			this.theaterRtsScheduleStatus = 1;
			UtilDownloaderRtsSchedule.getInstance(this).addUrlToDownload(dtSelectedTheater.getRtsId());
			UtilDownloaderRtsSchedule.getInstance(this).addImageDownloaderListerFor(dtSelectedTheater.getRtsId(), "oooook", new DownloaderListenerRtsSchedule() {
				
				@Override
				public void onDownloaded(String url, DataRtsPerformanceSchedule schedule, String tag, String msg) {
					UiMain.this.theaterRtsScheduleStatus = 2;
					// An empty msg means success: message 10012 is posted, and RTS id "34362" also
					// triggers the same showtime download and 1005 message as the direct path. A
					// non-empty msg is only logged, though the status is already 2.
					if(msg.length() == 0) {
						UiMain.this.hHandler.obtainMessage(AppConstants.THREAD_THEATER_INFO_TICKET_PRICE).sendToTarget();
						if(schedule.getRtsId().equals("34362")) {
							UtilDownloaderShowtimes.getInstance(UiMain.this).addUrlToDownload(dtSelectedTheater.getTheaterId());
							try {
								UtilDownloaderShowtimes.getInstance(UiMain.this).addImageDownloaderListerFor(dtSelectedTheater.getTheaterId(), "", new DownloaderListenerShowtime() {
									
									@Override
									public void onShowtimeDownloaded(String url, DataTheater datatheater, ArrayList<DataShowTime> showtimes,
											String tag, String msg) {
										UiMain.this.theaterDateListStatus = 2;
										ArrayList<Object> toSend = new ArrayList<Object>();
										toSend.add(datatheater);
										toSend.add(showtimes);
										UiMain.this.hHandler.obtainMessage(AppConstants.THREAD_THEATER_SHOWTIME_DOWNLOADED, 0, 0, toSend).sendToTarget();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.e("CINEMA_APP", "RtsSchedule-Exception-" + msg);
					}
					
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The date button shows the selected day with full month name, day and year.
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("MMMMM d, yyyy");
		Button btnTheaterDetDate = (Button) vTheaterDetails.findViewById(R.id.btnTheaterDetDate);
		btnTheaterDetDate.setText(sdfDateFormatter.format(new Date(epochSelectedDate)));
		btnTheaterDetDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date list opens only after a showtime callback has set status 2 and at least
				// one upcoming day was collected; otherwise a wait message is shown.
				if(theaterDateListStatus == 2) {
					if(datesListToDisplay.size() == 0) {
						showOKAlertMsg("Please wait", "Showtimes are not yet scheduled");
					} else {
						displayDateSelect();
					}
				} else {
					showOKAlertMsg("Please wait", "Preparing movie date list. Please try again");
				}
			}
		});
	}

	/*
	 * Fills the theater screens of the main activity from the selected theater and its showtimes.
	 * updateTheaterInfo shows one amenity row per keyword found in the theater's amenity text and
	 * lists its ticket prices. updateTheaterShowtimes filters the showtimes, records every upcoming
	 * date in datesListToDisplay, and builds one row per movie playing on the selected day. Each row
	 * starts a poster download whose listener posts its row index and file to hHandler, and
	 * updateTheaterThumb decodes that file into the row with the same index. All of these methods
	 * share the activity's movie lists, selection fields and views.
	 *
	 * The date patterns here are fixed numeric or display formats, so the lint warning about
	 * locale-less SimpleDateFormat is suppressed for the whole activity.
	 */

	/**
	 * Hides every amenity row first, so rows from a previously shown theater never stay visible.
	 */
	private void updateTheaterInfo() {		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		vTheaterInfo.findViewById(R.id.rlAmenWheelChair).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenlistenin).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenonlinetkt).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenstadiumseat).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmengaming).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenCafeAvail).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenrewardpoints).setVisibility(View.GONE);
		View vAmenPartyRoom = vTheaterInfo.findViewById(R.id.rlAmenPartyRoom);
		// The party room row is looked up with a null check, so a layout without it is tolerated
		// here.
		if(vAmenPartyRoom != null) {
			vAmenPartyRoom.setVisibility(View.GONE);
		}
		
		// Matching is a case-insensitive substring test on the amenities text under Locale.US; any
		// exception, such as a null amenities string, is swallowed and leaves the remaining rows
		// hidden.
		try { 
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Stadium Seating".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenstadiumseat).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Wheelchair Accessible".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenWheelChair).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Listening Devices Available".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenlistenin).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Online Ticketing Available".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenonlinetkt).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Regency Rewards Program".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenrewardpoints).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Game Room on premises".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmengaming).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Birthday Party Room".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenPartyRoom).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Cafe on Premises".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenCafeAvail).setVisibility(View.VISIBLE);
			}				
		} catch (Exception e) { }		
		
		LinearLayout llTicketInfo = (LinearLayout) vTheaterInfo.findViewById(R.id.llTicketInfo);
		// Clears earlier price rows and the price message before rebuilding, so repeated calls do
		// not stack entries.
		llTicketInfo.removeAllViews();		
		vTheaterInfo.findViewById(R.id.rlTktPriceMsg).setVisibility(View.GONE);
		
		for (String s: dtSelectedTheater.getPrices()) {
			// Either '|' or '~' separates name, price and description; "Adult|9.5|Evening" splits
			// into three parts, while "Adult" alone yields one part and only the name is filled.
			String[] strPricePart = s.replace('|', '~').split("~");
			
			View v = vi.inflate(R.layout.theater_info_price_item, null);
			llTicketInfo.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			  params.setMargins(0, 0, 0, 10);
			  v.setLayoutParams(params);		
			  
			((TextView) v.findViewById(R.id.tvTheaterTktName)).setText(strPricePart[0]);

			// A description is optional and is set only when a third part exists.
			if(strPricePart.length > 2) {
				((TextView) v.findViewById(R.id.tvTheaterTktDesc)).setText(strPricePart[2]);
			}
			
			// A missing or non-numeric price part throws inside this try, so that row keeps its
			// name but shows no price.
			try {
				((TextView) v.findViewById(R.id.tvTheaterTktPrice)).setText("$" + amtFormat.format(Double.parseDouble(strPricePart[1])));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	
	private void updateTheaterShowtimes(DataTheater cdtSelectedTheater, ArrayList<DataShowTime> cDataShowtimes) {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("h:mm");
		SimpleDateFormat sdfDateFormatterFutureShow = new SimpleDateFormat("d MMM yyyy");
		
		// The schedule fetched here is used only to vet showtimes of theaters 27 and 28 below.
		DataRtsPerformanceSchedule dataRtsTheater34362 = UtilDownloaderRtsSchedule.getInstance(this).getDataRtsPerformanceSchedule("34362");
		SimpleDateFormat sdfDateParser = new SimpleDateFormat("yyyyMMddHHmm");
	
		GregorianCalendar calendar = new GregorianCalendar();

		Hashtable<String, ArrayList<Object>> mapMovieShowtime = new Hashtable<String, ArrayList<Object>>();
		
		// Local midnight today; dates before it are never added to datesListToDisplay.
		GregorianCalendar todayCal = new GregorianCalendar(); todayCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		todayCal.set(GregorianCalendar.MINUTE, 0);
		todayCal.set(GregorianCalendar.SECOND, 0);
		todayCal.set(GregorianCalendar.MILLISECOND, 0);
		
		GregorianCalendar nowCal = new GregorianCalendar();
		
		for(DataShowTime tmpDataShowtime : cDataShowtimes){

			boolean allCheckOK = true;
			
			// Showtimes of theaters 27 and 28 are kept only when the RTS schedule lists them in the matching auditorium
			if(tmpDataShowtime.getTheaterId().equals("28")||tmpDataShowtime.getTheaterId().equals("27")){
				allCheckOK = false;
				for(DataRtsFilm rtsFilm: dataRtsTheater34362.getFilms()){
					if(tmpDataShowtime.getRtsMovieId().equals(rtsFilm.getFilmCode())){
						for(DataRtsShow rtsShow: rtsFilm.getShows()){
							try {
								// The schedule time is parsed as yyyyMMddHHmm in the default time
								// zone and must equal the showtime to the millisecond; a show that
								// fails to parse is printed and skipped.
								if(tmpDataShowtime.getShowTime() == sdfDateParser.parse(rtsShow.getDt()).getTime()){
									if(tmpDataShowtime.getTheaterId().equals("28")&&rtsShow.getAud().equals("2")){
										allCheckOK = true;
									}else if(tmpDataShowtime.getTheaterId().equals("27")&&rtsShow.getAud().equals("1")){
										allCheckOK = true;
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
			if(allCheckOK){
				String strTmpMovieId = tmpDataShowtime.getMovieId();

				// Truncating to local midnight buckets the show by day; a show at 19:30 yesterday
				// becomes yesterday's midnight, falls below todayCal and is not added.
				calendar.setTimeInMillis(tmpDataShowtime.getShowTime());				
				calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
				calendar.set(GregorianCalendar.MINUTE, 0);
				calendar.set(GregorianCalendar.SECOND, 0);
				calendar.set(GregorianCalendar.MILLISECOND, 0);
				
				if(!datesListToDisplay.contains(calendar.getTimeInMillis())) {
					
					if(calendar.getTimeInMillis() >= todayCal.getTimeInMillis()) {
						datesListToDisplay.add(calendar.getTimeInMillis());
					}
				}
				
				// Both bounds are exclusive, so a show at exactly epochSelectedDate is excluded;
				// the show must also be later than now, so past times of today drop out.
				if(tmpDataShowtime.getShowTime() > epochSelectedDate && tmpDataShowtime.getShowTime() < (epochSelectedDate + (24 * 60 * 60 * 1000))) {
					
					if(tmpDataShowtime.getShowTime() > nowCal.getTimeInMillis()) {
				
						if(!mapMovieShowtime.containsKey(strTmpMovieId)) {
							// First showtime
							mapMovieShowtime.put(strTmpMovieId, new ArrayList<Object>());
							// Each value list has three slots: index 0 is the accumulated time
							// text and indexes 1 and 2 are Long dates used by the fallback texts
							// below.
							mapMovieShowtime.get(strTmpMovieId).add(new String());
							mapMovieShowtime.get(strTmpMovieId).add(Long.valueOf(0));
							mapMovieShowtime.get(strTmpMovieId).add(Long.valueOf(0));
						}
						
						// Append h:mm
						mapMovieShowtime.get(strTmpMovieId).set(0, mapMovieShowtime.get(strTmpMovieId).get(0).toString() + sdfDateFormatter.format(new Date(tmpDataShowtime.getShowTime())) + " ");
					}			
				}

			}
			
		}
		// Sorting keeps the date list ascending even though dates are added in showtime order.
		Collections.sort(datesListToDisplay);
		
		// Hashtable enumeration order is unspecified, so row order on screen does not follow
		// insertion order.
		Enumeration<String> mapEnumMovieIds = mapMovieShowtime.keys();

		// The index becomes each row's child position only when llTheaterDetShowsList held no rows
		// before this call.
		int index = 0;
		while(mapEnumMovieIds.hasMoreElements()) {
			
			View v = vi.inflate(R.layout.theater_details_showtime, null);
			String strTmpMovieIdKey = mapEnumMovieIds.nextElement();
			ArrayList<Object> strTmpMovieIdVal = mapMovieShowtime.get(strTmpMovieIdKey);
			
			llTheaterDetShowsList.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			  params.setMargins(0, 10, 0, 0);
			  v.setLayoutParams(params);
			
			DataMovie dmShowofMovie = null;

			// Get movie data
			int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
			if(movieIndex != -1) {
				dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

			} else {
				movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
				if(movieIndex != -1) {
					dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

				} else {
					movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesComing.get(movieIndex);

					} else {
						Log.e("CINEMAAPP", "Movie data not found: " + strTmpMovieIdKey);
					}
				}
			}
			
			if(dmShowofMovie != null) {
				
				TextView tvTheaterDetShowMovieName = (TextView) v.findViewById(R.id.tvTheaterDetShowMovieName);
				tvTheaterDetShowMovieName.setText(dmShowofMovie.getTitle());
				
				if(dmShowofMovie.getOneSheet() != null  && 
					dmShowofMovie.getOneSheet().length() > 0) {

					// The download target is the poster name under dirImageMovieTitle with "cache"
					// appended, so "abc.jpg" is saved as ".../abc.jpgcache".
					String fileName = new File(dirImageMovieTitle, dmShowofMovie.getOneSheet()).getAbsolutePath();
					
					String tmpMovieTilteImageUrl = fileName + "cache";
					
					String url = AppConstants.HTTP_IMAGE_HOST + AppConstants.HTTP_URL_THEATER_ONESHEET + dmShowofMovie.getOneSheet();

					UtilDownloaderImage.getInstance(this).addUrlToDownload(url, tmpMovieTilteImageUrl);
					try {
						// The row index travels as the listener tag and comes back as arg1 of
						// message 1006, so the downloaded file reaches the matching row; an empty
						// exception string means success.
						UtilDownloaderImage.getInstance(UiMain.this).addImageDownloaderListerFor(url, String.valueOf(index), new DownloaderListenerImage() {
							
							@Override
							public void onImageDownloaded(String url, String file, String tag, String exception) {
								if(exception.length() == 0) {
									hHandler.obtainMessage(AppConstants.THREAD_THEATER_THUMB_DOWNLOADED, Integer.parseInt(tag), 0, file).sendToTarget();
								}
								
							}
						});
					} catch (Exception e) {
					}
					
				}
			
			}

			// The click handlers look the movie up again from this tag when tapped, so they use
			// the movie lists as they are at that moment and show an error alert if the id is
			// gone.
			v.setTag(strTmpMovieIdKey);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String strTmpMovieIdKey = v.getTag().toString();
					DataMovie dmShowofMovie;
					
					// Get movie data
					int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

					} else {
						movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
						if(movieIndex != -1) {
							dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

						} else {
							movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
							if(movieIndex != -1) {
								dmShowofMovie = dmDataMoviesComing.get(movieIndex);

							} else {
								showOKAlertMsg("Error", getResources().getString(R.string.err_msg_data_api));
								return;
							}
						}
					}

					// The selection is stored before switching to menu 1 and the movie details
					// screen.
					dmSelectedMovie = dmShowofMovie;

					setSelectedMenu(AppConstants.MENU_MOVIES);
					displayMovieDetails(2);
				}
			});
			
			Button tvTheaterShowShare = (Button) v.findViewById(R.id.tvTheaterShowShare);
			// The share button carries the row index, not the movie id, so shareShowtimes receives
			// the row position.
			tvTheaterShowShare.setTag(String.valueOf(index));
			tvTheaterShowShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareShowtimes(Integer.parseInt(v.getTag().toString()));
				}
			});
			
			Button btnTheaterShowBuy = (Button) v.findViewById(R.id.btnTheaterShowBuy);
			btnTheaterShowBuy.setTag(strTmpMovieIdKey);
			btnTheaterShowBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strTmpMovieIdKey = v.getTag().toString();
					DataMovie dmShowofMovie;
					
					// Get movie data
					int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

					} else {
						movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
						if(movieIndex != -1) {
							dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

						} else {
							movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
							if(movieIndex != -1) {
								dmShowofMovie = dmDataMoviesComing.get(movieIndex);

							} else {
								showOKAlertMsg("Error", getResources().getString(R.string.err_msg_data_api));
								return;
							}
						}
					}

					dmSelectedMovie = dmShowofMovie;

					displayPayShowtime();
				}
			});
			
			
			// Slot 0 is non-empty when a time was appended, for example "1:05 7:30 " for shows at
			// 13:05 and 19:30, since h:mm is 12-hour with no AM/PM marker.
			String movieShowTime = strTmpMovieIdVal.get(0).toString();
			// With no times, the share and buy buttons are hidden and the row shrinks to wrap its
			// content.
			if(movieShowTime.length() <= 0) {
				tvTheaterShowShare.setVisibility(View.GONE);
				btnTheaterShowBuy.setVisibility(View.GONE);
				ViewGroup.LayoutParams layourParams = v.getLayoutParams();
				layourParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(layourParams);
			}
			
			long dateLastShow = (Long) strTmpMovieIdVal.get(1);
			long dateFutureStart = (Long) strTmpMovieIdVal.get(2);

			// The fallback texts are tried in order: a future start date, then a last show date,
			// then "Coming soon"; a date counts only when it is above zero.
			if(movieShowTime.length() == 0) {
				if(dateFutureStart > 0) {
					movieShowTime = "Shows from " + sdfDateFormatterFutureShow.format(new Date(dateFutureStart));
				}
			}
					
			if(movieShowTime.length() == 0) {
				if(dateLastShow > 0) {
					movieShowTime = "No showtimes after " + sdfDateFormatterFutureShow.format(new Date(dateLastShow));

				}
			}
			
			if(movieShowTime.length() == 0) {
				movieShowTime = "Coming soon";
			}		
			
			
			
			TextView tvTheaterShowMovieTime = (TextView) v.findViewById(R.id.tvTheaterShowMovieTime);
			tvTheaterShowMovieTime.setText(movieShowTime);
			
			index++;
		}
		// A positive index means at least one row was added, so the no-showtimes panel is hidden;
		// otherwise it is shown with its message.
		if(index > 0) {
			vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
		
		} else {
			((TextView) vTheaterDetails.findViewById(R.id.tvNoShowtimes)).setText("No showtimes found.");
			vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
		}
				
	}
		
	/**
	 * Runs for one row whose poster has downloaded; any failure, such as an index with no matching
	 * child, is caught so the row simply keeps no thumbnail.
	 */
	private void updateTheaterThumb(final int index, String file) {
		try {
			ImageView ivThumb = (ImageView) llTheaterDetShowsList.getChildAt(index).findViewById(R.id.tvTheaShowMovThumb);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height, one sixteenth of
			// the pixels, which keeps memory use small.
			options.inSampleSize = 4;
			Bitmap bmpTmp = BitmapFactory.decodeFile(file, options);
			
			// A file that cannot be decoded returns null and is skipped without touching the image
			// view.
			if(bmpTmp != null) {
				bmpScreenRefs.add(bmpTmp);
				ivThumb.setImageBitmap(bmpTmp);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}	
	}

	/*
	 * Runs the ticket-buying screens for one movie at one theater on one day. updatePayShowtime lists
	 * the day's future showtimes and starts an asynchronous download of the theater's RTS performance
	 * schedule. The schedule arrives through the hHandler message path. updatePayShowtimeAvailibility
	 * then matches each listed showtime to an RTS show and stores that show on the showtime. Once a
	 * show is attached, updatePayTicketQty builds drtSelectedTicket from the ticket types that show
	 * allows, and updatePayPayment prices that same list. All steps share the selected movie, theater,
	 * date, showtime and the running total, so they must run in that order.
	 *
	 * The SimpleDateFormat instances below format and parse with the device's default locale and time
	 * zone, which is the lint warning suppressed here.
	 */

	/**
	 * Rebuilds the showtime screen, then marks the RTS schedule as downloading and asks for it.
	 * Rows become usable only after the download listener sets the status to 2 and the
	 * availability pass attaches RTS shows.
	 */
	private void updatePayShowtime(){		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		llPayShowtimeList.removeAllViews();	
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("EEEEE, MMMMMM d");
		
		//update text views
		((TextView) vPayShowtime.findViewById(R.id.tvPayShowTheaterName)).setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		((TextView) vPayShowtime.findViewById(R.id.tvPayShowTheaterAddress)).setText(getAddressString(dtSelectedTheater.getAddress()));
		((TextView) vPayShowtime.findViewById(R.id.tvPayShowMovieName)).setText(dmSelectedMovie.getTitle());
		// Builds a line such as "PG-13-120 MIN-2012" from rating "pg-13", duration "120" and year
		// "2012"; a duration of "0" or an empty year leaves that part out.
		String strTmpMovieBrief = dmSelectedMovie.getRatingCode().toUpperCase(Locale.US);
		if ((dmSelectedMovie.getDuration().length() > 0) && (Integer.parseInt(dmSelectedMovie.getDuration()) > 0))
			strTmpMovieBrief += "-" + dmSelectedMovie.getDuration().toUpperCase(Locale.US) + " MIN";
		if (dmSelectedMovie.getReleaseYear().length() > 0)
			strTmpMovieBrief += "-" + dmSelectedMovie.getReleaseYear().toUpperCase(Locale.US);
		((TextView) vPayShowtime.findViewById(R.id.tvPayShowMovieBrief)).setText(strTmpMovieBrief);
		
		((TextView) vPayShowtime.findViewById(R.id.tvPayShowShowDate)).setText(sdfDateFormatter.format(new Date(epochSelectedDate)));
		
		//loop for showtimes
		SimpleDateFormat sdfDateFormatter1 = new SimpleDateFormat("h:mm a");
		// Captured once, so showtimes that have already started are left off the list.
		GregorianCalendar nowCal = new GregorianCalendar();
		
		// Counts every showtime of the theater, not just the listed ones, so a row's tag is the
		// showtime's true index in getShowtimesForTheater.
		int index = 0;
		for (DataShowTime tmpDataShowtime : UtilDownloaderShowtimes
				.getInstance(this).getShowtimesForTheater(
						dtSelectedTheater.getTheaterId())) {
			
			// Keeps only this movie's showtimes inside the selected day window that are still in
			// the future. A showtime exactly at epochSelectedDate is excluded.
			if (((tmpDataShowtime.getMovieId().equals(dmSelectedMovie
					.getMovieId()))
					&& (tmpDataShowtime.getShowTime() > epochSelectedDate) 
					&& (tmpDataShowtime.getShowTime() < (epochSelectedDate + (24 * 60 * 60 * 1000))) 
					&& (tmpDataShowtime.getShowTime() > nowCal
							.getTimeInMillis()))){
			
				View v = vi.inflate(R.layout.pay_showtime_time, null);
				// The view is added before its layout params are read, because an inflated view
				// with a null parent has no LinearLayout params until addView supplies them.
				llPayShowtimeList.addView(v);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				params.setMargins(0, 10, 0, 0);
				v.setLayoutParams(params);
				
				((TextView) v.findViewById(R.id.tvPayShowItemTime))
						.setText(sdfDateFormatter1.format(
								new Date(tmpDataShowtime.getShowTime()))
								.toLowerCase(Locale.US));
				// The index is kept as a String tag; the click handler parses it back to look the
				// showtime up again.
				v.setTag(String.valueOf(index));
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Re-reads the theater's showtime list by the tagged index, so that list
						// must keep the same order it had when the rows were drawn.
						dsSelectedShowtime = UtilDownloaderShowtimes
								.getInstance(getApplicationContext())
								.getShowtimesForTheater(
										dtSelectedTheater.getTheaterId()).get(
										Integer.parseInt(v.getTag().toString()));
						// At status 2 the download has finished, whether or not it succeeded. A
						// showtime with no RTS show attached therefore means it was not matched or
						// the download failed.
						if (theaterRtsScheduleStatus == 2) {
							if(dsSelectedShowtime.getRtsShow() != null){
								displayPayTicketQty();
							}
							else{
								showOKAlertMsg("Error",
										UiMain.this
												.getResources()
												.getString(
														R.string.err_msg_data_api));
							}
						} else {
							showOKAlertMsg("Please Wait.",
									"Searching for Showtimes");
						}
					}
				});
		
							
			}
			
			index++;
		}
		
		// Set before the download is queued, so clicks made while the schedule loads show the wait
		// message.
		theaterRtsScheduleStatus = 1;
		UtilDownloaderRtsSchedule.getInstance(this).addUrlToDownload(
				dtSelectedTheater.getRtsId());
		try {
			UtilDownloaderRtsSchedule.getInstance(this)
					.addImageDownloaderListerFor(
							dtSelectedTheater.getRtsId(),
							"oooook",
							new DownloaderListenerRtsSchedule() {

								// Sets status 2 even on failure, then posts either message 10007
								// carrying the schedule or message 0 carrying the RTS error text.
								// An empty exception string means success.
								@Override
								public void onDownloaded(
										String url,
										DataRtsPerformanceSchedule schedule,
										String tag, String exception) {
									theaterRtsScheduleStatus = 2;
									if (exception.length() == 0)
										hHandler.obtainMessage(AppConstants.THREAD_RTS_SCHEDULE_DOWNLOADED,
												schedule).sendToTarget();
									else
										hHandler
												.obtainMessage(
														AppConstants.HTTP_REQ_EXCEPTION,
														getResources()
																.getString(
																		R.string.err_msg_rts_api))
												.sendToTarget();
								}
							});
			
			// Shown after the listener is registered; any exception from registration skips the
			// dialog and is only printed.
			showProgressDialog("Please Wait",
					"Loading Showtimes");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * For each listed showtime row, finds the RTS film whose code equals the showtime's RTS movie
	 * id. It then looks for a show in that film whose "yyyyMMddHHmm" time parses to exactly the
	 * showtime's milliseconds. For example, "201305041930" matches a 7:30 pm local showtime on
	 * that date.
	 */
	private void updatePayShowtimeAvailibility(DataRtsPerformanceSchedule datartstheater){
		int nChilds = llPayShowtimeList.getChildCount();
		View v;
		DataRtsShow rtsShow;
		DataRtsFilm rtsFilm;
		int showtimeindex;
		DataShowTime dtTmpDataShowtime;
		SimpleDateFormat sdfDateParser = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat sdfDateFormatter1 = new SimpleDateFormat("h:mm a");
		boolean recordFound;
		
		int j = 0;
		int i = 0;
				 
		// One try surrounds the whole loop, so a parse failure on any row leaves all later rows
		// unprocessed.
		try{
			for(i=0; i<nChilds; i++){
				v = llPayShowtimeList.getChildAt(i);
				
				showtimeindex = Integer.parseInt(v.getTag().toString());
				dtTmpDataShowtime = UtilDownloaderShowtimes
						.getInstance(this).getShowtimesForTheater(
								dtSelectedTheater.getTheaterId()).get(showtimeindex);
				
				recordFound = false;
				for(j=0; j<datartstheater.getFilms().size(); j++){
					rtsFilm = datartstheater.getFilms().get(j);
					if (dtTmpDataShowtime.getRtsMovieId().equals(rtsFilm.getFilmCode())){
						for(int k = 0; k < rtsFilm.getShows().size(); k++){
							rtsShow = rtsFilm.getShows().get(k);
							// The match needs exact millisecond equality, so the showtime must
							// fall on a whole minute in the default time zone.
							if (dtTmpDataShowtime.getShowTime() == sdfDateParser.parse(rtsShow.getDt()).getTime()) {
								//****Update record****
								((TextView) v.findViewById(R.id.tvPayShowItemTime))
									.setText(sdfDateFormatter1.format(
											new Date(dtTmpDataShowtime.getShowTime()))
											.toLowerCase(Locale.US));
								// These fields are what the showtime click handler and
								// updatePayTicketQty later read through getRtsShow.
								dtTmpDataShowtime.setRtsPerformanceId(rtsShow.getPerformanceId());
								dtTmpDataShowtime.setRtsShow(rtsShow);
								recordFound = true;
								
							}
						}
					}
				}
				
				// An unmatched row gets a note in its time text, and the listener on its time
				// TextView is cleared. The row view keeps its own click listener, which shows the
				// error alert because getRtsShow is null.
				if(!recordFound){
					((TextView) v.findViewById(R.id.tvPayShowItemTime))
					.setText(sdfDateFormatter1.format(
							new Date(dtTmpDataShowtime.getShowTime())) + " (RTS show not found)");
					((TextView) v.findViewById(R.id.tvPayShowItemTime)).setOnClickListener(null);
				}
			}//end of loop
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
		
	/**
	 * Builds the quantity screen for dsSelectedShowtime. It requires the RTS schedule to be
	 * downloaded and the showtime to carry an RTS show, because it reads the show's allowed ticket
	 * codes.
	 */
	private void updatePayTicketQty() {
		String strTktName;
		String strTmpMovieBrief;
		Button btnGoToPay3Screen;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		llPayTktQtyList.removeAllViews();
						
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat(
				"EEEE, MMMMMM d  h:mm a");
		// update text views
		((TextView) vPayTicketQty.findViewById(R.id.tvPayTktTheaterName))
				.setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		((TextView) vPayTicketQty.findViewById(R.id.tvPayTktTheaterAddress))
				.setText(getAddressString(dtSelectedTheater.getAddress()));
		((TextView) vPayTicketQty.findViewById(R.id.tvPayTktMovieName))
				.setText(dmSelectedMovie.getTitle());
		strTmpMovieBrief = dmSelectedMovie.getRatingCode().toUpperCase(
				Locale.US);
		if ((dmSelectedMovie.getDuration().length() > 0)
				&& (Integer.parseInt(dmSelectedMovie.getDuration()) > 0))
			strTmpMovieBrief += "-"
					+ dmSelectedMovie.getDuration()
							.toUpperCase(Locale.US) + " MIN";
		if (dmSelectedMovie.getReleaseYear().length() > 0)
			strTmpMovieBrief += "-"
					+ dmSelectedMovie.getReleaseYear().toUpperCase(
							Locale.US);
		((TextView) vPayTicketQty.findViewById(R.id.tvPayTktMovieBrief))
				.setText(strTmpMovieBrief);

		((TextView) vPayTicketQty.findViewById(R.id.tvPayTktShowDate))
				.setText(sdfDateFormatter.format(new Date(dsSelectedShowtime
						.getShowTime())));

		int index = 0;
		// Replaced on each call, so quantities chosen earlier are dropped when this screen is
		// rebuilt.
		drtSelectedTicket = new ArrayList<DataRtsTicket>();
		for (DataRtsTicket drtTicket : UtilDownloaderRtsSchedule.getInstance(
				this).getDataRtsPerformanceSchedule(
				dtSelectedTheater.getRtsId()).getTickets()) {
			
			// Set when this ticket's code is among the show's allowed codes and the ticket passes
			// the price, name and visibility filters. A price that fails to parse is caught and
			// leaves the flag unchanged.
			boolean flag = false;
			for (String ticketTypeId : (dsSelectedShowtime.getRtsShow().getTis())) {
				if(drtTicket.getCode().equals(ticketTypeId)){
					try{
						if ((Double.parseDouble(drtTicket.getPrice()) > 0)
								&& (drtTicket.getName().toUpperCase(
										Locale.US).contains("GROUP") == false)
								&& (drtTicket.getName().toUpperCase(
										Locale.US).contains("PASS") == false) 
								&& (drtTicket.getName().toUpperCase(
										Locale.US).equalsIgnoreCase("Studen") == false) 
								&& (drtTicket.getName().toUpperCase(
										Locale.US).equalsIgnoreCase("Gat") == false) 
								&& (drtTicket.getName().toUpperCase(
										Locale.US).equalsIgnoreCase("Rewards") == false) 
								&& (drtTicket.getName().toUpperCase(
										Locale.US).equalsIgnoreCase("*") == false)
								&& (drtTicket.isHideOnInternet() == false)) {
							flag = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}	
				}
				
			}
			
			if(flag){
				// A copy is stored, so quantity changes go to the copy rather than to the
				// downloaded schedule's ticket.
				DataRtsTicket tmpNewTicket = new DataRtsTicket();
				drtSelectedTicket.add(tmpNewTicket);
				tmpNewTicket.copy(drtTicket);

				View v = vi.inflate(R.layout.pay_tktqty_tkt, null);
				llPayTktQtyList.addView(v);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				params.setMargins(0, 10, 0, 0);
				v.setLayoutParams(params);

				// fill the data for the record
				strTktName = drtTicket.getName();
				// Cuts the name just before " (", so "Adult (Evening)" shows as "Adult".
				int iStartParenthesis = strTktName.indexOf("(");
				if (iStartParenthesis > -1)
					strTktName = strTktName.substring(0,
							iStartParenthesis - 1);
				((TextView) v.findViewById(R.id.tvPayTktItemName))
						.setText(strTktName);
				try {
					((TextView) v.findViewById(R.id.tvPayTktItemRate))
							.setText("$"
									+ amtFormat.format(Double.parseDouble(drtTicket
											.getPrice())));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				ImageView ivPayTktItemQtyMinus = (ImageView) v
						.findViewById(R.id.ivPayTktItemQtyMinus);
				// The tag is this row's position, which matches both the child index in
				// llPayTktQtyList and the index in drtSelectedTicket.
				ivPayTktItemQtyMinus.setTag(String.valueOf(index));
				ivPayTktItemQtyMinus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = llPayTktQtyList.getChildAt(Integer
								.parseInt(v.getTag().toString()));

						// The current quantity is read back from the row's text, so that text must
						// always hold an integer.
						int qty = Integer.parseInt(((TextView) view
								.findViewById(R.id.tvPayTktItemQty)).getText()
								.toString());
						// The quantity never goes below 0.
						if (qty > 0) {
							qty--;
							((TextView) view.findViewById(R.id.tvPayTktItemQty))
									.setText(String.valueOf(qty));

							// The quantity is stored as text on the ticket copy; the row total is
							// quantity times price, so 2 at "8.50" shows "$" plus amtFormat of
							// 17.0.
							DataRtsTicket tmpRtsTicket = drtSelectedTicket
									.get(Integer.parseInt(v.getTag().toString()));
							tmpRtsTicket.setQty(String.valueOf(qty));
							((TextView) view
									.findViewById(R.id.tvPAyTktItemTotal))
									.setText("$"
											+ amtFormat.format(qty
													* Double.parseDouble(tmpRtsTicket
															.getPrice())));
						}
					}
				});

				ImageView ivPayTktItemQtyPlus = (ImageView) v
						.findViewById(R.id.ivPayTktItemQtyPlus);
				ivPayTktItemQtyPlus.setTag(String.valueOf(index));
				ivPayTktItemQtyPlus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = llPayTktQtyList.getChildAt(Integer
								.parseInt(v.getTag().toString()));

						int qty = Integer.parseInt(((TextView) view
								.findViewById(R.id.tvPayTktItemQty)).getText()
								.toString());
						// No upper limit is applied to the quantity.
						qty++;
						((TextView) view.findViewById(R.id.tvPayTktItemQty))
								.setText(String.valueOf(qty));

						DataRtsTicket tmpRtsTicket = drtSelectedTicket
								.get(Integer.parseInt(v.getTag().toString()));
						tmpRtsTicket.setQty(String.valueOf(qty));

						((TextView) view.findViewById(R.id.tvPAyTktItemTotal))
								.setText("$"
										+ amtFormat.format(qty
												* Double.parseDouble(tmpRtsTicket
														.getPrice())));
					}
				});

				// Only rows actually added advance the index, keeping tags aligned with
				// drtSelectedTicket.
				index++;
			}
		}// loop
		// add the buy button
		btnGoToPay3Screen = (Button) vPayTicketQty
				.findViewById(R.id.btnGoToPay3Screen);
		// Re-sums price times quantity over the selected tickets. A ticket whose price or quantity
		// fails to parse adds nothing and triggers an error alert. With a total of 0 the click
		// does nothing; otherwise a reserved-seating show goes to seat selection and any other
		// show goes to the payment details.
		btnGoToPay3Screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				double typetotal;
				
				total = 0;
				for (DataRtsTicket ticket : drtSelectedTicket) {
					try {
						typetotal = Double.parseDouble(ticket.getPrice()) * Double.parseDouble(ticket.getQty());
						total += typetotal;
					} catch (Exception ex) {
						Log.e(AppConstants.DEBUG_TAG, "Exception: " + ex.getMessage());
						showOKAlertMsg("Error", ex.getMessage());
					}
				}
				
				if(total > 0){
					if(dsSelectedShowtime.getRtsShow().getReservedSeating()){
						displaySeatSelection();
					}
					else{
						// No seats go with these tickets, whatever an earlier seat choice left.
						dsSelectedSeats = null;
						resetPayPayment();
						displayPayPaymentDet();
					}
				}	
			}
		});

		// The text comes from HTML, and LinkMovementMethod makes its anchors respond to taps.
		TextView tvBuyTicketDisclaimer = (TextView) vPayTicketQty.findViewById(R.id.tvPayTktDisc);
		tvBuyTicketDisclaimer.setText(Html.fromHtml(AppConstants.NEXT_DISCLAIMER));
		tvBuyTicketDisclaimer.setLinksClickable(true);
		tvBuyTicketDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
	
	
	/**
	 * Rebuilds the order summary from drtSelectedTicket, showing one row for each ticket with a
	 * non-zero total. A service-fee row is then added: the theater surcharge times the number of
	 * tickets. For example, 2 tickets at 10.00 and 1 at 7.00 come to 27.00, and a 1.50 surcharge
	 * on 3 tickets adds 4.50, for a total of 31.50.
	 */
	private void updatePayPayment() {
		String strTktName;				
		double typetotal;		
		total = 0;
		int qtytotal = 0;
		int qtyServiceFee;
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llPayPayTktList.removeAllViews();
		// A ticket that fails to parse shows an error alert and adds to neither the total nor the
		// ticket count.
		for (DataRtsTicket ticket : drtSelectedTicket) {
			try {

				typetotal = Double.parseDouble(ticket.getPrice()) * Double.parseDouble(ticket.getQty());
				total += typetotal;
				if (typetotal > 0) {
					View v = vi.inflate(R.layout.pay_paydetails_item, null);
					llPayPayTktList.addView(v);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
							.getLayoutParams();
					params.setMargins(0, 10, 0, 0);
					v.setLayoutParams(params);

					strTktName = ticket.getName();
					int iStartParenthesis = strTktName.indexOf("(");
					if (iStartParenthesis > -1)
						strTktName = strTktName.substring(0,
								iStartParenthesis - 1);
					// Only tickets with a positive row total are counted, so the fee is charged
					// per ticket actually bought.
					qtytotal = qtytotal + Integer.parseInt(ticket.getQty());
					((TextView) v.findViewById(R.id.tvPayPayTktName))
							.setText(strTktName);
					((TextView) v.findViewById(R.id.tvPayPayTktQty))
							.setText(ticket.getQty());
					((TextView) v.findViewById(R.id.tvPayPayTktRate))
							.setText("x $"
									+ amtFormat.format(Double
											.valueOf(ticket.getPrice())));
					((TextView) v.findViewById(R.id.tvPayPayTktTypeTotal))
							.setText(" = $" + amtFormat.format(typetotal));
				}
			} catch (Exception ex) {
				Log.e(AppConstants.DEBUG_TAG, "Exception: " + ex.getMessage());
				showOKAlertMsg("Error", ex.getMessage());
			}
		}
		
		//add service fees for tickets
		if(qtytotal > 0){
			View v = vi.inflate(R.layout.pay_paydetails_item, null);
			llPayPayTktList.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			qtyServiceFee = qtytotal;
			params.setMargins(0, 10, 0, 0);
			v.setLayoutParams(params);
			
			strTktName = "Service Fee";
			int iStartParenthesis = strTktName.indexOf("(");
			if (iStartParenthesis > -1)
				strTktName = strTktName.substring(0,
						iStartParenthesis - 1);
			((TextView) v.findViewById(R.id.tvPayPayTktName))
					.setText(strTktName);
			((TextView) v.findViewById(R.id.tvPayPayTktQty))
					.setText(String.valueOf(qtyServiceFee));
			
			((TextView) v.findViewById(R.id.tvPayPayTktRate))
					.setText("x $"
							+ amtFormat.format(Double
									.valueOf(dtSelectedTheater.getOnlineTicketingSurcharge())));
			
			// The surcharge is parsed as a double, so a non-numeric value throws here; this code
			// is outside the per-ticket try.
			typetotal = Double.valueOf(dtSelectedTheater.getOnlineTicketingSurcharge()) * qtyServiceFee;
			total += typetotal;
			
			((TextView) v.findViewById(R.id.tvPayPayTktTypeTotal))
			.setText(" = $" + amtFormat.format(typetotal));
		}
		
		
		

		((TextView) vPayPayment.findViewById(R.id.tvPayPayDetTotal))
				.setText("Order Summary: $" + amtFormat.format(total));

		Button btnPurchaseTickets = (Button) vPayPayment
				.findViewById(R.id.btnPurchaseTickets);
		// The purchase request is started only when validatePayPayment returns true.
		btnPurchaseTickets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePayPayment()) {
					getHttpPurchase();
				}
			}
		});
	}

	/*
	 * Runs the ticketing and account screens of one activity, each held as a root view in a field.
	 * Ticket, showtime, movie and theater choices made elsewhere are kept in the selection fields. The
	 * seat, thanks and account update methods read those fields to fill their screens.
	 * updateSeatSelection sums the ticket quantities, points the seat grid at the seating chart and
	 * requests the layout; its Next button requests a seat hold only when exactly that many seats are
	 * marked. updatePayThanks asks for a static map image and gets the file path back through hHandler
	 * message 1009, which leads to updatePayThanksMapImage. The account screen switches between a
	 * "home" state and a "balance" state, and each sets backButtonAction.
	 *
	 * Stops lint warning about SimpleDateFormat built without an explicit Locale; the thanks screen
	 * formats the showtime in the device's default locale.
	 */

	/**
	 * Validates pay page input
	 * 
	 * @return true if valid, false otherwise
	 */
	private boolean validatePayPayment() {
		// Fields are checked in a fixed order and checking stops at the first failure, so the user
		// sees one alert at a time and focus moves to that field; the expiry month and year are
		// not focused because they are picked rather than typed.
		boolean isValid = false;

		// list of all fields
		String inputCCNumber = etTktPayCardNumber.getText().toString();
		// Expiry month and year come from the view tags, not the visible text, so a null or blank
		// tag means no choice was made.
		Object inputCCMonth = tvTktPayExpireDateMonth.getTag();
		Object inputCCYear = tvTktPayExpireDateYear.getTag();
		String inputAddress = etTktPayBillAddr.getText().toString();
		String inputZipcode = etTktPayBillZip.getText().toString();
		String inputCVV = etTktPayCardCVV.getText().toString();
		String inputHolderName = etTktPayCardName.getText().toString();
		String inputEmail = etTktPayEmail.getText().toString();
		String inputEmail_conf = etTktPayEmailConf.getText().toString();

		if ((inputCCNumber == null) || (inputCCNumber.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter a valid card number");
			etTktPayCardNumber.requestFocus();
		} else if (isAmericanExpress(inputCCNumber)) { // check for AE
			showOKAlertMsg("", "Please edit your billing info with a VISA or MASTERCARD");
			etTktPayCardNumber.requestFocus();
		} else if ((inputCVV == null) || (inputCVV.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter a valid CVV number");
			etTktPayCardCVV.requestFocus();
		} else if ((inputCCMonth == null) || (inputCCMonth.toString().trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please select month of card expiry date");
		} else if ((inputCCYear == null) || (inputCCYear.toString().trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please select year of card expiry date");
		} else if ((inputAddress == null) || (inputAddress.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter billing address");
			etTktPayBillAddr.requestFocus();
		} else if ((inputZipcode == null) || (inputZipcode.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter billing zip");
			etTktPayBillZip.requestFocus();
		} else if ((inputHolderName == null) || (inputHolderName.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter card holder name");
			etTktPayCardName.requestFocus();
		} else if ((inputEmail == null) || (inputEmail.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please enter a valid email");
			etTktPayEmail.requestFocus();
		} else if ((inputEmail_conf == null) || (inputEmail_conf.trim().length() == 0)) {
			showOKAlertMsg("Invalid Input", "Please reenter email");
			etTktPayEmailConf.requestFocus();
		} else if (!inputEmail.equalsIgnoreCase(inputEmail_conf)) {
			showOKAlertMsg("Invalid Input", "Emails do not match, please enter the same email twice");
			etTktPayEmail.requestFocus();
		} else {
			isValid = true;
		}

		return isValid;
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------- Init Interface -------- ----------------------
	// ---------------------------------------------------------------------------------

	private void updateSeatSelection() {
		// Count selected tickets.
		seatSelectionTicketQuantity = 0;
		// For example, two entries with quantities "2" and "1" give 3; a quantity that is not an
		// integer makes parseInt throw NumberFormatException.
		for (DataRtsTicket ticket : drtSelectedTicket) {
			seatSelectionTicketQuantity += Integer.parseInt(ticket.getQty());
		}

		// Register grid view adapter.
		xgvSeatGridView.setGridViewAdapter(new LorrinoGridView.LorrinoGridViewAdapter() {
			@Override
			public int columnCount() {
				return dscSeatingChart.getColumnCount();
			}

			@Override
			public int rowCount() {
				return dscSeatingChart.getRowCount();
			}

			@Override
			public DataSeatingChart.DataSeat seatAtPosition(int row, int column) {
				// The grid asks for each cell by row and column, and the chart supplies the seat
				// at that position.
				return dscSeatingChart.getSeat(row, column);
			}
		});

		// Call business logic.
		showProgressDialog("Please Wait", "Loading seat layout...");
		// The progress dialog is shown before the seating chart request is started.
		getHttpSeatingChart();

		// Wire up buttons.
		Button btnClear = (Button) vSeatSelector.findViewById(R.id.btnSeatClear);
		// Clear turns only selected seats (status 3) back to available (0) and leaves seats with
		// any other status as they are, then redraws the grid.
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DataSeatingChart.DataSeat> seats = dscSeatingChart.getSeats();
				for (DataSeatingChart.DataSeat seat : seats) {
					// Status 3 is a selected seat, 0 an available one.
					if (seat.getStatus() == DataSeatingChart.DataSeat.SELECTED) {
						seat.setStatus(DataSeatingChart.DataSeat.AVAILABLE);
					}
				}
				xgvSeatGridView.refresh();
			}
		});

		Button btnNext = (Button) vSeatSelector.findViewById(R.id.btnSeatNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Determine selected count.
				int selectedAmount = 0;
				ArrayList<DataSeatingChart.DataSeat> seats = dscSeatingChart.getSeats();
				// Starting with a new list means seats from an earlier, rejected attempt are never
				// carried over.
				dsSelectedSeats = new ArrayList<DataSeatingChart.DataSeat>();

				for (DataSeatingChart.DataSeat seat : seats) {
					if (seat.getStatus() == DataSeatingChart.DataSeat.SELECTED) {
						dsSelectedSeats.add(seat);
						selectedAmount++;
					}
				}

				// Check count.
				if (selectedAmount == seatSelectionTicketQuantity) {
					// Hold seats.
					showProgressDialog("Seat Selection", "Please wait while we reserve your seats.");
					// Reached only on an exact count; with 3 tickets and 2 seats marked, the else
					// branch shows "Please select 3 seat(s)." and no hold is requested.
					getHttpSeatHold();
				} else {
					showOKAlertMsg("Seat Selection", "Please select " + seatSelectionTicketQuantity + " seat(s).");
				}
			}
		});
	}

	// ------------------------------------------------------------------------------
	// ----------------------------- Thanks Screen ----------------------------------
	// ------------------------------------------------------------------------------

	private void updatePayThanks() {
		// Width of map (in density independent pixels).
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width is turned into density-independent pixels minus a 20 margin; for example,
		// 1080 px at density 3.0 gives 360 - 20 = 340, so the map requested is 340x200.
		int mapPixelWidth = (int) (metrics.widthPixels / metrics.density) - 20;
		int mapPixelHeight = 200;

		// Update view and initialize map image download.
		// - Title.
		TextView tvPayThankMovieTitle = (TextView) vPayThanks.findViewById(R.id.tvPayThankMovieTitle);
		tvPayThankMovieTitle.setText(dmSelectedMovie.getTitle());

		// - Theater Information (reuse layout from theater detail screen).
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat(" hh:mm a, E, MMMM d, y");

		TextView tvTheaterDetName = (TextView) vPayThanks.findViewById(R.id.tvTheaterDetName);
		// Keeps only the text before the first hyphen, so "Main St - 8" shows as "Main St ".
		String theaterName = dtSelectedTheater.getTheaterName().split("-")[0];
		tvTheaterDetName.setText(theaterName);
		TextView tvTheaterDetAddress = (TextView) vPayThanks.findViewById(R.id.tvTheaterDetAddress);

		tvTheaterDetAddress.setText(getAddressString(dtSelectedTheater.getAddress()));

		ImageView ivTheaterDetFav = (ImageView) vPayThanks.findViewById(R.id.ivTheaterDetFav);
		String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
		// Favourites are one colon-separated string of IDs. For ID 12, "5:12:" matches through
		// contains and "12:7:" matches through startsWith, while "112:" matches neither.
		if (fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
				|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":"))
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav));
		else
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));

		ivTheaterDetFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The favourites string is read again at click time, so each tap toggles
					// against the stored state rather than the icon shown; a failure in the file
					// calls shows an error alert.
					String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
					if (fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
							|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":")) {
						LibFile.getInstance(getApplicationContext()).removeFavoriteTheater(
								dtSelectedTheater.getTheaterId());
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));
					} else {
						LibFile.getInstance(getApplicationContext()).addFavoriteTheater(
								dtSelectedTheater.getTheaterId());

						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav));
					}
				} catch (Exception e) {
					showOKAlertMsg("Error", getResources().getString(R.string.err_msg_file_operation));
				}
			}
		});
		// Button Call (reuse layout from theater detail screen).
		Button btnTheaterDetCall = (Button) vPayThanks.findViewById(R.id.btnTheaterDetCall);
		btnTheaterDetCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch call activity.
				if (dtSelectedTheater.getBoxOfficeTel() != null && dtSelectedTheater.getBoxOfficeTel().length() > 0) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + dtSelectedTheater.getBoxOfficeTel()));
					startActivity(callIntent);
				}
			}
		});

		// Perf start time.
		TextView tvPayThankShowtime = (TextView) vPayThanks.findViewById(R.id.tvPayThankShowtime);
		// The showtime value is passed to Date as milliseconds since the epoch.
		String showtime = sdfDateFormatter.format(new Date(dsSelectedShowtime.getShowTime()));
		tvPayThankShowtime.setText(showtime);

		// Reservations received.
		TextView tvPayThankResp = (TextView) vPayThanks.findViewById(R.id.tvPayThankResp);
		String msg = "Thanks for your purchase.\n" + purchaseResp;
		tvPayThankResp.setText(msg);

		// Map image.
		String imageUrlString = AppConstants.HTTP_STATIC_MAP_URL + "?center=";
		// The Static Maps request centres on the theater's latitude and longitude and puts a red
		// mid-size marker at the same point; %7C is the URL-encoded "|" separator.
		imageUrlString += dtSelectedTheater.getLocationLat() + "," + dtSelectedTheater.getLocationLong();
		imageUrlString += "&markers=size:mid%7Ccolor:red%7C";
		imageUrlString += dtSelectedTheater.getLocationLat() + "," + dtSelectedTheater.getLocationLong();
		imageUrlString += "&zoom=14&size=";
		imageUrlString += mapPixelWidth + "x" + mapPixelHeight;
		imageUrlString += "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
		// Cache file named after the current time.
		String imagePath = new File(dirImageMaps, (new GregorianCalendar().getTimeInMillis()) + ".pngcache")
				.getAbsolutePath();
		try {
			// The download is queued before the listener is added, and both are keyed by the same
			// URL string; the listener does not touch the view itself but hands the file path on
			// through hHandler.
			UtilDownloaderImage.getInstance(this).addUrlToDownload(imageUrlString, imagePath);
			UtilDownloaderImage.getInstance(this).addImageDownloaderListerFor(imageUrlString, "",
					new DownloaderListenerImage() {
						@Override
						public void onImageDownloaded(String url, String imgPath, String tag, String error) {
							// An empty error string means the download worked.
							if (error.length() == 0) {
								// 1009: open map image message.
								hHandler.obtainMessage(AppConstants.THREAD_PAY_THANK_MAP_DOWNLOADED, imgPath).sendToTarget();
							} else {
								// Error.
								showOKAlertMsg("Error", getResources().getString(R.string.err_msg_gps));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Disclaimer popup
		final Timer timer = new Timer();
		// The disclaimer appears one second after the screen is built. TimerTask runs on the
		// Timer's own thread, so the dialog is posted back with runOnUiThread, and the Timer's
		// thread then ends.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						String disclaimer = "Be sure to bring your ID and purchasing credit card for pick up your tickets.";
						showOKAlertMsg("Info", disclaimer);
					}
				});
			}
		}, 1000);
	}

	private void updatePayThanksMapImage(String imgPath) {
		ImageView ivThanksStaticmap = (ImageView) vPayThanks.findViewById(R.id.ivThanksStaticmap);
		// BitmapFactory.decodeFile returns null for a file it cannot decode, and the ImageView is
		// then left with no image.
		Bitmap bmpTmp = BitmapFactory.decodeFile(imgPath);
		bmpScreenRefs.add(bmpTmp);
		ivThanksStaticmap.setImageBitmap(bmpTmp);
	}

	// ------------------------------------------------------------------------------
	// ------------------------------ Account Screen --------------------------------
	// ------------------------------------------------------------------------------

	private void updateAccount(String type) {
		// The "home" state clears the card field and balance text, disables Add Funds and sets
		// backButtonAction to 0. The "balance" state sets it to 10007. Any other type skips both
		// branches and only rewires the newsletter and rewards parts below.
		if (type.equals("home") && vAccount != null) {
			Button btnSubmitGiftCard = (Button) vAccount.findViewById(R.id.btnSubmitGiftCard);
			EditText etGiftCardNumber = (EditText) vAccount.findViewById(R.id.etGiftCardNumber);
			etGiftCardNumber.setText("");

			((TextView) vAccount.findViewById(R.id.tvAccGiftCardAmt)).setText("");

			btnSubmitGiftCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Make request.
					giftCardNumber = ((EditText) vAccount.findViewById(R.id.etGiftCardNumber)).getText().toString();

					// Only an empty field is rejected here; the card number's format is not
					// checked.
					if (giftCardNumber.length() > 0) { // if not empty
						getHttpGiftcardBalance();
					} else {
						showOKAlertMsg("Invalid Input", "Please enter a valid Gift Card number");
					}
				}
			});

			Button btnSubmitAddFund = (Button) vAccount.findViewById(R.id.btnSubmitAddFund);
			btnSubmitAddFund.setEnabled(false);
			backButtonAction = 0;
		} else if (type.equals("balance") && vAccount != null) {
			try {
				((TextView) vAccount.findViewById(R.id.tvAccGiftCardAmt)).setText("$"
						+ amtFormat.format(Double.parseDouble(giftCardBal)));

				Button btnSubmitAddFund = (Button) vAccount.findViewById(R.id.btnSubmitAddFund);
				btnSubmitAddFund.setEnabled(true);
				btnSubmitAddFund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The add-funds form is reset before it is shown, so values from an
						// earlier visit are not kept.
						resetAccountAddFund();
						displayAccountAddFund();
					}
				});
				backButtonAction = AppConstants.BACK_ACTION_ACCOUNT_HOME;
			} catch (Exception e) {
				showOKAlertMsg("Invalid Card", "The Gift Card code you've entered is not valid. Please try again");
				((EditText) vAccount.findViewById(R.id.etGiftCardNumber)).setText("");
			}
		}

		// Newsletter
		EditText etNewsletterEmail = (EditText) vAccount.findViewById(R.id.etNewsletterEmail);
		// Puts back the email saved before the theater picker was opened, so the typed address
		// survives the trip.
		etNewsletterEmail.setText(eNewsEmail);

		TextView tvAccNewsSelectTheater = (TextView) vAccount.findViewById(R.id.tvAccNewsSelectTheater);
		if (dtSelectedTheater != null) {
			String theaterName = dtSelectedTheater.getTheaterName().split("-")[0];
			tvAccNewsSelectTheater.setText(theaterName);
			// Once a theater is chosen, the placeholder text is redrawn in opaque black.
			tvAccNewsSelectTheater.setTextColor(Color.parseColor("#ff" + "000000"));
		}
		tvAccNewsSelectTheater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Store temp email
				eNewsEmail = ((EditText) vAccount.findViewById(R.id.etNewsletterEmail)).getText().toString();

				// Display
				displayStringSelectList("theater");
			}
		});

		Button btnSubmitNewsLetter = (Button) vAccount.findViewById(R.id.btnSubmitNewsl);
		btnSubmitNewsLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dtSelectedTheater != null) {
					String etEmail = ((EditText) vAccount.findViewById(R.id.etNewsletterEmail)).getText().toString();

					if (etEmail == null || etEmail.length() == 0) {
						showOKAlertMsg("Invalid Input", "Please enter a valid email");
						vAccount.findViewById(R.id.etNewsletterEmail).requestFocus();
						return;
					} else {
						// The form is reset and the thank-you alert is shown as soon as
						// getHttpNewsletter returns.
						getHttpNewsletter();
						resetAccNewsLetter();
						showOKAlertMsg("Info", "Thank you for registering!");
					}
				} else {
					showOKAlertMsg("Invalid Input", "Please select a theatre");
				}
			}
		});

		// Rewards
		Button btnSubmitRewardsInfo = (Button) vAccount.findViewById(R.id.btnSubmitRewardsInfo);
		btnSubmitRewardsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Display credential input screen.
				displayAccountRewardInfo();
			}
		});

		TextView tvSubmitDislaimer = (TextView) vAccount.findViewById(R.id.tvAccNewsSubmitDisc);
		tvSubmitDislaimer
				.setText(Html
						.fromHtml(AppConstants.SUBMIT_DISCLAIMER));
		tvSubmitDislaimer.setMovementMethod(LinkMovementMethod.getInstance());
		tvSubmitDislaimer.setLinksClickable(true);

		TextView tvSubmitDislaimerFunds = (TextView) vAccount.findViewById(R.id.tvAccountFundsAddD);
		tvSubmitDislaimerFunds
				.setText(Html
						.fromHtml(AppConstants.FUNDS_DISCLAIMER));
		tvSubmitDislaimerFunds.setMovementMethod(LinkMovementMethod.getInstance());
		tvSubmitDislaimerFunds.setLinksClickable(true);

	}

	/**
	 * Scrolls back to the top each time. Submit only calls getHttpGiftcardAddFund after
	 * validateAccountAddFund returns true.
	 */
	private void updateAccountAddFund() {
		// Scroll to top.
		vAccountAddFund.scrollTo(0, 0);

		Button btnAddFundSubmit = (Button) vAccountAddFund.findViewById(R.id.btnAddFundSubmit);
		btnAddFundSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateAccountAddFund()) {
					getHttpGiftcardAddFund();
				}
			}
		});
	}

	/*
	 * Contact-us form, add-fund card validation and a set of picker lists (theatre, show date, card
	 * month, card year) for a single activity. The theatre, month and year pickers rebuild the shared
	 * llStringSelectList, and the date picker rebuilds llDateSelectList, from scratch each time they
	 * are shown. A tap on a row writes shared fields such as dtSelectedTheater, epochSelectedDate or
	 * an expiry TextView's text and tag. menuSelected then decides which display method is called to
	 * redraw the screen that opened the picker. updateContactUs reads contactFeedbacktype,
	 * contactFollowup and dtSelectedTheater back into its labels, so the select methods must run
	 * before the form is redrawn. Each validator stops at the first bad field, shows one alert and
	 * returns false.
	 *
	 * Silences the lint warning for the SimpleDateFormat in updateDateSelect, which is built without
	 * an explicit Locale.
	 */

	 /**
	  * Checks fields in a fixed order (card, CVV, expiry month, expiry year, address, zip, name,
	  * email, confirmation, amount) and alerts on only the first failure; it returns true only
	  * when the amount parses to a non-zero number.
	  */
	 private boolean validateAccountAddFund() {
		 
			String cardNumber = etAddFundCardNumber.getText().toString();
			// Expiry month and year are read from the tags, not the text, because the pickers
			// store the code there and show the label as text.
			Object expireMonth = tvAddFundExpireDateMonth.getTag();
			Object expireYear = tvAddFundExpireDateYear.getTag();
			String billAddr = etAddFundBillAddr.getText().toString();
			String billZip = etAddFundBillZip.getText().toString();
			String cvv = etAddFundCardCVV.getText().toString();
			String cardName = etAddFundCardName.getText().toString();
			String email = etAddFundEmail.getText().toString();
			String emailConf = etAddFundEmailConf.getText().toString();
			String strTmpAddAmt = etAccAddFundTotal.getText().toString();
			
			boolean isValid = false;
			
			if(cardNumber ==null || cardNumber.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter a valid card number");
				etAddFundCardNumber.requestFocus();
				
			} else if(cvv == null || cvv.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter a valid CVV number");
				etAddFundCardCVV.requestFocus();
				
			} else if(expireMonth == null || expireMonth.toString().trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please select month of card expiry date");
				
			} else if(expireYear == null || expireYear.toString().trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please select year of card expiry date");
				
			} else if(billAddr == null || billAddr.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter billing address");
				etAddFundBillAddr.requestFocus();
				
			} else if(billZip == null || billZip.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter billing zip");
				etAddFundBillZip.requestFocus();
				
			} else if(cardName == null || cardName.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter card holder name");
				etAddFundCardName.requestFocus();
			
			} else if(email == null || email.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please enter a valid email");
				etAddFundEmail.requestFocus();
				
			} else if(emailConf == null || emailConf.trim().length()==0) {
				showOKAlertMsg("Invalid Input", "Please reenter email");
				etAddFundEmailConf.requestFocus();
				
			} else if(!email.equalsIgnoreCase(emailConf)) {
				showOKAlertMsg("Invalid Input", "Emails do not match, please enter the same email twice");
				etAddFundEmail.requestFocus();
				
			} else {

			 try {
				 // Removes every "$", so "$25.00" becomes "25.00", which a plain decimal format
				 // parses to 25.0.
				 strTmpAddAmt = strTmpAddAmt.replace("$", "");
				 accAddFundTotal = amtFormat.parse(strTmpAddAmt).doubleValue();
				 
				 // Throwing sends a zero amount down the same catch path as unparseable text, so
				 // both show the same alert.
				 if(accAddFundTotal==0) {
					 throw new Exception("");
				 }
				 isValid = true;
				 
			  } catch (Exception e) {
				  showOKAlertMsg("Invalid Input", "Please enter valid amount");
				  vAccountAddFund.findViewById(R.id.etAccAddFundTotal).requestFocus();
			  }
			  
		   }
			
		 return isValid;
	 }


	 /**
	  * Only wires the terms-and-conditions control; tapping it calls displayAccountRewardTnc.
	  */
	 private void updateAccountRewardInfo() {
		 
		 vAccountReward.findViewById(R.id.accRewardTermsCond).setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					displayAccountRewardTnc();
				}
			});
		 
	 }


	 /**
	  * Redraws the contact form labels from the shared state and rewires every listener; it runs
	  * again each time a picker or submit redraws the form, so it must not rely on running once.
	  */
	 private void updateContactUs() {
		 
		 
		 // Display and allow user to select a theater
		 if(dtSelectedTheater!=null)
			 ivContactTheater.setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		 else  
			 ivContactTheater.setText("Select Theatre");

				ivContactTheater.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						displayStringSelectList("theater");
					}
				});



			TextView ivSelectFeedbackType = ((TextView) vContactUs.findViewById(R.id.ivSelectFeedbackType));

			// Maps the stored code to the same label set that selectFeedebackType uses; any other
			// value, including the empty string, shows the prompt.
			if (contactFeedbacktype.equals("4"))
				ivSelectFeedbackType.setText("Question or Suggestion");
			else if (contactFeedbacktype.equals("1"))
				ivSelectFeedbackType.setText("Complaint");
			else if (contactFeedbacktype.equals("3"))
				ivSelectFeedbackType.setText("Compliment");
			else
				ivSelectFeedbackType.setText("Please Select One");

			ivSelectFeedbackType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayStringSelectList("feedbacktype");
				}
			});
			ivContactTypeSuggestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("4");
					return;
				}
			});
			ivContactTypeComplement.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("3");
					return;
				}
			});
			ivContactTypeComplaint.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("1");
					return;
				}
			});





			TextView ivSelectFeedbackFollow = ((TextView) vContactUs.findViewById(R.id.ivSelectFeedbackFollow));

			// An empty or unknown contactFollowup falls through to the prompt text.
			if (contactFollowup.equals("Y"))
				ivSelectFeedbackFollow.setText("Yes");
			else if (contactFollowup.equals("N"))
				ivSelectFeedbackFollow.setText("No");
			else
				ivSelectFeedbackFollow.setText("Please Select One");

			ivSelectFeedbackFollow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayStringSelectList("feedbackfollow");
				}
			});


			ivContactFollowNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedbackFollowup("N");
					return;
				}
			});
			ivContactFollowYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedbackFollowup("Y");
					return;
				}
			});



			// On submit, the form is validated, the feedback is sent, a confirmation is shown, and
			// then the state is reset before the form is redrawn, so the fresh form reads the
			// cleared values.
			btnSubmitFeedback.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					
					if(validateContactUs()) {
						
						
						getHttpFeedback();
						showOKAlertMsg("Contact Us", "Feedback submitted.");
						
						resetContactForm();
						displayContactUs();
					}
				}
			});

				
				
				
				vContactUs.findViewById(R.id.btnRating).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						displayContactUsRatins();
					}
				});
				
				 vContactUs.findViewById(R.id.btnPrivacy).setOnClickListener(new OnClickListener() {	
						@Override
						public void onClick(View v) {
							displayContactUsPrivacy();
						}
					});
				 
				 TextView tvSubmitDislaimerRg = (TextView) vContactUs.findViewById(R.id.tvConctactSubmitDisc);
				 // The anchors use the app's own URI scheme; LinkMovementMethod on the next line
				 // is what makes the Html anchors respond to taps.
				 tvSubmitDislaimerRg.setText(Html.fromHtml(AppConstants.SUBMIT_DISCLAIMER));
				 tvSubmitDislaimerRg.setMovementMethod(LinkMovementMethod.getInstance());
				 tvSubmitDislaimerRg.setLinksClickable(true);
				 
				 
				 

		 
	 }
	 
	
	 /**
	  * The order of the checks decides which single alert the user sees; the theatre must be
	  * chosen through the picker because only dtSelectedTheater is checked.
	  */
	 private boolean validateContactUs() {
		 
		 boolean isValid = false;
		 
		 
		 String contactFirstName = etContactFirstName.getText().toString();
		 String contactEmail = etContactEmail.getText().toString();
		 String contactComment = etContactComment.getText().toString();
		 
		 // The text fields are checked after trimming, so input made only of spaces counts as
		 // empty; the two selection codes are checked for empty only.
		 if(contactFirstName.trim().length()==0) {
			 etContactFirstName.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter your first name");
			 
		 } else if(contactEmail.trim().length()==0) {
			 etContactEmail.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter a valid email");
			 
		 } else if(contactFeedbacktype.length()==0) {
			 showOKAlertMsg("Invalid Input", "Please select feedback pertains to");
			 
		 } else if(dtSelectedTheater ==null) {
			 showOKAlertMsg("Invalid Input", "Please select your theatre");
			 
		 } else if(contactComment.trim().length()==0) {
			 etContactComment.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter your comments");
			 
		 } else if(contactFollowup.length()==0) {
			 showOKAlertMsg("Invalid Input", "Please select would you like a reply from our staff if appropriate");
		 } else {
			 isValid = true;
		 }

		 return isValid;
	 }

		 
	 /**
	  * Clears both ticks first so that at most one shows; an unknown value leaves both hidden and
	  * contactFollowup unchanged, and shows the error alert.
	  */
	 private void selectFeedbackFollowup(String type) {

			ivContactFollowNoTick.setVisibility(View.INVISIBLE);
			ivContactFollowYesTick.setVisibility(View.INVISIBLE);

			if(type.equals("N")) {
				ivContactFollowNoTick.setVisibility(View.VISIBLE);
				contactFollowup = type;

			} else if(type.equals("Y")) {
				ivContactFollowYesTick.setVisibility(View.VISIBLE);
				contactFollowup = type;

			} else {
				showOKAlertMsg("Error", getResources()
						.getString(R.string.err_msg_unexpected_condition));
			}

			return;

		}


		/**
		 * Same pattern as selectFeedbackFollowup: clear all three ticks, then tick the chosen one
		 * and store its code; an unknown code keeps the previous contactFeedbacktype while every
		 * tick stays hidden.
		 */
		private void selectFeedebackType(String type) {

			ivContactTypeSuggestionTick.setVisibility(View.INVISIBLE);
			ivContactTypeComplementTick.setVisibility(View.INVISIBLE);
			ivContactTypeComplaintTick.setVisibility(View.INVISIBLE);

			if(type.equals("4")) {
				ivContactTypeSuggestionTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else if(type.equals("3")) {
				ivContactTypeComplementTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else if(type.equals("1")) {
				ivContactTypeComplaintTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else {
				showOKAlertMsg("Error", getResources()
						.getString(R.string.err_msg_unexpected_condition));
			}

			return;

		}
		
		
		
		 /**
		  * Rebuilds one row per entry in datesListToDisplay, and shows each date with its full
		  * weekday and month names; tapping a row stores its epoch and reopens the movie or
		  * theatre view according to menuSelected.
		  */
		 private void updateDateSelect() {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


				llDateSelectList.removeAllViews();
				// This formatter uses the device's default locale, so the weekday and month names
				// follow the system language.
				SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("EEEEE, MMMMMM d, y");

				for (Long tmpLongObj : datesListToDisplay) {

					View v = vi.inflate(R.layout.date_list_item, null);
					llDateSelectList.addView(v);

					TextView tvMovieShowDate = (TextView) v.findViewById(R.id.tvMovieShowDate);
					tvMovieShowDate.setText(sdfDateFormatter.format(new Date(tmpLongObj)));
					tvMovieShowDate.setTag(tmpLongObj);
					tvMovieShowDate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag is the Long set below, so unboxing it here yields the exact
							// millisecond value that the row was built from.
							epochSelectedDate = (Long) v.getTag();
							if (menuSelected == AppConstants.MENU_MOVIES)
								displayMovieDetails(1);
							else if (menuSelected == AppConstants.MENU_THEATRES)
								displayTheaterDetails(1);
							else
								showOKAlertMsg("Error",
										getResources()
												.getString(R.string.err_msg_unexpected_condition));
						}
					});

					v.findViewById(R.id.tvMovieShowDateTick).setVisibility(View.GONE);
					// The primitive long on the left unboxes tmpLongObj, so this compares values
					// rather than references.
					if (epochSelectedDate == tmpLongObj)
						v.findViewById(R.id.tvMovieShowDateTick).setVisibility(View.VISIBLE);

				}


			}

	 
		 /**
		  * Lists every theatre with its name cut at the first hyphen, and ticks the one at
		  * selectedTheaterIndex; a tap stores both the index and the theatre, then redraws the
		  * account or contact screen.
		  */
		 private void updateTheaterSelect() {

				// Display selection message
				((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
						.setText("Select Theatre");

				// Populate theaters list

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				llStringSelectList.removeAllViews();
				int index = 0;

				// The sort must run before the rows are built, because each row's tag is its loop
				// index and the click handler uses it as an index into this sorted list.
				Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {

					@Override
					public int compare(DataTheater lhs, DataTheater rhs) {
						return lhs.getTheaterName().compareTo(rhs.getTheaterName());
					}
				});
				
				
				for (DataTheater theater : dtDataTheaters) {

					View v = vi.inflate(R.layout.select_theater_list_item, null);
					llStringSelectList.addView(v);

					TextView tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
					tvTheaterName.setText(theater.getTheaterName().split("-")[0]);
					// The index is stored as a String and parsed back with Integer.parseInt on
					// click.
					tvTheaterName.setTag(String.valueOf(index));
					tvTheaterName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The index comes from the row's tag, so it matches the order of the
							// sorted list at the time the rows were built.
							selectedTheaterIndex = Integer.parseInt(v.getTag().toString());
							dtSelectedTheater = dtDataTheaters.get(selectedTheaterIndex);

							if (menuSelected == AppConstants.MENU_ACCOUNT)
								displayAccount();
							else if (menuSelected == AppConstants.MENU_REGENCY)
								displayContactUs();
							else
								showOKAlertMsg("Error",
										getResources()
												.getString(R.string.err_msg_unexpected_condition));
						}
					});

					v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
					if (selectedTheaterIndex == index)
						v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.VISIBLE);
					index++;
				}
			}

					
			 /**
			  * Reuses the theatre picker container for the months; it scrolls to the top because
			  * the same ScrollView may have been left scrolled by an earlier list.
			  */
			 private void updateMonthSelect() {

					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					((ScrollView) vTheaterSelectList).scrollTo(0, 0);
					((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
							.setText("Select Month");
					llStringSelectList.removeAllViews();

					for (String strMonth : alActoinListMonth) {
						View v = vi.inflate(R.layout.select_theater_list_item, null);
						llStringSelectList.addView(v);

						// Part 0 becomes the tag (the value the validators read), part 1 the
						// visible label, and part 2 is not used here.
						String[] arTmpStr = strMonth.split("~");
						if (arTmpStr != null && arTmpStr.length == 3) {
							TextView tvTheaterName = (TextView) v
									.findViewById(R.id.tvTheaterName);
							tvTheaterName.setText(arTmpStr[1]);
							tvTheaterName.setTag(arTmpStr[0]);
							tvTheaterName.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Menus 1 and 2 fill the ticket payment expiry field and menu
									// 3 fills the add-fund one; in both cases the label and the
									// code are copied together so that text and tag stay
									// consistent.
									if (menuSelected == AppConstants.MENU_MOVIES || menuSelected == AppConstants.MENU_THEATRES) {
										tvTktPayExpireDateMonth
												.setText(((TextView) v).getText());
										tvTktPayExpireDateMonth.setTag(v.getTag());
										displayPayPaymentDet();

									} else if (menuSelected == AppConstants.MENU_ACCOUNT) {
										tvAddFundExpireDateMonth.setText(((TextView) v)
												.getText());
										tvAddFundExpireDateMonth.setTag(v.getTag());
										displayAccountAddFund();

									} else
										showOKAlertMsg(
												"Error",
												getResources()
														.getString(
																R.string.err_msg_unexpected_condition));
								}
							});

							// Month rows never show a tick, because the current choice is not
							// tracked here.
							v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

						}
					}

				}

			 
				 /**
				  * Offers 50 years starting at the current calendar year, each shown in full but
				  * tagged with its last two digits.
				  */
				 private void updateYearSelect() {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						((ScrollView) vTheaterSelectList).scrollTo(0, 0);
						((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
								.setText("Select Year");
						llStringSelectList.removeAllViews();


						GregorianCalendar gc = new GregorianCalendar();
						int startYear = gc.get(Calendar.YEAR);

						for (int i = 0; i < 50; i++) {
							View v = vi.inflate(R.layout.select_theater_list_item, null);
							llStringSelectList.addView(v);

							TextView tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
							tvTheaterName.setText(String.valueOf(startYear));

							// substring(2, 4) takes the last two digits of a four-digit year, so
							// 2031 is tagged "31"; this needs a four-digit year.
							String twoDigityear = String.valueOf(startYear).substring(2, 4);
							tvTheaterName.setTag(twoDigityear);
							tvTheaterName.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (menuSelected == AppConstants.MENU_MOVIES || menuSelected == AppConstants.MENU_THEATRES) {
										tvTktPayExpireDateYear
												.setText(((TextView) v).getText());
										tvTktPayExpireDateYear.setTag(v.getTag());
										displayPayPaymentDet();

									} else if (menuSelected == AppConstants.MENU_ACCOUNT) {
										tvAddFundExpireDateYear.setText(((TextView) v).getText());
										tvAddFundExpireDateYear.setTag(v.getTag());
										displayAccountAddFund();

									} else
										showOKAlertMsg("Error",
												getResources().getString(R.string.err_msg_unexpected_condition));

								}
							});

							v.findViewById(R.id.tvTheaterNameTick).setVisibility(
									View.GONE);
							// Advances the year after each row, so the last row is the current
							// year plus 49.
							startYear++;
						}
					}

	/*
	 * Builds the pages of a single-activity interface inside one ViewFlipper and fills some of them
	 * with content. Each add*View method inflates a layout, appends it to vfPageContainer and caches
	 * its child views in fields, so the order of those calls sets each page's child index. updateOffer
	 * merges the rich push inbox into doOfferList, sorts it newest first and renders rows. A tap on a
	 * row expands the message in a WebView set up by initializeBrowser, and a swipe deletes the
	 * message after showMessageDeleteConfirmDialog. The feedback pickers reuse the select-list page to
	 * offer fixed choices, store the tapped choice's tag in contactFeedbacktype or contactFollowup,
	 * then call displayContactUs.
	 *
	 * Suppresses the lint warning about SimpleDateFormat built without an explicit Locale, so the
	 * offer times are formatted in the device's default locale.
	 */

	/**
	 * Turns the shared select-list page into a feedback-type picker with three fixed rows, each
	 * reusing the theater-row layout.
	 */
	private void updateFeedbackTypeSelect() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((ScrollView) this.vTheaterSelectList).scrollTo(0, 0);

		((TextView) this.vTheaterSelectList.findViewById(R.id.tvTheaterSelectList)).setText("My Feedback Pertains To");

		// Clears whatever list was shown before, such as an earlier picker, so the rows do not
		// pile up on repeated calls.
		this.llStringSelectList.removeAllViews();

		// compliment

		View v;
		TextView tvTheaterName;

		v = vi.inflate(R.layout.select_theater_list_item, null);
		this.llStringSelectList.addView(v);
		tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
		tvTheaterName.setText("Compliment");
		// The tag, not the label, is the value saved on tap; the tags stay as they stand and are
		// not in label order.
		tvTheaterName.setTag("3");
		tvTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is on the TextView that carries the tag, so v here is that
				// TextView; the choice is stored before the contact page is shown again.
				contactFeedbacktype = v.getTag().toString();
				displayContactUs();
			}

		});
		// The tick mark is hidden on every row, so the list gives no sign of the current choice.
		v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);


		// question or suggestion

		v = vi.inflate(R.layout.select_theater_list_item, null);
		this.llStringSelectList.addView(v);
		tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
		tvTheaterName.setText("Question or Suggestion");
		tvTheaterName.setTag("4");
		v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
		tvTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactFeedbacktype = v.getTag().toString();
				displayContactUs();
			}

		});

		// complaint

		v = vi.inflate(R.layout.select_theater_list_item, null);
		this.llStringSelectList.addView(v);
		tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
		tvTheaterName.setText("Complaint");
		tvTheaterName.setTag("1");
		tvTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactFeedbacktype = v.getTag().toString();
				displayContactUs();
			}

		});
		v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

	}

	/**
	 * Same pattern as the feedback-type picker, with two rows whose tags "Y" and "N" go into
	 * contactFollowup.
	 */
	private void updateFeedbackFollow() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((ScrollView) this.vTheaterSelectList).scrollTo(0, 0);

		((TextView) this.vTheaterSelectList.findViewById(R.id.tvTheaterSelectList)).setText("Would you like a reply from our staff if appropriate ?");

		this.llStringSelectList.removeAllViews();

		// yes

		View v;
		TextView tvTheaterName;

		v = vi.inflate(R.layout.select_theater_list_item, null);
		this.llStringSelectList.addView(v);
		tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
		tvTheaterName.setText("Yes");
		// "Y" is what ends up in contactFollowup when this row is tapped.
		tvTheaterName.setTag("Y");
		v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
		tvTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactFollowup = v.getTag().toString();
				displayContactUs();
			}

		});


		// no

		v = vi.inflate(R.layout.select_theater_list_item, null);
		this.llStringSelectList.addView(v);
		tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
		tvTheaterName.setText("No");
		tvTheaterName.setTag("N");
		tvTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactFollowup = v.getTag().toString();
				displayContactUs();
			}

		});
		v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

	}

	/**
	 * the offers list.
	 */
	private void updateOffer() {

		// The pattern gives 24-hour time, then the two-digit day, short month name and two-digit
		// year; rich messages with no sent date fall back to time 0 and show the epoch start.
		SimpleDateFormat sdfDateFormatterDebug = new SimpleDateFormat("HH:mm, dd MMM yy");

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TableLayout tblOfferList = (TableLayout) this.vOfferList.findViewById(R.id.tblOfferList);

		// Removes the rows from the previous call so the table is rebuilt from scratch.
		tblOfferList.removeAllViews();

		((ScrollView) this.vOfferList).scrollTo(0, 0);

		tblOfferList.setStretchAllColumns(true);

		// now fill in that data for the offers.

		RichPushManager.shared().refreshMessages();

		// The count is read from the inbox as it stands at this point and only decides whether the
		// messages are copied in.
		final int richCount = RichPushManager.shared().getRichPushUser().getInbox().getCount();

		// do initial list cleanup

		for (Iterator<DataOffer> it = this.doOfferList.iterator(); it.hasNext();) {

			DataOffer tmpDo = it.next();

			if (tmpDo.isRich()) {
				it.remove();
			}

		}

		// rich pushes
		List<RichPushMessage> richMessages;

		if (richCount > 0) {

			richMessages = RichPushManager.shared().getRichPushUser().getInbox().getMessages();

			for (final RichPushMessage tmpRM : richMessages) {

				DataOffer tmpOFn = new DataOffer();

				tmpOFn.setText(tmpRM.getTitle());
				tmpOFn.setRich(true);
				tmpOFn.setRichBody(tmpRM.getMessageBodyUrl());
				tmpOFn.setRichMessageID(tmpRM.getMessageId());

				// If the sent date is missing, the resulting exception is caught and the time
				// becomes 0, which places the message last under the newest-first sort.
				try {
					tmpOFn.setTime(tmpRM.getSentDate().getTime());
				}
				catch (Exception e1) {
					tmpOFn.setTime(0);
				}

				doOfferList.add(tmpOFn);

			}

		}

		// newest first
		Collections.sort(doOfferList, new Comparator<DataOffer>() {

			@Override
			public int compare(DataOffer o1, DataOffer o2) {
				long t1 = o1.getTime();
				long t2 = o2.getTime();
				// Compares instead of subtracting so large long differences cannot overflow; with
				// o1 at 200 and o2 at 100, t2 < t1 returns -1, so o1 sorts first.
				return (t2 < t1) ? -1 : ((t2 == t1) ? 0 : 1);
			}

		});

		RichPushInbox.shared().getMessages();

		// now add the new messages.

		for(final DataOffer tmpDataOffer : doOfferList) {

			TableRow trTblRow = new TableRow(this);
			// The row is added to the table before the item goes into it, and addView must come
			// before getLayoutParams because an item inflated with a null root has no params until
			// it is added.
			tblOfferList.addView(trTblRow);

			View v = vi.inflate(R.layout.offer_item, null);
			trTblRow.addView(v);

			// The cast works because TableRow supplies TableRow.LayoutParams, a subclass of
			// LinearLayout.LayoutParams; the 10 is a bottom margin in raw pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			params.setMargins(0, 0, 0, 10);
			v.setLayoutParams(params);

			TextView tvOfferThumbName = (TextView) v.findViewById(R.id.tvOfferThumbName);
			// The text is parsed as HTML, so titles with markup show as styled text rather than
			// tags.
			tvOfferThumbName.setText(Html.fromHtml(tmpDataOffer.getText()));

			TextView tvOfferThumbTime = (TextView) v.findViewById(R.id.tvOfferThumbTime);
			tvOfferThumbTime.setText(sdfDateFormatterDebug.format(new Date(tmpDataOffer.getTime())));

			// rich push

			if (tmpDataOffer.isRich()) {

				// Only rich rows become clickable and swipeable; plain offers show text and time
				// only.
				trTblRow.setClickable(true);

				// On dismiss, the row's tag, which is the message id set just below, is passed to
				// the confirm dialog; the tag is read at swipe time, so setting it after this line
				// still works.
				trTblRow.setOnTouchListener(new SwipeDismissTouchListener(trTblRow, null,
																				new SwipeDismissTouchListener.OnDismissCallback() {

					@Override
					public void onDismiss(View view, Object token) {

						showMessageDeleteConfirmDialog(view.getTag().toString(), view);

					}

				}));

				trTblRow.setTag(tmpDataOffer.getRichMessageID());

				trTblRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vCurrent) {

						// Toggles the expanded body: a visible body is hidden, otherwise the
						// message is looked up by the row tag, a WebView is set up and loaded with
						// its body URL, then shown and marked read.
						if (vCurrent.findViewById(R.id.rlMessageText).getVisibility() == View.VISIBLE) {
							vCurrent.findViewById(R.id.rlMessageText).setVisibility(View.GONE);
						}
						else {

							final RichPushMessage message = RichPushManager.shared().getRichPushUser().getInbox().getMessage(vCurrent.getTag().toString());

							// The browser is set up again on every expand, so the auth host and
							// the JavaScript interface always match the message being opened.
							initializeBrowser((WebView) vCurrent.findViewById(R.id.wvMessageText),message.getMessageId());
							((WebView) vCurrent.findViewById(R.id.wvMessageText)).loadUrl(message.getMessageBodyUrl());

							vCurrent.findViewById(R.id.rlMessageText).setVisibility(View.VISIBLE);

							message.markRead();
						}

					}
				});

			}

		}

		// Shows the empty-state text only when neither plain nor rich offers are left after the
		// rebuild.
		if (doOfferList.size() == 0) {
			this.vOfferList.findViewById(R.id.tvNoOffer).setVisibility(View.VISIBLE);
		}
		else {
			this.vOfferList.findViewById(R.id.tvNoOffer).setVisibility(View.GONE);
		}

	}

	/**
	 * ask for confirmation, then delete a message from the inbox.
	 * @param msgID the message id to remove.
	 * @param row the view to hide.
	 */
	private void showMessageDeleteConfirmDialog(final String msgID, final View row) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Remove Offer");
		alert.setMessage("Do you want to remove this offer from your inbox?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, int whichButton) {

				// Deletes the message from the inbox, asks for a refresh and hides the row at
				// once; the full list is rebuilt one second later.
				RichPushMessage msg = RichPushManager.shared().getRichPushUser().getInbox().getMessage(msgID);
				msg.delete();
				RichPushManager.shared().refreshMessages();

				row.setVisibility(View.GONE);

				// The Handler is created in a button callback on the UI thread, so the delayed
				// rebuild also runs there and may touch views.
				Handler delayedExecution = new Handler();

				final Runnable r1 = new Runnable() {

					public void run() {

						updateOffer();

						dialog.dismiss();
					}

				};

				delayedExecution.postDelayed(r1, 1000);

			}

		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			  // Choosing No only closes the dialog; the swiped row keeps its place in the list.
			  dialog.dismiss();
			}

		});

		alert.show();

	}

	/**
	 * Initializes a browser to use with your webview. The browser will
	 * allow javascript, open new webpages in the systems native browser,
	 * and handle authenticating against the Urban Airship RichPushInbox system
	 * for messages that require it.
	 *
	 * @param rpmBrowser The webview to initialize
	 * @param messageId The message id that is associated with the webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeBrowser(WebView rpmBrowser, String messageId) {

		// JavaScript and DOM storage are on for message bodies and the JavaScript bridge, while
		// file access is off.
		rpmBrowser.getSettings().setJavaScriptEnabled(true);
		rpmBrowser.getSettings().setDomStorageEnabled(true);
		rpmBrowser.getSettings().setAppCacheEnabled(true);
		rpmBrowser.getSettings().setAllowFileAccess(false);

		// Limits the app cache to 1024 * 1024 * 8 = 8,388,608 bytes, stored in the application's
		// cache directory.
		rpmBrowser.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		rpmBrowser.getSettings().setAppCachePath(UAirship.shared()
				.getApplicationContext().getCacheDir().getAbsolutePath());

		// Uses a cached copy whenever one exists, even an expired one, and goes to the network
		// only on a miss.
		rpmBrowser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		RichPushMessage bodyMessage = RichPushManager.shared().getRichPushUser().getInbox().getMessage(messageId);
		// Null when the message cannot be found or has no body URL; otherwise it is the host part
		// of the body URL, and it is later matched against hosts that ask for HTTP auth.
		final String messageHost = (bodyMessage == null || bodyMessage.getMessageBodyUrl() == null)
				? null : Uri.parse(bodyMessage.getMessageBodyUrl()).getHost();

		rpmBrowser.setWebChromeClient(new WebChromeClient());
		rpmBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// if the message host needs authentication, provide the user's credentials
				if (messageHost != null && messageHost.equalsIgnoreCase(host)) {
					// Sends the rich push user's id and password only to the body URL's own host,
					// compared case-insensitively; any other host, or a null messageHost, gets the
					// request cancelled.
					RichPushUser user = RichPushManager.shared().getRichPushUser();
					handler.proceed(user.getId(), user.getPassword());
				}
				else {
					handler.cancel();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the message is handed to another app through
				// ACTION_VIEW, and returning true stops the WebView from loading it itself.
				UiMain.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));                    
				return true;
			}
			
		});

		// The library may supply an interface class; reflection needs a public constructor taking
		// (View, String), and any reflective failure is only printed, so the page loads without
		// the bridge.
		Class<? extends RichPushMessageJavaScript> jsInterfaceClass = RichPushManager.getJsInterface();

		if (jsInterfaceClass != null) {
			try {
				Constructor<? extends RichPushMessageJavaScript> constructor = jsInterfaceClass
						.getConstructor(new Class[] { View.class, String.class });
				RichPushMessageJavaScript jsInterface = constructor.newInstance(
						rpmBrowser, messageId);
				// Exposes the interface to page scripts under the identifier the library supplies.
				rpmBrowser.addJavascriptInterface(jsInterface,
						RichPushManager.getJsIdentifier());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	//
	// contact us tabs

	/**
	 * update the ratings.
	 */
	private void updateContactUsRatings() {

		// The bold tags in this string are rendered through Html.fromHtml when it is set.
		String rating_para_1 = "Movie Ratings are set by the <b>Classification and Ratings Administration (CARA)</b>, a group sponsored by the <b>Motion Picture Association of America (MPAA)</b> and the <b>National Association of Theatre Owners</b>. These definitions (with the exception of \"NR\") are taken from the CARA Web site (filmratings.com) and are provided for informational purposes only.";

		((TextView) this.vContactUsRatings.findViewById(R.id.rating_para_1)).setText(Html.fromHtml(rating_para_1));

	}

	//
	// build view items

	private void addMovieListView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null root, so the page only gets layout params once the flipper adds it,
		// and its index equals the order of the add calls.
		this.vMovieList = vi.inflate(R.layout.movie_list, null);

		this.vfPageContainer.addView(this.vMovieList);

	}

	private void addMovieDetailsView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vMovieDetails = vi.inflate(R.layout.movie_details, null);
		this.vfPageContainer.addView(this.vMovieDetails);

		// start with the collapsed synopsis height

		this.rlMovieDetDetails2More = (LinearLayout) this.vMovieDetails.findViewById(R.id.rlMovieDetDetails2More);
		ViewGroup.LayoutParams layourParams = this.rlMovieDetDetails2More.getLayoutParams();
		// Starts the synopsis block collapsed at 85 raw pixels; the more/less toggle switches away
		// from and back to this state.
		layourParams.height = 85;
		this.rlMovieDetDetails2More.setLayoutParams(layourParams);

		// more
		TextView tvMovieDetailsMore = (TextView) this.vMovieDetails.findViewById(R.id.tvMovieDetailsMore);
		// The tag tracks the state, with "less" meaning collapsed; a null tag is also treated as
		// collapsed, so the first tap always expands.
		tvMovieDetailsMore.setTag("less");
		tvMovieDetailsMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (v.getTag() == null || v.getTag().toString().equals("less")) {

					v.setTag("more");
					((TextView) v).setText("[View Less]");

					// Expands the synopsis; the label now offers collapsing, and the tag "more"
					// makes the next tap take the else branch.
					UiMain.this.displayMoreMovieSynops();

				}
				else {

					v.setTag("less");
					((TextView) v).setText("[View More]");

					// Collapses the synopsis again and puts the tag back so the next tap expands
					// it.
					UiMain.this.dislayLessMovieSynops();

				}

			}

		});

		// movie showtime list
		this.llMovieDetShowsList = (LinearLayout) this.vMovieDetails.findViewById(R.id.llMovieDetShowsList);

	}

	private void addTheaterListView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vTheaterList = vi.inflate(R.layout.theater_list, null);
		this.vfPageContainer.addView(this.vTheaterList);

	}

	private void addTheaterDetailsView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vTheaterDetails = vi.inflate(R.layout.theater_details, null);
		this.vfPageContainer.addView(this.vTheaterDetails);

		// movie showtime list
		this.llTheaterDetShowsList = (LinearLayout) this.vTheaterDetails.findViewById(R.id.llTheaterDetShowsList);

	}

	private void addTheaterInfoView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vTheaterInfo = vi.inflate(R.layout.theater_info, null);
		this.vfPageContainer.addView(this.vTheaterInfo);

	}

	private void addPurchaseShowtimeView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vPayShowtime = vi.inflate(R.layout.pay_showtime, null);
		this.vfPageContainer.addView(this.vPayShowtime);

		// movie showtime list
		this.llPayShowtimeList = (LinearLayout) this.vPayShowtime.findViewById(R.id.llPayShowTime);

	}

	private void addPurchaseTicketQtyView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vPayTicketQty = vi.inflate(R.layout.pay_tktqty, null);
		this.vfPageContainer.addView(this.vPayTicketQty);

		// Cached so the ticket-quantity rows can be filled into this container later without
		// another lookup.
		this.llPayTktQtyList = (LinearLayout) this.vPayTicketQty.findViewById(R.id.llPayTktQty);

	}

	private void addSeatSelectionView() {

		// build a seating chart.

		this.dscSeatingChart = new DataSeatingChart();

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vSeatSelector = vi.inflate(R.layout.seat_selection, null);
		this.vfPageContainer.addView(this.vSeatSelector);

		// The cast requires the seatSelectionView element in the seat_selection layout to be an
		// LorrinoGridView.
		this.xgvSeatGridView = (LorrinoGridView)this.vSeatSelector.findViewById(R.id.seatSelectionView);

	}

	private void addPurchasePaymentView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vPayPayment = vi.inflate(R.layout.pay_paydetails, null);
		this.vfPageContainer.addView(this.vPayPayment);

		this.llPayPayTktList = (LinearLayout) this.vPayPayment.findViewById(R.id.llPayPayTktList);

		// The card form is inflated separately, its fields are cached, and then it is inserted
		// into llCreditCardInfo further down.
		View vCreditCardInfo = vi.inflate(R.layout.creditcard_info, null);

		this.etTktPayCardNumber = (EditText) vCreditCardInfo.findViewById(R.id.etCardNumber);
		this.etTktPayCardCVV = (EditText) vCreditCardInfo.findViewById(R.id.etCardCVV);
		this.tvTktPayExpireDateMonth = (TextView) vCreditCardInfo.findViewById(R.id.tvExpireDateMonth);
		this.tvTktPayExpireDateYear = (TextView) vCreditCardInfo.findViewById(R.id.tvExpireDateYear);
		this.etTktPayBillAddr = (EditText) vCreditCardInfo.findViewById(R.id.etBillAddr);
		this.etTktPayBillZip = (EditText) vCreditCardInfo.findViewById(R.id.etBillZip);
		this.etTktPayCardName = (EditText) vCreditCardInfo.findViewById(R.id.etCardName);
		this.etTktPayEmail = (EditText) vCreditCardInfo.findViewById(R.id.etEmail);
		this.etTktPayEmailConf = (EditText) vCreditCardInfo.findViewById(R.id.etEmailConf);

		// drop down actions

		this.tvTktPayExpireDateMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the month or year field opens the shared select list with the key
				// "month" or "year".
				UiMain.this.displayStringSelectList("month");
			}

		});

		this.tvTktPayExpireDateYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiMain.this.displayStringSelectList("year");
			}

		});

		((LinearLayout) this.vPayPayment.findViewById(R.id.llCreditCardInfo)).addView(vCreditCardInfo);

		// Layout params exist only after the form has been added; the width is forced to
		// FILL_PARENT so the form spans the container.
		ViewGroup.LayoutParams lp = vCreditCardInfo.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		vCreditCardInfo.setLayoutParams(lp);

	}

	private void addPurchaseThanksView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vPayThanks = vi.inflate(R.layout.pay_thanks, null);
		// Appended after the payment page, so it takes the next index in the flipper.
		this.vfPageContainer.addView(this.vPayThanks);

	}

	private void addAccountView() {

		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Like the other pages it is inflated with a null root and gets its layout params only
		// when added here.
		this.vAccount = vi.inflate(R.layout.account, null);
		this.vfPageContainer.addView(this.vAccount);

	}

	/*
	 * Builds every screen of one activity as pages in a single ViewFlipper: each add...View method
	 * inflates a layout, appends it to vfPageContainer and caches the widgets that later code reads.
	 * Shared fields hold the current menu, the selected movie, theater and show date, and the last
	 * known coordinates. shareShowtimes and openImages read these fields to choose which list or image
	 * folder applies. Helper methods format addresses, scale the splash image, compute distances, open
	 * links and trailers, show dialogs and toasts, and save the offer list. AddressFinder geocodes on
	 * a background thread and writes its results back into the same fields.
	 *
	 * Silences the lint warning for the SimpleDateFormat built in shareShowtimes without an explicit
	 * locale, so day and month names follow the device default.
	 */

	/**
	 * All add...View methods follow the same pattern. Inflating with a null root leaves layout
	 * params unset until the flipper assigns them in addView. Each page's child index in the
	 * flipper is fixed by the order in which these methods run.
	 */
	private void addContactUsView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vContactUs = vi.inflate(R.layout.regency, null);
		vfPageContainer.addView(vContactUs);  
		
		//store the reference for next 
		etContactFirstName = (EditText) vContactUs.findViewById(R.id.etContactFirstName);
		etContactLastName  = (EditText) vContactUs.findViewById(R.id.etContactLastName);
		etContactEmail     = (EditText) vContactUs.findViewById(R.id.etContactEmail);
		ivContactTheater   = (TextView) vContactUs.findViewById(R.id.ivSelectTheater);
		etContactComment   = (EditText) vContactUs.findViewById(R.id.etContactComment);
		
		ivContactTypeSuggestion = (TextView) vContactUs.findViewById(R.id.tvConctactTypeSuggestion);
		ivContactTypeComplement = (TextView) vContactUs.findViewById(R.id.tvConctactTypeComplment);
		ivContactTypeComplaint  = (TextView) vContactUs.findViewById(R.id.tvConctactTypeComplaint);   
		
		ivContactTypeSuggestionTick = (ImageView) vContactUs.findViewById(R.id.tvConctactTypeSuggestionTick);
		ivContactTypeComplementTick = (ImageView) vContactUs.findViewById(R.id.tvConctactTypeComplmentTick);
		ivContactTypeComplaintTick  = (ImageView) vContactUs.findViewById(R.id.tvConctactTypeComplaintTick);       
		
		ivContactFollowNo     = (TextView) vContactUs.findViewById(R.id.tvConctactFollowupNo);
		ivContactFollowNoTick = (ImageView) vContactUs.findViewById(R.id.tvConctactFollowupNoTick);
		
		ivContactFollowYes  = (TextView) vContactUs.findViewById(R.id.tvConctactFollowupYes);
		ivContactFollowYesTick  = (ImageView) vContactUs.findViewById(R.id.tvConctactFollowupYesTick);         
		
		btnSubmitFeedback = (Button) vContactUs.findViewById(R.id.btnSubmitFeedback);
	}
	
	private void addDateSelectListView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vDateSelectList = vi.inflate(R.layout.date_list, null);
		vfPageContainer.addView(vDateSelectList);  
		
		//store the reference for next 
		llDateSelectList = (LinearLayout) vDateSelectList.findViewById(R.id.llDateSelectList);       
	}
	
	private void addAccountAddFundView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vAccountAddFund = vi.inflate(R.layout.acc_paydetails, null);
		vfPageContainer.addView(vAccountAddFund);      
		
		//CC info part
		etAccAddFundTotal = (EditText) vAccountAddFund.findViewById(R.id.etAccAddFundTotal);
		
		// The card section is inflated with no parent, so it has no layout params until it is
		// added to llCreditCardInfo. Its width can therefore be forced to MATCH_PARENT only after
		// that addView, when getLayoutParams no longer returns null.
		View vCreditCardInfo = vi.inflate(R.layout.creditcard_info, null);
		etAddFundCardNumber        = (EditText)vCreditCardInfo.findViewById(R.id.etCardNumber);
		etAddFundCardCVV           = (EditText)vCreditCardInfo.findViewById(R.id.etCardCVV);
		tvAddFundExpireDateMonth   = (TextView)vCreditCardInfo.findViewById(R.id.tvExpireDateMonth);
		tvAddFundExpireDateYear    = (TextView)vCreditCardInfo.findViewById(R.id.tvExpireDateYear);
		etAddFundBillAddr 	       = (EditText)vCreditCardInfo.findViewById(R.id.etBillAddr);
		etAddFundBillZip		   = (EditText)vCreditCardInfo.findViewById(R.id.etBillZip);
		etAddFundCardName 		   = (EditText)vCreditCardInfo.findViewById(R.id.etCardName);
		etAddFundEmail     		   = (EditText)vCreditCardInfo.findViewById(R.id.etEmail);
		etAddFundEmailConf		   = (EditText)vCreditCardInfo.findViewById(R.id.etEmailConf);
		
		// Month and year are picked from a list page rather than typed; the string argument tells
		// displayStringSelectList which list to build.
		tvAddFundExpireDateMonth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				displayStringSelectList("month");
			}				
		});		
		
		tvAddFundExpireDateYear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				displayStringSelectList("year");
			}				
		});  
		
		LinearLayout llCreditCardInfo = (LinearLayout) vAccountAddFund.findViewById(R.id.llCreditCardInfo);
		llCreditCardInfo.addView(vCreditCardInfo);
		ViewGroup.LayoutParams lp = vCreditCardInfo.getLayoutParams();
		lp.width	= ViewGroup.LayoutParams.MATCH_PARENT;
		vCreditCardInfo.setLayoutParams(lp);
	}
	
	private void addStringSelectListView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The theater selection layout doubles as the generic string picker; its inner
		// LinearLayout becomes llStringSelectList, which gets the month and year choices.
		vTheaterSelectList = vi.inflate(R.layout.select_theater_list, null);
		vfPageContainer.addView(vTheaterSelectList);  
		
		//store the reference for next 
		llStringSelectList = (LinearLayout) vTheaterSelectList.findViewById(R.id.llTheaterSelectList);
	}
	
	private void addAccountRewardView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vAccountReward = vi.inflate(R.layout.account_rewards_info, null);
		vfPageContainer.addView(vAccountReward);  	        
	}	
	
	private void addAccountRewardTnCView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vAccountRewardTnc = vi.inflate(R.layout.account_rewards_tnc, null);
		vfPageContainer.addView(vAccountRewardTnc);  	        
	}
	
	private void addContactUsRatingsView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vContactUsRatings = vi.inflate(R.layout.regency_ratings_info, null);
		vfPageContainer.addView(vContactUsRatings);  	        
	}
	
	private void addContactUsPrivacyView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The privacy and terms pages both assign vContactUsTnC, so the field keeps whichever was
		// added last while both stay in the flipper. Their content is a bundled asset file loaded
		// into a WebView.
		vContactUsTnC = vi.inflate(R.layout.regency_privacy_info2, null);
		WebView wvWebviewPrivacy = (WebView) vContactUsTnC.findViewById(R.id.wvWebviewPrivacy);
		wvWebviewPrivacy.loadUrl("file:///android_asset/privacy.htm");
		vfPageContainer.addView(vContactUsTnC);
	}
	
	private void addContactUsTermsView()
	{
		//inflate the layout
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vContactUsTnC = vi.inflate(R.layout.regency_terms, null);  
		
		WebView wvWebviewTerms = (WebView) vContactUsTnC.findViewById(R.id.wvWebviewTerms);
		wvWebviewTerms.loadUrl("file:///android_asset/terms.htm");
		
		vfPageContainer.addView(vContactUsTnC);  	        
	}	
	
	private void addOfferView()
	{
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vOfferList = vi.inflate(R.layout.offer_list, null);
		vfPageContainer.addView(vOfferList);  
	}
	
	/**
	 * Keeps comma-separated parts 0, 2, 3 and 4 and drops part 1. For example, "12 Main St, Suite
	 * 4, Springfield, IL, 62701" becomes "12 Main St" on the first line and "Springfield, IL
	 * 62701" on the second. The length checks run before trimming, so a part made only of spaces
	 * still adds its separator.
	 */
	private String getAddressString(String straddress)
	{
		// An empty input splits into one empty element, so the result is an empty string; fewer
		// than five parts simply leaves off the later pieces.
		String strAddrParts[] = straddress.split(",");
		String strAddrDisp = "";
		if ( strAddrParts.length > 0 )
			if ( strAddrParts[0] != null && strAddrParts[0].length() > 0 )
				strAddrDisp += strAddrParts[0].trim();
		
		if ( strAddrParts.length > 2 )
			if ( strAddrParts[2] != null && strAddrParts[2].length() > 0 )
				strAddrDisp += "\n" + strAddrParts[2].trim();
		
		if ( strAddrParts.length > 3 )
			if ( strAddrParts[3] != null && strAddrParts[3].length() > 0 )
				strAddrDisp += ", " + strAddrParts[3].trim();
		
		if ( strAddrParts.length > 4 )
			if ( strAddrParts[4] != null && strAddrParts[4].length() > 0 )
				strAddrDisp += " " + strAddrParts[4].trim();
		
		return strAddrDisp;
	}
	
	/**
	 * Decodes the splash drawable in two passes: first a coarse subsample chosen from the screen's
	 * pixel width, then an exact scale. The returned bitmap is therefore always as wide as the
	 * screen, with height scaled by the same factor.
	 */
	private Bitmap createSplashBitmap()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidthPx = metrics.widthPixels;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// How much to scale down the original image
		// This is done before loading the bitmap. 
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeResource(getResources(), R.drawable.splash, options);
		
		// Rounds up so the subsampled image is never narrower than needed; a 1440-pixel image on a
		// 720-pixel screen gives 2, which decodes at 720 wide.
		int coef = (int) Math.ceil((double) options.outWidth / (double) screenWidthPx);

		// Now actually load the bitmap and scale down
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inSampleSize = coef;
		Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.splash, options1);
		
		// Taken from the width actually decoded, so the final size comes out right even if the
		// decoder adjusts the sample size; in the example above the factor is 1.0.
		double scalFactor = ((double) screenWidthPx / (double)options1.outWidth);
		
		Bitmap scallImage = Bitmap.createScaledBitmap(thumbImage, (int) (options1.outWidth * scalFactor), (int) (options1.outHeight * scalFactor), true);
		
		//Recycle the original image bitmap from memory since not used; at a factor of 1.0 it is the one returned
		if (scallImage != thumbImage)
			thumbImage.recycle();

		return scallImage;
	}
	
	/**
	 * Haversine great-circle distance between two points given in millionths of a degree. For
	 * example, points one degree of latitude apart (a difference of 1000000) on the same longitude
	 * give about 69.09.
	 */
	private double calcDistance(int latitude1E6, int longitude1E6, int latitude2E6, int longitude2E6)
	{
		double latitude1 = (((double)latitude1E6 / (double)1000000));
		double longitude1 = (((double)longitude1E6 / (double)1000000));
		
		double latitude2 = (((double)latitude2E6 / (double)1000000));
		double longitude2 = (((double)longitude2E6 / (double)1000000));
		
		// Mean Earth radius in miles, so the result is in miles.
		double earthRadius = 3958.75;
		
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLng = Math.toRadians(longitude2 - longitude1);
		
		double a =  (Math.sin(dLat / 2) * Math.sin(dLat / 2)) +
					(Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * 
					Math.sin(dLng / 2) * Math.sin(dLng / 2));
		
		// c is the central angle in radians between the two points; multiplying it by the radius
		// gives the arc length.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;
	 
		return dist;
	}
	
	/**
	 * Ignores null or empty input. The parse serves only as a check, and any exception it throws
	 * aborts. On success the unchanged string is passed as the "url" extra to UIDisplayTrailer.
	 */
	private void openTrailer(String strTrailer)
	{
		if ( strTrailer == null || strTrailer.length() <= 0 )
			return;
		
		try
		{
			Uri.parse(strTrailer);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return;
		}
		
		Intent i = new Intent(UiMain.this, UIDisplayTrailer.class);
		i.putExtra("url", strTrailer);
		startActivity(i);
	}
	
	/**
	 * Opens any link in an external viewer through ACTION_VIEW, using the parsed Uri; null, empty
	 * or unparsable input returns without starting anything.
	 */
	private void openLink(String strLink)
	{
		if ( strLink == null || strLink.length() <= 0 )
			return;
		
		Uri linkUri;
		try
		{
			linkUri = Uri.parse(strLink);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, linkUri);
		startActivity(browserIntent);
	}
	
	/**
	 * index is the row's position in the current detail page's show list. In menu 1 the row
	 * supplies theater name and times, and the movie title comes from dmSelectedMovie. In menu 2
	 * the row supplies movie name and times, and the theater name comes from dtSelectedTheater.
	 * Both branches take the theater id from dtSelectedTheater.
	 */
	private void shareShowtimes(int index)
	{
		String strTmpTheaterName = "";
		String strTheaterId      = "";
		String strTmpShowtimes   = "";
		String strTmpMovieName   = "";
		// Formats as abbreviated weekday, unpadded day, full month name and four-digit year.
		SimpleDateFormat sdfDateFormatterFutureShow =  new SimpleDateFormat("E, d MMMM, yyyy");
		
		if ( menuSelected == AppConstants.MENU_MOVIES )
		{
			// getChildAt returns null for an index outside the list, and the findViewById call on
			// it would then throw.
			View vMovieShowTime                        = llMovieDetShowsList.getChildAt(index);
			TextView tvMovieShowTheaterName 		   = (TextView)vMovieShowTime.findViewById(R.id.tvMovieShowTheaterName);
			TextView tvMovieShowTheaterTime 		   = (TextView)vMovieShowTime.findViewById(R.id.tvMovieShowTheaterTime);
			
			strTmpTheaterName 	 = tvMovieShowTheaterName.getText().toString();
			strTheaterId         = dtSelectedTheater.getTheaterId();
			strTmpShowtimes   	 = tvMovieShowTheaterTime.getText().toString();
			strTmpMovieName      = dmSelectedMovie.getTitle();
		}
		else if ( menuSelected == AppConstants.MENU_THEATRES )
		{
			View vTheaterShowTime          	           = llTheaterDetShowsList.getChildAt(index);			
			TextView tvMovieShowMovieName              = (TextView) vTheaterShowTime.findViewById(R.id.tvTheaterDetShowMovieName);
			TextView tvTheaterShowMovieTime   		   = (TextView) vTheaterShowTime.findViewById(R.id.tvTheaterShowMovieTime);
			
			strTmpTheaterName 	 = dtSelectedTheater.getTheaterName();
			strTheaterId         = dtSelectedTheater.getTheaterId();
			strTmpShowtimes      = tvTheaterShowMovieTime.getText().toString();
			strTmpMovieName      = tvMovieShowMovieName.getText().toString();			
		}
		else
		{			
			showOKAlertMsg("Error", getResources().getString(R.string.err_msg_unexpected_condition));
		}		
		
		// The subject also opens the message body, followed by the show times and a booking link
		// carrying the theater id.
		String strSubject = "Showtimes for " + strTmpMovieName + " at " + strTmpTheaterName + " on " + sdfDateFormatterFutureShow.format(new Date(epochSelectedDate));
		String strMessage = strSubject + "\n\n" + strTmpShowtimes + "\n\n" + "Purchase tickets and find more at " + AppConstants.SHARE_THEATER_LINK + strTheaterId;
		
		// The chooser lets the user pick any app that accepts plain text, with the subject passed
		// separately for apps such as mail.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMessage);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
		
		startActivity(Intent.createChooser(sharingIntent, "Share Showtimes"));
	}
	
	/**
	 * Turns each remote image URL into the path of its local cached copy and hands the list to
	 * UiSwipeGallery, along with a label for its back button.
	 */
	private void openImages()
	{
		ArrayList<String> movieImageList = new ArrayList<String>();	
		String file;
		
		Intent i = new Intent(this, UiSwipeGallery.class);
		if(menuSelected == AppConstants.MENU_MOVIES)
		{	
			for (String strMovieImage : dmSelectedMovie.getImages())
			{				
				// Keeps the part after the last slash, and "cache" is appended to the full path. A
				// URL ending in /poster.jpg maps to poster.jpgcache inside dirImageMovieImages.
				String filename = strMovieImage.substring(strMovieImage.lastIndexOf("/") + 1, strMovieImage.length());
				file = new File(dirImageMovieImages, filename).getAbsolutePath() + "cache";				
				movieImageList.add(file);
			}
			
			i.putExtra("backlabel", "MOVIE DETAIL");
			i.putExtra("images", movieImageList);		
			startActivity(i);
		}
		else if(menuSelected == AppConstants.MENU_THEATRES)
		{
			for (String strTheaterImage : dtSelectedTheater.getPhotos())
			{				
				String filename = strTheaterImage.substring(strTheaterImage.lastIndexOf("/") + 1, strTheaterImage.length());
				file = new File(dirImageTheaterImages, filename).getAbsolutePath() + "cache";		
				movieImageList.add(file);
			}
			i.putExtra("backlabel", "THEATRE DETAIL");
			i.putExtra("images", movieImageList);		
			startActivity(i);
		}
		else			
			//Congratulations could not land here
			showOKAlertMsg("Error", getResources().getString(R.string.err_msg_unexpected_condition));
	}
	
	/**
	 * Serializes the whole doOfferList to the app-private file offerlist.dat, replacing its
	 * earlier contents. Every DataOffer must be Serializable or writeObject throws, and any
	 * failure is passed to the caller.
	 */
	private void writeOfferList() throws Exception
	{
		FileOutputStream fos = openFileOutput(AppConstants.OFFER_LIST_FILE,  MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);

		// write the object to a file
		oos.writeObject(doOfferList);
		oos.close();
		fos.close();
	}	
	
	/**
	 * Shows a one-button custom dialog without a title bar. The regex "error|" matches either
	 * "error" or the empty string, so the first replaceAll removes every lowercase "error", and
	 * the second removes every colon.
	 */
	private void showOKAlertMsg(final String title, final String msg)
	{	
		//Removing additional string
		String s = msg.replaceAll("error|","");
		s = s.replaceAll(":","");
		
		final Dialog dialog = new Dialog(UiMain.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok_content);
 
		TextView text = (TextView) dialog.findViewById(R.id.tvDialogText);
		text.setText(s);
 
		Button dialogButton = (Button) dialog.findViewById(R.id.btnOk);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		dialog.show();
	}
	
	/***********************************************************
	 * method : used to show progress loader
	 * param : Title and message
	 ***********************************************************/
	private void showProgressDialog(String title, String message)
	{
		// The dialog is kept in a field so delayDialogClose can dismiss it later. Because it is
		// not cancelable, the back button cannot close it.
		progressDialog = new ProgressDialog(UiMain.this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);		
		progressDialog.show();
	}
	
	private void showViewOffersConfirm()
	{
		// Yes switches to menu 5 through setSelectedMenu; No only closes the prompt.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("New offer");
		alert.setMessage("Do you wish to view new offer now?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				setSelectedMenu(AppConstants.MENU_OFFERS);
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});	
		alert.show();
	}
	
	public boolean isAmericanExpress(String CreditCardNumber)
	{
		// Exactly 15 digits beginning with 34 or 37. The anchors make find behave as a
		// whole-string match, so "341234567890123" matches but the same digits with spaces do not.
		// A null argument makes the matcher throw.
		String pattern = "^3[47][0-9]{13}$";

		Pattern r = Pattern.compile(pattern);
		Matcher m =  r.matcher(CreditCardNumber);

		return m.find();
	}	
	
	public void showToast(String text)
	{
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so this must be called from a thread that
	 * has one, normally the main thread. The runnable checks the progressDialog field only when it
	 * fires, so it closes whichever dialog is stored there at that moment, if it is still showing.
	 */
	public void delayDialogClose(int seconds)
	{
		Handler delayedExecution = new Handler();
		Runnable r1 = new Runnable(){
			@Override
			public void run() 
			{
				if ( progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
			}
		};
		delayedExecution.postDelayed(r1, (seconds * 1000));
	}
	
	/**
	 * Background geocoder. With mode 1 and a non-empty strSearch it looks up a place name. Every
	 * other case reverse-geocodes myLat and myLon. Either way it asks for at most one result.
	 */
	class AddressFinder extends Thread 
	{
		private int mode;
		
		public AddressFinder()
		{
			mode = 0;
		}
		
		public AddressFinder(int mode)
		{
			this.mode = mode;
		}

		public void run() 
		{
			try
			{
				List<Address> addresses;
				Geocoder geocoder = new Geocoder(getApplicationContext()); 
				
				if( mode == 1 && strSearch.length() > 0 )
					addresses = geocoder.getFromLocationName(strSearch, 1);
				else
				{
					Double latitude = myLat;
					Double longitude = myLon;
					// Unboxing null coordinates throws here, and that exception ends up in the
					// catch below.
					addresses = geocoder.getFromLocation(latitude, longitude, 1);
				}			
				
				// Only a non-zero mode passes the result to setAddress. Mode 0 blanks both strings
				// on success, and an empty or null result sets "Location not found" in every mode.
				if (addresses != null && addresses.size() > 0) 
				{
					if ( mode != 0 )
						setAddress(addresses.get(0));
					else
					{
						strGpsAddress = "";
						strGpsCity    = "";
					}
				} 
				else
				{
					strGpsAddress = "Location not found";
					strGpsCity    = "";
				}
				
				// After a name search the stored coordinates move to the found place, and message
				// 10010 is sent to hHandler whether or not anything was found.
				if ( mode == 1 )	// search by name
				{
					if (addresses != null && addresses.size() > 0) 
					{
						myLat = addresses.get(0).getLatitude();
						myLon = addresses.get(0).getLongitude();
					}
					hHandler.obtainMessage(AppConstants.THREAD_LOCATION_UPDATE).sendToTarget();
				}
			}
			catch(Exception e)
			{
				// Any exception from the geocoder or the steps above ends the run by interrupting
				// addressKiller, with no fields updated after the point of failure.
				addressKiller.interrupt();
			}
		}
	}

}
