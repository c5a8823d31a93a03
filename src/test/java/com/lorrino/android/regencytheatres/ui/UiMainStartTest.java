/*
 * Starts UiMain against the shared test server from UiMainTestBase and checks the start screen:
 * the splash and no-service alert when the server is unavailable, the movie grid and its posters,
 * image folders and week-old cache pruning, which page favourite theatres open, a push alert in
 * the launch intent, and back-key handling. Each test drives the main looper through the base
 * class's waitFor and settle helpers, and a test that switches a server mode on switches it off
 * again in a finally block so later tests see a normal server.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UiMainStartTest extends UiMainTestBase {

	/**
	 * Collects every cell of the tblThumb table on the current page, row by row in display order;
	 * each row is cast to TableRow, so any other child type there would throw ClassCastException.
	 */
	private ArrayList<View> movieCells() {
		TableLayout table = (TableLayout) page().findViewById(R.id.tblThumb);
		ArrayList<View> cells = new ArrayList<View>();
		for (int row = 0; row < table.getChildCount(); row++) {
			TableRow tableRow = (TableRow) table.getChildAt(row);
			for (int column = 0; column < tableRow.getChildCount(); column++) {
				cells.add(tableRow.getChildAt(column));
			}
		}
		return cells;
	}

	@Test
	public void startWithoutServiceShowsSplashThenNoServiceAlert() {
		// With the server refusing service, the app must show its no-service alert and keep the
		// splash instead of reaching the home screen.
		SERVER.setUnavailable(true);
		try {
			activity = Robolectric.buildActivity(UiMain.class).setup().get();
			assertNotNull(activity.findViewById(R.id.ivSplash));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return alertText() != null;
				}
			});
			// The alert is compared with err_msg_no_service after every colon in that string is
			// removed, so the expected text holds no colon at all.
			assertEquals(activity.getString(R.string.err_msg_no_service).replaceAll(":", ""), alertText());
			assertNotNull(activity.findViewById(R.id.ivSplash));
		} finally {
			SERVER.setUnavailable(false);
		}
	}

	/**
	 * NATIVE graphics mode renders real bitmaps and the qualifiers fix a 320 by 480 dp mdpi
	 * screen, so the draw below really rasterises the splash.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void splashOnAScreenAsWideAsItsImageDraws() {
		// Holding the movies answer keeps the app on its splash while it is checked and drawn.
		SERVER.holdMovies(true);
		try {
			activity = Robolectric.buildActivity(UiMain.class).setup().get();
			ImageView splash = (ImageView) activity.findViewById(R.id.ivSplash);
			Bitmap shown = ((BitmapDrawable) splash.getDrawable()).getBitmap();
			// Drawing a recycled bitmap throws, so both this check and the full-window draw fail
			// if the shown splash bitmap was freed.
			assertFalse(shown.isRecycled());
			View screen = activity.getWindow().getDecorView();
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		} finally {
			SERVER.holdMovies(false);
		}
	}

	@Test
	public void startShowsPlayingMoviesWithTheirPosters() {
		// start(null) builds UiMain with a default intent and waits until vfPageContainer exists.
		start(null);
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rbMovies)).isChecked());
		final ArrayList<View> cells = movieCells();
		ArrayList<String> titles = new ArrayList<String>();
		for (View cell : cells) {
			titles.add(text(cell, R.id.tvThumb));
		}
		// The collected titles go into the failure message, so a miss shows what the grid actually
		// held.
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("The Long Harbor", "Paper Comets", "Copper Valley", "Saltwater Kings")));
		assertFalse(titles.contains("Glass Meridian"));
		// Passes only once no cell's tvThumb caption is VISIBLE, the sign the test takes for each
		// poster having arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (View cell : cells) {
					if (cell.findViewById(R.id.tvThumb).getVisibility() == View.VISIBLE) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void startMakesTheImageFoldersAndDropsImagesOlderThanAWeek() throws Exception {
		File posters = new File(Environment.getExternalStorageDirectory(), "regencytheatres/oneSheets");
		posters.mkdirs();
		File old = new File(posters, "old.pngcache");
		File recent = new File(posters, "recent.pngcache");
		old.createNewFile();
		recent.createNewFile();
		// 8 days is 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms before now, just past the week limit;
		// the 6-day file stays inside it.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		recent.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
		start(null);
		assertFalse(old.exists());
		assertTrue(recent.exists());
		// Start must also create the maps folder beside oneSheets under regencytheatres.
		assertTrue(new File(posters.getParentFile(), "maps").isDirectory());
	}

	@Test
	public void oneFavouriteOpensItsDetailsTwoOpenTheTheatreListWhicheverListComesFirst() throws Exception {
		LibFile favourites = LibFile.getInstance(RuntimeEnvironment.getApplication());
		// Each check runs twice, theatres answered first and then movies first, so the page
		// favourites open must not depend on which list arrives first.
		for (boolean theatresFirst : new boolean[] { true, false }) {
			favourites.addFavoriteTheater("2");
			startInOrder(theatresFirst);
			assertTrue("theatres first: " + theatresFirst, ((android.widget.RadioButton) activity.findViewById(R.id.rbTheatres)).isChecked());
			// With the single favourite "2" the theatre details page opens; the expected name
			// keeps its trailing space.
			assertEquals("Northcross Cinemas ", text(page(), R.id.tvTheaterDetName));

			favourites.addFavoriteTheater("3");
			startInOrder(theatresFirst);
			// A second favourite makes the start screen show the theatre list, found by
			// llTheaterListLoc.
			assertNotNull(page().findViewById(R.id.llTheaterListLoc));
			// Both favourites are removed at the end of each round so the next round starts from
			// the same saved state.
			favourites.removeFavoriteTheater("2");
			favourites.removeFavoriteTheater("3");
		}
	}

	@Test
	public void pushAlertInTheLaunchIntentOpensTheOffers() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiMain.class);
		// EXTRA_ALERT in the launch intent makes the app open the offers tab and show the alert
		// text as an offer.
		intent.putExtra(PushManager.EXTRA_ALERT, "Two for one on Tuesday");
		start(intent);
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rbOffers)).isChecked());
		assertEquals("Two for one on Tuesday", text(page(), R.id.tvOfferThumbName));

		// The offer must also be saved to offerlist.dat in the app's files as a serialized
		// ArrayList of DataOffer whose first entry holds the alert.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(activity.getFileStreamPath("offerlist.dat")));
		@SuppressWarnings("unchecked")
		ArrayList<DataOffer> saved = (ArrayList<DataOffer>) in.readObject();
		in.close();
		assertEquals("Two for one on Tuesday", saved.get(0).getText());
	}

	@Test
	public void backKeyLeavesFromTheListAndReturnsFromDetails() {
		start(null);
		// The first poster's tap opens movie details; settle gives the app's threads 200 ms and
		// runs what they posted.
		View poster = movieCells().get(0).findViewById(R.id.ivThumb);
		poster.performClick();
		settle(200);
		assertNotNull(page().findViewById(R.id.tvMovieDetName));

		// The first back returns from details to the grid without finishing; the second, from the
		// list, finishes the activity.
		pressBack();
		settle(200);
		assertNotNull(page().findViewById(R.id.tblThumb));
		assertFalse(activity.isFinishing());

		pressBack();
		assertTrue(activity.isFinishing());
	}
}
