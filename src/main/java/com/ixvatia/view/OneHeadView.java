/*
 * Holds one peer tile's views plus its shown, progress and completion flags.
 */
package com.ixvatia.view;

import android.view.View;
import android.widget.TextView;

class OneHeadView {
	View rootView;
	ProgressWheel headIcon;
	TextView name;
	TextView status;
	View sendComplete;
	String label;
	boolean visible = false;
	int progress = 0;
	boolean complete=false;
}
