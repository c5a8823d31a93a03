/*
 * Checks how UiMain handles offers: pushes delivered through PushManager, plain offers kept in
 * offerlist.dat in the app's files directory, and rich messages read from richpush_inbox.json
 * there. Helpers send a push, answer the latest alert dialog and swipe a row with raw touch
 * events, then idle the main looper so the work the app posted runs before the checks; another
 * helper reads the inbox file back. Tests cover the prompt after pushes on another tab, reloading
 * after a restart, pushes while paused or on the offers tab, tapping and swiping rows, and a
 * damaged offer file.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.urbanairship.push.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends UiMainTestBase {

	private static File appFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private void push(String alert) throws InterruptedException {
		// Idling runs the handling the app posted for the push before the test reads any views.
		PushManager.shared().deliverPush(RuntimeEnvironment.getApplication(), alert);
		shadowOf(Looper.getMainLooper()).idle();
		// Offers stamped in the same millisecond would tie in the newest-first sort
		Thread.sleep(5);
	}

	private TableLayout offerTable() {
		// The offer table is looked up on whichever page the flipper is currently showing.
		View page = ((ViewFlipper) activity.findViewById(R.id.vfPageContainer)).getCurrentView();
		return (TableLayout) page.findViewById(R.id.tblOfferList);
	}

	/** The texts of the shown offer rows, top to bottom. */
	private ArrayList<String> offerTexts() {
		ArrayList<String> texts = new ArrayList<String>();
		TableLayout table = offerTable();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Hidden rows, such as one just removed, are not counted.
			if (table.getChildAt(i).getVisibility() == View.VISIBLE) {
				texts.add(text(table.getChildAt(i), R.id.tvOfferThumbName));
			}
		}
		return texts;
	}

	private boolean noOfferShown() {
		// The no-offer text is a sibling of the table under the same parent.
		return ((View) offerTable().getParent()).findViewById(R.id.tvNoOffer).getVisibility() == View.VISIBLE;
	}

	private static void answer(int button) {
		// Answers whichever dialog appeared last; if none was shown, this throws.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipe(View row) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// A rightward swipe of 890 px at y 20, with each event 20 ms after the one before.
		float[] xs = { 10, 60, 900, 900 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 20, 0);
			row.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject inboxMessage(String id) throws Exception {
		// The file is read again on each call, so it reflects what the app last wrote; null means
		// the id is gone.
		JSONArray inbox = new JSONArray(new String(Files.readAllBytes(appFile("richpush_inbox.json").toPath()), "UTF-8"));
		for (int i = 0; i < inbox.length(); i++) {
			if (inbox.getJSONObject(i).getString("id").equals(id)) {
				return inbox.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void twoPushesOnAnotherTabAreSavedAndYesOpensTheOffersNewestFirst() throws Exception {
		start(null);
		// Two pushes arrive while the Movies tab is showing; they raise a prompt and leave that
		// tab selected.
		push("Early shows <b>half price</b>");
		push("Free refill Sunday");
		assertEquals("Do you wish to view new offer now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbMovies)).isChecked());

		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(((RadioButton) activity.findViewById(R.id.rbOffers)).isChecked());
		// The newer push is listed first.
		assertEquals(java.util.Arrays.asList("Free refill Sunday", "Early shows half price"), offerTexts());
		String shown = text(offerTable().getChildAt(0), R.id.tvOfferThumbTime);
		// The time shows a two-digit hour and minute, then the day, a three-letter month and a
		// two-digit year.
		assertTrue(shown, shown.matches("\\d\\d:\\d\\d, \\d\\d \\w{3} \\d\\d"));

		// Saved: a new start reads both back
		controller.pause().stop().destroy();
		start(null);
		click(R.id.rbOffers);
		assertEquals(java.util.Arrays.asList("Free refill Sunday", "Early shows half price"), offerTexts());
	}

	@Test
	public void aPushWhilePausedAddsNothingAndOnTheOffersTabTheListRedraws() throws Exception {
		start(null);
		click(R.id.rbOffers);
		// A push while paused is dropped: after resuming, the list is still empty and the no-offer
		// text shows.
		controller.pause();
		push("Missed offer");
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offerTexts().isEmpty());
		assertTrue(noOfferShown());

		// A push while resumed on the offers tab is added to the list directly, with no prompt
		// dialog.
		push("Seen offer");
		assertEquals(java.util.Arrays.asList("Seen offer"), offerTexts());
		assertFalse(noOfferShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void richMessagesOpenOnTapAndAreRemovedBySwipeAndYes() throws Exception {
		long now = System.currentTimeMillis();
		String body = "http://127.0.0.1:" + SERVER.getPort() + "/trailers/m101.html";
		// The old message was sent two days ago and the new one an hour ago, both unread; the
		// markup in a title shows as plain text.
		JSONArray inbox = new JSONArray()
				.put(new JSONObject().put("id", "r-old").put("title", "Old rich offer").put("url", body).put("sent", now - 2 * 86400000L).put("read", false))
				.put(new JSONObject().put("id", "r-new").put("title", "New <i>rich</i> offer").put("url", body).put("sent", now - 3600000L).put("read", false));
		Files.write(appFile("richpush_inbox.json").toPath(), inbox.toString().getBytes("UTF-8"));
		DataOffer plain = new DataOffer();
		plain.setText("Plain offer");
		plain.setTime(now - 86400000L);
		ArrayList<DataOffer> saved = new ArrayList<DataOffer>();
		saved.add(plain);
		// The offer file holds a serialized ArrayList of DataOffer, which the app reads at start.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(appFile("offerlist.dat")));
		out.writeObject(saved);
		out.close();

		start(null);
		click(R.id.rbOffers);
		// Rich and plain offers merge into one list sorted newest first: one hour, one day, then
		// two days old.
		assertEquals(java.util.Arrays.asList("New rich offer", "Plain offer", "Old rich offer"), offerTexts());
		assertEquals(new SimpleDateFormat("HH:mm, dd MMM yy").format(new Date(now - 3600000L)),
				text(offerTable().getChildAt(0), R.id.tvOfferThumbTime));

		// A tap opens the body and marks it read; a second tap folds it
		View row = offerTable().getChildAt(0);
		row.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.rlMessageText).getVisibility());
		// The opened row loads the message's URL in its WebView.
		assertEquals(body, shadowOf((WebView) row.findViewById(R.id.wvMessageText)).getLastLoadedUrl());
		assertTrue(inboxMessage("r-new").getBoolean("read"));
		assertFalse(inboxMessage("r-old").getBoolean("read"));
		row.performClick();
		assertEquals(View.GONE, row.findViewById(R.id.rlMessageText).getVisibility());

		// Swipe, No: kept
		swipe(offerTable().getChildAt(2));
		// Swiping the third row, Old rich offer, asks before removing it.
		assertEquals("Remove Offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, offerTexts().size());
		assertTrue(inboxMessage("r-old") != null);

		// Swipe, Yes: gone from the file at once, from the list after a second
		swipe(offerTable().getChildAt(2));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes deletes the message from the inbox file at once, and its row is hidden at once; the
		// row leaves the table only after a second.
		assertNull(inboxMessage("r-old"));
		assertEquals(java.util.Arrays.asList("New rich offer", "Plain offer"), offerTexts());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, offerTable().getChildCount());
	}

	@Test
	public void aDamagedOfferFileAtStartLeavesAnEmptyOffersList() throws Exception {
		// An offer file that is not a serialized list is deleted at start, so the offers list
		// starts empty.
		Files.write(appFile("offerlist.dat").toPath(), "not a list of offers".getBytes("UTF-8"));
		start(null);
		assertFalse(appFile("offerlist.dat").exists());
		click(R.id.rbOffers);
		assertTrue(offerTexts().isEmpty());
		assertTrue(noOfferShown());
	}
}
