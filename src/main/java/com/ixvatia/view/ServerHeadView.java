/*
 * Groups one server's root view, head image, name label and two float coordinates.
 */
package com.ixvatia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ServerHeadView {
	View rootView;
	ImageView serverHeadIv;
	TextView serverName;
	float headX0, headY0;
}
