/*
 * Robolectric UI tests for the theatre list and the theatre details page, with geocoding fixed by
 * ShadowPlaces. Each test drives the activity through helpers from UiMainTestBase and private
 * helpers here. Those helpers read the list rows, the chosen day's showtimes and the next started
 * intent. openTheatre and waitForShowtimes set the order most tests need: start, switch to the
 * theatres tab, tap a row, then wait until loading ends before reading the details page.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaces.class)
public class TheatreScreensTest extends UiMainTestBase {

	/**
	 * Takes the first child of each TableRow in tblThumb, which holds the theatre's row view.
	 * list(), openTheatre and the tests index into this list, so indexes follow the order on
	 * screen.
	 */
	private List<View> listRows() {
		TableLayout table = (TableLayout) page().findViewById(R.id.tblThumb);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.add(((TableRow) table.getChildAt(i)).getChildAt(0));
		}
		return rows;
	}

	/** Each row of the theatre list as "name|address part|distance", with "|*" for a favourite. */
	private List<String> list() {
		List<String> out = new ArrayList<String>();
		for (View v : listRows()) {
			out.add(text(v, R.id.tvTheaterThumbName) + "|" + text(v, R.id.tvTheaterThumbAddr) + "|" + text(v, R.id.tvTheaterThumbDist)
					+ (v.findViewById(R.id.tvTheaterThumbFav).getVisibility() == View.VISIBLE ? "|*" : ""));
		}
		return out;
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Starts on the movie list, opens the theatres tab (by name) and taps the row. */
	private void openTheatre(int row, String name) {
		// With no favourite saved and no location, rows are in name order: 0 Downtown Stadium 10,
		// 1 and 2 Mueller Twin, 3 Northcross, 4 Riverside Plaza 6. That is why callers pass
		// indexes such as 4 for Riverside.
		startTheatresFirst();
		click(R.id.rbTheatres);
		listRows().get(row).performClick();
		waitForShowtimes();
		// Checking the name catches a tap that opened a different theatre than the caller meant.
		assertEquals(name, text(page(), R.id.tvTheaterDetName));
	}

	private void waitForShowtimes() {
		// Polls until the showtimes status block stops reading "Loading Showtimes" or is hidden.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page(), R.id.tvNoShowtimes).equals("Loading Showtimes")
						|| page().findViewById(R.id.rlNoShowtimes).getVisibility() == View.GONE;
			}
		});
		// The extra settle lets work queued after the status change run before callers read the
		// rows.
		settle(200);
	}

	/** The day's rows of the details page as movie title to its times. */
	private TreeMap<String, String> shows() {
		// Titles are keys of a TreeMap, so comparison with an expected map ignores row order. A
		// title shown in two rows would keep only the later row's times.
		LinearLayout list = (LinearLayout) page().findViewById(R.id.llTheaterDetShowsList);
		TreeMap<String, String> out = new TreeMap<String, String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// trim drops the spacing around the times text so it compares against plain strings
			// such as "6:00 8:30".
			out.put(text(list.getChildAt(i), R.id.tvTheaterDetShowMovieName), text(list.getChildAt(i), R.id.tvTheaterShowMovieTime).trim());
		}
		return out;
	}

	/** Taps the date button, then the day at that place in the list; returns how many days it listed. */
	private int pickDay(int day) {
		// The day index counts from the top of the date list, so 1 is the second listed day.
		click(R.id.btnTheaterDetDate);
		LinearLayout days = (LinearLayout) page().findViewById(R.id.llDateSelectList);
		days.getChildAt(day).findViewById(R.id.tvMovieShowDate).performClick();
		waitForShowtimes();
		// The count is read after the wait, from the same list view found before the tap.
		return days.getChildCount();
	}

	private Intent nextStarted() {
		// Robolectric removes the intent it returns, so a second call gives the next one or null.
		// The tests rely on this to show that a tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listWithoutLocationIsByNameWithFavouritesFirstAndFiltersByName() throws Exception {
		// Theatre id 3 is Riverside Plaza 6, as the favourite toggle test shows. Saving it before
		// start puts Riverside at the top below.
		LibFile.getInstance(RuntimeEnvironment.getApplication()).addFavoriteTheater("3");
		startTheatresFirst();
		// With a favourite saved, startup shows that theatre's details, and back returns to the
		// list.
		assertEquals("Riverside Plaza 6", text(page(), R.id.tvTheaterDetName));
		click(R.id.ivHeadBack);

		// Without a fix, the alphabetical sort is offered and the nearest sort is hidden. The
		// location bar is hidden too.
		assertEquals(View.VISIBLE, visibility(R.id.rbTheatersAlphabet));
		assertEquals(View.GONE, visibility(R.id.rbTheatersClosed));
		assertEquals(View.GONE, visibility(R.id.llTheaterListLoc));
		// Favourites come first and the rest follow by name, with -NA- for distance. Mueller Twin
		// has two rows, and its name ends with a space.
		assertEquals(Arrays.asList("Riverside Plaza 6|Austin|-NA-|*", "Downtown Stadium 10|Austin|-NA-", "Mueller Twin |Austin|-NA-",
				"Mueller Twin |Austin|-NA-", "Northcross Cinemas |Austin|-NA-"), list());

		// The search "CROSS" finds Northcross, so matching ignores case and works inside a name.
		click(R.id.ivHeaderSearch);
		search("CROSS");
		assertEquals(Arrays.asList("Northcross Cinemas |Austin|-NA-"), list());
		click(R.id.btnSearchClear);
		// Clearing the search restores all five rows.
		assertEquals(5, list().size());
	}

	@Test
	public void listWithLocationIsByDistanceAndFollowsAnAddress() throws Exception {
		LibFile.getInstance(RuntimeEnvironment.getApplication()).addFavoriteTheater("3");
		startTheatresFirst();
		// The fix is set before the tab is tapped again so the list is rebuilt with distances.
		locate(30.2990, -97.7040);
		click(R.id.rbTheatres);

		assertEquals(View.VISIBLE, visibility(R.id.rbTheatersClosed));
		assertEquals(View.GONE, visibility(R.id.rbTheatersAlphabet));
		// The favourite stays first and the rest go nearest first from the fix: 0, 0, 3, 4 miles.
		assertEquals(Arrays.asList("Riverside Plaza 6|Austin|5 MI|*", "Mueller Twin |Austin|0 MI", "Mueller Twin |Austin|0 MI",
				"Downtown Stadium 10|Austin|3 MI", "Northcross Cinemas |Austin|4 MI"), list());
		assertEquals("Current Location", text(page(), R.id.btnTheaterListLoc));

		// Searching in the location picker goes through ShadowPlaces, which maps any text to the
		// Anderson Ln point. The button then shows the address line and locality joined by a
		// comma.
		click(R.id.btnTheaterListLoc);
		search("Northcross");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page(), R.id.btnTheaterListLoc).equals("2525 W Anderson Ln,Austin");
			}
		});
		// Distances are recomputed from the new point, so Northcross comes to 0 miles while
		// Riverside stays first as a favourite.
		assertEquals(Arrays.asList("Riverside Plaza 6|Austin|8 MI|*", "Northcross Cinemas |Austin|0 MI", "Mueller Twin |Austin|4 MI",
				"Mueller Twin |Austin|4 MI", "Downtown Stadium 10|Austin|6 MI"), list());
	}

	@Test
	public void mapMarksTheTheatreAndATapGivesDirectionsOnlyFromAFix() {
		openTheatre(0, "Downtown Stadium 10");
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.theatreMapV2);
		GoogleMap map = fragment.getMap();
		// Reads the last marker added, which must sit on the theatre's coordinates.
		LatLng marker = map.getMarkers().get(map.getMarkers().size() - 1).getPosition();
		assertEquals(30.2669, marker.latitude, 0);
		assertEquals(-97.7428, marker.longitude, 0);
		assertEquals(30.2669, map.getCameraTarget().latitude, 0);
		assertEquals(-97.7428, map.getCameraTarget().longitude, 0);
		// The camera is centred on the theatre at zoom 14.
		assertEquals(14, map.getCameraZoom(), 0);

		// Without a location fix, tapping the map starts no activity.
		fragment.getView().performClick();
		settle(100);
		assertNull(nextStarted());

		// Once a fix exists, the tap starts a VIEW intent with the fix as saddr and the theatre as
		// daddr. 30.2990 prints as 30.299 because a double's text form drops trailing zeros.
		locate(30.2990, -97.7040);
		fragment.getView().performClick();
		settle(100);
		Intent directions = nextStarted();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=30.299,-97.704&daddr=30.2669,-97.7428", directions.getDataString());
	}

	@Test
	public void favouriteToggleLinksCallAndPhotos() throws Exception {
		// Riverside starts with the gray star. A tap stores "3:" in the favourites and switches to
		// the filled icon.
		openTheatre(4, "Riverside Plaza 6");
		ImageView fav = (ImageView) page().findViewById(R.id.ivTheaterDetFav);
		assertEquals(R.drawable.fav_gray, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertEquals("3:", LibFile.getInstance(activity).getFavouriteTheaters());
		assertEquals(R.drawable.fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
		click(R.id.ivHeadBack);
		// On the list the new favourite moves to row 0. The same fav view is tapped again on the
		// reopened page.
		assertEquals("Riverside Plaza 6|Austin|-NA-|*", list().get(0));
		listRows().get(0).performClick();
		waitForShowtimes();
		// The second tap removes id 3 from the stored favourites.
		fav.performClick();
		assertEquals("", LibFile.getInstance(activity).getFavouriteTheaters());

		// Riverside's Facebook icon is gray, and tapping it starts nothing.
		ImageView facebook = (ImageView) page().findViewById(R.id.ivTheaterDetFacebook);
		assertEquals(R.drawable.facebook_gray, shadowOf(facebook.getDrawable()).getCreatedFromResId());
		facebook.performClick();
		assertNull(nextStarted());
		// Twitter opens the app's fixed link.
		click(R.id.ivTheaterDetTweeter);
		assertEquals(AppConstants.TWITTER_LINK, nextStarted().getDataString());
		// Call starts ACTION_CALL with the theatre's number as a tel: URI.
		click(R.id.btnTheaterDetCall);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5125550130", call.getDataString());

		// With the favourite removed, row 0 is Downtown Stadium 10 again. Its coloured Facebook
		// icon opens its page.
		click(R.id.ivHeadBack);
		listRows().get(0).performClick();
		waitForShowtimes();
		final ImageView facebookOfDowntown = (ImageView) page().findViewById(R.id.ivTheaterDetFacebook);
		assertEquals(R.drawable.facebook, shadowOf(facebookOfDowntown.getDrawable()).getCreatedFromResId());
		facebookOfDowntown.performClick();
		assertEquals("http://www.facebook.example/downtownstadium10", nextStarted().getDataString());
		// The photos tap is repeated inside the wait until an activity is queued. peek leaves it
		// queued for nextStarted to take.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				click(R.id.ivTheaterDetPhotos);
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent gallery = nextStarted();
		// The gallery gets two paths of cached image files. The first must end in t1-1.pngcache
		// and exist with content.
		assertEquals(UiSwipeGallery.class.getName(), gallery.getComponent().getClassName());
		ArrayList<String> images = gallery.getStringArrayListExtra("images");
		assertEquals(2, images.size());
		assertTrue(images.get(0), images.get(0).endsWith("t1-1.pngcache") && new java.io.File(images.get(0)).length() > 0);
	}

	@Test
	public void daysShowsAreGroupedByMovieWithPostersAndAnotherDayChangesThem() {
		openTheatre(0, "Downtown Stadium 10");
		// Today has no Quiet Orchard showing, so its appearance after picking day 1 proves the day
		// changed.
		assertFalse(shows().containsKey("The Quiet Orchard"));
		// The date list offers six days.
		assertEquals(6, pickDay(1));
		TreeMap<String, String> expected = new TreeMap<String, String>();
		expected.put("The Long Harbor", "1:15 7:30 10:05 11:30");
		expected.put("Paper Comets", "11:00 4:45 11:40");
		expected.put("Saltwater Kings", "2:00 9:00 11:50");
		expected.put("The Quiet Orchard", "6:00 8:30");
		assertEquals(expected, shows());

		final LinearLayout list = (LinearLayout) page().findViewById(R.id.llTheaterDetShowsList);
		final ImageView poster = (ImageView) list.getChildAt(0).findViewById(R.id.tvTheaShowMovThumb);
		// Posters start as the blank_movie placeholder and are swapped once loaded, so the test
		// waits for that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.blank_movie;
			}
		});

		// Share starts a chooser whose EXTRA_INTENT holds the share text naming movie, theatre and
		// date.
		list.getChildAt(0).findViewById(R.id.tvTheaterShowShare).performClick();
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		String title = text(list.getChildAt(0), R.id.tvTheaterDetShowMovieName);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Showtimes for " + title + " at Downtown Stadium 10 on "));
		// Tapping the row body opens that movie's details.
		list.getChildAt(0).performClick();
		settle(100);
		assertEquals(title, text(page(), R.id.tvMovieDetName));

		click(R.id.ivHeadBack);
		waitForShowtimes();
		pickDay(1);
		title = text(list.getChildAt(0), R.id.tvTheaterDetShowMovieName);
		// Buy on the first row opens the payment page for the same title.
		list.getChildAt(0).findViewById(R.id.btnTheaterShowBuy).performClick();
		assertEquals(title, text(page(), R.id.tvPayShowMovieName));
	}

	@Test
	public void twinTheatreShowsOnlyTheTimesThatRtsSells() {
		// Mueller Twin is row 2 in name order.
		openTheatre(2, "Mueller Twin ");
		pickDay(1);
		// For day 1 only Paper Comets is listed, with these three times.
		assertEquals("{Paper Comets=12:15 6:45 11:35}", shows().toString());
	}

	@Test
	public void infoShowsTheNamedAmenitiesAndThePrices() {
		// Scans a fixed list of the eight amenity rows and keeps the visible ones in order. For
		// Northcross these are wheelchair, online tickets, gaming and party room.
		openTheatre(3, "Northcross Cinemas ");
		click(R.id.btnTheaterInfo);
		int[] rows = { R.id.rlAmenWheelChair, R.id.rlAmenlistenin, R.id.rlAmenonlinetkt, R.id.rlAmenstadiumseat, R.id.rlAmengaming,
				R.id.rlAmenCafeAvail, R.id.rlAmenrewardpoints, R.id.rlAmenPartyRoom };
		List<Integer> shown = new ArrayList<Integer>();
		for (int row : rows) {
			if (page().findViewById(row).getVisibility() == View.VISIBLE) {
				shown.add(row);
			}
		}
		assertEquals(Arrays.asList(R.id.rlAmenWheelChair, R.id.rlAmenonlinetkt, R.id.rlAmengaming, R.id.rlAmenPartyRoom), shown);

		// Each price row joins name, price and description with spaces. Senior has no description,
		// which leaves a trailing space.
		LinearLayout prices = (LinearLayout) page().findViewById(R.id.llTicketInfo);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < prices.getChildCount(); i++) {
			View v = prices.getChildAt(i);
			lines.add(text(v, R.id.tvTheaterTktName) + " " + text(v, R.id.tvTheaterTktPrice) + " " + text(v, R.id.tvTheaterTktDesc));
		}
		assertEquals(Arrays.asList("Adult $10.00 Evening shows after 4 pm", "Child $7.50 Ages 3 to 11", "Senior $8.00 ", "Military $8.00 With valid ID"), lines);
	}
}
