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
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	/**
	 * Container for the theater-detail show rows; clearImagesOfViews empties it when it exists.
	 */
	private LinearLayout llTheaterDetShowsList;
	/**
	 * When true, gotoBack requests finish(), and the flag is handed to the movie and theater
	 * requests through setSpecialStart.
	 */
	private boolean skipNormalStartup = false;
	
	/**
	 * Read only by gotoBack, where 10001 to 10009 and 100010 each pick a page to redisplay;
	 * displayOffer sets 0, which falls to gotoBack's default branch and its unexpected-condition
	 * alert.
	 */
	private int backButtonAction;
	/**
	 * Top-level menu code 1 to 5; the sub-tab fields below use 100 to 102 for movies and 200 or
	 * 201 for theaters, and 0 means not chosen yet.
	 */
	private int menuSelected;
	private int subMenuMovieSelected;
	private int subMenuTheaterSelected;
	/**
	 * Reset to -1 by resetContactForm.
	 */
	private int selectedTheaterIndex;
	/**
	 * setSelectedMovieNav refreshes the movie list only while this is above 0, so switching tabs
	 * before the list is loaded changes styling alone.
	 */
	private long timeMovieListRead;
	
	/**
	 * Bitmaps recycled and then cleared in clearImagesOfViews; the list must exist before that
	 * method runs.
	 */
	private ArrayList<Bitmap> bmpScreenRefs;
	private ArrayList<DataRtsTicket> drtSelectedTicket;
	private ArrayList<DataSeatingChart.DataSeat> dsSelectedSeats;
	private DataShowTime dsSelectedShowtime;
	private DataTheater dtSelectedTheater;
	
	/**
	 * One LibHttp field per request kind, each replaced by a new instance on every call;
	 * httpReqPurchase is shared by ticket purchase and gift-card add-fund.
	 */
	private LibHttp httpReqEnews;
	private LibHttp httpReqFeedback;
	private LibHttp httpReqGiftcardBal;
	private LibHttp httpReqMovies;
	private LibHttp httpReqPurchase;
	private LibHttp httpReqSeatHold;
	private LibHttp httpReqSeatingChart;
	private LibHttp httpReqTheaters;
	
	/**
	 * Sent through String.valueOf, so 12.5 goes out as "12.5".
	 */
	private double total = 0.0;
	/**
	 * Set from the account page by getHttpGiftcardBalance and reused, with giftCardBal, by
	 * getHttpGiftcardAddFund.
	 */
	private String giftCardNumber = "";
	private String giftCardBal = "";
	private String eNewsEmail = "";
	private double accAddFundTotal = 0.0;
	/**
	 * Passed with the ticket purchase so it refers to the earlier seat hold.
	 */
	private String seatHoldTransactionId = "";
	/**
	 * resetContactForm sets these to "" and "Y"; getHttpFeedback sends both unchanged.
	 */
	private String contactFeedbacktype = "";
	private String contactFollowup = "";
	
	private View vMovieList;
	private View vMovieDetails;
	private View vOfferList;
	private View vPayThanks;
	private View vTheaterList;
	private View vAccount;
	
	private ViewFlipper vfPageContainer;
	private ImageView ivHeadBack;
	private ImageView ivSearchBtn;
	
	private RadioButton rbMovies;
	private RadioButton rbTheatres;
	private RadioButton rbAccount;
	private RadioButton rbRegency;
	private RadioButton rbOffers;
	
	private RadioButton rbMoviePlaying;
	private RadioButton rbMovieNew;
	private RadioButton rbMovieSoon;	
	
	private RadioButton rbTheatersClosed;
	private RadioButton rbTheatersAlphabet;
	
	private EditText etSearchBox;
	private EditText etContactFirstName;
	private EditText etContactLastName;
	private EditText etContactEmail;
	private EditText etContactComment;	
	
	private EditText etAccAddFundTotal;
	
	private EditText etTktPayCardNumber;
	private EditText etTktPayBillAddr;
	private EditText etTktPayBillZip;
	private EditText etTktPayCardCVV;
	private EditText etTktPayCardName;
	private EditText etTktPayEmail;
	private EditText etTktPayEmailConf;
	
	private EditText etAddFundCardNumber;
	private EditText etAddFundBillAddr;
	private EditText etAddFundBillZip;
	private EditText etAddFundCardCVV;
	private EditText etAddFundCardName;
	private EditText etAddFundEmail;
	private EditText etAddFundEmailConf;
	
	/**
	 * The text of these labels is only what the user sees; the chosen month and year live in their
	 * tags, which the payment requests concatenate.
	 */
	private TextView tvTktPayExpireDateMonth;
	private TextView tvTktPayExpireDateYear;
	private TextView tvAddFundExpireDateMonth;
	private TextView tvAddFundExpireDateYear;
	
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
		case 10001:
			displayMoviesList();
			break;
		// setSelectedMenu already shows the movie list and resets the other menu buttons, and
		// displayMovieDetails(1) then replaces that page; 10004 does the same for theaters.
		case 10002:
			setSelectedMenu(1);
			displayMovieDetails(1);
			break;
		case 10003:
			displayTheatresList();
			break;
		case 10004:
			setSelectedMenu(2);
			displayTheaterDetails(1);
			break;
		case 10005:
			displayPayShowtime();
			break;
		case 10006:
			displayPayTicketQty();
			break;
		case 10007:
			displayAccount();
			break;
		case 10008:
			displayContactUs();
			break;
		case 10009:
			displayPayPaymentDet();
			break;
		// This code has six digits, unlike the others, so any caller setting backButtonAction for
		// the add-fund page must use exactly 100010.
		case 100010:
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
		if (menu != 1) {
			rbMovies.setChecked(false);
		}
		if (menu != 2) {
			rbTheatres.setChecked(false);
		}
		if (menu != 3) {
			rbAccount.setChecked(false);
		}
		if (menu != 4) {
			rbRegency.setChecked(false);
		}
		if (menu != 5) {
			rbOffers.setChecked(false);
		}
		
		switch (menu) {
		case 1:
			menuSelected = 1;
			rbMovies.setChecked(true);

			// The first visit defaults to sub-tab 100; later visits keep whichever movie sub-tab
			// was last chosen.
			if (subMenuMovieSelected == 0) {
				subMenuMovieSelected = 100;
			}
			displayMoviesList();
			break;
		case 2:
			menuSelected = 2;
			rbTheatres.setChecked(true);
			if (subMenuTheaterSelected == 0) {
				subMenuTheaterSelected = 201;
			}
			displayTheatresList();
			break;
		case 3:
			rbAccount.setChecked(true);
			menuSelected = 3;
			// The account and contact forms are cleared every time they are entered from the menu,
			// unlike the movie and theater pages.
			resetAccNewsLetter();	
			displayAccount();
			break;
		case 4:
			rbRegency.setChecked(true);
			menuSelected = 4;
			resetContactForm();
			displayContactUs();
			break;
		case 5:
			rbOffers.setChecked(true);
			menuSelected = 5;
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
		if (menu != 100) {
			rbMoviePlaying.setTypeface(null, Typeface.NORMAL);
			rbMoviePlaying.setChecked(false);
			rbMoviePlaying.setTextSize(10.0f);
			rbMoviePlaying.setTextColor(Color.parseColor("#aaaaaa"));
		}
		if (menu != 101) {
			rbMovieNew.setTypeface(null, Typeface.NORMAL);
			rbMovieNew.setChecked(false);
			rbMovieNew.setTextSize(10.0f);
			rbMovieNew.setTextColor(Color.parseColor("#aaaaaa"));
		}		
		if (menu != 102) {
			rbMovieSoon.setTypeface(null, Typeface.NORMAL);
			rbMovieSoon.setChecked(false);
			rbMovieSoon.setTextSize(10.0f);
			rbMovieSoon.setTextColor(Color.parseColor("#aaaaaa"));
		}		

		
		switch (menu) {
		case 100:
			subMenuMovieSelected = 100;
			rbMoviePlaying.setTypeface(null, Typeface.BOLD);
			rbMoviePlaying.setTextSize(12.0f);
			rbMoviePlaying.setTextColor(Color.parseColor("#ffffff"));
			// The list is only rebuilt after movie data has been read, as recorded by
			// timeMovieListRead.
			if (timeMovieListRead > 0) {
				updateMovieList();
			}
			break;
		case 101:
			subMenuMovieSelected = 101;
			rbMovieNew.setTypeface(null, Typeface.BOLD);
			rbMovieNew.setTextSize(12.0f);
			rbMovieNew.setTextColor(Color.parseColor("#ffffff"));
			if (timeMovieListRead > 0) {
				updateMovieList();
			}
			break;
		case 102:
			subMenuMovieSelected = 102;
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
		if (menu != 200) {
			rbTheatersClosed.setTypeface(null, Typeface.NORMAL);
			rbTheatersClosed.setChecked(false);
		}
		if (menu != 201) {
			rbTheatersAlphabet.setTypeface(null, Typeface.NORMAL);
			rbTheatersAlphabet.setChecked(false);
		}
		
		switch (menu) {
		case 200:
			subMenuTheaterSelected = 200;
			rbTheatersClosed.setTypeface(null, Typeface.BOLD);
			break;
		case 201:
			subMenuTheaterSelected = 201;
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
	 * clearing the email.
	 */
	private void resetAccNewsLetter() {
		eNewsEmail = "";
		dtSelectedTheater = null;		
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
}
