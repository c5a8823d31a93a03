/*
 * Draws a seating chart as a grid of square cells taken from an adapter, with an extra leading
 * column holding row labels, and lets the user pan, pinch-zoom and tap seats to select them.
 * onSizeChanged and refresh set the cell width so that the label column plus every seat column fit
 * the view width; onDraw then lays cells out from the scroll offsets and scaleFactor. onTouchEvent
 * passes every event to a scale detector and a gesture detector and redraws when either handles
 * it. Taps switch a seat between available and selected, up to selectedLimit. setGridViewAdapter
 * must come before refresh, taps or pinches, which use the adapter without a guard; onSizeChanged
 * and onDraw tolerate a missing adapter.
 */
package com.lorrino.android.regencytheatres.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lorrino.android.regencytheatres.models.DataSeatingChart;

public class LorrinoGridView extends View {
	private Paint mSelectedSeatPaint;
	private Paint mAvailableSeatPaint;
	private Paint mUnavailableSeatPaint;
	private Paint mTransparentPaint;
	/**
	 * The one Rect reused for every cell in onDraw, so drawing creates no rectangle per cell.
	 */
	private Rect reusableItemRect;

	/**
	 * Scroll position in pixels: subtracted from cell origins in onDraw and added to tap
	 * coordinates before hit testing.
	 */
	private int xContentOffset;
	private int yContentOffset;
	/**
	 * Content extent, used only as the upper bound of the scroll range.
	 */
	private int contentHeight;
	private int contentWidth;
	private int itemWidth;
	private int itemSpacing = 5;
	/**
	 * Pinch multiplier applied to the cell size when drawing and hit testing; itemSpacing is never
	 * scaled.
	 */
	private float scaleFactor = 1.f;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private LorrinoGridViewAdapter gridViewAdapter;
	private int selectedSeats = 0;
	/**
	 * At the default of 0, every tap on an available seat is refused until setSelectedLimit raises
	 * it.
	 */
	private int selectedLimit = 0;

	public LorrinoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LorrinoGridView(Context context) {

		super(context);
		init();
	}

	/**
	 * Recomputes cell size from the current width. Example: width 1080 and 9 columns give 10 cells
	 * and 9 * 5 = 45 px of spacing, so itemWidth = 1035 / 10 = 103, and 12 rows give contentHeight
	 * = (103 + 5) * 12 = 1296.
	 */
	public void refresh() {
		int windowWidth = getWidth();
		int columnsPerScreen = gridViewAdapter.columnCount() + 1;
		// Only a column count of -1 or less reaches this guard, which keeps the division below
		// from dividing by zero.
		if (columnsPerScreen <= 0) columnsPerScreen = 1;
		int totalSpacingWidth = (columnsPerScreen - 1) * itemSpacing;
		int availableWidth = windowWidth - totalSpacingWidth;
		itemWidth = availableWidth / columnsPerScreen;

		contentWidth = getMeasuredWidth();
		// every row, as onDraw lays them out
		contentHeight = (itemWidth + itemSpacing) * gridViewAdapter.rowCount();
		// Restarts the count checked against selectedLimit.
		selectedSeats = 0;
		invalidate();
	}

	public void setGridViewAdapter(LorrinoGridViewAdapter adapter) {
		gridViewAdapter = adapter;
	}

	private void init() {
		Paint.FontMetrics fm = new Paint.FontMetrics();

		reusableItemRect = new Rect();

		mSelectedSeatPaint = new Paint();
		mSelectedSeatPaint.setARGB(255, 0, 51, 150);
		mSelectedSeatPaint.setStyle(Paint.Style.FILL);

		mAvailableSeatPaint = new Paint();
		mAvailableSeatPaint.setARGB(255, 0, 0, 0);
		mAvailableSeatPaint.setStyle(Paint.Style.FILL);

		mUnavailableSeatPaint = new Paint();
		mUnavailableSeatPaint.setARGB(255, 145, 145, 150);
		mUnavailableSeatPaint.setStyle(Paint.Style.FILL);

		mTransparentPaint = new Paint();
		mTransparentPaint.setARGB(128, 255, 255, 255);
		mTransparentPaint.setStyle(Paint.Style.FILL);

		scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor compounds over successive scale events, e.g. 1.2 then 1.1 gives 1.32,
				// with no bound applied here.
				LorrinoGridView.this.scaleFactor *= detector.getScaleFactor();
				contentWidth = (int) (getMeasuredWidth() * scaleFactor);
				int columnsPerScreen = gridViewAdapter.columnCount() + 1;
				int totalSpacingWidth = (int) (itemSpacing * scaleFactor);
				contentHeight = contentWidth / columnsPerScreen * gridViewAdapter.rowCount() - totalSpacingWidth;
				return true;
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float x, float y) {
				int viewWidth = getMeasuredWidth();
				int viewHeight = getMeasuredHeight();
				// A step is applied only if the new offset stays strictly inside the scroll range;
				// a step that would pass an edge is dropped, not clamped. Positive distances move
				// the content left or up, and the compound assignment truncates the float distance
				// to an int.
				if (x > 0 && xContentOffset + x < (contentWidth - viewWidth)) {
					xContentOffset += x;
				} else if (x < 0 && xContentOffset + x > 0) {
					xContentOffset += x;
				}
				if (y > 0 && yContentOffset + y < (contentHeight - viewHeight)) {
					yContentOffset += y;
				} else if (y < 0 && yContentOffset + y > 0) {
					yContentOffset += y;
				}

				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent motionEvent) {
				boolean retVal = false;
				float tapX = motionEvent.getX() + xContentOffset;
				float tapY = motionEvent.getY() + yContentOffset;
				// the first column holds the row labels
				int touchColumn = (int) (tapX / ((int) (itemWidth * scaleFactor) + itemSpacing)) - 1;
				int touchRow = (int) (tapY / ((int) (itemWidth * scaleFactor) + itemSpacing));
				int maxColumn = gridViewAdapter.columnCount();
				int maxRow = gridViewAdapter.rowCount();
				if (touchColumn < maxColumn && touchRow < maxRow) {
					DataSeatingChart.DataSeat seat = gridViewAdapter.seatAtPosition(touchRow, touchColumn);
					// status 0 is an available seat, 3 a seat picked by the user
					if (seat.getStatus() == DataSeatingChart.DataSeat.AVAILABLE) {
						// A refused tap returns false, so there is no redraw unless the scale
						// detector handled the same event.
						if (selectedSeats >= selectedLimit) {
							return false;
						}
						seat.setStatus(DataSeatingChart.DataSeat.SELECTED);
						selectedSeats++;
					} else if (seat.getStatus() == DataSeatingChart.DataSeat.SELECTED) {
						seat.setStatus(DataSeatingChart.DataSeat.AVAILABLE);
						selectedSeats--;
					}
					// Any tap within the row and column limits counts as handled, even on a seat
					// that cannot change, so the view redraws.
					retVal = true;
				}
				return retVal;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The non-short-circuit |= makes sure the gesture detector sees every event, even one the
		// scale detector has already handled.
		boolean retVal = scaleGestureDetector.onTouchEvent(event);
		retVal |= gestureDetector.onTouchEvent(event);
		if (retVal) invalidate();
		return retVal;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int columnsPerScreen = 1;
		int rowCount = 0;
		try {
			// The adapter may not be set yet when the first size change arrives; one column and
			// no rows are then assumed.
			columnsPerScreen = gridViewAdapter.columnCount() + 1;
			rowCount = gridViewAdapter.rowCount();
		} catch (Exception e) {
		}
		if (columnsPerScreen <= 0) columnsPerScreen = 1;
		int totalSpacingWidth = (columnsPerScreen - 1) * itemSpacing;
		int availableWidth = w - totalSpacingWidth;
		itemWidth = availableWidth / columnsPerScreen;

		contentWidth = getMeasuredWidth();
		contentHeight = (itemWidth + itemSpacing) * rowCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cell size is scaled once per frame; the pitch between cells is this size plus the
		// unscaled spacing.
		int scaledItemWidth = (int) (itemWidth * scaleFactor);
		int columnCount = 1;
		int rowCount = 1;
		try {
			columnCount = gridViewAdapter.columnCount();
			rowCount = gridViewAdapter.rowCount();
		} catch (Exception e) {
			columnCount = 1;
			// no adapter yet: no rows to draw
			rowCount = 0;
		}
		int rowEnum, columnEnum, columnPosition, rowPosition;
		columnPosition = 0 - xContentOffset;
		rowPosition = 0 - yContentOffset;

		// column -1 holds the row labels
		for (columnEnum = -1; columnEnum < columnCount; columnEnum++) {
			rowPosition = 0 - yContentOffset;
			for (rowEnum = 0; rowEnum < rowCount; rowEnum++) {
				reusableItemRect.set(columnPosition, rowPosition,
						columnPosition + scaledItemWidth,
						rowPosition + scaledItemWidth);
				Paint drawPaint = null;
				String itemText = " ";
				int textColor = android.R.color.white;
				boolean drawText = (columnEnum == -1 ? true : false);
				if (drawText) {
					drawPaint = mTransparentPaint;
					textColor = android.R.color.black;
					// The row label is the first non-null row designation among this row's seats,
					// or a blank if none has one.
					for (int columnHeaderEnum = 0; columnHeaderEnum < columnCount; columnHeaderEnum++) {
						DataSeatingChart.DataSeat seat = gridViewAdapter.seatAtPosition(rowEnum, columnHeaderEnum);
						itemText = seat.getRowDes();
						if (itemText != null) {
							break;
						}
					}
					if (itemText == null) itemText = " ";
				} else {
					DataSeatingChart.DataSeat seat = gridViewAdapter.seatAtPosition(rowEnum, columnEnum);
					int seatStatus = seat.getStatus();
					if (seatStatus == DataSeatingChart.DataSeat.AVAILABLE)
						drawPaint = mAvailableSeatPaint;
					else if (seatStatus == DataSeatingChart.DataSeat.SELECTED)
						drawPaint = mSelectedSeatPaint;
					else
						drawPaint = mUnavailableSeatPaint;
					// Locked seats take the unavailable fill but still show their column
					// designation; any other status gets a bare filled cell.
					if (seatStatus == DataSeatingChart.DataSeat.AVAILABLE ||
							seatStatus == DataSeatingChart.DataSeat.SELECTED ||
							seatStatus == DataSeatingChart.DataSeat.LOCKED) {
						drawText = true;
					} else drawText = false;

					itemText = seat.getColDes();
				}
				canvas.drawRect(reusableItemRect, drawPaint);
				if (drawText) {
					drawRectText(itemText, canvas, reusableItemRect, textColor);
				}
				rowPosition += (itemSpacing + scaledItemWidth);
			}
			columnPosition += (itemSpacing + scaledItemWidth);
		}
	}

	/**
	 * Draws msg centered in r at half the cell height, keeping only as many middle characters as
	 * fit the width.
	 */
	private void drawRectText(String msg, Canvas canvas, Rect r, int textResId) {
		if (msg == null) msg = " ";
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize((float)(r.height() * 0.5));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(getResources().getColor(textResId));
		// Example: a 5-character label with room for 3 gives start = (5 - 3) / 2 = 1, so
		// characters 1 to 3 are drawn.
		int numOfChars = paint.breakText(msg, true, r.width(), null);
		int start = ((msg.length() - numOfChars) / 2);
		Rect msgBounds = new Rect();
		paint.getTextBounds(msg, 0, msg.length(), msgBounds);
		float x = r.exactCenterX();
		// bounds.top is negative, so the baseline moves down by half the text height, which
		// centers the glyphs vertically.
		float y = r.exactCenterY() - ((msgBounds.top) / 2);
		canvas.drawText(msg, start, start + numOfChars, x, y, paint);
	}

	/**
	 * Rows and columns are zero-based. seatAtPosition is called for every cell on every draw and,
	 * for each label, once per seat until a designation is found, so it should return quickly.
	 */
	interface LorrinoGridViewAdapter {
		DataSeatingChart.DataSeat seatAtPosition(int row, int column);

		int columnCount();

		int rowCount();
	}

	public int getSelectedLimit() {
		return selectedLimit;
	}

	public void setSelectedLimit(int selectedLimit) {
		this.selectedLimit = selectedLimit;
	}
}
