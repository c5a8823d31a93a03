/*
 * Runs the ticketing and account screens of one activity, each held as a root view in a field.
 * Ticket, showtime, movie and theater choices made elsewhere are kept in the selection fields. The
 * seat, thanks and account update methods read those fields to fill their screens.
 * updateSeatSelection sums the ticket quantities, points the seat grid at the seating chart and
 * requests the layout; its Next button requests a seat hold only when exactly that many seats are
 * marked. updatePayThanks asks for a static map image and gets the file path back through hHandler
 * message 1009, which leads to updatePayThanksMapImage. The account screen switches between a
 * "home" state and a "balance" state, and each sets backButtonAction.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stops lint warning about SimpleDateFormat built without an explicit Locale; the thanks screen
 * formats the showtime in the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {

	// ------------------------------------------------------------------------------
	// ---------------------------- Global Application Members ----------------------
	// ------------------------------------------------------------------------------
	// Mode Tracking
	private int backButtonAction;
	// -- Components --
	// -- View References
	private View vAccount;
	/**
	 * Root of the add-funds form; updateAccountAddFund scrolls it back to the top each time it
	 * runs.
	 */
	private View vAccountAddFund;
	/**
	 * Root of the seat screen; the Clear and Next buttons are looked up inside it.
	 */
	private View vSeatSelector;
	/**
	 * Root of the confirmation screen; the map ImageView and theater detail widgets are found
	 * under it.
	 */
	private View vPayThanks;
	// -- Selected Values
	private DataTheater dtSelectedTheater;
	private DataShowTime dsSelectedShowtime;
	private DataMovie dmSelectedMovie;
	/**
	 * Each entry's getQty string is parsed as an integer and summed to get the number of seats the
	 * user must pick.
	 */
	private ArrayList<DataRtsTicket> drtSelectedTicket; // Selected tickets.
	/**
	 * Rebuilt from scratch on every Next click, holding the seats whose status is 3 at that
	 * moment.
	 */
	private ArrayList<DataSeatingChart.DataSeat> dsSelectedSeats;
	// -- Seat Selection View
	private LorrinoGridView xgvSeatGridView;
	/**
	 * The grid adapter reads this field on every call rather than a captured copy, so it always
	 * draws whatever chart the field holds.
	 */
	private DataSeatingChart dscSeatingChart;
	/**
	 * Must equal the count of seats marked selected before Next will request a hold.
	 */
	private int seatSelectionTicketQuantity = 0;
	// -- GiftCard Members
	private String giftCardNumber = "";
	/**
	 * Parsed as a double when the "balance" state is shown; text that does not parse is reported
	 * as an invalid card.
	 */
	private String giftCardBal = "";
	/**
	 * Holds the newsletter email while the theater picker is open; updateAccount writes it back
	 * into the field each time it runs.
	 */
	private String eNewsEmail = "";
	/**
	 * Decoded map bitmaps are added here as each one is shown.
	 */
	private ArrayList<Bitmap> bmpScreenRefs;
	/**
	 * Folder that holds the downloaded map image cache files.
	 */
	private File dirImageMaps;
	// -- Buy Page Fields
	private EditText etTktPayCardNumber;
	private TextView tvTktPayExpireDateMonth;
	private TextView tvTktPayExpireDateYear;
	private EditText etTktPayBillAddr;
	private EditText etTktPayBillZip;
	private EditText etTktPayCardCVV;
	private EditText etTktPayCardName;
	private EditText etTktPayEmail;
	private EditText etTktPayEmailConf;
	/**
	 * Formats the gift card balance that follows the "$" sign on the account screen.
	 */
	NumberFormat amtFormat;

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
					if (seat.getStatus() == 3) {
						seat.setStatus(0);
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
					if (seat.getStatus() == 3) {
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
		String msg = "Thanks for your purchase.\n";
		tvPayThankResp.setText(msg);

		// Map image.
		String imageUrlString = "http://maps.googleapis.com/maps/api/staticmap?center=";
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
								hHandler.obtainMessage(1009, imgPath).sendToTarget();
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
		Timer timer = new Timer();
		// The disclaimer appears one second after the screen is built. TimerTask runs on the
		// Timer's own thread, so the dialog is posted back with runOnUiThread.
		timer.schedule(new TimerTask() {
			public void run() {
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
				backButtonAction = 10007;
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
						.fromHtml("By clicking SUBMIT, you acknowledge that you are 13 years of age or older, you agree to our <a href=\"com.lorrino.android://view_page/terms/\">Terms Of Use</a> and you have read our <a href=\"com.lorrino.android://view_page/privacy/\">Privacy Policy</a>."));
		tvSubmitDislaimer.setMovementMethod(LinkMovementMethod.getInstance());
		tvSubmitDislaimer.setLinksClickable(true);
		tvSubmitDislaimer.setAutoLinkMask(Linkify.ALL);

		TextView tvSubmitDislaimerFunds = (TextView) vAccount.findViewById(R.id.tvAccountFundsAddD);
		tvSubmitDislaimerFunds
				.setText(Html
						.fromHtml("By clicking ADD FUNDS, you acknowledge that you are 13 years of age or older, you agree to our <a href=\"com.lorrino.android://view_page/terms/\">Terms Of Use</a> and you have read our <a href=\"com.lorrino.android://view_page/privacy/\">Privacy Policy</a>."));
		tvSubmitDislaimerFunds.setMovementMethod(LinkMovementMethod.getInstance());
		tvSubmitDislaimerFunds.setLinksClickable(true);
		tvSubmitDislaimerFunds.setAutoLinkMask(Linkify.ALL);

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

}
