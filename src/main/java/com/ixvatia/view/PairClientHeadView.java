/*
 * A LinearLayout that declares two MoreClientHeadView fields; all three constructors call init,
 * which only stores the context and its resources, and this class itself never assigns or lays out
 * the two head views.
 */
package com.ixvatia.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PairClientHeadView extends LinearLayout {
	
	MoreClientHeadView firstHeadView;

	MoreClientHeadView secondHeadView;	
	private Context mContext;
	
	private Resources resources;
	
	public PairClientHeadView(Context context) {
		super(context);

		init(context);
	}

	public PairClientHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PairClientHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	

	private void init(Context context) {
		mContext = context;
		resources = context.getResources();
	
	}
}
