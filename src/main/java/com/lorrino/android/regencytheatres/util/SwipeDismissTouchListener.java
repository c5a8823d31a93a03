package com.lorrino.android.regencytheatres.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways. Released past half its width, the view goes back in place and
 * the callback is told, so it may ask before removing it; a shorter swipe only puts it back. A
 * tap is left to the view's own click listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		public void onDismiss(View view, Object token);
	}

	private View view;
	private Object token;
	private OnDismissCallback callback;
	private int touchSlop;

	private float downX, downY;
	private boolean swiping = false;

	/**
	 * @param view     The view that moves with the finger
	 * @param token    Handed back to the callback unchanged, may be null
	 * @param callback Told when the view was swiped far enough
	 */
	public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
		this.view = view;
		this.token = token;
		this.callback = callback;
		this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen coordinates, as the view itself moves under the finger
		float dx = event.getRawX() - downX;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			swiping = false;
			// The view still gets the press, so a tap clicks
			return false;

		case MotionEvent.ACTION_MOVE:
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
				swiping = true;
				// Keep the scroll view from taking the gesture, and drop the view's press so
				// lifting the finger does not click
				view.getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				view.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				view.setTranslationX(dx);
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (!swiping)
				return false;
			swiping = false;
			view.setTranslationX(0);
			if (Math.abs(dx) > view.getWidth() / 2f)
				callback.onDismiss(view, token);
			return true;

		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			view.setTranslationX(0);
			return false;
		}
		return false;
	}
}
