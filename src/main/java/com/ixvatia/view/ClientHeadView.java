/*
 * Holds one client's views, channel, completion flag, progress and coordinates; reset clears flag,
 * progress and channel but keeps the views and coordinates.
 */
package com.ixvatia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jboss.netty.channel.Channel;

public class ClientHeadView {

	TextView clientName;
	ImageView clientHeadIv;
	
	Channel channel;

	boolean complete = false;
	float progress = 0;

	float X0, X1, Y0, Y1;
	View rootView;
	
	float headX0, headY0;

	public void reset() {
		complete = false;
		progress = 0f;
		channel = null;
	}
}
