/*
 * Invite screen with two ways to hand the app to another device. Each tap logs an analytics event,
 * then opens the Wi-Fi share screen or the Bluetooth share screen. Analytics resume and pause
 * calls bracket the time the screen is visible.
 */
package com.ixvatia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.tools.Utils;

/**
 * Invite page: the app's apk handed over Wi-Fi (HttpFileShareActivity) or Bluetooth
 * (BluetoothShareActivity).
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_invite);
		showBackButton();
		showTitle(getString(R.string.ixvatia_invite));
		findViewById(R.id.invite_otherway_layout).setOnClickListener(this);
		findViewById(R.id.invite_blue_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps on any other view match no case and do nothing.
		switch (v.getId()) {
		case R.id.invite_otherway_layout:
			Utils.sendGoogleEvent(this, Utils.GoogleEvent.ZeroInvite);
			startActivity(new Intent(this, HttpFileShareActivity.class));
			break;
		case R.id.invite_blue_layout:
			Utils.sendGoogleEvent(this, Utils.GoogleEvent.BluetoothInvite);
			startActivity(new Intent(this, BluetoothShareActivity.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalysisUtil.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalysisUtil.getInstance().onPause();
	}
}
