/*
 * Contact-us form, add-fund card validation and a set of picker lists (theatre, show date, card
 * month, card year) for a single activity. The theatre, month and year pickers rebuild the shared
 * llStringSelectList, and the date picker rebuilds llDateSelectList, from scratch each time they
 * are shown. A tap on a row writes shared fields such as dtSelectedTheater, epochSelectedDate or
 * an expiry TextView's text and tag. menuSelected then decides which display method is called to
 * redraw the screen that opened the picker. updateContactUs reads contactFeedbacktype,
 * contactFollowup and dtSelectedTheater back into its labels, so the select methods must run
 * before the form is redrawn. Each validator stops at the first bad field, shows one alert and
 * returns false.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataTheater;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Silences the lint warning for the SimpleDateFormat in updateDateSelect, which is built without
 * an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {

    private View vAccountAddFund;
    private View vAccountReward;
    private View vContactUs;
    private View vTheaterSelectList;
    
    // Contact us layout controls
    private Button btnSubmitFeedback;
    private EditText etContactFirstName;
    private EditText etContactEmail;
    private TextView ivContactTheater;
    private TextView ivContactTypeSuggestion;
    private TextView ivContactTypeComplement;
    private TextView ivContactTypeComplaint;
    private ImageView ivContactTypeSuggestionTick;
    private ImageView ivContactTypeComplementTick;
    private ImageView ivContactTypeComplaintTick;
    private EditText etContactComment;
    private TextView ivContactFollowYes;
    private TextView ivContactFollowNo;
    private ImageView ivContactFollowYesTick;
    private ImageView ivContactFollowNoTick;
    
    /**
     * Sorted in place by updateTheaterSelect, so selectedTheaterIndex and the row tags refer to
     * positions in the sorted order.
     */
    private ArrayList<DataTheater> dtDataTheaters;
    
    
    /**
     * Written by validateAccountAddFund before its zero check, so a failed zero entry still leaves
     * 0 here.
     */
    private double accAddFundTotal=0;
    
    /**
     * Millisecond epoch taken from the tag of a tapped date row; updateDateSelect compares every
     * row against it to place the tick.
     */
    private long epochSelectedDate;
    
    /**
     * Holds "4" (question or suggestion), "3" (compliment) or "1" (complaint); the empty string
     * means nothing is chosen, and validateContactUs rejects that.
     */
    private String contactFeedbacktype ="";
    /**
     * Holds "Y" or "N", or the empty string until the user picks one; validateContactUs requires
     * it to be non-empty.
     */
    private String contactFollowup ="";
    
    /**
     * Routes picker taps: 1 and 2 lead to the ticket payment and date screens, 3 to the account
     * screens, and 4 to contact us; any other value shows the unexpected-condition alert.
     */
    private int menuSelected;
    
    // Theater select controls
    private LinearLayout llStringSelectList;
    /**
     * Position in the sorted dtDataTheaters; its default of 0 means the first row is ticked even
     * before any theatre is chosen.
     */
    private int selectedTheaterIndex;
    private DataTheater dtSelectedTheater;
    
    // tkt pay details controls
    private TextView tvTktPayExpireDateMonth;
    private TextView tvTktPayExpireDateYear;
    
    
    // month select
    ArrayList<String> alActoinListMonth;
    
    // Add fund controls
    private TextView tvAddFundExpireDateMonth;
    private TextView tvAddFundExpireDateYear;
    private EditText etAddFundCardNumber;
    private EditText etAddFundCardCVV;
    private EditText etAddFundBillZip;
    private EditText etAddFundBillAddr;
    private EditText etAddFundCardName;
    private EditText etAddFundEmail;
    private EditText etAddFundEmailConf;
    private EditText etAccAddFundTotal;
    
    /**
     * Parses the add-fund amount after validateAccountAddFund has stripped any dollar signs.
     */
    NumberFormat amtFormat;
     
    // date select controls
    private LinearLayout llDateSelectList;
    private ArrayList<Long> datesListToDisplay;
    
    
	 /**
	  * Checks fields in a fixed order (card, CVV, expiry month, expiry year, address, zip, name,
	  * email, confirmation, amount) and alerts on only the first failure; it returns true only
	  * when the amount parses to a non-zero number.
	  */
	 private boolean validateAccountAddFund() {
		 
		 	String cardNumber = etAddFundCardNumber.getText().toString();
		 	// Expiry month and year are read from the tags, not the text, because the pickers
		 	// store the code there and show the label as text.
		 	Object expireMonth = tvAddFundExpireDateMonth.getTag();
		 	Object expireYear = tvAddFundExpireDateYear.getTag();
		 	String billAddr = etAddFundBillAddr.getText().toString();
		 	String billZip = etAddFundBillZip.getText().toString();
		 	String cvv = etAddFundCardCVV.getText().toString();
		 	String cardName = etAddFundCardName.getText().toString();
		 	String email = etAddFundEmail.getText().toString();
		 	String emailConf = etAddFundEmailConf.getText().toString();
		 	String strTmpAddAmt = etAccAddFundTotal.getText().toString();
		 	
		 	boolean isValid = false;
		 	
		    if(cardNumber ==null || cardNumber.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter a valid card number");
		    	etAddFundCardNumber.requestFocus();
		    	
		    } else if(cvv == null || cvv.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter a valid CVV number");
		    	etAddFundCardCVV.requestFocus();
		    	
		    } else if(expireMonth == null || expireMonth.toString().trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please select month of card expiry date");
		    	
		    } else if(expireYear == null || expireYear.toString().trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please select year of card expiry date");
		    	
		    } else if(billAddr == null || billAddr.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter billing address");
		    	etAddFundBillAddr.requestFocus();
		    	
		    } else if(billZip == null || billZip.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter billing zip");
		    	etAddFundBillZip.requestFocus();
		    	
		    } else if(cardName == null || cardName.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter card holder name");
		    	etAddFundCardName.requestFocus();
		    
		    } else if(email == null || email.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please enter a valid email");
		    	etAddFundEmail.requestFocus();
		    	
		    } else if(emailConf == null || emailConf.trim().length()==0) {
		    	showOKAlertMsg("Invalid Input", "Please reenter email");
		    	etAddFundEmailConf.requestFocus();
		    	
		    } else if(!email.equalsIgnoreCase(emailConf)) {
		    	showOKAlertMsg("Invalid Input", "Emails do not match, please enter the same email twice");
		    	etAddFundEmail.requestFocus();
		    	
		    } else {

             try {
            	 // Removes every "$", so "$25.00" becomes "25.00", which a plain decimal format
            	 // parses to 25.0.
            	 strTmpAddAmt = strTmpAddAmt.replace("$", "");
            	 accAddFundTotal = amtFormat.parse(strTmpAddAmt).doubleValue();
            	 
            	 // Throwing sends a zero amount down the same catch path as unparseable text, so
            	 // both show the same alert.
            	 if(accAddFundTotal==0) {
            		 throw new Exception("");
            	 }
            	 isValid = true;
            	 
              } catch (Exception e) {
            	  showOKAlertMsg("Invalid Input", "Please enter valid amount");
            	  vAccountAddFund.findViewById(R.id.etAccAddFundTotal).requestFocus();
              }
              
		   }
		 	
	     return isValid;
	 }


	 /**
	  * Only wires the terms-and-conditions control; tapping it calls displayAccountRewardTnc.
	  */
	 private void updateAccountRewardInfo() {
		 
		 vAccountReward.findViewById(R.id.accRewardTermsCond).setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					displayAccountRewardTnc();
				}
			});
		 
	 }


	 /**
	  * Redraws the contact form labels from the shared state and rewires every listener; it runs
	  * again each time a picker or submit redraws the form, so it must not rely on running once.
	  */
	 private void updateContactUs() {
		 
		 
		 // Display and allow user to select a theater
		 if(dtSelectedTheater!=null)
			 ivContactTheater.setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		 else  
			 ivContactTheater.setText("Select Theatre");

				ivContactTheater.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						displayStringSelectList("theater");
					}
				});



			TextView ivSelectFeedbackType = ((TextView) vContactUs.findViewById(R.id.ivSelectFeedbackType));

			// Maps the stored code to the same label set that selectFeedebackType uses; any other
			// value, including the empty string, shows the prompt.
			if (contactFeedbacktype.equals("4"))
				ivSelectFeedbackType.setText("Question or Suggestion");
			else if (contactFeedbacktype.equals("1"))
				ivSelectFeedbackType.setText("Complaint");
			else if (contactFeedbacktype.equals("3"))
				ivSelectFeedbackType.setText("Compliment");
			else
				ivSelectFeedbackType.setText("Please Select One");

			ivSelectFeedbackType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayStringSelectList("feedbacktype");
				}
			});
			ivContactTypeSuggestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("4");
					return;
				}
			});
			ivContactTypeComplement.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("3");
					return;
				}
			});
			ivContactTypeComplaint.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedebackType("1");
					return;
				}
			});





			TextView ivSelectFeedbackFollow = ((TextView) vContactUs.findViewById(R.id.ivSelectFeedbackFollow));

			// An empty or unknown contactFollowup falls through to the prompt text.
			if (contactFollowup.equals("Y"))
				ivSelectFeedbackFollow.setText("Yes");
			else if (contactFollowup.equals("N"))
				ivSelectFeedbackFollow.setText("No");
			else
				ivSelectFeedbackFollow.setText("Please Select One");

			ivSelectFeedbackFollow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayStringSelectList("feedbackfollow");
				}
			});


			ivContactFollowNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedbackFollowup("N");
					return;
				}
			});
			ivContactFollowYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFeedbackFollowup("Y");
					return;
				}
			});



			// On submit, the form is validated, the feedback is sent, a confirmation is shown, and
			// then the state is reset before the form is redrawn, so the fresh form reads the
			// cleared values.
			btnSubmitFeedback.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					
					if(validateContactUs()) {
						
						
						getHttpFeedback();
						showOKAlertMsg("Contact Us", "Feedback submitted.");
						
						resetContactForm();
						displayContactUs();
					}
				}
			});

				
				
				
				vContactUs.findViewById(R.id.btnRating).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						displayContactUsRatins();
					}
				});
				
				 vContactUs.findViewById(R.id.btnPrivacy).setOnClickListener(new OnClickListener() {	
				 		@Override
				 		public void onClick(View v) {
			 				displayContactUsPrivacy();
				 		}
				 	});
				 
				 TextView tvSubmitDislaimerRg = (TextView) vContactUs.findViewById(R.id.tvConctactSubmitDisc);
				 // The anchors use the app's own URI scheme; LinkMovementMethod on the next line
				 // is what makes the Html anchors respond to taps.
				 tvSubmitDislaimerRg.setText(Html.fromHtml("By clicking SUBMIT, you acknowledge that you are 13 years of age or older, you agree to our <a href=\"com.lorrino.android://view_page/terms/\">Terms Of Use</a> and you have read our <a href=\"com.lorrino.android://view_page/privacy/\">Privacy Policy</a>."));
				 tvSubmitDislaimerRg.setMovementMethod(LinkMovementMethod.getInstance());
				 tvSubmitDislaimerRg.setLinksClickable(true);
				 tvSubmitDislaimerRg.setAutoLinkMask(Linkify.ALL);
				 
				 
				 

		 
	 }
	 
	
	 /**
	  * The order of the checks decides which single alert the user sees; the theatre must be
	  * chosen through the picker because only dtSelectedTheater is checked.
	  */
	 private boolean validateContactUs() {
		 
		 boolean isValid = false;
		 
		 
		 String contactFirstName = etContactFirstName.getText().toString();
		 String contactEmail = etContactEmail.getText().toString();
		 String contactComment = etContactComment.getText().toString();
		 
		 // The text fields are checked after trimming, so input made only of spaces counts as
		 // empty; the two selection codes are checked for empty only.
		 if(contactFirstName.trim().length()==0) {
			 etContactFirstName.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter your first name");
			 
		 } else if(contactEmail.trim().length()==0) {
			 etContactEmail.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter a valid email");
			 
		 } else if(contactFeedbacktype.length()==0) {
			 showOKAlertMsg("Invalid Input", "Please select feedback pertains to");
			 
		 } else if(dtSelectedTheater ==null) {
			 showOKAlertMsg("Invalid Input", "Please select your theatre");
			 
		 } else if(contactComment.trim().length()==0) {
			 etContactComment.requestFocus();
			 showOKAlertMsg("Invalid Input", "Please enter your comments");
			 
		 } else if(contactFollowup.length()==0) {
			 showOKAlertMsg("Invalid Input", "Please select would you like a reply from our staff if appropriate");
		 } else {
			 isValid = true;
		 }

		 return isValid;
	 }

         
	 /**
	  * Clears both ticks first so that at most one shows; an unknown value leaves both hidden and
	  * contactFollowup unchanged, and shows the error alert.
	  */
	 private void selectFeedbackFollowup(String type) {

			ivContactFollowNoTick.setVisibility(View.INVISIBLE);
			ivContactFollowYesTick.setVisibility(View.INVISIBLE);

			if(type.equals("N")) {
				ivContactFollowNoTick.setVisibility(View.VISIBLE);
				contactFollowup = type;

			} else if(type.equals("Y")) {
				ivContactFollowYesTick.setVisibility(View.VISIBLE);
				contactFollowup = type;

			} else {
				showOKAlertMsg("Error", getResources()
						.getString(R.string.err_msg_unexpected_condition));
			}

			return;

		}


		/**
		 * Same pattern as selectFeedbackFollowup: clear all three ticks, then tick the chosen one
		 * and store its code; an unknown code keeps the previous contactFeedbacktype while every
		 * tick stays hidden.
		 */
		private void selectFeedebackType(String type) {

			ivContactTypeSuggestionTick.setVisibility(View.INVISIBLE);
			ivContactTypeComplementTick.setVisibility(View.INVISIBLE);
			ivContactTypeComplaintTick.setVisibility(View.INVISIBLE);

			if(type.equals("4")) {
				ivContactTypeSuggestionTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else if(type.equals("3")) {
				ivContactTypeComplementTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else if(type.equals("1")) {
				ivContactTypeComplaintTick.setVisibility(View.VISIBLE);
				contactFeedbacktype = type;

			} else {
				showOKAlertMsg("Error", getResources()
						.getString(R.string.err_msg_unexpected_condition));
			}

			return;

		}
		
		
		
		 /**
		  * Rebuilds one row per entry in datesListToDisplay, and shows each date with its full
		  * weekday and month names; tapping a row stores its epoch and reopens the movie or
		  * theatre view according to menuSelected.
		  */
		 private void updateDateSelect() {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


				llDateSelectList.removeAllViews();
				// This formatter uses the device's default locale, so the weekday and month names
				// follow the system language.
				SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("EEEEE, MMMMMM d, y");

				for (Long tmpLongObj : datesListToDisplay) {

					View v = vi.inflate(R.layout.date_list_item, null);
					llDateSelectList.addView(v);

					TextView tvMovieShowDate = (TextView) v.findViewById(R.id.tvMovieShowDate);
					tvMovieShowDate.setText(sdfDateFormatter.format(new Date(tmpLongObj)));
					tvMovieShowDate.setTag(tmpLongObj);
					tvMovieShowDate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag is the Long set below, so unboxing it here yields the exact
							// millisecond value that the row was built from.
							epochSelectedDate = (Long) v.getTag();
							if (menuSelected == 1)
								displayMovieDetails(1);
							else if (menuSelected == 2)
								displayTheaterDetails(1);
							else
								showOKAlertMsg("Error",
										getResources()
												.getString(R.string.err_msg_unexpected_condition));
						}
					});

					v.findViewById(R.id.tvMovieShowDateTick).setVisibility(View.GONE);
					// The primitive long on the left unboxes tmpLongObj, so this compares values
					// rather than references.
					if (epochSelectedDate == tmpLongObj)
						v.findViewById(R.id.tvMovieShowDateTick).setVisibility(View.VISIBLE);

				}


			}

	 
		 /**
		  * Lists every theatre with its name cut at the first hyphen, and ticks the one at
		  * selectedTheaterIndex; a tap stores both the index and the theatre, then redraws the
		  * account or contact screen.
		  */
		 private void updateTheaterSelect() {

				// Display selection message
				((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
						.setText("Select Theatre");

				// Populate theaters list

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				llStringSelectList.removeAllViews();
				int index = 0;

				// The sort must run before the rows are built, because each row's tag is its loop
				// index and the click handler uses it as an index into this sorted list.
				Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {

					@Override
					public int compare(DataTheater lhs, DataTheater rhs) {
						return lhs.getTheaterName().compareTo(rhs.getTheaterName());
					}
				});
				
				
				for (DataTheater strTheaterName : dtDataTheaters) {

					View v = vi.inflate(R.layout.select_theater_list_item, null);
					llStringSelectList.addView(v);

					TextView tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
					tvTheaterName.setText(strTheaterName.getTheaterName().split("-")[0]);
					// The index is stored as a String and parsed back with Integer.parseInt on
					// click.
					tvTheaterName.setTag(String.valueOf(index));
					tvTheaterName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The index comes from the row's tag, so it matches the order of the
							// sorted list at the time the rows were built.
							selectedTheaterIndex = Integer.parseInt(v.getTag().toString());
							dtSelectedTheater = dtDataTheaters.get(selectedTheaterIndex);

							if (menuSelected == 3)
								displayAccount();
							else if (menuSelected == 4)
								displayContactUs();
							else
								showOKAlertMsg("Error",
										getResources()
												.getString(R.string.err_msg_unexpected_condition));
						}
					});

					v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);
					if (selectedTheaterIndex == index)
						v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.VISIBLE);
					index++;
				}
			}

		 			
			 /**
			  * Reuses the theatre picker container for the months; it scrolls to the top because
			  * the same ScrollView may have been left scrolled by an earlier list.
			  */
			 private void updateMonthSelect() {

					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					((ScrollView) vTheaterSelectList).scrollTo(0, 0);
					((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
							.setText("Select Month");
					llStringSelectList.removeAllViews();

					for (String strTheaterName : alActoinListMonth) {
						View v = vi.inflate(R.layout.select_theater_list_item, null);
						llStringSelectList.addView(v);

						// Part 0 becomes the tag (the value the validators read), part 1 the
						// visible label, and part 2 is not used here.
						String[] arTmpStr = ((String) strTheaterName).split("~");
						if (arTmpStr != null && arTmpStr.length == 3) {
							TextView tvTheaterName = (TextView) v
									.findViewById(R.id.tvTheaterName);
							tvTheaterName.setText(arTmpStr[1]);
							tvTheaterName.setTag(arTmpStr[0]);
							tvTheaterName.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Menus 1 and 2 fill the ticket payment expiry field and menu
									// 3 fills the add-fund one; in both cases the label and the
									// code are copied together so that text and tag stay
									// consistent.
									if (menuSelected == 1 || menuSelected == 2) {
										tvTktPayExpireDateMonth
												.setText(((TextView) v).getText());
										tvTktPayExpireDateMonth.setTag(v.getTag());
										displayPayPaymentDet();

									} else if (menuSelected == 3) {
										tvAddFundExpireDateMonth.setText(((TextView) v)
												.getText());
										tvAddFundExpireDateMonth.setTag(v.getTag());
										displayAccountAddFund();

									} else
										showOKAlertMsg(
												"Error",
												getResources()
														.getString(
																R.string.err_msg_unexpected_condition));
								}
							});

							// Month rows never show a tick, because the current choice is not
							// tracked here.
							v.findViewById(R.id.tvTheaterNameTick).setVisibility(View.GONE);

						}
					}

				}

			 
				 /**
				  * Offers 50 years starting at the current calendar year, each shown in full but
				  * tagged with its last two digits.
				  */
				 private void updateYearSelect() {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						((ScrollView) vTheaterSelectList).scrollTo(0, 0);
						((TextView) vTheaterSelectList.findViewById(R.id.tvTheaterSelectList))
								.setText("Select Year");
						llStringSelectList.removeAllViews();


						GregorianCalendar gc = new GregorianCalendar();
						int startYear = gc.get(Calendar.YEAR);

						for (int i = 0; i < 50; i++) {
							View v = vi.inflate(R.layout.select_theater_list_item, null);
							llStringSelectList.addView(v);

							TextView tvTheaterName = (TextView) v.findViewById(R.id.tvTheaterName);
							tvTheaterName.setText(new StringBuilder(String.valueOf(startYear)).toString());

							// substring(2, 4) takes the last two digits of a four-digit year, so
							// 2031 is tagged "31"; this needs a four-digit year.
							String twoDigityear = new StringBuilder(String.valueOf(startYear)).toString().substring(2, 4);
							tvTheaterName.setTag(twoDigityear);
							tvTheaterName.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (menuSelected == 1 || menuSelected == 2) {
										tvTktPayExpireDateYear
												.setText(((TextView) v).getText());
										tvTktPayExpireDateYear.setTag(v.getTag());
										displayPayPaymentDet();

									} else if (menuSelected == 3) {
										tvAddFundExpireDateYear.setText(((TextView) v).getText());
										tvAddFundExpireDateYear.setTag(v.getTag());
										displayAccountAddFund();

									} else
										showOKAlertMsg("Error",
												getResources().getString(R.string.err_msg_unexpected_condition));

								}
							});

							v.findViewById(R.id.tvTheaterNameTick).setVisibility(
									View.GONE);
							// Advances the year after each row, so the last row is the current
							// year plus 49.
							startYear++;
						}
					}

				 
	          		 
			
}
