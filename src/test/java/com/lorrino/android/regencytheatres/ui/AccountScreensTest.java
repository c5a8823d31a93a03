/*
 * Drives the account tab of UiMain through its real views: it types into and taps views of
 * whichever page the ViewFlipper shows, then reads the alert that remains once no progress dialog
 * is up. Every helper resolves ids through page(), so it sees only the current page. Effects on
 * the server are checked by counting and reading the forms SERVER recorded for a script name,
 * taking the count before an action so earlier posts do not matter.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrino.android.regencytheatres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The account tab: gift card balance, add funds, newsletter and the rewards pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends UiMainTestBase {

	/**
	 * The flipper shows one page at a time, so an id on a page that is not showing is not found
	 * here.
	 */
	static View page(UiMain activity) {
		return ((ViewFlipper) activity.findViewById(R.id.vfPageContainer)).getCurrentView();
	}

	/** Types into a field of the page showing. */
	static void type(UiMain activity, int id, String value) {
		((EditText) page(activity).findViewById(id)).setText(value);
	}

	/** Taps a view of the page showing. */
	static void tap(UiMain activity, int id) {
		page(activity).findViewById(id).performClick();
		settle(0);
	}

	/** The rows of the select-list page showing. */
	static List<View> rows(UiMain activity) {
		// Rows come back in their on-screen order, so an index into this list is a position on the
		// page.
		ViewGroup list = (ViewGroup) page(activity).findViewById(R.id.llTheaterSelectList);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	/** Taps the select-list row that reads the label. */
	static void choose(UiMain activity, String label) {
		// The label must match whole, trailing spaces included, and the first matching row wins,
		// which matters for the two rows that both read "Mueller Twin "; with no match the test
		// fails.
		for (View row : rows(activity))
			if (text(row, R.id.tvTheaterName).equals(label)) {
				row.findViewById(R.id.tvTheaterName).performClick();
				settle(0);
				return;
			}
		throw new AssertionError("no row " + label);
	}

	/** Waits until no progress dialog shows, then gives the OK alert showing, or null. */
	static String shownAlert() {
		// Also ends at once when no dialog was ever shown, since null is not a ProgressDialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return !(d instanceof ProgressDialog) || !d.isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// Null covers three cases: no dialog at all, the latest one already dismissed, or a
		// progress dialog still up, so asserting null means no alert came up.
		return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : alertText();
	}

	/**
	 * Only the latest dialog is dismissed; an earlier one still showing stays up.
	 */
	static void dismissAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null)
			d.dismiss();
	}

	private void openAccount() {
		start(null);
		activity.findViewById(R.id.rbAccount).performClick();
		settle(0);
		// The gift card field is only on the account page, so finding it proves that page is
		// showing.
		assertNotNull(page(activity).findViewById(R.id.etGiftCardNumber));
	}

	private String checkBalance(String card) {
		// Dismissing first keeps shownAlert from returning the alert of an earlier step.
		dismissAlert();
		type(activity, R.id.etGiftCardNumber, card);
		tap(activity, R.id.btnSubmitGiftCard);
		return shownAlert();
	}

	@Test
	public void balanceOfAKnownCardOfAnUnknownOneAndOfNone() {
		openAccount();
		// Add funds stays disabled until a card's balance has been read.
		assertFalse(page(activity).findViewById(R.id.btnSubmitAddFund).isEnabled());
		assertEquals(null, checkBalance("6001000055556666"));
		assertEquals("$112.50", text(page(activity), R.id.tvAccGiftCardAmt));
		assertTrue(page(activity).findViewById(R.id.btnSubmitAddFund).isEnabled());

		assertEquals("Unknown gift card 6001999900000000", checkBalance("6001999900000000"));
		assertEquals("Please enter a valid Gift Card number", checkBalance(""));
	}

	@Test
	public void addFundsRaisesTheBalanceAfterItsChecks() {
		openAccount();
		assertEquals(null, checkBalance("6001000033334444"));
		assertEquals("$0.00", text(page(activity), R.id.tvAccGiftCardAmt));
		tap(activity, R.id.btnSubmitAddFund);
		assertEquals("$0.00", text(page(activity), R.id.etAccAddFundTotal));

		// The checks fail one at a time in this order: card number, expiry month, matching emails,
		// amount; each step fixes only the field the last alert named.
		tap(activity, R.id.btnAddFundSubmit);
		assertEquals("Please enter a valid card number", shownAlert());
		type(activity, R.id.etCardNumber, "4111111111111111");
		type(activity, R.id.etCardCVV, "123");
		tap(activity, R.id.btnAddFundSubmit);
		assertEquals("Please select month of card expiry date", shownAlert());
		tap(activity, R.id.tvExpireDateMonth);
		choose(activity, "4 - April");
		tap(activity, R.id.tvExpireDateYear);
		// The year is taken two years ahead of now, so the expiry stays in the future whenever the
		// test runs.
		String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 2);
		choose(activity, year);
		// Picking from the select list must keep what was typed on the form, so the card number is
		// checked again after coming back.
		assertEquals("4 - April", text(page(activity), R.id.tvExpireDateMonth));
		assertEquals("4111111111111111", text(page(activity), R.id.etCardNumber));
		type(activity, R.id.etBillAddr, "1 Main St");
		type(activity, R.id.etBillZip, "78701");
		type(activity, R.id.etCardName, "Ann Lee");
		type(activity, R.id.etEmail, "ann@example.com");
		type(activity, R.id.etEmailConf, "ann@example.org");
		tap(activity, R.id.btnAddFundSubmit);
		assertEquals("Emails do not match, please enter the same email twice", shownAlert());
		type(activity, R.id.etEmailConf, "ann@example.com");
		tap(activity, R.id.btnAddFundSubmit);
		// The prefilled $0.00 is refused as an amount.
		assertEquals("Please enter valid amount", shownAlert());

		type(activity, R.id.etAccAddFundTotal, "$20.00");
		tap(activity, R.id.btnAddFundSubmit);
		assertEquals("Funds added to your Gift card.", shownAlert());
		// After success the card field shows again, and a new lookup of the same card reads the
		// added $20.00.
		assertNotNull(page(activity).findViewById(R.id.etGiftCardNumber));
		assertEquals(null, checkBalance("6001000033334444"));
		assertEquals("$20.00", text(page(activity), R.id.tvAccGiftCardAmt));
	}

	@Test
	public void newsletterPostsTheChosenTheatreAndTheEmail() {
		openAccount();
		type(activity, R.id.etNewsletterEmail, "fan@example.com");
		tap(activity, R.id.tvAccNewsSelectTheater);
		List<String> names = new ArrayList<String>();
		for (View row : rows(activity))
			names.add(text(row, R.id.tvTheaterName));
		// The rows keep the names as listed, trailing spaces and the repeated name included.
		assertEquals("[Downtown Stadium 10, Mueller Twin , Mueller Twin , Northcross Cinemas , Riverside Plaza 6]", names.toString());
		choose(activity, "Northcross Cinemas ");
		assertEquals("Northcross Cinemas ", text(page(activity), R.id.tvAccNewsSelectTheater));
		assertEquals("fan@example.com", text(page(activity), R.id.etNewsletterEmail));
		tap(activity, R.id.tvAccNewsSelectTheater);
		// Reopening the list ticks the chosen theatre, the fourth row, and not the first.
		assertEquals(View.VISIBLE, rows(activity).get(3).findViewById(R.id.tvTheaterNameTick).getVisibility());
		assertEquals(View.GONE, rows(activity).get(0).findViewById(R.id.tvTheaterNameTick).getVisibility());
		choose(activity, "Northcross Cinemas ");

		int before = SERVER.received("enewsSignup.php").size();
		tap(activity, R.id.btnSubmitNewsl);
		assertEquals("Thank you for registering!", shownAlert());
		assertEquals("", text(page(activity), R.id.etNewsletterEmail));
		assertEquals("Select Theatre", text(page(activity), R.id.tvAccNewsSelectTheater));
		// The post may land after the alert is read, so the test waits for the count to rise by
		// one.
		final int after = before + 1;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SERVER.received("enewsSignup.php").size() == after;
			}
		});
		Map<String, String> form = SERVER.received("enewsSignup.php").get(before);
		// The theatre goes out as its id, not its name.
		assertEquals("2", form.get("theaterId"));
		assertEquals("fan@example.com", form.get("emailAddr"));
	}

	@Test
	public void newsletterWithoutTheatreOrEmailPostsNothing() {
		openAccount();
		int before = SERVER.received("enewsSignup.php").size();
		type(activity, R.id.etNewsletterEmail, "fan@example.com");
		tap(activity, R.id.btnSubmitNewsl);
		// The theatre check comes before the email check, so a valid email alone is refused for
		// the theatre.
		assertEquals("Please select a theatre", shownAlert());
		tap(activity, R.id.tvAccNewsSelectTheater);
		choose(activity, "Riverside Plaza 6");
		type(activity, R.id.etNewsletterEmail, "");
		tap(activity, R.id.btnSubmitNewsl);
		assertEquals("Please enter a valid email", shownAlert());
		// Waits so that a post made anyway would be counted before the final check.
		settle(300);
		assertEquals(before, SERVER.received("enewsSignup.php").size());
	}

	/** The text under the title of the page showing. */
	private String firstHeading() {
		// Relies on the page's layout: the second child of its first child; a change to that shape
		// breaks this with a cast or null error.
		return ((TextView) ((ViewGroup) ((ViewGroup) page(activity)).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	@Test
	public void rewardsInfoOpensItsTermsAndBackReturnsToTheAccount() {
		openAccount();
		tap(activity, R.id.btnSubmitRewardsInfo);
		assertEquals(activity.getString(R.string.reward_info_head1), firstHeading());
		tap(activity, R.id.accRewardTermsCond);
		assertEquals(activity.getString(R.string.reward_tnc_head1), firstHeading());
		// Back sits in the header outside the flipper's page, so it is found through the activity
		// rather than with tap().
		activity.findViewById(R.id.ivHeadBack).performClick();
		settle(0);
		assertNotNull(page(activity).findViewById(R.id.etGiftCardNumber));
	}
}
