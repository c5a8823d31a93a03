/*
 * Builds the pages of a single-activity interface inside one ViewFlipper and fills some of them
 * with content. Each add*View method inflates a layout, appends it to vfPageContainer and caches
 * its child views in fields, so the order of those calls sets each page's child index. updateOffer
 * merges the rich push inbox into doOfferList, sorts it newest first and renders rows. A tap on a
 * row expands the message in a WebView set up by initializeBrowser, and a swipe deletes the
 * message after showMessageDeleteConfirmDialog. The feedback pickers reuse the select-list page to
 * offer fixed choices, store the tapped choice's tag in contactFeedbacktype or contactFollowup,
 * then call displayContactUs.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushMessageJavaScript;
import com.urbanairship.richpush.RichPushUser;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataOffer;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.util.SwipeDismissTouchListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Suppresses the lint warning about SimpleDateFormat built without an explicit Locale, so the
 * offer times are formatted in the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain
    extends FragmentActivity {

    /**
     * Root views of the flipper pages; each is null until its add*View method runs, and the code
     * that later fills a page reaches it through these fields.
     */
    private View vMovieList;
    private View vMovieDetails;

    /**
     * The pickers cast this view to ScrollView, so the layout it comes from must have a ScrollView
     * root, and it must be assigned before either picker method runs.
     */
    private View vTheaterSelectList;
    private View vTheaterList;
    private View vTheaterDetails;
    private View vTheaterInfo;

    private View vOfferList;
    private View vAccount;
    private View vPayShowtime;
    private View vSeatSelector;
    private View vPayTicketQty;
    private View vPayPayment;
    private View vPayThanks;

    private View vContactUsRatings;

    /**
     * Payment inputs taken from the creditcard_info layout in addPurchasePaymentView; they stay
     * null until that method has run.
     */
    private EditText etTktPayCardNumber;
    private EditText etTktPayCardCVV;
    private TextView tvTktPayExpireDateMonth;
    private TextView tvTktPayExpireDateYear;
    private EditText etTktPayBillAddr;
    private EditText etTktPayBillZip;
    private EditText etTktPayCardName;
    private EditText etTktPayEmail;
    private EditText etTktPayEmailConf;

    // movie details view item shortcuts
    private LinearLayout rlMovieDetDetails2More;

    // movie details showtime list shortcut
    private LinearLayout llMovieDetShowsList;

    // theater details view shortcuts
    private LinearLayout llTheaterDetShowsList;

    // purchase showtime view shortcuts
    private LinearLayout llPayShowtimeList;

    // purchase tkt qty shortcuts
    private LinearLayout llPayTktQtyList;

    // purchase payment view shortcuts
    private LinearLayout llPayPayTktList;

    // string select list view shortcuts
    private LinearLayout llStringSelectList;

    // seat selector view shortcuts
    private LorrinoGridView xgvSeatGridView;

    /**
     * Must be set before any add*View call, because every one of them appends its page here.
     */
    private ViewFlipper vfPageContainer;

    /**
     * Holds both plain and rich offers; updateOffer strips and rebuilds the rich entries on every
     * call and dereferences this list, so it must be non-null first.
     */
    private ArrayList<DataOffer> doOfferList;

    /**
     * addSeatSelectionView replaces this with a fresh chart each time it runs.
     */
    private DataSeatingChart dscSeatingChart;

    /**
     * An empty string means no choice has been made yet; the picker rows overwrite these with the
     * tag of the row that was tapped.
     */
    private String contactFeedbacktype = "";
    private String contactFollowup = "";

    /**
     * Turns the shared select-list page into a feedback-type picker with three fixed rows, each
     * reusing the theater-row layout.
     */
    private void updateFeedbackTypeSelect() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ((ScrollView) this.vTheaterSelectList).scrollTo(0, 0);

        ((TextView) this.vTheaterSelectList.findViewById(R.id.tvTheaterSelectList)).setText("My Feedback Pertains To");

        // Clears whatever list was shown before, such as an earlier picker, so the rows do not
        // pile up on repeated calls.
        this.llStringSelectList.removeAllViews();

        // compliment

        View v;
        TextView tvTheaterName;

        v = vi.inflate(R.layout.select_theater_list_item, null);
        this.llStringSelectList.addView(v);
        tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
        tvTheaterName.setText("Compliment");
        // The tag, not the label, is the value saved on tap; the tags stay as they stand and are
        // not in label order.
        tvTheaterName.setTag("3");
        tvTheaterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is on the TextView that carries the tag, so v here is that
                // TextView; the choice is stored before the contact page is shown again.
                contactFeedbacktype = v.getTag().toString();
                displayContactUs();
            }

        });
        // The tick mark is hidden on every row, so the list gives no sign of the current choice.
        v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);


        // question or suggestion

        v = vi.inflate(R.layout.select_theater_list_item, null);
        this.llStringSelectList.addView(v);
        tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
        tvTheaterName.setText("Question or Suggestion");
        tvTheaterName.setTag("4");
        v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
        tvTheaterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactFeedbacktype = v.getTag().toString();
                displayContactUs();
            }

        });

        // complaint

        v = vi.inflate(R.layout.select_theater_list_item, null);
        this.llStringSelectList.addView(v);
        tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
        tvTheaterName.setText("Complaint");
        tvTheaterName.setTag("1");
        tvTheaterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactFeedbacktype = v.getTag().toString();
                displayContactUs();
            }

        });
        v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

    }

    /**
     * Same pattern as the feedback-type picker, with two rows whose tags "Y" and "N" go into
     * contactFollowup.
     */
    private void updateFeedbackFollow() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ((ScrollView) this.vTheaterSelectList).scrollTo(0, 0);

        ((TextView) this.vTheaterSelectList.findViewById(R.id.tvTheaterSelectList)).setText("Would you like a reply from our staff if appropriate ?");

        this.llStringSelectList.removeAllViews();

        // yes

        View v;
        TextView tvTheaterName;

        v = vi.inflate(R.layout.select_theater_list_item, null);
        this.llStringSelectList.addView(v);
        tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
        tvTheaterName.setText("Yes");
        // "Y" is what ends up in contactFollowup when this row is tapped.
        tvTheaterName.setTag("Y");
        v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
        tvTheaterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactFollowup = v.getTag().toString();
                displayContactUs();
            }

        });


        // no

        v = vi.inflate(R.layout.select_theater_list_item, null);
        this.llStringSelectList.addView(v);
        tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
        tvTheaterName.setText("No");
        tvTheaterName.setTag("N");
        tvTheaterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactFollowup = v.getTag().toString();
                displayContactUs();
            }

        });
        v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

    }

    /**
	 * the offers list.
	 */
	private void updateOffer() {

        // The pattern gives 24-hour time, then the two-digit day, short month name and two-digit
        // year; rich messages with no sent date fall back to time 0 and show the epoch start.
        SimpleDateFormat sdfDateFormatterDebug = new SimpleDateFormat("HH:mm, dd MMM yy");

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TableLayout tblOfferList = (TableLayout) this.vOfferList.findViewById(R.id.tblOfferList);

        // Removes the rows from the previous call so the table is rebuilt from scratch.
        tblOfferList.removeAllViews();

        ((ScrollView) this.vOfferList).scrollTo(0, 0);

        tblOfferList.setStretchAllColumns(true);

        // now fill in that data for the offers.

        RichPushManager.shared().refreshMessages();

        // The count is read from the inbox as it stands at this point and only decides whether the
        // messages are copied in.
        final int richCount = RichPushManager.shared().getRichPushUser().getInbox().getCount();

        // do initial list cleanup

        for (Iterator<DataOffer> it = this.doOfferList.iterator(); it.hasNext();) {

            DataOffer tmpDo = it.next();

            if (tmpDo.isRich()) {
                it.remove();
            }

        }

        // rich pushes
        List<RichPushMessage> richMessages;

        if (richCount > 0) {

        	richMessages = RichPushManager.shared().getRichPushUser().getInbox().getMessages();

        	for (final RichPushMessage tmpRM : richMessages) {

                DataOffer tmpOFn = new DataOffer();

                tmpOFn.setText(tmpRM.getTitle());
                tmpOFn.setRich(true);
                tmpOFn.setRichBody(tmpRM.getMessageBodyUrl());
                tmpOFn.setRichMessageID(tmpRM.getMessageId());

                // If the sent date is missing, the resulting exception is caught and the time
                // becomes 0, which places the message last under the newest-first sort.
                try {
                	tmpOFn.setTime(tmpRM.getSentDate().getTime());
                }
                catch (Exception e1) {
                	tmpOFn.setTime(0);
                }

                doOfferList.add(tmpOFn);

            }

        }

        // newest first
        Collections.sort(doOfferList, new Comparator<DataOffer>() {

            @Override
            public int compare(DataOffer o1, DataOffer o2) {
                long t1 = o1.getTime();
                long t2 = o2.getTime();
                // Compares instead of subtracting so large long differences cannot overflow; with
                // o1 at 200 and o2 at 100, t2 < t1 returns -1, so o1 sorts first.
                return (t2 < t1) ? -1 : ((t2 == t1) ? 0 : 1);
            }

        });

        RichPushInbox.shared().getMessages();

        // now add the new messages.

        for(final DataOffer tmpDataOffer : doOfferList) {

            TableRow trTblRow = new TableRow(this);
            // The row is added to the table before the item goes into it, and addView must come
            // before getLayoutParams because an item inflated with a null root has no params until
            // it is added.
            tblOfferList.addView(trTblRow);

            View v = vi.inflate(R.layout.offer_item, null);
            trTblRow.addView(v);

            // The cast works because TableRow supplies TableRow.LayoutParams, a subclass of
            // LinearLayout.LayoutParams; the 10 is a bottom margin in raw pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 0, 0, 10);
            v.setLayoutParams(params);

            TextView tvOfferThumbName = (TextView) v.findViewById(R.id.tvOfferThumbName);
            // The text is parsed as HTML, so titles with markup show as styled text rather than
            // tags.
            tvOfferThumbName.setText(Html.fromHtml(tmpDataOffer.getText()));

            TextView tvOfferThumbTime = (TextView) v.findViewById(R.id.tvOfferThumbTime);
            tvOfferThumbTime.setText(sdfDateFormatterDebug.format(new Date(tmpDataOffer.getTime())));

            // rich push

            if (tmpDataOffer.isRich()) {

            	// Only rich rows become clickable and swipeable; plain offers show text and time
            	// only.
            	trTblRow.setClickable(true);

				// On dismiss, the row's tag, which is the message id set just below, is passed to
				// the confirm dialog; the tag is read at swipe time, so setting it after this line
				// still works.
				trTblRow.setOnTouchListener(new SwipeDismissTouchListener(trTblRow, null,
                                                                                new SwipeDismissTouchListener.OnDismissCallback() {

                    @Override
					public void onDismiss(View view, Object token) {

                        showMessageDeleteConfirmDialog(view.getTag().toString(), view);

                    }

                }));

               	trTblRow.setTag(tmpDataOffer.getRichMessageID());

               	trTblRow.setOnClickListener(new View.OnClickListener() {

                    @Override
					public void onClick(View vCurrent) {

                    	// Toggles the expanded body: a visible body is hidden, otherwise the
                    	// message is looked up by the row tag, a WebView is set up and loaded with
                    	// its body URL, then shown and marked read.
                    	if (vCurrent.findViewById(R.id.rlMessageText).getVisibility() == View.VISIBLE) {
                            vCurrent.findViewById(R.id.rlMessageText).setVisibility(View.GONE);
						}
                    	else {

                    		final RichPushMessage message = RichPushManager.shared().getRichPushUser().getInbox().getMessage(vCurrent.getTag().toString());

                        	// The browser is set up again on every expand, so the auth host and
                        	// the JavaScript interface always match the message being opened.
                        	initializeBrowser((WebView) vCurrent.findViewById(R.id.wvMessageText),message.getMessageId());
                        	((WebView) vCurrent.findViewById(R.id.wvMessageText)).loadUrl(message.getMessageBodyUrl());

                        	vCurrent.findViewById(R.id.rlMessageText).setVisibility(View.VISIBLE);

                        	message.markRead();
                    	}

                    }
               	});

            }

        }

        // Shows the empty-state text only when neither plain nor rich offers are left after the
        // rebuild.
        if (doOfferList.size() == 0) {
            this.vOfferList.findViewById(R.id.tvNoOffer).setVisibility(View.VISIBLE);
        }
        else {
            this.vOfferList.findViewById(R.id.tvNoOffer).setVisibility(View.GONE);
        }

	}

    /**
     * ask for confirmation, then delete a message from the inbox.
     * @param msgID the message id to remove.
     * @param row the view to hide.
     */
    private void showMessageDeleteConfirmDialog(final String msgID, final View row) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Remove Offer");
        alert.setMessage("Do you want to remove this offer from your inbox?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int whichButton) {

                // Deletes the message from the inbox, asks for a refresh and hides the row at
                // once; the full list is rebuilt one second later.
                RichPushMessage msg = RichPushManager.shared().getRichPushUser().getInbox().getMessage(msgID);
                msg.delete();
                RichPushManager.shared().refreshMessages();

                row.setVisibility(View.GONE);

                // The Handler is created in a button callback on the UI thread, so the delayed
                // rebuild also runs there and may touch views.
                Handler delayedExecution = new Handler();

                final Runnable r1 = new Runnable() {

                    public void run() {

                        updateOffer();

                        dialog.dismiss();
                    }

                };

                delayedExecution.postDelayed(r1, 1000);

            }

        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
              // Choosing No only closes the dialog; the swiped row keeps its place in the list.
              dialog.dismiss();
            }

        });

        alert.show();

    }

    /**
     * Initializes a browser to use with your webview. The browser will
     * allow javascript, open new webpages in the systems native browser,
     * and handle authenticating against the Urban Airship RichPushInbox system
     * for messages that require it.
     *
     * @param rpmBrowser The webview to initialize
     * @param messageId The message id that is associated with the webview
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void initializeBrowser(WebView rpmBrowser, String messageId) {

        // JavaScript and DOM storage are on for message bodies and the JavaScript bridge, while
        // file access is off.
        rpmBrowser.getSettings().setJavaScriptEnabled(true);
        rpmBrowser.getSettings().setDomStorageEnabled(true);
        rpmBrowser.getSettings().setAppCacheEnabled(true);
        rpmBrowser.getSettings().setAllowFileAccess(false);

        // Limits the app cache to 1024 * 1024 * 8 = 8,388,608 bytes, stored in the application's
        // cache directory.
        rpmBrowser.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        rpmBrowser.getSettings().setAppCachePath(UAirship.shared()
                .getApplicationContext().getCacheDir().getAbsolutePath());

        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only on a miss.
        rpmBrowser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        RichPushMessage bodyMessage = RichPushManager.shared().getRichPushUser().getInbox().getMessage(messageId);
        // Null when the message cannot be found or has no body URL; otherwise it is the host part
        // of the body URL, and it is later matched against hosts that ask for HTTP auth.
        final String messageHost = (bodyMessage == null || bodyMessage.getMessageBodyUrl() == null)
                ? null : Uri.parse(bodyMessage.getMessageBodyUrl()).getHost();

        rpmBrowser.setWebChromeClient(new WebChromeClient());
        rpmBrowser.setWebViewClient(new WebViewClient() {

            @Override
			public void onReceivedHttpAuthRequest(WebView view,
                    HttpAuthHandler handler, String host, String realm) {
                // if the message host needs authentication, provide the user's credentials
                if (messageHost != null && messageHost.equalsIgnoreCase(host)) {
                    // Sends the rich push user's id and password only to the body URL's own host,
                    // compared case-insensitively; any other host, or a null messageHost, gets the
                    // request cancelled.
                    RichPushUser user = RichPushManager.shared().getRichPushUser();
                    handler.proceed(user.getId(), user.getPassword());
                }
                else {
                    handler.cancel();
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the message is handed to another app through
                // ACTION_VIEW, and returning true stops the WebView from loading it itself.
                UiMain.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url)));                    
                return true;
            }
            
        });

        // The library may supply an interface class; reflection needs a public constructor taking
        // (View, String), and any reflective failure is only printed, so the page loads without
        // the bridge.
        Class<? extends RichPushMessageJavaScript> jsInterfaceClass = RichPushManager.getJsInterface();

        if (jsInterfaceClass != null) {
            try {
                Constructor<? extends RichPushMessageJavaScript> constructor = jsInterfaceClass
                        .getConstructor(new Class[] { View.class, String.class });
                RichPushMessageJavaScript jsInterface = constructor.newInstance(
                        rpmBrowser, messageId);
                // Exposes the interface to page scripts under the identifier the library supplies.
                rpmBrowser.addJavascriptInterface(jsInterface,
                        RichPushManager.getJsIdentifier());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    //
    // contact us tabs

	/**
	 * update the ratings.
	 */
	private void updateContactUsRatings() {

		// The bold tags in this string are rendered through Html.fromHtml when it is set.
		String rating_para_1 = "Movie Ratings are set by the <b>Classification and Ratings Administration (CARA)</b>, a group sponsored by the <b>Motion Picture Association of America (MPAA)</b> and the <b>National Association of Theatre Owners</b>. These definitions (with the exception of \"NR\") are taken from the CARA Web site (filmratings.com) and are provided for informational purposes only.";

		((TextView) this.vContactUsRatings.findViewById(R.id.rating_para_1)).setText(Html.fromHtml(rating_para_1));

	}

	//
	// build view items

    private void addMovieListView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so the page only gets layout params once the flipper adds it,
        // and its index equals the order of the add calls.
        this.vMovieList = vi.inflate(R.layout.movie_list, null);

        this.vfPageContainer.addView(this.vMovieList);

    }

    private void addMovieDetailsView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vMovieDetails = vi.inflate(R.layout.movie_details, null);
        this.vfPageContainer.addView(this.vMovieDetails);

        // start with the collapsed synopsis height

        this.rlMovieDetDetails2More = (LinearLayout) this.vMovieDetails.findViewById(R.id.rlMovieDetDetails2More);
        ViewGroup.LayoutParams layourParams = this.rlMovieDetDetails2More.getLayoutParams();
        // Starts the synopsis block collapsed at 85 raw pixels; the more/less toggle switches away
        // from and back to this state.
        layourParams.height = 85;
        this.rlMovieDetDetails2More.setLayoutParams(layourParams);

        // more
        TextView tvMovieDetailsMore = (TextView) this.vMovieDetails.findViewById(R.id.tvMovieDetailsMore);
        // The tag tracks the state, with "less" meaning collapsed; a null tag is also treated as
        // collapsed, so the first tap always expands.
        tvMovieDetailsMore.setTag("less");
        tvMovieDetailsMore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (v.getTag() == null || v.getTag().toString().equals("less")) {

                    v.setTag("more");
                    ((TextView) v).setText("[View Less]");

                    // Expands the synopsis; the label now offers collapsing, and the tag "more"
                    // makes the next tap take the else branch.
                    UiMain.this.displayMoreMovieSynops();

                }
                else {

                    v.setTag("less");
                    ((TextView) v).setText("[View More]");

                    // Collapses the synopsis again and puts the tag back so the next tap expands
                    // it.
                    UiMain.this.dislayLessMovieSynops();

                }

            }

        });

        // movie showtime list
        this.llMovieDetShowsList = (LinearLayout) this.vMovieDetails.findViewById(R.id.llMovieDetShowsList);

    }

    private void addTheaterListView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vTheaterList = vi.inflate(R.layout.theater_list, null);
        this.vfPageContainer.addView(this.vTheaterList);

    }

    private void addTheaterDetailsView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vTheaterDetails = vi.inflate(R.layout.theater_details, null);
        this.vfPageContainer.addView(this.vTheaterDetails);

        // movie showtime list
        this.llTheaterDetShowsList = (LinearLayout) this.vTheaterDetails.findViewById(R.id.llTheaterDetShowsList);

    }

    private void addTheaterInfoView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vTheaterInfo = vi.inflate(R.layout.theater_info, null);
        this.vfPageContainer.addView(this.vTheaterInfo);

    }

    private void addPurchaseShowtimeView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vPayShowtime = vi.inflate(R.layout.pay_showtime, null);
        this.vfPageContainer.addView(this.vPayShowtime);

        // movie showtime list
        this.llPayShowtimeList = (LinearLayout) this.vPayShowtime.findViewById(R.id.llPayShowTime);

    }

    private void addPurchaseTicketQtyView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vPayTicketQty = vi.inflate(R.layout.pay_tktqty, null);
        this.vfPageContainer.addView(this.vPayTicketQty);

    	// Cached so the ticket-quantity rows can be filled into this container later without
    	// another lookup.
    	this.llPayTktQtyList = (LinearLayout) this.vPayTicketQty.findViewById(R.id.llPayTktQty);

    }

    private void addSeatSelectionView() {

    	// build a seating chart.

    	this.dscSeatingChart = new DataSeatingChart();

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vSeatSelector = vi.inflate(R.layout.seat_selection, null);
        this.vfPageContainer.addView(this.vSeatSelector);

        // The cast requires the seatSelectionView element in the seat_selection layout to be an
        // LorrinoGridView.
        this.xgvSeatGridView = (LorrinoGridView)this.vSeatSelector.findViewById(R.id.seatSelectionView);

    }

    private void addPurchasePaymentView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vPayPayment = vi.inflate(R.layout.pay_paydetails, null);
        this.vfPageContainer.addView(this.vPayPayment);

        this.llPayPayTktList = (LinearLayout) this.vPayPayment.findViewById(R.id.llPayPayTktList);

        // The card form is inflated separately, its fields are cached, and then it is inserted
        // into llCreditCardInfo further down.
        View vCreditCardInfo = vi.inflate(R.layout.creditcard_info, null);

        this.etTktPayCardNumber = (EditText) vCreditCardInfo.findViewById(R.id.etCardNumber);
        this.etTktPayCardCVV = (EditText) vCreditCardInfo.findViewById(R.id.etCardCVV);
        this.tvTktPayExpireDateMonth = (TextView) vCreditCardInfo.findViewById(R.id.tvExpireDateMonth);
        this.tvTktPayExpireDateYear = (TextView) vCreditCardInfo.findViewById(R.id.tvExpireDateYear);
        this.etTktPayBillAddr = (EditText) vCreditCardInfo.findViewById(R.id.etBillAddr);
        this.etTktPayBillZip = (EditText) vCreditCardInfo.findViewById(R.id.etBillZip);
        this.etTktPayCardName = (EditText) vCreditCardInfo.findViewById(R.id.etCardName);
        this.etTktPayEmail = (EditText) vCreditCardInfo.findViewById(R.id.etEmail);
        this.etTktPayEmailConf = (EditText) vCreditCardInfo.findViewById(R.id.etEmailConf);

        // drop down actions

        this.tvTktPayExpireDateMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the month or year field opens the shared select list with the key
                // "month" or "year".
                UiMain.this.displayStringSelectList("month");
            }

        });

        this.tvTktPayExpireDateYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiMain.this.displayStringSelectList("year");
            }

        });

        ((LinearLayout) this.vPayPayment.findViewById(R.id.llCreditCardInfo)).addView(vCreditCardInfo);

        // Layout params exist only after the form has been added; the width is forced to
        // FILL_PARENT so the form spans the container.
        ViewGroup.LayoutParams lp = vCreditCardInfo.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        vCreditCardInfo.setLayoutParams(lp);

    }

    private void addPurchaseThanksView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vPayThanks = vi.inflate(R.layout.pay_thanks, null);
        // Appended after the payment page, so it takes the next index in the flipper.
        this.vfPageContainer.addView(this.vPayThanks);

    }

    private void addAccountView() {

        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Like the other pages it is inflated with a null root and gets its layout params only
        // when added here.
        this.vAccount = vi.inflate(R.layout.account, null);
        this.vfPageContainer.addView(this.vAccount);

    }

}
