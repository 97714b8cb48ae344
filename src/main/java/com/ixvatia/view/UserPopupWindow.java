/*
 * Shows the given user adapter in a grid inside a full-width popup that wraps its content height;
 * callers attach an item click listener afterwards.
 */
package com.ixvatia.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.ShareUserAdapter;

public class UserPopupWindow extends PopupWindow {
	private View layout;
	private GridView mPullUserGridView;
	private LayoutInflater layoutInflater;
	private ShareUserAdapter mShareUserAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	public UserPopupWindow(Context context, ShareUserAdapter mShareUserAdapter) {
		super(context);
		this.mShareUserAdapter = mShareUserAdapter;
		// The adapter is stored before initView because initView binds it to the grid.
		initView(context);
	}

	private void initView(Context mContext) {
		layoutInflater = LayoutInflater.from(mContext);
		layout = layoutInflater.inflate(R.layout.ixvatia_user_popup, null);
		mPullUserGridView = (GridView) layout.findViewById(R.id.pulluserGridView);
		mPullUserGridView.setAdapter(mShareUserAdapter);
		this.setContentView(layout);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup handle back presses and outside touches on older
		// platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		// Focusable so the popup receives key events such as back while it is shown.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setAnimationStyle(R.style.PopupAnimation);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		// The listener is forwarded to the grid at once, so this only takes effect because
		// initView already created the grid in the constructor.
		mPullUserGridView.setOnItemClickListener(onItemClickListener);
	}
}
