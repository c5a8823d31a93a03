/*
 * Exercises LorrinoGridView by itself, using a six-row, three-column seating chart served through
 * an adapter, laid out at 405 by 400 px, with a limit of one selected seat. Taps, a two-finger
 * pinch and a drag are fed straight to onTouchEvent as built MotionEvents. Each check reads the
 * seat status back from the shared chart, which the grid changes in place. A last test draws a
 * grid that never got an adapter.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.lorrino.android.regencytheatres.models.DataSeatingChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LorrinoGridViewTest {

	/**
	 * Both fields are rebuilt in setUp before each test, so seat changes never carry over between
	 * tests.
	 */
	private LorrinoGridView grid;
	private DataSeatingChart chart;

	@Before
	public void setUp() {
		// six rows of three seats, the last one of each sold
		ArrayList<DataSeatingChart.DataSeat> seats = new ArrayList<DataSeatingChart.DataSeat>();
		for (int row = 0; row < 6; row++) {
			for (int column = 0; column < 3; column++) {
				// Column 2 of every row is SOLD and the other two are AVAILABLE.
				DataSeatingChart.DataSeat seat = new DataSeatingChart.DataSeat(row, column, column == 2 ? DataSeatingChart.DataSeat.SOLD : DataSeatingChart.DataSeat.AVAILABLE);
				// Rows are labelled A to F and columns 1 to 3.
				seat.setRowDes("" + (char) ('A' + row));
				seat.setColDes("" + (column + 1));
				seats.add(seat);
			}
		}
		chart = new DataSeatingChart();
		chart.setSeats(seats);
		grid = new LorrinoGridView(RuntimeEnvironment.getApplication());
		// The adapter reads the chart live, so a status the grid sets shows up on the next lookup.
		grid.setGridViewAdapter(new LorrinoGridView.LorrinoGridViewAdapter() {
			public DataSeatingChart.DataSeat seatAtPosition(int row, int column) {
				return chart.getSeat(row, column);
			}

			public int columnCount() {
				return chart.getColumnCount();
			}

			public int rowCount() {
				return chart.getRowCount();
			}
		});
		// The exact 405 by 400 size is the width the cell size is computed from, and the height
		// that decides how much can scroll.
		grid.measure(View.MeasureSpec.makeMeasureSpec(405, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 405, 400);
		grid.refresh();
		// With a limit of 1, only one seat can be SELECTED; a tap on another free seat is ignored
		// until the first is freed.
		grid.setSelectedLimit(1);
	}

	// items are (405 - 3 * 5) / 4 = 97 px wide with 5 px spacing; column 0 holds the row labels
	private void tapSeat(int column) {
		// A column step is 97 + 5 = 102 px, and the label column shifts seats one step right, so
		// seat column c starts at (c + 1) * 102; seat 1 is tapped at x 244, and y 40 falls in row
		// 0.
		tap((column + 1) * 102 + 40, 40);
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 10 ms apart make a tap, not a drag.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Moves the pointers' x positions (y 200) as one gesture step. */
	private void touch(int action, long time, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// The pointer ids match the indices, so the grid can follow the same finger across
			// steps.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		// This overload takes the pointer count, properties and coordinates, precision 1 on both
		// axes and the touchscreen source, which a multi-touch gesture needs.
		grid.onTouchEvent(MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void tapsSelectAndFreeSeatsWithinTheLimit() {
		tapSeat(0);
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(0, 0).getStatus());

		// The single allowed selection is already used, so this seat stays AVAILABLE.
		tapSeat(1);
		assertEquals(DataSeatingChart.DataSeat.AVAILABLE, chart.getSeat(0, 1).getStatus());

		// Freeing seat 0 releases the limit, so the next tap selects seat 1.
		tapSeat(0);
		assertEquals(DataSeatingChart.DataSeat.AVAILABLE, chart.getSeat(0, 0).getStatus());
		tapSeat(1);
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(0, 1).getStatus());

		// A SOLD seat ignores taps, even when a selection slot is free.
		tapSeat(2);
		assertEquals(DataSeatingChart.DataSeat.SOLD, chart.getSeat(0, 2).getStatus());
	}

	@Test
	public void aZoomedGridTogglesTheSeatItDraws() {
		// the fingers spread from 350 to 525 px apart after the gesture starts: 1.5 times larger
		touch(MotionEvent.ACTION_DOWN, 0, 50);
		// The upper bits of the action carry the index of the finger that changed, here the second
		// finger at index 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 50, 350);
		touch(MotionEvent.ACTION_MOVE, 20, 50, 400);
		touch(MotionEvent.ACTION_MOVE, 30, 50, 575);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 50, 575);
		// The second finger lifts first, then the first finger ends the gesture.
		touch(MotionEvent.ACTION_UP, 50, 50);

		// cells are now (int) (97 * 1.5) = 145 px with 5 px spacing: row 2, column 1 starts at 300, 300
		tap(305, 305);
		// With a step of 145 + 5 = 150 px, seat row 2 starts at y 2 * 150 and seat column 1,
		// shifted by the label column, at x (1 + 1) * 150, so the tap at 305, 305 lands just
		// inside that seat.
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(2, 1).getStatus());
	}

	@Test
	public void rowsBelowTheViewAreReachedByScrolling() {
		// six rows of 102 px are 612 px tall in a 400 px view
		long now = SystemClock.uptimeMillis();
		// Dragging up from y 350 to y 140 scrolls 210 px, less than the 212 px by which the rows
		// exceed the view.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 350, 0));
		grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 140, 0));
		grid.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 140, 0));

		// Scrolled by 210, the tap at y 350 hits content y 560, inside row 5 at 510 to 607; x 142
		// is in seat column 0, which spans 102 to 199.
		tap(142, 350);
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(5, 0).getStatus());
	}

	@Test
	public void aGridWithoutItsAdapterYetDrawsNothing() {
		// No adapter is set and refresh is never called; the test passes if draw does not throw.
		LorrinoGridView empty = new LorrinoGridView(RuntimeEnvironment.getApplication());
		empty.measure(View.MeasureSpec.makeMeasureSpec(405, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		empty.layout(0, 0, 405, 400);
		empty.draw(new Canvas(Bitmap.createBitmap(405, 400, Bitmap.Config.ARGB_8888)));
	}
}
