/*
 * Starts the app in Robolectric against the local test server, lets it run, then prints the
 * visible text of the first screen and renders the whole window into target/start-screen.png. The
 * print helper walks the view tree depth-first from the window root, so output follows child
 * order. The picture needs a fresh measure and layout pass at the window's current size before it
 * is drawn.
 */
package com.lorrino.android.regencytheatres.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrino.android.regencytheatres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs OSApplication and UiMain against the stand-in server, waits for
 * the first screen, prints the text it shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartRun extends UiMainTestBase {

	@Test
	public void startTheApp() throws Exception {
		System.out.println("Stand-in server on http://127.0.0.1:" + SERVER.getPort() + "/");
		// A null intent starts the app in its ordinary way, with its content coming from the
		// server whose port is printed above.
		start(null);
		settle(3000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("First screen:");
		// getRootView climbs from the page container to the window root, so the header and tab bar
		// are printed as well as the page.
		print(activity.findViewById(R.id.vfPageContainer).getRootView());

		// Measuring with EXACTLY specs at the view's own width and height keeps its size but
		// forces a new layout, so the draw below sees positioned children.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// GraphicsMode NATIVE makes Robolectric draw with real graphics, so the bitmap holds
		// actual pixels.
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist under the working directory, or this throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start-screen.png");
	}

	private static void print(View view) {
		// a poster that has arrived hides its title
		if (view.getId() == R.id.tvThumb && view.getVisibility() == View.GONE) {
			System.out.println("  [poster] " + ((TextView) view).getText());
		}
		// An INVISIBLE or GONE view ends the walk here, together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields extend TextView, so their labels print as well; views with empty
		// text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
