/*
 * Runs the app's single-activity interface. displayHome inflates the home layout, wires the bottom
 * tabs, the movie and theatre sub-tabs, the header search box and the back arrow, and keeps a
 * ViewFlipper whose children are the pages. Each display method switches the flipper to one page,
 * shows or hides the header controls, sets backButtonAction and then calls an update method to
 * fill the page. Pages share state through fields such as menuSelected, strSearch,
 * epochSelectedDate and the location fields, so the search handlers act differently for each
 * section. displayHome must run before any other display method, because only it looks up the
 * views they use.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.lorrino.android.regencytheatres.R;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	/**
	 * The code treats 1 as the movie section and 2 as the theatre section, the same numbers the
	 * Movies and Theatres tabs pass to setSelectedMenu; search, payment and select-list pages
	 * branch on it.
	 */
	private int menuSelected;

	private ViewFlipper vfPageContainer;

	//Header back, search button and search text box
	private ImageView ivHeadBack;
	private ImageView ivSearchBtn;
	private EditText etSearchBox;
	private Button btnSearchClear;
	private ImageView btnLocationClear;
	private RadioButton rbMovies, rbTheatres, rbAccount, rbRegency, rbOffers, rbMoviePlaying, rbMovieNew, rbMovieSoon, rbTheatersClosed, rbTheatersAlphabet ;

	//Used by all movie list, theater list and movie details for navigation
	private int backButtonAction;

	/**
	 * displayTheatresList calls getHttpTheaters while this is zero or below, and otherwise only
	 * redraws the list with updateTheaterList.
	 */
	private long timeTheaterListRead;

	//Date last picked by user for listing showtime
	private long epochSelectedDate;

	/**
	 * displayAccount resets both gift card strings to empty each time the account page opens.
	 */
	private String giftCardNumber		                                  = "";
	private String giftCardBal			                                  = "";

	//Movie details page
	private LinearLayout rlMovieDetDetails2More;
	
	//Theater list page 
	private View vTheaterList;

	/**
	 * displayAccount resets this to -1 before updateAccount runs.
	 */
	private int selectedTheaterIndex;
	
	//Header search, movie date and theater select page 
	private int searchAction = 0;                                           //If clicked on search or adress change button
	private String strSearch = "";                                          //Current search text
	private String strGpsCity = ""; 
	private String strGpsAddress = "";

	//Current and previous GPS location
	private Double myLat;
	/**
	 * Boxed Doubles, so they can be null until assigned.
	 */
	private Double myLon;
	/**
	 * The location-clear button copies these back into myLat and myLon, so they must hold the
	 * coordinates to return to.
	 */
	private Double myPrevLat;
	private Double myPrevLon;

	/**
	 * Set to 0 each time the add-fund page opens, before updateAccountAddFund runs.
	 */
	private double accAddFundTotal = 0;

	//Seat selector
	private View vSeatSelector;

	private View vContactUsTnC ;
	private View vMovieDetails;

	/**
	 * Calls setContentView and then findViewById, so every lookup depends on the views that
	 * R.layout.home defines.
	 */
	private void displayHome() {
		setContentView(R.layout.home);

		//Bottom navigation
		rbMovies = (RadioButton)findViewById(R.id.rbMovies);
		// Checked before its change listener is attached, so this initial check does not call
		// setSelectedMenu(1).
		rbMovies.setChecked(true);
		// A RadioButton is already checked when its click listener runs. Switching it off and on
		// again makes the change listener see isChecked true once more, so tapping the current
		// Movies tab still reaches setSelectedMenu(1).
		rbMovies.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				if (((RadioButton)v).isChecked()) {
					((RadioButton)v).setChecked(false);
					((RadioButton)v).setChecked(true);
				}
			}
		});
		rbMovies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(1);
				}
			}
		});


		rbTheatres = (RadioButton)findViewById(R.id.rbTheatres);
		rbTheatres.setOnClickListener(new RadioButton.OnClickListener() {
			public void onClick(View v) {
				if (((RadioButton)v).isChecked()) {
					((RadioButton)v).setChecked(false);
					((RadioButton)v).setChecked(true);
				}
			}
		});
		rbTheatres.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(2);
				}
			}
		});


		// Account, Regency and Offers have no click listener, so tapping the tab that is already
		// selected calls nothing.
		rbAccount = (RadioButton)findViewById(R.id.rbAccount);
		rbAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(3);
				}
			}
		});


		rbRegency = (RadioButton)findViewById(R.id.rbRegency);
		rbRegency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(4);
				}
			}
		});


		rbOffers = (RadioButton)findViewById(R.id.rbOffers);
		rbOffers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMenu(5);
				}
			}
		});


		// The movie sub-tabs pass 100, 101 and 102 to setSelectedMovieNav, and the theatre
		// sub-tabs pass 200 and 201 to setSelectedTheaterNav.
		rbMoviePlaying = (RadioButton)findViewById(R.id.rbMoviePlaying);
		rbMoviePlaying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(100);
				}
			}
		});


		rbMovieNew = (RadioButton)findViewById(R.id.rbMovieNew);
		rbMovieNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(101);
				}
			}
		});


		rbMovieSoon = (RadioButton)findViewById(R.id.rbMovieSoon);
		rbMovieSoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedMovieNav(102);
				}
			}
		});


		rbTheatersClosed = (RadioButton)findViewById(R.id.rbTheatersClosed);
		rbTheatersClosed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedTheaterNav(200);
				}
			}
		});


		rbTheatersAlphabet = (RadioButton)findViewById(R.id.rbTheatersAlphabet);
		rbTheatersAlphabet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setSelectedTheaterNav(201);
				}
			}
		});


		//Top search
		ivSearchBtn = (ImageView)findViewById(R.id.ivHeaderSearch);
		// This listener uses etSearchBox, btnSearchClear and btnLocationClear, which are assigned
		// further down. That works because the listener only runs after displayHome has finished.
		ivSearchBtn.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// For sections other than 1 and 2 the hint is left as it was.
				if (menuSelected == 1) {
					etSearchBox.setHint("Enter Movie Name");
				} else if ( menuSelected == 2) {
					etSearchBox.setHint("Enter Theatre Name");
				}
				showSearchInputBox();
				// 1 marks a name search. The editor listener reads this to choose between
				// filtering the list and looking up an address (value 2).
				searchAction = 1;
				
				btnSearchClear.setVisibility(View.VISIBLE);
				btnLocationClear.setVisibility(View.GONE);
			}
		});

		etSearchBox = (EditText)findViewById(R.id.etSearchBox);
		etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. Returning true consumes it, and
				// returning false for other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String tmpStrSearch = etSearchBox.getText().toString();
					hideSearchBox();
					// Whitespace-only input, such as "   ", trims to length 0. It then only hides
					// rlSearchBox and keeps the previous strSearch.
					if (tmpStrSearch.trim().length() > 0) {
						strSearch = tmpStrSearch.trim();					
						
						if (menuSelected == 1) {
							// With searchAction 2 the text is used as an address. The location
							// label shows "Searching..." and startAddressFinder(1) is called,
							// which needs vMovieDetails (section 1) or vTheaterList (section 2) to
							// be assigned already.
							if (searchAction == 1) {
								updateMovieList();
							} else if ( searchAction == 2) {
								((TextView)vMovieDetails.findViewById(R.id.btnMovieDetLocation)).setText("Searching...");
								startAddressFinder(1);
							}
						}
						if (menuSelected == 2) {
							if (searchAction == 1) {
								updateTheaterList();
							} else if ( searchAction == 2) {
								((Button)vTheaterList.findViewById(R.id.btnTheaterListLoc)).setText("Searching...");
								startAddressFinder(1);
							}
						}
					} else {
						findViewById(R.id.rlSearchBox).setVisibility(View.GONE);
					}
					return true;
				}       	  
				return false;
			}
		});       

		btnSearchClear = (Button)findViewById(R.id.btnSearchClear);
		btnLocationClear = (ImageView)findViewById(R.id.btnLocationClear);
		btnSearchClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Clearing resets the filter and redraws the list for section 1 or 2; other
				// sections only hide the box.
				strSearch = "";
				
				if (menuSelected == 1) {
					updateMovieList();
				} 
				if (menuSelected == 2) {
					updateTheaterList();
				}
				hideSearchBox();
			}
		});
		
		btnLocationClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSearchBox();
				
				if (menuSelected == 1) {
					((TextView)vMovieDetails.findViewById(R.id.btnMovieDetLocation)).setText("Seaching current location...");
					// Restores the previous coordinates and blanks the address and city before
					// posting message 10010 to hHandler. The theatre branch below does the same
					// except for which label it updates.
					myLat =  myPrevLat;
					myLon =  myPrevLon;		
					strGpsAddress = "";
					strGpsCity = "";
					hHandler.obtainMessage(10010).sendToTarget();					
				} else if ( menuSelected == 2) {
					((Button)vTheaterList.findViewById(R.id.btnTheaterListLoc)).setText("Seaching current location...");
					myLat =  myPrevLat;
					myLon =  myPrevLon;	
					strGpsAddress = "";
					strGpsCity = "";
					hHandler.obtainMessage(10010).sendToTarget();		
				}
			}
		});

		//Go back button on header
		ivHeadBack = (ImageView)findViewById(R.id.ivHeadBack);
		ivHeadBack.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				UiMain.this.gotoBack();
			}
		});

		// Page indexes passed to setDisplayedChild below assume a fixed child order in this
		// flipper. The seat selector and the contact terms page are found with indexOfChild
		// instead.
		vfPageContainer = (ViewFlipper)findViewById(R.id.vfPageContainer);
		vfPageContainer.setInAnimation(AnimationUtils.loadAnimation(UiMain.this, android.R.anim.fade_in));
		vfPageContainer.setOutAnimation(AnimationUtils.loadAnimation(UiMain.this, android.R.anim.fade_out));
	}

	/**
	 * Only makes the row visible; hideOtherNav is expected to hide it again when another page
	 * opens.
	 */
	private void displayMovieNav() {
		LinearLayout llMovieNav = (LinearLayout)findViewById(R.id.llMovieNav);
		llMovieNav.setVisibility(View.VISIBLE);
	}

	private void displayTheatreNav() {
		LinearLayout llTheatreNav = (LinearLayout)findViewById(R.id.llTheatreNav);
		llTheatreNav.setVisibility(View.VISIBLE);
	}

	/**
	 * Movie list page, listing starts from today's date
	 */
	private void displayMoviesList() {
	
		hideOtherNav();
		displayMovieNav();

		// Child 0 is the movie list. The same index must match the layout order.
		vfPageContainer.setDisplayedChild(0);
		
		clearImagesOfViews();
		hideSearchBox();
		clearSearchBox();
		strSearch = "";
		
		// Zeroes the time fields in the default time zone. A date of 15:42:10.123 becomes
		// 00:00:00.000 of the same day, so epochSelectedDate is that day's local midnight in
		// milliseconds.
		GregorianCalendar today = new GregorianCalendar();
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		epochSelectedDate = today.getTimeInMillis();
		
		updateMovieList();
		
		// 0 goes with top-level pages, which also hide the back arrow and show the search icon.
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);
		ivSearchBtn.setVisibility(View.VISIBLE);		
	}

	/**
	 * Movie details page
	 *
	 * @param from    1 when coming from the movie list, otherwise from another page
	 */
	private void displayMovieDetails(int from) {
	
		hideOtherNav();

		// Unlike the list pages, this does not call clearSearchBox, but it still empties
		// strSearch.
		vfPageContainer.setDisplayedChild(1); 
				
		clearImagesOfViews();
		hideSearchBox();
		strSearch = "";
		
		// from 1 gives 10001, and any other value gives 10004.
		if (from == 1) {
			backButtonAction = 10001;
		} else {
			backButtonAction = 10004;
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		updateMovieDetails();
	}

	/**
	 * Shows the full movie synopsis together with cast and director
	 */
	private void displayMoreMovieSynops() {
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetSynop)).setMaxLines(Integer.MAX_VALUE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvLblMovieDetCast)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetCast)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvLblMovieDetDirect)).setVisibility(View.VISIBLE);
	  ((TextView)vMovieDetails.findViewById(R.id.tvMovieDetDirect)).setVisibility(View.VISIBLE);

	  // Reassigning the layout params with height WRAP_CONTENT makes the container measure again
	  // to fit the longer synopsis and the cast and director rows.
	  ViewGroup.LayoutParams layourParams = rlMovieDetDetails2More.getLayoutParams();
	  layourParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	  rlMovieDetDetails2More.setLayoutParams(layourParams);
	}

	/**
	 * Reverses displayMoreMovieSynops: the synopsis is limited to 2 lines and the cast and
	 * director rows are GONE, so the container shrinks when its height is set back to
	 * WRAP_CONTENT.
	 */
	private void dislayLessMovieSynops() {
	  ((TextView) vMovieDetails.findViewById(R.id.tvMovieDetSynop)).setMaxLines(2);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvLblMovieDetCast)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvMovieDetCast)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvLblMovieDetDirect)).setVisibility(View.GONE);
	  ( (TextView) vMovieDetails.findViewById(R.id.tvMovieDetDirect)).setVisibility(View.GONE);

	  ViewGroup.LayoutParams layourParams = rlMovieDetDetails2More.getLayoutParams();
	  layourParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	  rlMovieDetDetails2More.setLayoutParams(layourParams);
	}

	private void displayTheatresList() {
		
		hideOtherNav();
		displayTheatreNav();

		vfPageContainer.setDisplayedChild(2);
		
		clearImagesOfViews();
		hideSearchBox();

		clearSearchBox();
		strSearch = "";
		GregorianCalendar today = new GregorianCalendar();
		today.set(GregorianCalendar.HOUR_OF_DAY, 0);
		today.set(GregorianCalendar.MINUTE, 0);
		today.set(GregorianCalendar.SECOND, 0);
		today.set(GregorianCalendar.MILLISECOND, 0);
		epochSelectedDate = today.getTimeInMillis();
		
		//Sort by distance only when a location is known
		if (myLat == 0 || myLon == 0)	{
			// Either coordinate equal to 0 selects 201, the value the alphabetical tab passes. Two
			// nonzero coordinates select 200.
			setSelectedTheaterNav(201);
		} else { 
			setSelectedTheaterNav(200);
		}
		// Sorting is chosen before the list is read or redrawn, so the update sees the chosen
		// order.
		if (timeTheaterListRead <= 0) {
			getHttpTheaters();
		} else {
			updateTheaterList();
		}

		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);
		ivSearchBtn.setVisibility(View.VISIBLE);		
	}

	/**
	 * Theater details page
	 *
	 * @param from 1 when coming from the theater list, otherwise from another page
	 */
	private void displayTheaterDetails(int from) {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(3);

		clearImagesOfViews();
		hideSearchBox();
		strSearch = "";
		
		// from 1 gives 10003, and any other value gives 10002.
		if (from == 1) {
			backButtonAction = 10003;
		} else {
			backButtonAction = 10002;
		}
		
		updateTheaterDetails();
		
		ivHeadBack.setVisibility(View.VISIBLE);
		ivSearchBtn.setVisibility(View.INVISIBLE);
	}
	
	private void displayTheaterInfo() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(4);

		clearImagesOfViews();

		updateTheaterInfo();
		
		// Leaves the search icon as the previous page set it.
		backButtonAction = 10004;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Payment page: showtime selection
	 */
	private void displayPayShowtime() {
		Resources res = getResources();

		hideOtherNav();
		
		vfPageContainer.setDisplayedChild(5);
		
		clearImagesOfViews();
		
		// For any section other than 1 or 2 an error alert is shown, and backButtonAction keeps
		// the value left by the previous page.
		if (menuSelected == 1) {
			backButtonAction = 10002;
		} else if (menuSelected == 2) {
			backButtonAction = 10004;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayShowtime();
	}

	private void displayPayTicketQty() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(6);

		clearImagesOfViews();

		backButtonAction = 10005;
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayTicketQty();
	}

	private void displaySeatSelection() {
		hideOtherNav();
		// Found by reference rather than by a fixed index, so its position among the flipper
		// children can vary.
		vfPageContainer.setDisplayedChild(vfPageContainer.indexOfChild(vSeatSelector));
		
		clearImagesOfViews();
		backButtonAction = 10006;
		ivHeadBack.setVisibility(View.VISIBLE);
		updateSeatSelection();
	}

	private void displayPayPaymentDet() {

		hideOtherNav();

		vfPageContainer.setDisplayedChild(7);

		clearImagesOfViews();

		// Uses the same back value as the seat selection page.
		backButtonAction = 10006;
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayPayment();
	}

	/**
	 * Payment page: thanks page after payment
	 */
	private void displayPayPaymentThanks() {
		Resources res = getResources();
		
		hideOtherNav();

		vfPageContainer.setDisplayedChild(8);

		clearImagesOfViews();
		 
		if (menuSelected == 1) {
			backButtonAction = 10002;
		} else if (menuSelected == 2) {
			backButtonAction = 10004;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updatePayThanks();
	}

	private void displayAccount() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(9);
		
		clearImagesOfViews();
		hideSearchBox();
		 
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);		
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		// Reset before updateAccount("home") so the account page starts without a gift card or
		// theatre selected.
		giftCardNumber = "";
		giftCardBal = "";
		selectedTheaterIndex = -1;
		
		updateAccount("home");
	}

	private void displayContactUs() {
		hideOtherNav();
		hideSearchBox();
		vfPageContainer.setDisplayedChild(10);
				 
		backButtonAction = 0;
		ivHeadBack.setVisibility(View.INVISIBLE);		
		ivSearchBtn.setVisibility(View.INVISIBLE);
		
		updateContactUs();		
	}

	private void displayDateSelect() {
		Resources res = getResources();		
		
		hideOtherNav();
		vfPageContainer.setDisplayedChild(11);
		
		if (menuSelected == 1) {
			backButtonAction = 10002;
		} else if (menuSelected == 2) {
			backButtonAction = 10004;
		} else {
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
		
		ivHeadBack.setVisibility(View.VISIBLE);
		updateDateSelect();
	}

	private void displayAccountAddFund() {
		 
		hideOtherNav();
		vfPageContainer.setDisplayedChild(12);
		
		try {
			// Cleared on every visit so the page starts at a total of 0.
			accAddFundTotal = 0;			 
		} catch(Exception excp) {
		}

		backButtonAction = 10007;
		ivHeadBack.setVisibility(View.VISIBLE);		
		updateAccountAddFund();
	}

	//Shared list page for selecting a theater, month, year or feedback option
	private void displayStringSelectList(String mode) {
		Resources res = getResources();

		hideOtherNav();
		vfPageContainer.setDisplayedChild(13);
		
		
		// mode is compared with fixed strings, so it must not be null. Each mode fills the same
		// child 13 with a different list.
		if (mode.equals("theater")) {
			updateTheaterSelect();
			if (menuSelected == 3) {
				backButtonAction = 10007;
			} else if ( menuSelected == 4) {
				backButtonAction = 10008;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if(mode.equals("feedback")) {
			
		}else if (mode.equals("month")) {
			updateMonthSelect();
			// Month and year selection share one back value for sections 1 and 2, and a separate
			// one for section 3.
			if (menuSelected == 1 || menuSelected == 2) {
				backButtonAction = 10009;
			} else if ( menuSelected == 3) {
				backButtonAction = 100010;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if (mode.equals("year")) {						
			updateYearSelect();
			if (menuSelected == 1 || menuSelected == 2) {
				backButtonAction = 10009;
			} else if ( menuSelected == 3) {
				backButtonAction = 100010;
			} else {
				showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
			}
			ivHeadBack.setVisibility(View.VISIBLE);
		} else if (mode.equals("feedbacktype")) {						
			updateFeedbackTypeSelect();
			backButtonAction = 10008;
		} else if (mode.equals("feedbackfollow")) {						
			updateFeedbackFollow();
			backButtonAction = 10008;
		} else {
			// An unrecognised mode still leaves child 13 displayed, and it only adds an error
			// alert.
			showOKAlertMsg("Error",res.getString(R.string.err_msg_unexpected_condition));
		}
	}
	
	private void displayAccountRewardInfo() {
		hideOtherNav();
		
		vfPageContainer.setDisplayedChild(14);
		backButtonAction = 10007;
		ivHeadBack.setVisibility(View.VISIBLE);		
		
		updateAccountRewardInfo();
	}

	private void displayAccountRewardTnc() {
		hideOtherNav();
		// Static page: no update method is called and no images are cleared.
		vfPageContainer.setDisplayedChild(15);
		
		backButtonAction = 10007;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	private void displayContactUsRatins() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(16);
		
		backButtonAction = 10008;
		ivHeadBack.setVisibility(View.VISIBLE);
		
		updateContactUsRatings();
	}

	private void displayContactUsPrivacy() {
		hideOtherNav();
		vfPageContainer.setDisplayedChild(17);
		
		backButtonAction = 10008;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

	private void displayContactUsTerms() {
		hideOtherNav();
		// Like the seat selector, this page is located by view reference, not by a fixed index.
		vfPageContainer.setDisplayedChild(vfPageContainer.indexOfChild(vContactUsTnC));
		
		backButtonAction = 10008;
		ivHeadBack.setVisibility(View.VISIBLE);
	}

}
