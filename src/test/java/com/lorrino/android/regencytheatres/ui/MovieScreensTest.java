/*
 * Walks the movies tab of UiMain using data from the test server: it reads the poster table by
 * title, opens a movie's details, waits for the showtime rows and checks their order, distances
 * and times for a given location, date or address. Expected values are built from the device
 * clock, so the checks hold at any time of day: times drops shows that have already started, and
 * day formats dates counted from today. Later tests cover the share and buy buttons, the photo
 * gallery intent, the trailer intent and the disabled buttons of a movie lacking both.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Movies tab: the list, the details with their theatre rows, the date and location pickers, share, photos, trailer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaces.class)
public class MovieScreensTest extends UiMainTestBase {

	/**
	 * Flattens the poster table row by row, left to right, so the list order is the order in which
	 * posters appear on the screen.
	 */
	private ArrayList<View> cells() {
		TableLayout table = (TableLayout) page().findViewById(R.id.tblThumb);
		ArrayList<View> cells = new ArrayList<View>();
		for (int row = 0; row < table.getChildCount(); row++)
			for (int col = 0; col < ((TableRow) table.getChildAt(row)).getChildCount(); col++)
				cells.add(((TableRow) table.getChildAt(row)).getChildAt(col));
		return cells;
	}

	/**
	 * tvThumb keeps its title text even after it is hidden, so titles can be read whether or not
	 * the poster image has arrived.
	 */
	private List<String> titles() {
		ArrayList<String> titles = new ArrayList<String>();
		for (View cell : cells())
			titles.add(text(cell, R.id.tvThumb));
		return titles;
	}

	/** Taps the poster with the title in the current sub-tab; the rows' times are still on their way. */
	private LinearLayout openMovie(String title) {
		// Every matching cell is clicked; if no poster has the title, the assertion below fails.
		for (View cell : cells())
			if (text(cell, R.id.tvThumb).equals(title))
				cell.findViewById(R.id.ivThumb).performClick();
		assertEquals(title, text(page(), R.id.tvMovieDetName));
		return (LinearLayout) page().findViewById(R.id.llMovieDetShowsList);
	}

	/** Waits until every row's times have arrived (message 1008). */
	private void loaded() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The placeholder stays until the times arrive, so the rows are read only after it
				// changes.
				return !text(page(), R.id.tvNoShowtimes).equals("Loading Showtimes");
			}
		});
	}

	/** "name|distance" of each row, with "|times" ("-" for a hidden row) when asked. */
	private List<String> rows(LinearLayout list, boolean times) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row becomes name|distance, plus |times when asked, or |- when the row is
			// hidden.
			rows.add(text(row, R.id.tvMovieShowTheaterName) + "|" + text(row, R.id.tvMovieShowTheaterDist) + (!times ? ""
					: "|" + (row.getVisibility() == View.VISIBLE ? text(row, R.id.tvMovieShowTheaterTime) : "-")));
		}
		return rows;
	}

	/** Today's times of day that are still to come, as a row shows them ("-" for none). */
	private static String times(String... hhmm) {
		StringBuilder out = new StringBuilder();
		for (String t : hhmm) {
			Calendar c = Calendar.getInstance();
			// The input must be HH:mm, such as 14:30, giving hour 14 and minute 30; the current
			// seconds are kept, so at 14:30:20 a 14:30 show is not later than now and is dropped.
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(t.substring(3)));
			if (c.getTimeInMillis() > System.currentTimeMillis())
				out.append(new SimpleDateFormat("h:mm").format(c.getTime())).append(' ');
		}
		return out.length() == 0 ? "-" : out.toString();
	}

	/**
	 * Shifts today by offset days, negative for the past, and formats the result with the pattern
	 * in the default locale.
	 */
	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	public void subTabsShowTheirOwnMoviesAndSearchFiltersTitles() {
		startTheatresFirst();
		// Paper Comets has no release date yet
		assertEquals(Arrays.asList("Saltwater Kings", "Copper Valley", "The Long Harbor", "Paper Comets"), titles());
		click(R.id.rbMovieNew);
		assertEquals(Arrays.asList("The Quiet Orchard", "Lantern Bay"), titles());
		click(R.id.rbMovieSoon);
		assertEquals(Arrays.asList("The Ninth Lantern", "Northbound Kids", "Glass Meridian"), titles());
		// Waits until the posters of the second and third Coming Soon movies have arrived, which
		// hides their titles.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cells().get(2).findViewById(R.id.tvThumb).getVisibility() == View.GONE
						&& cells().get(1).findViewById(R.id.tvThumb).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, cells().get(0).findViewById(R.id.tvThumb).getVisibility());

		click(R.id.ivHeaderSearch);
		// The match ignores case, so lantern finds The Ninth Lantern; Lantern Bay is on the New
		// sub-tab, so it is not listed.
		search("lantern");
		assertEquals(Arrays.asList("The Ninth Lantern"), titles());
		click(R.id.btnSearchClear);
		// Clearing the search brings back all three Coming Soon titles.
		assertEquals(3, titles().size());
		click(R.id.ivHeaderSearch);
		search("glass");
		openMovie("Glass Meridian");
	}

	@Test
	public void detailsListTheTheatresFavouriteFirstThenByDistanceWithTheDaysTimes() throws Exception {
		startTheatresFirst();
		// Making theatre 27 a favourite puts its row, Mueller Twin - East, first with its
		// favourite mark, ahead of the nearer Downtown Stadium 10.
		LibFile.getInstance(RuntimeEnvironment.getApplication()).addFavoriteTheater("27");
		locate(30.2669, -97.7428);
		LinearLayout list = openMovie("The Long Harbor");
		loaded();
		// The brief joins the rating, the running time and the year of a date 40 days before
		// today.
		assertEquals("PG-13-118 MIN-" + day(-40, "yyyy"), text(page(), R.id.tvMovieDetBrief));
		assertEquals(Arrays.asList("Mueller Twin - East|3.1 MI|" + times("14:30", "20:00", "23:20"),
				"Downtown Stadium 10|0.0 MI|" + times("13:15", "19:30", "22:05", "23:30"),
				"Northcross Cinemas - Digital|5.9 MI|" + times("12:00", "18:30", "23:30")), rows(list, true));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvMovieShowTheaterFav).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page().findViewById(R.id.tvThumb).getVisibility() == View.GONE;
			}
		});

		// [View More] and [View Less] toggle the cast between VISIBLE and GONE.
		click(R.id.tvMovieDetailsMore);
		assertEquals("[View Less]", text(page(), R.id.tvMovieDetailsMore));
		assertEquals(View.VISIBLE, page().findViewById(R.id.tvMovieDetCast).getVisibility());
		assertTrue(text(page(), R.id.tvMovieDetCast), text(page(), R.id.tvMovieDetCast).contains("L\u00e9na Hartwick"));
		click(R.id.tvMovieDetailsMore);
		assertEquals("[View More]", text(page(), R.id.tvMovieDetailsMore));
		assertEquals(View.GONE, page().findViewById(R.id.tvMovieDetCast).getVisibility());

		click(R.id.ivHeadBack);
		click(R.id.rbMovieSoon);
		openMovie("Glass Meridian");
		loaded();
		// A movie that opens 14 days from now shows its opening date in place of times and hides
		// the date button.
		assertEquals("Coming to theatres " + day(14, "MMMMM d"), text(page(), R.id.tvNoShowtimes));
		assertEquals(View.VISIBLE, page().findViewById(R.id.rlNoShowtimes).getVisibility());
		assertEquals(View.GONE, page().findViewById(R.id.btnMovieDetDate).getVisibility());
		click(R.id.ivHeadBack);
		// Northbound Kids lists its theatres without times, so the rows are read before loading
		// and the message afterwards is No showtimes found.
		assertEquals(Arrays.asList("Downtown Stadium 10|0.0 MI", "Northcross Cinemas - Digital|5.9 MI"), rows(openMovie("Northbound Kids"), false));
		loaded();
		assertEquals("No showtimes found.", text(page(), R.id.tvNoShowtimes));
		assertEquals("NR-" + day(30, "yyyy"), text(page(), R.id.tvMovieDetBrief));
	}

	@Test
	public void pickingAnotherDayRedrawsTheRowsForThatDay() {
		startTheatresFirst();
		locate(30.2669, -97.7428);
		LinearLayout list = openMovie("Saltwater Kings");
		loaded();
		// The date button starts at today in MMM dd form.
		assertEquals(day(0, "MMM dd"), text(page(), R.id.btnMovieDetDate));
		click(R.id.btnMovieDetDate);
		LinearLayout dates = (LinearLayout) page().findViewById(R.id.llDateSelectList);
		// The picker offers today and the next three days, with today's tick shown.
		assertEquals(4, dates.getChildCount());
		assertEquals(View.VISIBLE, dates.getChildAt(0).findViewById(R.id.tvMovieShowDateTick).getVisibility());
		assertEquals(day(3, "EEEEE, MMMMMM d, y"), text(dates.getChildAt(3), R.id.tvMovieShowDate));

		// Picking the fourth date reloads the rows for that day; its shows are all in the future,
		// so the times are fixed text rather than computed, and rows with no shows that day are
		// hidden.
		dates.getChildAt(3).findViewById(R.id.tvMovieShowDate).performClick();
		loaded();
		assertEquals(day(3, "MMM dd"), text(page(), R.id.btnMovieDetDate));
		// the West screen is the nearer of the two Mueller Twins by a few hundred feet
		assertEquals(Arrays.asList("Downtown Stadium 10|0.0 MI|2:00 9:00 11:50 ", "Riverside Plaza 6|2.2 MI|-", "Mueller Twin - West|3.1 MI|-",
				"Mueller Twin - East|3.1 MI|-"), rows(list, true));
	}

	@Test
	public void anAddressMovesTheDistancesAndClearGoesBackToThePreviousFix() {
		startTheatresFirst();
		locate(30.2669, -97.7428);
		// The second fix, 30.27, -97.74, is the current one, so Downtown Stadium 10 is 0.3 mi
		// away.
		locate(30.27, -97.74);
		LinearLayout list = openMovie("The Long Harbor");
		loaded();
		assertEquals("Current Location", text(page(), R.id.btnMovieDetLocation));
		assertEquals(Arrays.asList("Downtown Stadium 10|0.3 MI", "Mueller Twin - East|2.9 MI", "Northcross Cinemas - Digital|5.7 MI"), rows(list, false));

		// The location button opens the header search box together with its clear button.
		click(R.id.btnMovieDetLocation);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSearchBox).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLocationClear).getVisibility());
		search("2525 W Anderson Ln, Austin");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The address text loses the space after its comma.
				return text(page(), R.id.btnMovieDetLocation).equals("2525 W Anderson Ln,Austin");
			}
		});
		loaded();
		// Distances are now measured from the address, so Northcross comes first at 0.0 mi.
		assertEquals(Arrays.asList("Northcross Cinemas - Digital|0.0 MI", "Mueller Twin - East|4.1 MI", "Downtown Stadium 10|5.9 MI"), rows(list, false));

		click(R.id.btnLocationClear);
		loaded();
		assertEquals("Current Location", text(page(), R.id.btnMovieDetLocation));
		// After clearing, the distances match the first fix, 30.2669, -97.7428, rather than the
		// later 30.27, -97.74.
		assertEquals(Arrays.asList("Downtown Stadium 10|0.0 MI", "Mueller Twin - East|3.1 MI", "Northcross Cinemas - Digital|5.9 MI"), rows(list, false));
	}

	@Test
	public void shareAndBuyWaitForTheTimesThenShareTheTextOrOpenTheShowtimeChoice() {
		startTheatresFirst();
		locate(30.2669, -97.7428);
		LinearLayout list = openMovie("The Long Harbor");
		// Share is tapped before the times arrive; the chooser is read only once they have.
		list.getChildAt(0).findViewById(R.id.btnMovieShowShare).performClick();
		loaded();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String times = times("13:15", "19:30", "22:05", "23:30");
		// If every show today has already started, the text names tomorrow instead of listing
		// times.
		assertEquals("Showtimes for The Long Harbor at Downtown Stadium 10 on " + day(0, "E, d MMMM, yyyy") + "\n\n"
				+ (times.equals("-") ? "Shows from " + day(1, "MMMMM d") : times) + "\n\nPurchase tickets and find more at "
				+ AppConstants.SHARE_THEATER_LINK + "1", share.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.ivHeadBack);
		openMovie("The Long Harbor");
		// The third row's buy button opens the pay page, which appears only later, so the test
		// polls for it.
		list.getChildAt(2).findViewById(R.id.btnMovieShowBuy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page().findViewById(R.id.tvPayShowMovieName) != null;
			}
		});
		assertEquals("The Long Harbor", text(page(), R.id.tvPayShowMovieName));
		// The pay page shows the name only up to the hyphen, with the trailing space kept.
		assertEquals("Northcross Cinemas ", text(page(), R.id.tvPayShowTheaterName));

		click(R.id.ivHeadBack);
		loaded();
		// Tapping the row itself opens that theatre's details page.
		list.getChildAt(1).performClick();
		assertEquals("Mueller Twin ", text(page(), R.id.tvTheaterDetName));
	}

	@Test
	public void photosOpenTheGalleryWithTheCachedFilesAndTrailerItsPage() {
		startTheatresFirst();
		openMovie("The Long Harbor");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap is repeated inside the poll until an activity start is recorded.
				activity.findViewById(R.id.btnMovieDetPhotos).performClick();
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(UiSwipeGallery.class.getName(), gallery.getComponent().getClassName());
		ArrayList<String> images = gallery.getStringArrayListExtra("images");
		assertEquals(2, images.size());
		// The first image is a cached file named after the movie and its index, and both images
		// must exist on disk.
		assertTrue(images.get(0), images.get(0).endsWith("m101-1.pngcache") && new File(images.get(0)).isFile());
		assertTrue(new File(images.get(1)).isFile());

		click(R.id.btnMovieDetTrailer);
		Intent trailer = shadowOf(activity).getNextStartedActivity();
		assertEquals(UIDisplayTrailer.class.getName(), trailer.getComponent().getClassName());
		// The trailer URL points to the page for movie m101 on the test server.
		assertEquals("http://127.0.0.1:" + SERVER.getPort() + "/trailers/m101.html", trailer.getStringExtra("url"));

		click(R.id.ivHeadBack);
		openMovie("Copper Valley");
		// Copper Valley has neither trailer nor photos, so both buttons are disabled.
		assertFalse(activity.findViewById(R.id.btnMovieDetTrailer).isEnabled());
		assertFalse(activity.findViewById(R.id.btnMovieDetPhotos).isEnabled());
	}
}
