package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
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

	private LorrinoGridView grid;
	private DataSeatingChart chart;

	@Before
	public void setUp() {
		// one row of three seats, the last one sold
		ArrayList<DataSeatingChart.DataSeat> seats = new ArrayList<DataSeatingChart.DataSeat>();
		for (int column = 0; column < 3; column++) {
			DataSeatingChart.DataSeat seat = new DataSeatingChart.DataSeat(0, column, column == 2 ? DataSeatingChart.DataSeat.SOLD : DataSeatingChart.DataSeat.AVAILABLE);
			seat.setRowDes("A");
			seat.setColDes("" + (column + 1));
			seats.add(seat);
		}
		chart = new DataSeatingChart();
		chart.setSeats(seats);
		grid = new LorrinoGridView(RuntimeEnvironment.getApplication());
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
		grid.measure(View.MeasureSpec.makeMeasureSpec(405, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 405, 400);
		grid.refresh();
		grid.setSelectedLimit(1);
	}

	// items are (405 - 3 * 5) / 4 = 97 px wide with 5 px spacing; column 0 holds the row labels
	private void tapSeat(int column) {
		float x = (column + 1) * 102 + 40;
		long now = SystemClock.uptimeMillis();
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 40, 0));
		grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 40, 0));
	}

	@Test
	public void tapsSelectAndFreeSeatsWithinTheLimit() {
		tapSeat(0);
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(0, 0).getStatus());

		tapSeat(1);
		assertEquals(DataSeatingChart.DataSeat.AVAILABLE, chart.getSeat(0, 1).getStatus());

		tapSeat(0);
		assertEquals(DataSeatingChart.DataSeat.AVAILABLE, chart.getSeat(0, 0).getStatus());
		tapSeat(1);
		assertEquals(DataSeatingChart.DataSeat.SELECTED, chart.getSeat(0, 1).getStatus());

		tapSeat(2);
		assertEquals(DataSeatingChart.DataSeat.SOLD, chart.getSeat(0, 2).getStatus());
	}
}
