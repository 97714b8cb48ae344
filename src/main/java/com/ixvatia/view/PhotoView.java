package com.ixvatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports single taps, with their position, to an OnViewTapListener.
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnViewTapListener mTapListener;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Taking the down event is what lets the rest of the gesture reach this view.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null) {
					// getX and getY are relative to this view, not to the screen.
					mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super.onTouchEvent runs only for events the detector did not take.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
