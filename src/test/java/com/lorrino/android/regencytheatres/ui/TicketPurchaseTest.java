/*
 * Robolectric tests that drive UiMain through buying tickets and check both the pages and the
 * state behind them. UiMain's private fields are read by reflection. Tests wait for its status
 * fields to equal 2, and inspect the selected showtime, seating chart, progress dialog and pending
 * requests. Helpers follow the screen order: openMovie or openTheatre, buyAt or buyMovie,
 * showtime, tickets, tapSeat, fillCard, purchase. otherDevice builds a second LibHttp whose
 * answers go into a list, so a test can act as another client on the same show.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataSeatingChart.DataSeat;
import com.lorrino.android.regencytheatres.models.DataShowTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Buying tickets: showtime choice, ticket quantities, seats, payment and thank-you. */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest extends UiMainTestBase {

	/**
	 * Reads a private UiMain field of the activity by name. Any lookup or access failure becomes
	 * an AssertionError, so the test fails rather than throwing a checked exception.
	 */
	private Object field(String name) {
		try {
			Field f = UiMain.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(activity);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * value.equals runs first, so a null field keeps the wait going. An Integer 2 matches only a
	 * boxed Integer, not a Long.
	 */
	private void until(final String name, final Object value) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(field(name));
			}
		});
	}

	/** The child of the list on the page whose tag, or whose view's text, is the key. */
	private View row(int list, int id, Object key) {
		// With id 0 each child is matched by its own tag. Otherwise the view with that id inside
		// the child is matched by tag, or by its text as a TextView. The first match wins, and no
		// match raises an AssertionError.
		ViewGroup rows = (ViewGroup) page().findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = id == 0 ? rows.getChildAt(i) : rows.getChildAt(i).findViewById(id);
			// A Long key such as day(1) can only equal a tag, never the text String.
			if (key.equals(v.getTag()) || (id != 0 && key.equals(((TextView) v).getText().toString()))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + key);
	}

	private List<String> texts(int list, int id) {
		ViewGroup rows = (ViewGroup) page().findViewById(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.add(text(rows.getChildAt(i), id));
		}
		return out;
	}

	/**
	 * Start of the day offset days from today, in the default time zone. day(1) is tomorrow at
	 * midnight, the key used to find tomorrow in the date list.
	 */
	private static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	/**
	 * The caller names the status field because the movie and theatre pages each keep their own.
	 */
	private void pickTomorrow(int dateButton, String status) {
		click(dateButton);
		row(R.id.llDateSelectList, R.id.tvMovieShowDate, day(1)).findViewById(R.id.tvMovieShowDate).performClick();
		until(status, 2);
	}

	/** Opens the movie from the list, tomorrow if asked. */
	private void openMovie(String title, boolean tomorrow) {
		// Every cell of every row is checked, and each cell whose title matches has its thumbnail
		// tapped.
		ViewGroup table = (ViewGroup) page().findViewById(R.id.tblThumb);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup tableRow = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < tableRow.getChildCount(); c++) {
				if (text(tableRow.getChildAt(c), R.id.tvThumb).equals(title)) {
					tableRow.getChildAt(c).findViewById(R.id.ivThumb).performClick();
				}
			}
		}
		until("moviesDateListStatus", 2);
		if (tomorrow) {
			pickTomorrow(R.id.btnMovieDetDate, "moviesDateListStatus");
		}
	}

	/** Taps buy on the theatre's row of the movie's details and waits for the RTS schedule. */
	private void buyAt(String theaterId) {
		// The theatre's row is found by its tag equal to the theatre id.
		row(R.id.llMovieDetShowsList, 0, theaterId).findViewById(R.id.btnMovieShowBuy).performClick();
		until("theaterRtsScheduleStatus", 2);
		settle(50);
	}

	/** Opens the theatre from the theatre list, tomorrow if asked. */
	private void openTheatre(String name, boolean tomorrow) {
		// Rows without a name view are skipped. Names match by prefix because some end with a
		// space, such as "Northcross Cinemas ".
		click(R.id.rbTheatres);
		ViewGroup table = (ViewGroup) page().findViewById(R.id.tblThumb);
		for (int r = 0; r < table.getChildCount(); r++) {
			View v = ((ViewGroup) table.getChildAt(r)).getChildAt(0);
			if (v.findViewById(R.id.tvTheaterThumbName) != null && text(v, R.id.tvTheaterThumbName).startsWith(name)) {
				v.performClick();
			}
		}
		until("theaterDateListStatus", 2);
		if (tomorrow) {
			pickTomorrow(R.id.btnTheaterDetDate, "theaterDateListStatus");
		}
		settle(50);
	}

	/** Taps buy on the movie's row of the theatre's details and waits for the RTS schedule. */
	private void buyMovie(String movieId) {
		row(R.id.llTheaterDetShowsList, 0, movieId).findViewById(R.id.btnTheaterShowBuy).performClick();
		until("theaterRtsScheduleStatus", 2);
		settle(50);
	}

	private void showtime(String time) {
		// The row is found by its displayed time, for example "1:15 pm".
		row(R.id.llPayShowTime, R.id.tvPayShowItemTime, time).performClick();
		settle(20);
	}

	/** Taps + (or - for a negative count) on the ticket type's row. */
	private void tickets(String name, int count) {
		// The sign of count picks the button and its absolute value the number of taps, so -3 taps
		// minus three times.
		View row = row(R.id.llPayTktQty, R.id.tvPayTktItemName, name);
		for (int i = 0; i < Math.abs(count); i++) {
			row.findViewById(count > 0 ? R.id.ivPayTktItemQtyPlus : R.id.ivPayTktItemQtyMinus).performClick();
		}
	}

	/** Taps the seat on the grid, laid out as the app lays it: row labels in the first column. */
	private void tapSeat(int row, int column) {
		View grid = page().findViewById(R.id.seatSelectionView);
		DataSeatingChart chart = (DataSeatingChart) field("dscSeatingChart");
		// Rebuilds the grid's cell size: the width minus 5 px per column is shared by the columns
		// plus one label column, then the 5 px gap is added back. For width 1000 and 20 columns:
		// (1000 - 100) / 21 = 42, plus 5 gives 47.
		int step = (grid.getWidth() - chart.getColumnCount() * 5) / (chart.getColumnCount() + 1) + 5;
		long now = SystemClock.uptimeMillis();
		// Column 0 is taken at x = 47 + 5 = 52 in that example, 5 px inside the cell past the
		// label column. DOWN and UP at the same point 10 ms apart make a tap.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (column + 1) * step + 5, row * step + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, (column + 1) * step + 5, row * step + 5, 0));
	}

	/** Waits until the page's progress dialog has closed. */
	private void loaded() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progressShowing();
			}
		});
	}

	/**
	 * A null dialog counts as closed, for pages that never opened one.
	 */
	private boolean progressShowing() {
		Dialog d = (Dialog) field("progressDialog");
		return d != null && d.isShowing();
	}

	private void fill(int id, String value) {
		((TextView) page().findViewById(id)).setText(value);
	}

	/** Fills the card form, the expiry from the month and year pickers. */
	private void fillCard(String number, String email, String emailAgain) {
		fill(R.id.etCardNumber, number);
		fill(R.id.etCardCVV, "123");
		click(R.id.tvExpireDateMonth);
		// The month is picked by its "03" text. The year is picked by position 2 of the rebuilt
		// list, so it follows whatever years the app lists.
		row(R.id.llTheaterSelectList, R.id.tvTheaterName, "03").findViewById(R.id.tvTheaterName).performClick();
		click(R.id.tvExpireDateYear);
		((ViewGroup) page().findViewById(R.id.llTheaterSelectList)).getChildAt(2).findViewById(R.id.tvTheaterName).performClick();
		fill(R.id.etBillAddr, "1 Main St");
		fill(R.id.etBillZip, "78701");
		fill(R.id.etCardName, "Ann Buyer");
		fill(R.id.etEmail, email);
		fill(R.id.etEmailConf, emailAgain);
	}

	private void purchase() {
		// Done when the thank-you view exists, or, for a refusal, when the progress dialog has
		// closed and an alert is up.
		click(R.id.btnPurchaseTickets);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page().findViewById(R.id.tvPayThankResp) != null || (!progressShowing() && alertText() != null);
			}
		});
	}

	/** Waits for the note that the thank-you screen shows a second after it opens. */
	private static void pickUpNote() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Be sure to bring your ID and purchasing credit card for pick up your tickets.".equals(alertText());
			}
		});
	}

	/** An RTS client of the app's own kind, as on another device; run() answers to the list. */
	private LibHttp otherDevice(final List<Object> answer) {
		// The handler is on the main looper, so answers land only when that looper runs. The first
		// test idles it after run() for this reason.
		return new LibHttp(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer.add(msg.obj);
			}
		});
	}

	private String performance() {
		// Performance id of the RTS show matched to the selected showtime, so another client can
		// address the same show.
		return ((DataShowTime) field("dsSelectedShowtime")).getRtsShow().getPerformanceId();
	}

	/** The day's showtimes of the theatre 1 reserved show that are later than now, as the list shows them. */
	private static List<String> showtimesAfter(long dayStart, long now) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a");
		List<String> out = new ArrayList<String>();
		// Minutes after midnight: 13:15, 19:30, 22:05 and 23:30. Only times after now are kept.
		for (int minutes : new int[] { 13 * 60 + 15, 19 * 60 + 30, 22 * 60 + 5, 23 * 60 + 30 }) {
			Date at = new Date(dayStart + minutes * 60000L);
			if (at.getTime() > now) {
				// 22:05 has no RTS show, so it keeps the format's AM/PM and gains the note. The
				// others are lowercased, as in "1:15 pm".
				out.add(minutes == 22 * 60 + 5 ? format.format(at) + " (RTS show not found)" : format.format(at).toLowerCase(Locale.US));
			}
		}
		return out;
	}

	@Test
	public void reservedSeatingPurchaseFromAMovieEndsWithTheReservation() {
		start(null);
		openMovie("The Long Harbor", true);
		buyAt("1");
		showtime("1:15 pm");
		tickets("Adult", 1);
		tickets("Child", 1);
		// Moving on to the seat grid loads the chart behind the progress dialog, so the test waits
		// for it to close.
		click(R.id.btnGoToPay3Screen);
		loaded();
		// Two seats are picked to match the two tickets.
		tapSeat(0, 0);
		tapSeat(0, 1);
		click(R.id.btnSeatNext);
		loaded();
		// Each ticket type and the service fee get a row, and the fee is included in the order
		// total: 10.50 + 8.00 + 3.00 = 21.50.
		assertEquals(Arrays.asList("Adult", "Child", "Service Fee"), texts(R.id.llPayPayTktList, R.id.tvPayPayTktName));
		assertEquals(Arrays.asList(" = $10.50", " = $8.00", " = $3.00"), texts(R.id.llPayPayTktList, R.id.tvPayPayTktTypeTotal));
		assertEquals("Order Summary: $21.50", text(page(), R.id.tvPayPayDetTotal));
		fillCard("4111111111111111", "ann@example.com", "ann@example.com");
		purchase();

		String thanks = text(page(), R.id.tvPayThankResp);
		// The barcode starts with 28918, the same value passed to the RTS requests below, then
		// eight digits.
		assertTrue(thanks, thanks.matches("(?s)Thanks for your purchase\\.\\s+TransactionId: \\d+\\s+Barcode: 28918\\d{8}\\s*"));
		assertEquals("The Long Harbor", text(page(), R.id.tvPayThankMovieTitle));
		assertEquals("Downtown Stadium 10", text(page(), R.id.tvTheaterDetName));
		// The expected showtime is tomorrow at 13:15, formatted the way the page shows it.
		assertEquals(new SimpleDateFormat(" hh:mm a, E, MMMM d, y").format(new Date(day(1) + (13 * 60 + 15) * 60000L)),
				text(page(), R.id.tvPayThankShowtime));
		pickUpNote();
		final ImageView mapView = (ImageView) page().findViewById(R.id.ivThanksStaticmap);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mapView.getDrawable() != null;
			}
		});
		BitmapDrawable map = (BitmapDrawable) mapView.getDrawable();
		// The static map's width is the screen width in dp minus 20, and its height is 200.
		int width = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density) - 20;
		assertEquals(width + "x200", map.getBitmap().getWidth() + "x" + map.getBitmap().getHeight());

		// A second client asks for the same performance's chart. The fourth item of its answer is
		// the chart, where both bought seats are now sold and the next one is still free.
		List<Object> answer = new ArrayList<Object>();
		LibHttp chart = otherDevice(answer);
		chart.prepareRtrSeatSelectionReq("28918", performance());
		chart.run();
		shadowOf(Looper.getMainLooper()).idle();
		DataSeatingChart seats = (DataSeatingChart) ((List<?>) answer.get(0)).get(3);
		assertEquals(DataSeat.SOLD, seats.getSeat(0, 0).getStatus());
		assertEquals(DataSeat.SOLD, seats.getSeat(0, 1).getStatus());
		assertEquals(DataSeat.AVAILABLE, seats.getSeat(0, 2).getStatus());
	}

	@Test
	public void seatsMustMatchTheTicketsAndTakenOnesAreRefusedThenAShowWithoutSeatingIsBought() {
		start(null);
		openMovie("The Long Harbor", true);
		buyAt("1");
		showtime("7:30 pm");
		tickets("Adult", 2);
		click(R.id.btnGoToPay3Screen);
		loaded();
		tapSeat(1, 0);
		click(R.id.btnSeatNext);
		// One seat for two tickets is refused before any hold request is made.
		assertEquals("Please select 2 seat(s).", alertText());
		assertNull(field("httpReqSeatHold"));
		// Clearing the grid returns the picked seat to available.
		click(R.id.btnSeatClear);
		assertEquals(DataSeat.AVAILABLE, ((DataSeatingChart) field("dscSeatingChart")).getSeat(1, 0).getStatus());
		tapSeat(1, 0);

		// meanwhile another device holds B2
		LibHttp other = otherDevice(new ArrayList<Object>());
		other.prepareRtrHoldSeatsReq("28918", performance(), new ArrayList<DataSeat>(Arrays.asList(new DataSeat(1, 1, 0))));
		other.run();
		tapSeat(1, 1);
		click(R.id.btnSeatNext);
		loaded();
		// The hold fails for the seat taken by the other client. The grid stays open, and no hold
		// transaction id is kept.
		assertEquals("Seat B2 is not available", alertText());
		assertNotNull(page().findViewById(R.id.seatSelectionView));
		assertEquals("", field("seatHoldTransactionId"));

		// the user buys where seating is not reserved instead
		pressBack();
		// Three backs leave the seat, ticket and showtime pages, and the date is then picked again
		// on the movie details.
		pressBack();
		pressBack();
		until("moviesDateListStatus", 2);
		pickTomorrow(R.id.btnMovieDetDate, "moviesDateListStatus");
		buyAt("2");
		showtime("12:00 pm");
		// The date line is weekday, month and day, then two spaces and the uppercase time.
		assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date(day(1))) + "  12:00 PM", text(page(), R.id.tvPayTktShowDate));
		tickets("Adult", 3);
		click(R.id.btnGoToPay3Screen);
		// Three adults at 10.50 make 31.50. The fee row adds 3.75, for 35.25.
		assertEquals(Arrays.asList(" = $31.50", " = $3.75"), texts(R.id.llPayPayTktList, R.id.tvPayPayTktTypeTotal));
		assertEquals("Order Summary: $35.25", text(page(), R.id.tvPayPayDetTotal));
		fillCard("5555555555554444", "bo@example.com", "bo@example.com");
		purchase();
		// A purchase at theatre 2 gets a barcode starting 28920.
		assertTrue(text(page(), R.id.tvPayThankResp), text(page(), R.id.tvPayThankResp).contains("Barcode: 28920"));
		pickUpNote();
	}

	@Test
	public void showtimesAreMatchedToRtsAndOnlyTheTypesTheShowSellsAreListed() {
		start(null);
		openTheatre("Downtown Stadium", false);
		List<String> today = showtimesAfter(day(0), System.currentTimeMillis());
		// late in the day no show is left, and the movie has no row to buy from
		if (!today.isEmpty()) {
			// Today's check depends on the clock. With no show left today there is no row to buy
			// from, so it is skipped.
			buyMovie("101");
			assertEquals(today, texts(R.id.llPayShowTime, R.id.tvPayShowItemTime));
			pressBack();
			until("theaterDateListStatus", 2);
		}
		pickTomorrow(R.id.btnTheaterDetDate, "theaterDateListStatus");
		buyMovie("101");
		// Using tomorrow's start as now keeps all four times.
		List<String> tomorrow = showtimesAfter(day(1), day(1));
		assertEquals(tomorrow, texts(R.id.llPayShowTime, R.id.tvPayShowItemTime));
		// Position 2 is the 22:05 show with no RTS match. Picking it gives the data API error with
		// colons removed, and the showtime list stays on screen.
		showtime(tomorrow.get(2));
		assertEquals(activity.getString(R.string.err_msg_data_api).replaceAll(":", ""), alertText());
		assertNotNull(page().findViewById(R.id.llPayShowTime));

		// The 1:15 pm show sells only these three types, at these rates.
		showtime("1:15 pm");
		assertEquals(Arrays.asList("Adult", "Child", "Senior"), texts(R.id.llPayTktQty, R.id.tvPayTktItemName));
		assertEquals(Arrays.asList("$10.50", "$8.00", "$8.50"), texts(R.id.llPayTktQty, R.id.tvPayTktItemRate));
		// Going on with no tickets keeps the quantity page.
		click(R.id.btnGoToPay3Screen);
		assertNotNull(page().findViewById(R.id.llPayTktQty));
		// Two adults at 10.50 show $21.00. Three minus taps from 2 stop at 0, not -1.
		tickets("Adult", 2);
		assertEquals("$21.00", text(row(R.id.llPayTktQty, R.id.tvPayTktItemName, "Adult"), R.id.tvPAyTktItemTotal));
		tickets("Adult", -3);
		assertEquals(Arrays.asList("0", "0", "0"), texts(R.id.llPayTktQty, R.id.tvPayTktItemQty));
		assertEquals("$0.00", text(row(R.id.llPayTktQty, R.id.tvPayTktItemName, "Adult"), R.id.tvPAyTktItemTotal));
		// Only one Senior ticket is bought, so just one of the two tapped seats ends up selected.
		tickets("Senior", 1);
		click(R.id.btnGoToPay3Screen);
		loaded();
		tapSeat(5, 1);
		tapSeat(5, 2);
		int picked = 0;
		for (DataSeat seat : ((DataSeatingChart) field("dscSeatingChart")).getSeats()) {
			picked += seat.getStatus() == DataSeat.SELECTED ? 1 : 0;
		}
		assertEquals(1, picked);
		// Seat (2,2) comes back sold in the loaded chart.
		assertEquals(DataSeat.SOLD, ((DataSeatingChart) field("dscSeatingChart")).getSeat(2, 2).getStatus());
	}

	@Test
	public void anOrderMissingASeatForOneOfItsTicketsIsRefusedAtItsFullTotal() {
		// Builds an order of one A ticket at 10.50 and one C ticket at 8.00 but supplies only one
		// seat.
		ArrayList<DataRtsTicket> tickets = new ArrayList<DataRtsTicket>();
		for (String[] type : new String[][] { { "A", "10.50" }, { "C", "8.00" } }) {
			DataRtsTicket ticket = new DataRtsTicket();
			ticket.setCode(type[0]);
			ticket.setPrice(type[1]);
			ticket.setQty("1");
			tickets.add(ticket);
		}
		// Card details in the order the request takes them: number, expiry, address, zip, CVV,
		// name.
		ArrayList<String> card = new ArrayList<String>(Arrays.asList("4111111111111111", "0330", "1 Main St", "78701", "123", "Ann Buyer"));
		LibHttp http = otherDevice(new ArrayList<Object>());
		try {
			// The refusal is thrown by prepareRtrPurchaseReq itself, before run().
			http.prepareRtrPurchaseReq("20.0", "ann@example.com", tickets, "28918", "1", card, "0.75",
					new ArrayList<DataSeat>(Arrays.asList(new DataSeat(0, 0, 0))), "5001");
			fail("the child ticket has no seat");
		} catch (Exception e) {
			assertEquals("Total does not match", e.getMessage());
		}
	}

	@Test
	public void cardFormStopsAtTheFirstFaultWithItsMessageAndSendsNothing() {
		start(null);
		openTheatre("Downtown Stadium", true);
		buyMovie("102");
		showtime("11:00 am");
		tickets("Matinee", 2);
		click(R.id.btnGoToPay3Screen);
		// Two Matinee tickets give an $18.00 order.
		assertEquals("Order Summary: $18.00", text(page(), R.id.tvPayPayDetTotal));
		// An empty card number is the first fault reported.
		click(R.id.btnPurchaseTickets);
		assertEquals("Please enter a valid card number", alertText());
		// The 15-digit number is refused for not being VISA or MASTERCARD. The picked month shows
		// as "3 - March".
		fillCard("371449635398431", "cy@example.com", "cy@example.com");
		assertEquals("3 - March", text(page(), R.id.tvExpireDateMonth));
		click(R.id.btnPurchaseTickets);
		assertEquals("Please edit your billing info with a VISA or MASTERCARD", alertText());
		// With a valid number, differing emails are reported next.
		fill(R.id.etCardNumber, "4111111111111111");
		fill(R.id.etEmailConf, "cy@example.org");
		click(R.id.btnPurchaseTickets);
		assertEquals("Emails do not match, please enter the same email twice", alertText());
		// No purchase request was made at any of these refusals.
		assertNull(field("httpReqPurchase"));
	}
}
