/*
 * Checks that UiSwipeGallery shows the image files named in its "images" extra with a "position /
 * total" counter, labels its back button from "backlabel", moves with its next and previous
 * buttons, and finishes when started with no images. Each image is a blank PNG written to the
 * app's cache folder, and each move is run to its end by stepping the main looper one task at a
 * time while the clock advances.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.lorrino.android.regencytheatres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UiSwipeGalleryTest {

	/**
	 * Writes a 40 by 30 blank ARGB image as PNG under the given name and returns its absolute
	 * path, which goes into the intent extra.
	 */
	private String imageFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	// the fling re-posts itself until its clock runs out, so the clock moves a frame a task
	private void settleFling() {
		// 300 steps of 16 ms advance the clock 4,800 ms; the idle afterwards runs whatever is
		// still queued.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			SystemClock.sleep(16);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void countsMovesAndLabelsBack() throws Exception {
		ArrayList<String> images = new ArrayList<String>();
		images.add(imageFile("one.png"));
		images.add(imageFile("two.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiSwipeGallery.class);
		intent.putStringArrayListExtra("images", images);
		intent.putExtra("backlabel", "THEATRE");
		UiSwipeGallery activity = Robolectric.buildActivity(UiSwipeGallery.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		TextView counter = (TextView) activity.findViewById(R.id.tvImageNumber);
		// The counter is 1-based: the first of two images reads "1 / 2".
		assertEquals("1 / 2", counter.getText().toString());
		assertEquals("THEATRE", ((Button) activity.findViewById(R.id.btnBack)).getText().toString());

		// Next must move to the second image, "2 / 2", and previous back to "1 / 2".
		activity.findViewById(R.id.btnNext).performClick();
		settleFling();
		assertEquals("2 / 2", counter.getText().toString());

		activity.findViewById(R.id.btnPrev).performClick();
		settleFling();
		assertEquals("1 / 2", counter.getText().toString());
	}

	@Test
	public void closesWithoutImages() {
		// The intent carries no "images" extra, so the activity must finish during setup instead
		// of showing an empty gallery.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiSwipeGallery.class);
		UiSwipeGallery activity = Robolectric.buildActivity(UiSwipeGallery.class, intent).setup().get();
		assertTrue(activity.isFinishing());
	}
}
