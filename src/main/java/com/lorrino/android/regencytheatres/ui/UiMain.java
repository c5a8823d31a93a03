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
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.urbanairship.richpush.RichPushManager;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	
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
	 */
	private boolean skipNormalStartup = false;
	private boolean initializationCompleted = false;

	private int backButtonAction;
	private int searchAction = 0;
	private int menuSelected;// 1=movies 2=theaters 5=offers
	private int subMenuMovieSelected;
	private int subMenuTheaterSelected;
	/**
	 * The three movie lists are refilled in place by message 1, so any holder of these references
	 * sees the new contents. After the refill, no movie appears in more than one of them.
	 */
	private ArrayList<DataMovie> dmDataMoviesPlaying;
	private ArrayList<DataMovie> dmDataMoviesOpening;
	private ArrayList<DataMovie> dmDataMoviesComing;
	private ArrayList<DataTheater> dtDataTheaters;
	private ArrayList<DataOffer> doOfferList;

	private ProgressDialog progressDialog;
	ArrayList<String> alActoinListMonth;

	private LibHttp httpReqMovies;
	/**
	 * Wall-clock milliseconds of the last movie list refresh, taken from a new GregorianCalendar
	 * when message 1 is handled.
	 */
	private long timeMovieListRead;
	private LibHttp httpReqTheaters;
	/**
	 * Wall-clock milliseconds of the last theater list refresh, set by message 2.
	 */
	private long timeTheaterListRead;
	private LibHttp httpReqSeatingChart;
	private LibHttp httpReqPurchase;
	private LibHttp httpReqGiftcardBal;
	private LibHttp httpReqEnews;
	private LibHttp httpReqFeedback;
	private LibHttp httpReqSeatHold;
	private LibHttp httpReqSeatRelease;

	private ArrayList<Bitmap> bmpScreenRefs;

	private int moviesDateListStatus = 0;
	private int movieDateListCount = 0;
	private int moviesImageListStatus = 0;
	private int movieImageListCount = 0;
	private int theaterImageListStatus = 0;
	private int theaterImageListCount = 0;
	private int theaterDateListStatus = 0;
	private int theaterRtsScheduleStatus = 0;

	NumberFormat amtFormat;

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
	 */
	private String contactFeedbacktype = "";
	private String contactFollowup = "";


	private DataMovie dmSelectedMovie;
	private DataTheater dtSelectedTheater;

	private Button btnSubmitFeedback;
	private int movieDetailsActToComplete;// action to complete when
												// download of shows and image
												// are completed
	private LinearLayout llStringSelectList;
	private LinearLayout llDateSelectList;

	private File dirAppFolder;
	private File dirImageMaps;
	private File dirImageMovieTitle;
	private File dirImageTheaterTitle;
	private File dirImageTheaterImages;

	private View vContactUsRatings;
	private View vContactUs;
	private View vContactUsTnC;

	private LinearLayout rlMovieDetDetails2More;
	private LinearLayout llMovieDetShowsList;
	private LinearLayout llTheaterDetShowsList;
	private View vMovieDetails;
	private View vMovieList;
	private View vTheaterDetails;
	private View vTheaterInfo;
	private View vTheaterList;
	private View vTheaterSelectList;
	private View vAccount;
	private View vAccountAddFund;
	private View vAccountReward;
	private View vAccountRewardTnc;
	private View vOfferList;

	/**
	 * One entry per ticket type chosen for the current purchase.
	 */
	private ArrayList<DataRtsTicket> drtSelectedTicket;

	private View vDateSelectList;

	private LinearLayout llPayShowtimeList;
	private View vPayShowtime;
	private LinearLayout llPayTktQtyList;
	private View vPayTicketQty;
	private View vSeatSelector;

	private LinearLayout llPayPayTktList;
	private View vPayPayment;

	private LorrinoGridView xgvSeatGridView;// seat selection screen
	private DataSeatingChart dscSeatingChart;
	/**
	 * Passed to xgvSeatGridView.setSelectedLimit when the seating chart arrives, so the grid
	 * allows at most this many seats.
	 */
	private int seatSelectionTicketQuantity = 0;
	/**
	 * Filled from element 4 of the seat-hold result in message 11. It stays an empty string until
	 * a hold succeeds.
	 */
	private String seatHoldTransactionId = "";
	private DataShowTime dsSelectedShowtime;
	private long epochSelectedDate;
	private ArrayList<DataTheater> dtTheatersShowtime;
	/**
	 * Message 3 appends to this list and dtTheatersShowtime with addAll. Nothing here clears them
	 * first, so old entries remain unless cleared elsewhere.
	 */
	private ArrayList<DataShowTime> dstShowTimes;
	/**
	 * Sorted dates are assumed by message 1008, which treats element 0 as the earliest show date.
	 */
	private ArrayList<Long> datesListToDisplay;
	private double total = 0.0;
	/**
	 * Set from element 1 of the purchase result in message 5, before the thank-you screen is
	 * shown.
	 */
	private String purchaseResp = "";// purchase response
	private String giftCardNumber = "";// gift card number
	/**
	 * Set from element 2 of the balance-check result in message 7, then shown through
	 * updateAccount("balance").
	 */
	private String giftCardBal = "";// gift card balance
	
	private ArrayList<DataSeatingChart.DataSeat> dsSelectedSeats;
	private View vPayThanks;
	private String eNewsEmail = "";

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
	private double accAddFundTotal = 0.0;
	/**
	 * Replaced each time startAddressFinder runs, so addressKiller always checks the most recent
	 * lookup thread.
	 */
	private Thread addressFinder;
	private Thread addressKiller;
	
	// for payment purchase
	private EditText etTktPayBillAddr;
	private EditText etTktPayBillZip;
	private EditText etTktPayEmail;
	private EditText etTktPayEmailConf;
	private TextView tvTktPayExpireDateMonth;
	private TextView tvTktPayExpireDateYear;
	private EditText etTktPayCardName;
	private EditText etTktPayCardNumber;
	private EditText etTktPayCardCVV;

	private String strSearch = "";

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
			case 0:// normal error
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// msg.obj + "" turns a null payload into the text "null" instead of throwing.
				showOKAlertMsg("Error", msg.obj + "");
				break;
			case 1:// movies list
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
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
				// The UI is built here, after the first movie list arrives, whether or not the
				// lists were updated.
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
			case 2:// theaters list
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<DataTheater> objHttpTheaters = (ArrayList<DataTheater>) msg.obj;
				dtDataTheaters.clear();// clear for refresh
				dtDataTheaters.addAll(objHttpTheaters);
				timeTheaterListRead = new GregorianCalendar().getTimeInMillis();
				break;
			case 3:// movie showtimes list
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

			case 5:// payment successful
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
			case 6:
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
			case 7:// gift card bal check
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<Object> objHttpGiftcardBal = (ArrayList<Object>) msg.obj;
				giftCardBal = objHttpGiftcardBal.get(2).toString();
				updateAccount("balance");
				break;
			case 8:// gift card balance add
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
			case 11:// SeatHold completed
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
			case 12:// close progress dialog only
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 1001:// movie images for list
				updateMovieTitleImage(msg.obj.toString(), msg.arg1, msg.arg2);
				break;
			case 1002:// theater list promo images
				updateTheaterTitleImage(msg.obj.toString(), msg.arg1, msg.arg2);
				break;
			case 1003:// movie detail thumb nail
				updateMovieDetailsThumbImage(msg.obj.toString());
				break;
			case 1004:// movie details showtimes
				updateMovieShowtimes(msg.arg1, (DataTheater) ((ArrayList<Object>) msg.obj).get(0), (ArrayList<DataShowTime>) ((ArrayList<Object>) msg.obj).get(1));
				break;
			case 1005:// theater details and showtimes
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
			case 1006:// theater thumb image
				updateTheaterThumb(msg.arg1, msg.obj.toString());
				break;
			case 1008:// completed downloading all
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Action 0 adds no screen change. Actions 1 and 2 both open the showtime picker.
				// The message text below is set in every case.
				if (movieDetailsActToComplete == 0) {

				} else if (movieDetailsActToComplete == 1) {
					displayPayShowtime();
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
			case 1009:// payment map image
				updatePayThanksMapImage(msg.obj.toString());
				break;
			case 10001:// add offer from Urban airship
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
				if (menuSelected == 5) {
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
			case 10007:// update ticket quantity selector availibility
				updatePayShowtimeAvailibility((DataRtsPerformanceSchedule) msg.obj);
				delayDialogClose(10);
				break;
			case 10010:// recreate screen
				strSearch = "";// clear search text, then recreate screen
				if (menuSelected == 2) {//in Theaters section
					// Views are built lazily, so a null check skips sections never opened. Other
					// menu values only clear the search text.
					if (vTheaterList != null) {
						updateTheaterList();
					}
				} else if (menuSelected == 1) {//in MOVIES section
					if (vMovieDetails != null) {
						updateMovieDetails();
					}
				}

				break;
			case 10011:// Launch google map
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
			case 10012:// theater info downloaded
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

	private String strGpsCity = "";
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
	}

	/** for retrieving GPS location */
	LocationManager locationManager;
	/**
	 * Null until the first fix, which the map launch checks before building a route.
	 */
	private Double myLat, myLon;// my latitude & longitude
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

}
