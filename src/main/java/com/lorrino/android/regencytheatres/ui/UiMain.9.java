/*
 * Runs the ticket-buying screens for one movie at one theater on one day. updatePayShowtime lists
 * the day's future showtimes and starts an asynchronous download of the theater's RTS performance
 * schedule. The schedule arrives through the hHandler message path. updatePayShowtimeAvailibility
 * then matches each listed showtime to an RTS show and stores that show on the showtime. Once a
 * show is attached, updatePayTicketQty builds drtSelectedTicket from the ticket types that show
 * allows, and updatePayPayment prices that same list. All steps share the selected movie, theater,
 * date, showtime and the running total, so they must run in that order.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataRtsFilm;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataRtsShow;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerRtsSchedule;
import com.lorrino.android.regencytheatres.util.UtilDownloaderRtsSchedule;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The SimpleDateFormat instances below format and parse with the device's default locale and time
 * zone, which is the lint warning suppressed here.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	
	/**
	 * Formats every dollar amount shown on the ticket and payment screens; all prices are passed
	 * through it after a "$" prefix.
	 */
	NumberFormat amtFormat;
	/**
	 * Gates the showtime click handlers: a click before the value reaches 2 only shows a wait
	 * message.
	 */
	private int theaterRtsScheduleStatus = 0; //0 = needs to be downloaded, 1 = downloading, 2 = downloaded;
	
	// Movie data
	private DataMovie dmSelectedMovie;
	/**
	 * Start of the 24-hour window used to pick showtimes; a showtime must fall strictly after it
	 * and strictly before it plus 86,400,000 ms.
	 */
	private long epochSelectedDate;
	
	// Theater data
	private DataTheater dtSelectedTheater;
	
	//Showtime data
	private DataShowTime dsSelectedShowtime;
	
	//Ticket data
	private ArrayList<DataRtsTicket> drtSelectedTicket;
	/**
	 * Shared between the NEXT button on the ticket screen and updatePayPayment; each of them
	 * resets it to 0 before summing.
	 */
	private double total = 0.0;
	
	private View vPayTicketQty;
	
	private View vPayShowtime;
	private View vPayPayment;
	
	
	/**
	 * Holds one inflated row per eligible showtime; each row's tag is that showtime's position in
	 * the theater's full showtime list.
	 */
	private LinearLayout llPayShowtimeList;
	

	/**
	 * Child i here corresponds to drtSelectedTicket.get(i); the plus and minus handlers rely on
	 * that alignment.
	 */
	private LinearLayout llPayTktQtyList;
	private LinearLayout llPayPayTktList;
	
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
										DataRtsPerformanceSchedule datatheater,
										String tag, String exception) {
									theaterRtsScheduleStatus = 2;
									if (exception.length() == 0)
										hHandler.obtainMessage(10007,
												datatheater).sendToTarget();
									else
										hHandler
												.obtainMessage(
														0,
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
				for(j=0; j<datartstheater.getFilms().length; j++){
					rtsFilm = datartstheater.getFilms()[j];
					if (dtTmpDataShowtime.getRtsMovieId().equals(rtsFilm.getFilmCode())){
						for(int k = 0; k < rtsFilm.getShows().length; k++){
							rtsShow = rtsFilm.getShows()[k];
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
					OnClickListener oc = null;
					((TextView) v.findViewById(R.id.tvPayShowItemTime)).setOnClickListener(oc);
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
				"EEEE, MMMMMM d  h:m a");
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
						Log.e("REGENCY", "Exception: " + ex.getMessage());
						showOKAlertMsg("Error", ex.getMessage());
					}
				}
				
				if(total > 0){
					if(dsSelectedShowtime.getRtsShow().getReservedSeating()){
						displaySeatSelection();
					}
					else{
						resetPayPayment();
						displayPayPaymentDet();
					}
				}	
			}
		});

		// The text comes from HTML, and LinkMovementMethod makes its anchors respond to taps.
		TextView tvBuyTicketDisclaimer = (TextView) vPayTicketQty.findViewById(R.id.tvPayTktDisc);
		tvBuyTicketDisclaimer.setText(Html.fromHtml("By clicking NEXT, you acknowledge that you are 13 years of age or older, you agree to our <a href=\"com.lorrino.android://view_page/terms/\">Terms Of Use</a> and you have read our <a href=\"com.lorrino.android://view_page/privacy/\">Privacy Policy</a>."));
		tvBuyTicketDisclaimer.setLinksClickable(true);
		tvBuyTicketDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
		tvBuyTicketDisclaimer.setAutoLinkMask(Linkify.ALL);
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
				Log.e("REGENCY", "Exception: " + ex.getMessage());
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
}
