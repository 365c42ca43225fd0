/*
 * Extends the library's display view so its touches feed a GestureDetector. onTouchEvent hands
 * each event to the detector, whose listener reports the start of every touch to an optional
 * xOnDisplayManagerViewListener and consumes scrolls. dispatchTouchEvent wraps the normal dispatch
 * so an exception is printed rather than thrown.
 */
package com.obvario.com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.microembed.displaymodule.DisplayManagerView;

// 自定义显示控件
public class xDisplayManagerView extends DisplayManagerView {
	/**
	 * Created in both constructors, so it exists before any touch arrives.
	 */
	private GestureDetector _gestureDetector;

	public xDisplayManagerView(Context context) {
		super(context);

		MyOnGestureListener _onGestureListener = new MyOnGestureListener();
		_gestureDetector = new GestureDetector(context, _onGestureListener);

		_gestureDetector.setOnDoubleTapListener(_onGestureListener);
	}

	public xDisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		MyOnGestureListener _onGestureListener = new MyOnGestureListener();
		_gestureDetector = new GestureDetector(context, _onGestureListener);

		_gestureDetector.setOnDoubleTapListener(_onGestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's answer; since onDown returns true, the down event counts as
		// handled and the view keeps receiving the moves and the up of that gesture.
		return _gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			// The detector sees the event once, through onTouchEvent; any exception is printed and
			// makes the view report the event as unhandled.
			ret = super.dispatchTouchEvent(ev);
		} catch (Exception r) {
			r.printStackTrace();
		}

		return ret;
	}

	private class MyOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private static final String TAG = "MyOnGestureListener";

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch before the listener is set still starts the gesture.
			if (listener != null)
				listener.onTouchStart();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// the user double tap on screen
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		/**
		 * Returning true marks scrolls as handled without acting on them.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

	}

	private xOnDisplayManagerViewListener listener;

	/**
	 * May be set to null to stop the touch-start callbacks, since onDown checks for null.
	 */
	public void setOnDisplayManagerViewListener(
			xOnDisplayManagerViewListener listener) {
		this.listener = listener;
	}
}
