/*
 * Drives the contact tab of UiMain, filling the feedback form with the typing, tapping and
 * choosing helpers from AccountScreensTest, then checking the alerts, the form fields the server
 * receives for feedbackSubmit.php and the reset form. Other tests follow the link spans in a
 * disclaimer, check that the resulting intent resolves to UiMain, and relaunch with that intent or
 * a privacy view link to see that only the requested page shows. Each test starts the activity
 * itself, either directly or through openContact.
 */
package com.lorrino.android.regencytheatres.ui;

import static com.lorrino.android.regencytheatres.ui.AccountScreensTest.choose;
import static com.lorrino.android.regencytheatres.ui.AccountScreensTest.shownAlert;
import static com.lorrino.android.regencytheatres.ui.AccountScreensTest.tap;
import static com.lorrino.android.regencytheatres.ui.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrino.android.regencytheatres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The contact tab: feedback, ratings, privacy and terms, and the view-only links. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest extends UiMainTestBase {

	/**
	 * Starts with no intent and switches to the rbRegency tab, which holds the form; the assertion
	 * fails early if the first-name field is not on the shown page.
	 */
	private void openContact() {
		start(null);
		activity.findViewById(R.id.rbRegency).performClick();
		settle(0);
		assertNotNull(page().findViewById(R.id.etContactFirstName));
	}

	/**
	 * Looks the view up on the current page only, so an id that the page lacks gives a
	 * NullPointerException.
	 */
	private int visibility(int id) {
		return page().findViewById(id).getVisibility();
	}

	@Test
	public void validFeedbackPostsItsFieldsAndResetsTheForm() {
		openContact();
		type(activity, R.id.etContactFirstName, "Ann");
		type(activity, R.id.etContactLastName, "Lee");
		type(activity, R.id.etContactEmail, "ann@example.com");
		type(activity, R.id.etContactComment, "Great seats");
		// Tapping a pertains-to type shows its tick; the submit check requires one of these types
		// to be picked.
		tap(activity, R.id.tvConctactTypeComplaint);
		assertEquals(View.VISIBLE, visibility(R.id.tvConctactTypeComplaintTick));
		tap(activity, R.id.ivSelectFeedbackType);
		choose(activity, "Compliment");
		assertEquals("Compliment", text(page(), R.id.ivSelectFeedbackType));
		tap(activity, R.id.ivSelectTheater);
		choose(activity, "Downtown Stadium 10");
		assertEquals("Downtown Stadium 10", text(page(), R.id.ivSelectTheater));
		tap(activity, R.id.ivSelectFeedbackFollow);
		choose(activity, "No");
		assertEquals("No", text(page(), R.id.ivSelectFeedbackFollow));
		assertEquals("Great seats", text(page(), R.id.etContactComment));

		// Counting earlier posts first lets the test find its own post at index before, even if
		// the server has already logged others.
		int before = SERVER.received("feedbackSubmit.php").size();
		tap(activity, R.id.btnSubmitFeedback);
		// The alert is checked before the server has necessarily seen the post, so the test polls
		// until the count reaches before + 1.
		assertEquals("Feedback submitted.", shownAlert());
		// after is final so the anonymous Callable can read it.
		final int after = before + 1;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SERVER.received("feedbackSubmit.php").size() == after;
			}
		});
		Map<String, String> form = SERVER.received("feedbackSubmit.php").get(before);
		// The key set must match exactly, so an extra or a missing form field fails the test.
		assertEquals(new HashSet<String>(Arrays.asList("theaterId", "feedbackCatId", "feedbackText", "emailAddr", "firstName",
				"lastName", "subject", "followUpFlag")), form.keySet());
		// The chosen Downtown Stadium 10 goes out as theaterId 1, Compliment as feedbackCatId 3
		// and follow-up No as N, while subject is always Feedback; the Complaint tick has no field
		// of its own.
		assertEquals("[1, 3, Great seats, ann@example.com, Ann, Lee, Feedback, N]", Arrays.asList(form.get("theaterId"),
				form.get("feedbackCatId"), form.get("feedbackText"), form.get("emailAddr"), form.get("firstName"),
				form.get("lastName"), form.get("subject"), form.get("followUpFlag")).toString());

		// After a successful post every text field is emptied and each picker returns to its
		// prompt, with follow-up back at Yes.
		for (int id : new int[] { R.id.etContactFirstName, R.id.etContactLastName, R.id.etContactEmail, R.id.etContactComment })
			assertEquals("", text(page(), id));
		assertEquals("Please Select One", text(page(), R.id.ivSelectFeedbackType));
		assertEquals("Select Theatre", text(page(), R.id.ivSelectTheater));
		assertEquals("Yes", text(page(), R.id.ivSelectFeedbackFollow));
	}

	@Test
	public void eachMissingFieldStopsWithItsMessageAndPostsNothing() {
		openContact();
		int before = SERVER.received("feedbackSubmit.php").size();
		tap(activity, R.id.btnSubmitFeedback);
		// The checks stop at the first gap, in the order first name, email, pertains-to, theatre,
		// comments; the last name is never typed, yet it does not stop the form before the
		// comments check.
		assertEquals("Please enter your first name", shownAlert());
		type(activity, R.id.etContactFirstName, "Ann");
		tap(activity, R.id.btnSubmitFeedback);
		assertEquals("Please enter a valid email", shownAlert());
		type(activity, R.id.etContactEmail, "ann@example.com");
		tap(activity, R.id.btnSubmitFeedback);
		assertEquals("Please select feedback pertains to", shownAlert());
		tap(activity, R.id.tvConctactTypeSuggestion);
		tap(activity, R.id.btnSubmitFeedback);
		assertEquals("Please select your theatre", shownAlert());
		tap(activity, R.id.ivSelectTheater);
		choose(activity, "Riverside Plaza 6");
		tap(activity, R.id.btnSubmitFeedback);
		assertEquals("Please enter your comments", shownAlert());
		// The pause gives any stray post time to arrive before the count is compared with the
		// earlier one.
		settle(300);
		assertEquals(before, SERVER.received("feedbackSubmit.php").size());
	}

	@Test
	public void ratingsAndPrivacyPagesOpenFromTheContactTab() {
		openContact();
		tap(activity, R.id.btnRating);
		assertTrue(text(page(), R.id.rating_para_1).contains("Classification and Ratings Administration (CARA)"));
		// The header back button returns to the contact page, so the privacy button below is
		// reachable.
		activity.findViewById(R.id.ivHeadBack).performClick();
		settle(0);
		tap(activity, R.id.btnPrivacy);
		// The privacy page is a WebView that loads the bundled privacy.htm asset.
		assertEquals("file:///android_asset/privacy.htm", shadowOf((WebView) page()).getLastLoadedUrl());
	}

	/** Checks the disclaimer's two links and follows its terms link, which UiMain must take. */
	private Intent followTermsLink(int disclaimerId) {
		TextView disclaimer = (TextView) page().findViewById(disclaimerId);
		URLSpan[] links = ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), URLSpan.class);
		// The terms link must be the first span returned, because that is the one clicked.
		assertEquals(2, links.length);
		assertEquals("com.lorrino.android://view_page/terms/", links[0].getURL());
		assertEquals("com.lorrino.android://view_page/privacy/", links[1].getURL());
		// URLSpan.onClick starts an ACTION_VIEW intent for its URL, which Robolectric records
		// instead of launching.
		links[0].onClick(disclaimer);
		Intent followed = shadowOf(activity).getNextStartedActivity();
		// Resolving through the package manager checks that the manifest maps the custom scheme to
		// UiMain.
		ResolveInfo target = activity.getPackageManager().resolveActivity(followed, 0);
		assertEquals(UiMain.class.getName(), target.activityInfo.name);
		return followed;
	}

	@Test
	public void disclaimerLinksStayWhenTheContactPageShowsAgain() {
		// The ratings page is shown and left first, so the spans are checked after the contact
		// page has been shown a second time.
		openContact();
		tap(activity, R.id.btnRating);
		activity.findViewById(R.id.ivHeadBack).performClick();
		settle(0);
		followTermsLink(R.id.tvConctactSubmitDisc);
	}

	@Test
	public void termsLinkOfTheAccountDisclaimerOpensOnlyTheTermsPage() throws Exception {
		// The account tab is opened, left and reopened before its disclaimer is checked.
		start(null);
		activity.findViewById(R.id.rbAccount).performClick();
		settle(0);
		activity.findViewById(R.id.rbRegency).performClick();
		settle(0);
		activity.findViewById(R.id.rbAccount).performClick();
		settle(0);
		Intent followed = followTermsLink(R.id.tvAccNewsSubmitDisc);

		activity = null;
		// Launched with the followed intent, the activity shows only the terms page: the search
		// box, the search icon and the first header nav are GONE, and no splash view exists.
		start(followed);
		assertEquals("file:///android_asset/terms.htm", shadowOf((WebView) page()).getLastLoadedUrl());
		for (int id : new int[] { R.id.rlSearchBox, R.id.ivHeaderSearch, R.id.lHeaderNav1st })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertNull(activity.findViewById(R.id.ivSplash));
		// After a short wait, the theatre list read through reflection is still empty, so a
		// view-page launch loads no theatres; setAccessible lets the field be read whatever its
		// access.
		settle(500);
		java.lang.reflect.Field theaters = UiMain.class.getDeclaredField("dtDataTheaters");
		theaters.setAccessible(true);
		assertTrue(((List<?>) theaters.get(activity)).isEmpty());
	}

	@Test
	public void privacyLinkShowsThePrivacyPageAndBackFinishes() {
		start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("com.lorrino.android://view_page/privacy/")));
		assertEquals("file:///android_asset/privacy.htm", shadowOf((WebView) page()).getLastLoadedUrl());
		// Back needs both the down and the up event; on a page opened by link it finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
