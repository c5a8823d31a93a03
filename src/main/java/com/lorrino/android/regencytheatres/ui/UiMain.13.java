/*
 * Builds every screen of one activity as pages in a single ViewFlipper: each add...View method
 * inflates a layout, appends it to vfPageContainer and caches the widgets that later code reads.
 * Shared fields hold the current menu, the selected movie, theater and show date, and the last
 * known coordinates. shareShowtimes and openImages read these fields to choose which list or image
 * folder applies. Helper methods format addresses, scale the splash image, compute distances, open
 * links and trailers, show dialogs and toasts, and save the offer list. AddressFinder geocodes on
 * a background thread and writes its results back into the same fields.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.lorrino.android.regencytheatres.models.DataTheater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences the lint warning for the SimpleDateFormat built in shareShowtimes without an explicit
 * locale, so day and month names follow the device default.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {

	private android.view.View vContactUs;
	private android.view.View vContactUsRatings;
	private android.view.View vContactUsTnC;
	
	private android.widget.EditText etContactFirstName;
	private android.widget.EditText etContactLastName;
	private android.widget.EditText etContactEmail;	
	private android.widget.TextView  ivContactTheater;
	private android.widget.EditText etContactComment;
	private android.widget.TextView  ivContactTypeSuggestion;
	private android.widget.TextView  ivContactTypeComplement;
	private android.widget.TextView  ivContactTypeComplaint;
	private android.widget.ImageView ivContactTypeSuggestionTick;
	private android.widget.ImageView ivContactTypeComplementTick;
	private android.widget.ImageView ivContactTypeComplaintTick;
	private android.widget.TextView  ivContactFollowNo;
	private android.widget.ImageView ivContactFollowNoTick;
	private android.widget.TextView  ivContactFollowYes;
	private android.widget.ImageView ivContactFollowYesTick;
	private android.widget.Button	 btnSubmitFeedback;
	
	private android.view.View vAccountAddFund;
	private android.view.View vAccountReward;
	private android.view.View vAccountRewardTnc;
	private android.view.View vDateSelectList;
	private android.view.View vTheaterSelectList;
	private android.view.View vOfferList;
	private android.widget.EditText etAddFundCardNumber;
	private android.widget.EditText etAddFundCardCVV;
	private android.widget.TextView tvAddFundExpireDateMonth;
	private android.widget.TextView tvAddFundExpireDateYear;
	private android.widget.EditText etAddFundBillAddr;
	private android.widget.EditText etAddFundBillZip;
	private android.widget.EditText etAddFundCardName;
	private android.widget.EditText etAddFundEmail;    
	private android.widget.EditText etAddFundEmailConf; 
	private android.widget.EditText etAccAddFundTotal;   
	
	private android.widget.LinearLayout llDateSelectList;
	private android.widget.LinearLayout llStringSelectList;
	private android.widget.LinearLayout llMovieDetShowsList;
	private android.widget.LinearLayout llTheaterDetShowsList;

	private android.widget.ViewFlipper vfPageContainer;	
	
	/**
	 * Local folders where openImages looks for cached movie images (this one) and theater photos
	 * (the next one).
	 */
	private java.io.File dirImageTheaterTitle;
	private java.io.File dirImageTheaterImages;		
	
	/**
	 * Boxed so they can stay null until a location is known; AddressFinder reads them for reverse
	 * geocoding and overwrites them after a search by name.
	 */
	private Double myLat;
	private Double myLon;
	
	/**
	 * Geocoding text shared with AddressFinder, which either blanks both or sets the address to
	 * "Location not found".
	 */
	private String strGpsAddress = "";
	private String strGpsCity    = "";	
	/**
	 * Place name used by AddressFinder mode 1; while it is empty that mode falls back to the
	 * stored coordinates.
	 */
	private String strSearch = "";
	
	/**
	 * Thread that AddressFinder interrupts when any geocoding step throws.
	 */
	private Thread addressKiller;
	
	private DataMovie dmSelectedMovie;
	
	private com.lorrino.android.regencytheatres.models.DataTheater dtSelectedTheater;
	private java.util.ArrayList<com.lorrino.android.regencytheatres.models.DataOffer> doOfferList;
	
	private ProgressDialog progressDialog;

	/**
	 * Show date in milliseconds since the epoch, passed straight to new Date when building the
	 * share subject.
	 */
	private long epochSelectedDate;
	/**
	 * Current section: 1 makes shareShowtimes and openImages use the movie detail data, 2 the
	 * theater detail data, and the offer prompt requests 5.
	 */
	private int menuSelected;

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
		int screenWidthDp = metrics.widthPixels;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// How much to scale down the original image
		// This is done before loading the bitmap. 
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeResource(getResources(), R.drawable.splash, options);
		
		// Rounds up so the subsampled image is never narrower than needed; a 1440-pixel image on a
		// 720-pixel screen gives 2, which decodes at 720 wide.
		int coef = (int) Math.ceil((double) options.outWidth / (double) screenWidthDp);

	    // Now actually load the bitmap and scale down
	    BitmapFactory.Options options1 = new BitmapFactory.Options();
	    options1.inSampleSize = coef;
	    Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.splash, options1);
	    
	    // Taken from the width actually decoded, so the final size comes out right even if the
	    // decoder adjusts the sample size; in the example above the factor is 1.0.
	    double scalFactor = ((double) screenWidthDp / (double)options1.outWidth);
	    
	    Bitmap scallImage = Bitmap.createScaledBitmap(thumbImage, (int) (options1.outWidth * scalFactor), (int) (options1.outHeight * scalFactor), true);
	    
	    //Recycle the original image bitmap from memory since not used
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
	private void openLink(String strTrailer)
	{
		if ( strTrailer == null || strTrailer.length() <= 0 )
			return;
		
		Uri trailerUri;
		try
		{
			trailerUri = Uri.parse(strTrailer);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, trailerUri);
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
		
		if ( menuSelected == 1 )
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
		else if ( menuSelected == 2 )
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
		String strMessage = strSubject + "\n\n" + strTmpShowtimes + "\n\n" + "Purchase tickets and find more at " + "http://cinema-showtimes.example/main.php?theaterId=" + strTheaterId;
		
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
		java.util.ArrayList<String> movieImageList  = new java.util.ArrayList<String>();	
		String file;
		
		Intent i = new Intent(this, UiSwipeGallery.class);
		if(menuSelected == 1)
		{	
			for (String strMovieImage : dmSelectedMovie.getImages())
			{				
				// Keeps the part after the last slash, and "cache" is appended to the full path. A
				// URL ending in /poster.jpg maps to poster.jpgcache inside dirImageTheaterTitle.
				String filename = strMovieImage.substring(strMovieImage.lastIndexOf("/") + 1, strMovieImage.length());
				file = new File(dirImageTheaterTitle, filename).getAbsolutePath() + "cache";				
				movieImageList.add(file);
			}
			
			i.putExtra("backlabel", "MOVIE DETAIL");
			i.putExtra("images", movieImageList);		
		    startActivity(i);
		}
		else if(menuSelected == 2)
		{
			for (String strMovieImage : dtSelectedTheater.getPhotos())
			{				
				String filename = strMovieImage.substring(strMovieImage.lastIndexOf("/") + 1, strMovieImage.length());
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
		FileOutputStream fos = openFileOutput("offerlist.dat",  MODE_PRIVATE);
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
		    	setSelectedMenu(5);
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
					hHandler.obtainMessage(10010).sendToTarget();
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
