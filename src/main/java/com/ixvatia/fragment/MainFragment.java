/*
 * Home screen that shows the user's name and avatar from the application-wide info object and a
 * transfer summary built from stored history. Its buttons open the send, receive, invite, history
 * and user info screens, and most of them log an analytics event first. Views are bound in
 * onCreateView, where the title views must be found before initView uses them. onResume refreshes
 * the name, avatar and summary, so edits made in other screens appear on return.
 */
package com.ixvatia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.HistoryActivity;
import com.ixvatia.InviteActivity;
import com.ixvatia.R;
import com.ixvatia.UserInfoActivity;
import com.ixvatia.WIFIReceiveActivity;
import com.ixvatia.WIFISendActivity;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Utils;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cached in onCreate so the click handlers can build intents from it.
	 */
	private FragmentActivity activity;
	private Button btnSend;
	private Button btnReceive;
	private Button btnInvite;
	private TextView mWifiNameTextView;
	private TextView mTransferredTipsTextView;
	private ImageView mUserHeadImage;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView titleTextView;
	private ImageView titleImageView;

	@Override
	public void onResume() {
		super.onResume();
		changeSaveDateString();
		mWifiNameTextView.setText(IxvaTiaApplication.info.userName);
		// The stored head image value is mapped to a drawable resource by Utils.getHeadImage.
		mUserHeadImage.setImageResource(Utils.getHeadImage(IxvaTiaApplication.info.headImage));
	}

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// History, send, receive and invite each log an event before starting their screen; the
		// user name and avatar share one branch that logs nothing.
		case R.id.titleRightBtn:// history
		    Utils.sendGoogleEvent(activity, Utils.GoogleEvent.History);
			Intent history = new Intent(activity, HistoryActivity.class);
			startActivity(history);
			break;
		case R.id.userHead:
		case R.id.userName:
			Intent userInfo = new Intent(activity, UserInfoActivity.class);
			startActivity(userInfo);
			break;
		case R.id.btnSend:
		    Utils.sendGoogleEvent(activity, Utils.GoogleEvent.Share);
			// Clears the shared file selection so each send session starts with nothing selected.
			ShareList.clearFiles();
			Intent send = new Intent(activity, WIFISendActivity.class);
			startActivity(send);
			break;
		case R.id.btnReceive:
		    Utils.sendGoogleEvent(activity, Utils.GoogleEvent.Receive);
			Intent receive = new Intent(activity, WIFIReceiveActivity.class);
			startActivity(receive);
			break;
		case R.id.btnInvite:
		    Utils.sendGoogleEvent(activity, Utils.GoogleEvent.Invite);
		    Intent invite = new Intent(activity, InviteActivity.class);
            startActivity(invite);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_wifimain, null);
		btnReceive = (Button) root.findViewById(R.id.btnReceive);
		btnSend = (Button) root.findViewById(R.id.btnSend);
		btnInvite = (Button) root.findViewById(R.id.btnInvite);
		mWifiNameTextView = (TextView) root.findViewById(R.id.userName);
		mUserHeadImage = (ImageView) root.findViewById(R.id.userHead);
		mTransferredTipsTextView = (TextView) root.findViewById(R.id.textView1);
		// initTitleView must run before initView, because showLogo and showRightButton do nothing
		// while the title views are null.
		initTitleView(root);
		initView();
		changeSaveDateString();
		return root;
	}

	private void initView() {
		showLogo();
		// The title shows the logo, and the right button becomes the history button, routed to
		// this fragment's onClick.
		showRightButton(R.drawable.title_icon_history, this);
		mWifiNameTextView.setText(IxvaTiaApplication.info.userName);
		mWifiNameTextView.setOnClickListener(this);
		mUserHeadImage.setOnClickListener(this);
		btnReceive.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
	}

	/**
	 * Shows the total size and count of history entries of type 0.
	 */
	private void changeSaveDateString() {
		// A null query result leaves both totals at 0. The format gets the summed size, converted
		// by Utils.convertStorage, first and the entry count second; for example, three entries of
		// 1024 bytes give a sum of 3072 and a count of 3.
		int files = 0;
		long shareSum = 0;
		List<ShareFileHistroyObj> historyList = IxvaTiaApplication.db
				.findAllByWhere(ShareFileHistroyObj.class,
						"type = 0",
						"batchTime DESC");
		if (historyList != null) {
			files = historyList.size();
			for (ShareFileHistroyObj history : historyList) {
				shareSum += history.getSize();
			}
		}
		String stringtip = getResources().getString(
				R.string.ixvatia_home_screen_transferred_tips);
		stringtip = String.format(stringtip, Utils.convertStorage(shareSum),
				files);
		mTransferredTipsTextView.setText(stringtip);
	}

	private void initTitleView(View rootView) {
		leftButton = (ImageButton) rootView.findViewById(R.id.titleBackBtn);
		rightButton = (ImageButton) rootView.findViewById(R.id.titleRightBtn);
		titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
		titleImageView = (ImageView) rootView.findViewById(R.id.titleImageView);
	}

	/**
	 * showTitle and showLogo each show one of the text and image title views and hide the other,
	 * and both do nothing until the views are bound.
	 */
	protected void showTitle(String text) {
		if (null != titleTextView && null != titleImageView) {
			titleTextView.setVisibility(View.VISIBLE);
			titleImageView.setVisibility(View.GONE);
			titleTextView.setText(text);
		}
	}

	protected void showLogo() {
		if (null != titleTextView && null != titleImageView) {
			titleTextView.setVisibility(View.GONE);
			titleImageView.setVisibility(View.VISIBLE);
		}
	}

	protected void showBackButton() {
		if (null != leftButton) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	/**
	 * Makes the right title button visible, sets its icon and attaches the given listener;
	 * initView passes this fragment, whose onClick handles titleRightBtn.
	 */
	protected void showRightButton(int rid, View.OnClickListener listener) {
		if (null != rightButton) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
			rightButton.setImageResource(rid);
		}
	}

}
