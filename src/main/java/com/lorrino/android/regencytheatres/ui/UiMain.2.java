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
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.HandlerPushNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

// This file shows part of the UiMain activity class. It covers startup, lifecycle
// handling, location tracking, image folder setup and the start-up screen choice.
// Members used here but declared in other parts of the class:
//   private LocationListener locationListener
//   private Handler hHandler
//   private void displayHome()
//   private void displayMoviesList()
//   private void displayTheaterDetails(int from)
//   private void displayContactUsPrivacy()
//   private void displayContactUsTerms()
//   private void gotoBack()
//   private void setSelectedMenu(int menu)
//   private void clearImagesOfViews()
//   private void getHttpMovies()
//   private void getHttpTheaters()
//   private void addMovieListView()
//   private void addMovieDetailsView()
//   private void addTheaterListView()
//   private void addTheaterDetailsView()
//   private void addTheaterInfoView()
//   private void addPurchaseShowtimeView()
//   private void addPurchaseTicketQtyView()
//   private void addSeatSelectionView()
//   private void addPurchasePaymentView()
//   private void addPurchaseThanksView()
//   private void addAccountView()
//   private void addContactUsView()
//   private void addDateSelectListView()
//   private void addAccountAddFundView()
//   private void addStringSelectListView()
//   private void addAccountRewardView()
//   private void addAccountRewardTnCView()
//   private void addContactUsRatingsView()
//   private void addContactUsPrivacyView()
//   private void addContactUsTermsView()
//   private void addOfferView()
//   private Bitmap createSplashBitmap()
//   private void writeOfferList() throws Exception
//   private void showOKAlertMsg(String title, String msg)
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	
	/**
	 * Background thread; onDestroy interrupts it if it is still alive and drops the reference.
	 */
	private Thread addressFinder;
	
	private View vPayPayment;
	/**
	 * When nonzero, the back key calls gotoBack instead of the default action, except in terms or
	 * privacy view mode.
	 */
	private int backButtonAction;
	
	private ArrayList<Long> datesListToDisplay;
	
	/**
	 * Month choices as tilde-separated fields: a two-digit month code, a display label, then a
	 * trailing 0, for example "03~3 - March~0".
	 */
	ArrayList<String> alActoinListMonth;
	
	NumberFormat amtFormat;
	/**
	 * Both read times are reset to 0 in init.
	 */
	private long timeMovieListRead;
	private long timeTheaterListRead;
	private ArrayList<DataMovie> dmDataMoviesPlaying;
	private ArrayList<DataMovie> dmDataMoviesOpening;
	private ArrayList<DataMovie> dmDataMoviesComing;

	private ArrayList<Bitmap> bmpScreenRefs;

	private File dirAppFolder;
	private File dirImageMaps;
	private File dirImageMovieTitle;
	private File dirImageTheaterImages;
	private File dirImageTheaterTitle;

	private ArrayList<DataShowTime> dstShowTimes;
	private ArrayList<DataTheater> dtDataTheaters;
	private DataTheater dtSelectedTheater;
	private ArrayList<DataTheater> dtTheatersShowtime;
	private ArrayList<DataOffer> doOfferList;

	/**
	 * Local midnight of the day the activity was created, set at the end of onCreate.
	 */
	private long epochSelectedDate;
	LocationManager locationManager;
	private int menuSelected;
	/**
	 * Both start at 0.0 in init.
	 */
	private Double myLat;
	private Double myLon;
	private int subMenuMovieSelected;

	private boolean inTermsViewMode = false;
	private boolean inPrivacyViewMode = false;
	/**
	 * True when the intent URI asks for the terms or privacy page; it skips the folder setup, the
	 * server fetches and the splash.
	 */
	private boolean skipNormalStartup = false;
	/**
	 * Set once by initUi after every view has been added.
	 */
	private boolean initializationCompleted = false;
	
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
			menuSelected = 1;
			subMenuMovieSelected = 100;
		}
		
		if(inTermsViewMode){
			menuSelected = 4;
		}
		if(inPrivacyViewMode){
			menuSelected = 4;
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
			case 5001:	// expiry month picker
				((TextView)vPayPayment.findViewById(R.id.tvExpireDateMonth)).setText(data.getStringExtra("actionLabel"));
				vPayPayment.findViewById(R.id.tvExpireDateMonth).setTag(data.getStringExtra("actionCode"));
				break;
			case 5002:	// expiry year picker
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

		myLat = Double.valueOf("0.0");
		myLon = Double.valueOf("0.0");

		initLocationTracking();
		
		HandlerPushNotification.getInstance().registerHandler(hHandler);

		doOfferList = new ArrayList<DataOffer>();

		// read it from file...
		try {
			// offerlist.dat holds one serialized ArrayList of DataOffer. An empty file, as left by
			// createImageFolder on first run, makes the ObjectInputStream constructor fail, and so
			// does unreadable content. The catch then deletes the file and leaves doOfferList
			// empty.
			FileInputStream fis = openFileInput("offerlist.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			ArrayList<DataOffer> tmpList = (ArrayList<DataOffer>) ois.readObject();
			if(tmpList != null){
				doOfferList.addAll(tmpList);
			}
			ois.close();
			fis.close();
		} catch (Exception e) {
			deleteFile("offerlist.dat");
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
		FileOutputStream fos = openFileOutput("offerlist.dat",Context.MODE_APPEND);
		fos.close();

		// The paths are assigned before any mkdir, so they are set even when a later step throws.
		this.dirAppFolder = new File( Environment.getExternalStorageDirectory(), "regencytheatres" );
		this.dirImageMovieTitle = new File( this.dirAppFolder, "oneSheets" );
		this.dirImageTheaterTitle = new File( this.dirAppFolder, "movies" );
		this.dirImageTheaterImages = new File( this.dirAppFolder, "theaters" );
		this.dirImageMaps = new File( this.dirAppFolder, "maps" );
		
		// When the app folder exists, only missing subfolders are made; otherwise all five folders
		// are created. The first mkdir that fails throws, and the remaining ones are not
		// attempted.
		if( this.dirAppFolder.exists() ) {
			if( !this.dirImageMovieTitle.exists() ) {
				if( !this.dirImageMovieTitle.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageMovieTitle.getAbsolutePath() );
				}
			}
			if( !this.dirImageTheaterTitle.exists() ) {
				if( !this.dirImageTheaterTitle.mkdir() ) {
					throw new IOException("Can not create folder to store images (" + this.dirImageTheaterTitle.getAbsolutePath() );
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
			if( !this.dirImageTheaterTitle.mkdir() ) {
				throw new IOException("Can not create folder to store images (" + this.dirImageTheaterTitle.getAbsolutePath() );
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
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-604800000L) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageTheaterTitle!=null) && this.dirImageTheaterTitle.exists() ) {
			tmpDirFile = this.dirImageTheaterTitle.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-604800000L) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageTheaterImages!=null) && this.dirImageTheaterImages.exists() ) {
			tmpDirFile = this.dirImageTheaterImages.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-604800000L) ) {
					tmpFile.delete();
				}
			}
		}
		if( (this.dirImageMaps!=null) && this.dirImageMaps.exists() ) {
			tmpDirFile = this.dirImageMaps.listFiles();
			for(File tmpFile : tmpDirFile) {
				if( tmpFile.lastModified() < (nowCal.getTimeInMillis()-604800000L) ) {
					tmpFile.delete();
				}
			}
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
			setSelectedMenu(5);
			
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
			setSelectedMenu(2);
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

}
