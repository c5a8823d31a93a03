/*
 * Shows a list of image files in a swipeable Gallery with a position counter, previous and next
 * buttons, and a back button. The paths come from the "images" intent extra, and an optional
 * "backlabel" extra sets the back button's text. currentImage is updated both by the Gallery's
 * selection listener and by the buttons, which move the Gallery with a synthetic fling. Any
 * exception during setup closes the activity.
 */
package com.lorrino.android.regencytheatres.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.lorrino.android.regencytheatres.R;

import java.util.ArrayList;

public class UiSwipeGallery extends Activity {
	private ArrayList<String> imagePathList;
	private int currentImage;
	private Gallery gallery;
	private String backLabel = "BACK";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//initialize gallery
		try {
			// If the extra is missing, the list is null and the size() call below throws, which
			// finishes the activity.
			imagePathList = getIntent().getStringArrayListExtra("images");
			if (getIntent().hasExtra("backlabel"))
				backLabel = getIntent().getStringExtra("backlabel");
			if (imagePathList.size() > 0) {
				currentImage = 0;
			}

			// Each file is decoded and released at once; a path that decodes to null makes
			// recycle() throw, so the activity finishes before any layout is shown.
			for (String imagePath : imagePathList) {
				Bitmap image = BitmapFactory.decodeFile(imagePath);
				image.recycle();
			}

			setContentView(R.layout.swipe_gallery);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			gallery = (Gallery) findViewById(R.id.gallery);
			// The screen's pixel size lets ImageAdapter size each image to the full screen width.
			gallery.setAdapter(new ImageAdapter(this, imagePathList, dm.widthPixels, dm.heightPixels));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the zero-based position, so the third of seven images shows "3 / 7".
					currentImage = arg2;
					((TextView) findViewById(R.id.tvImageNumber)).setText((currentImage + 1) + " / " + imagePathList.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoPrevImage();
				}
			});

			findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoNextImage();
				}
			});    

			findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});    

			Button btn = (Button) findViewById(R.id.btnBack);
			btn.setText(backLabel);
		}
		catch(Exception e) {
			finish();
		}
	}

	private void gotoNextImage() {
		if (currentImage < (imagePathList.size() - 1)) {
			currentImage++;
			// The counter only steps up below the last index; a negative horizontal velocity
			// flings the Gallery toward the next item, and the selection listener then sets
			// currentImage again once a new item is selected.
			gallery.onFling(null, null, -1300, 0);
		}
	}

	private void gotoPrevImage() {
		if (currentImage > 0) {
			currentImage--;
			// Mirrors gotoNextImage: stops at index 0 and flings with a positive velocity toward
			// the previous item.
			gallery.onFling(null, null, 1300, 0);
		}
	}
}
