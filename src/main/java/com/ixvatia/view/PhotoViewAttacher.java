package com.ixvatia.view;

import android.view.View;

/**
 * Holds the tap callback of PhotoView.
 */
public class PhotoViewAttacher {

	/**
	 * Touch events arrive on the main thread, so this is called there.
	 */
	public interface OnViewTapListener {
		/** x and y are the tap's position in the view. */
		void onViewTap(View view, float x, float y);
	}
}
