/*
 * Drives the receiving side of a Wi-Fi file share. It scans for networks whose SSID contains
 * "IxvaTia", joins one (automatically when exactly one sender is found, otherwise when the user
 * taps it in a grid), and opens a CUserClient to the network's DHCP gateway. Once a file list
 * arrives, a timer polls per-file progress every second until the transfer completes or is
 * cancelled; the completion screen then opens. Scanner, network and connection callbacks post
 * codes to ActivityHandler, and handleWifiMessage acts on them, so the shared flags and lists
 * change on the handler's thread, the thread that ran onCreate.
 */
package com.ixvatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.ReceiCompleteActivity;
import com.ixvatia.WIFIReceiveActivity;
import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.core.wifi.AccessPoint;
import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiScanner;
import com.ixvatia.fragment.adapter.FileReceiveAdapter;
import com.ixvatia.fragment.adapter.ShareUserAdapter;
import com.ixvatia.netty.CUserClient;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ClientConnection;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.tools.AppInfoUtil;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.GooglePlayUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;
import com.ixvatia.view.ReceiveScanView;
import com.ixvatia.wifiadmin.WTBroadcast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WIFIReceiveFragment extends Fragment implements WTBroadcast.EventHandler,
ClientConnection.IClientConnectionListener, IxvaTiaWifiManager.OnNetworkStateChangedListener,
WifiScanner.OnScanResultListener, ReceiveScanView.onReceiveListener {

	private static final String TAG = "WIFIReceiveFragment";
	/**
	 * Control connection to the sender. Each new join or network loss closes it, and connectServer
	 * replaces it.
	 */
	private CUserClient mUserClient;
	private View mRootView;
	private ReceiveScanView mScanLayout;
	private WifiScanner mWifiScanner;
	/**
	 * The host activity, cast in onCreate, so hosting this fragment in any other activity fails
	 * with a ClassCastException there.
	 */
	private WIFIReceiveActivity mContext;
	private GridView mUserGridView;
	private ShareUserAdapter mShareUserAdapter;
	private FileReceiveAdapter fileReceiveAdapter;
	private View mMultiUserLayout;
	private ConnectivityManager mConnectivityManager;
	private ActivityHandler activityHandler;
	/**
	 * File list from the latest onReceiveFiles call. It is null until then and is read by the
	 * refresh step and by onAnimationEnd.
	 */
	private List<FileInfo> files;
	private Timer refreshTimer;
	/**
	 * True only after a join whose SSID contains "IxvaTia"; onPause resets it.
	 */
	private boolean wifiConnected;

	protected ImageButton leftButton;
	protected ImageButton backButton;
	protected TextView titleTextView;
	protected ImageView titleImageView;
	/**
	 * Bytes received across non-directory entries, as summed at the latest refresh.
	 */
	float mReceivedTotalLength = 0;
	/**
	 * Written on the timer thread with the count of finished files.
	 */
	int mFinishedItems = 0;

	int fileNum = 0;
	/**
	 * Total size of non-directory entries. onReceiveFiles adds to it and never resets it, so a
	 * second file list adds to the first total.
	 */
	long fileSize = 0;
	private Resources mResources;

	/**
	 * The same list object backs mShareUserAdapter, so it must be cleared and filled in place,
	 * never reassigned, for notifyDataSetChanged to show the new senders.
	 */
	public List<ScanResult> mScanResult = new ArrayList<ScanResult>();
	/**
	 * Set when a join is requested. MSG_WT_CONNECT_RESULT clears it, so each request triggers at
	 * most one server connection.
	 */
	private boolean startConnect = false;
	/**
	 * True once a sender is chosen, whether automatically or by tap. It stops further automatic
	 * joins and keeps the grid from reappearing until retrySearch resets it.
	 */
	private boolean mDirectConnect = false;
	/**
	 * BSSID of the sender being joined. Scan results with this BSSID are left out of the sender
	 * list.
	 */
	private String mCurServerBSSID;

	public boolean transferComplete = false;
	public int totalProgress = 0;
	
	private List<View> layoutViews = new ArrayList<View>();
	
	/**
	 * While true, the refresh step stops moving the progress bar.
	 */
	private boolean sendCancel = false;
	
	/**
	 * Both times are in milliseconds from System.currentTimeMillis and stay -1 until set.
	 */
	public long mStartTime = -1;
	public long mEndTime = -1;

	public static final int MSG_WT_SEARCHTIMEOUT = 0;
	public static final int MSG_WTSCANRESULT = 1;
	public static final int MSG_WT_CONNECT_RESULT = 2;
	public static final int MSG_SERVER_READY = 3;
	public static final int MSG_REFRESH_ADAPTER = 4;
	public static final int MSG_SHOW_SCAN_RESULT = 5;
	public static final int MSG_STOP_SCAN_SERVICE = 6;
	public static final int MSG_RETRY = 7;
	public static final int MSG_TRANSFER_CANCEL = 9;
	public static final int MSG_TRANSFER_FINISH = 10;

	// dialog "download mobogenie lite " click
	private View.OnClickListener downloadMoboLiteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Marking the dialog as shown stops later search timeouts from opening the guide
		    // dialog.
		    mIsDialogShowing = true;
			GooglePlayUtil.showMobogenie("search_divice");
			UMengAnalysisUtil.getInstance().onAction("search_divice");

		}
	};
	public boolean mIsDialogShowing = false;

	public static WIFIReceiveFragment newInstance() {
		WIFIReceiveFragment f = new WIFIReceiveFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (WIFIReceiveActivity) getActivity();
		mResources = mContext.getResources();
		activityHandler = new ActivityHandler(this);
		// The scanner belongs to the activity; this fragment registers itself for both its
		// network-state and scan callbacks.
		mWifiScanner = mContext.getWifiScanner();
		mWifiScanner.setOnNetworkStateChangedListener(this);
		mWifiScanner.setOnScanResultListener(this);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Built over mScanResult itself, so the grid reflects whatever getScanResult leaves in
		// that list.
		mShareUserAdapter = new ShareUserAdapter(mContext,
				R.layout.ixvatia_share_user_item, mScanResult);

		Log.d(TAG, "WIFIReceiveFragment:onCreate");
		mIsDialogShowing = false;
		
		// Starts scanning and arms the first 10-second search timeout before any view exists.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.ixvatia_fragment_scan, null);

		mScanLayout = (ReceiveScanView) mRootView
				.findViewById(R.id.receiveViewLayout);
		mScanLayout.setServerLogo(R.drawable.logo_default);
		mScanLayout.setServerName(IxvaTiaApplication.info.userName);
		mScanLayout.setServerLogo(Utils.getHeadImage(IxvaTiaApplication.info.headImage));
		// Registers this fragment as the view's listener, the source of onAnimationEnd.
		mScanLayout.register(this);
		
		mMultiUserLayout = mRootView.findViewById(R.id.multiUserLayout);
		// mMultiUserLayout is the only view added here, so showLayout with any other id hides it.
		layoutViews.add(mMultiUserLayout);
		mUserGridView = (GridView) mRootView.findViewById(R.id.userGridView);

		mRootView.findViewById(R.id.mobogenie_lite_guide).setOnClickListener(
				downloadMoboLiteClick);
		leftButton = (ImageButton) mRootView.findViewById(R.id.titleBackBtn);
		titleTextView = (TextView) mRootView
				.findViewById(R.id.titleTextView);
		titleImageView = (ImageView) mRootView
				.findViewById(R.id.titleImageView);
		
		mUserGridView.setAdapter(mShareUserAdapter);
		mUserGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The grid position indexes mScanResult directly, because the adapter
						// shares that list.
						ScanResult scanResult = mScanResult.get(position);

						if (scanResult != null) {
							// Marks a direct connect so later scans neither auto-join another
							// sender nor re-show the grid.
							if (!mDirectConnect) {
								mDirectConnect = true;
							}
							clickReconnectServer(scanResult);
							mUserGridView.setVisibility(View.GONE);
						}

					}
				});

		showBackButton();
		showTitle(getResources()
				.getString(R.string.ixvatia_zero_date_receive));
		
		return mRootView;
	}

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	/**
	 * Shows the view in layoutViews whose id matches and hides every other one.
	 */
	private void showLayout(int id) {
		for (View view : layoutViews) {
			if (view.getId() == id)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}

	}
	
	protected void showTitle(String title) {
		// The title views exist only after onCreateView, so earlier calls do nothing.
		if (titleTextView == null || titleImageView == null) {
			return;
		}
		titleTextView.setVisibility(View.VISIBLE);
		titleImageView.setVisibility(View.GONE);
		titleTextView.setText(title);
	}

	protected void showBackButton() {
		if (leftButton == null)
			return;
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Switches Wi-Fi to the tapped sender. It closes any existing client, adds a station config
	 * for the SSID, and on success disconnects, enables that network exclusively and reconnects.
	 * The outcome arrives later through the network-state callback as MSG_WT_CONNECT_RESULT, which
	 * acts because startConnect is set here.
	 */
	private void clickReconnectServer(ScanResult sscanResult) {
		if (sscanResult == null || sscanResult.SSID == null) {
			return;
		}
		
		transferComplete = false;
		if (mUserClient != null) {
			mUserClient.close();
			try {
				// Blocks the calling thread, the UI thread for a grid tap, for 500 ms before the
				// network is switched.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		WifiConfiguration configuration = IxvaTiaWifiManager
				.generateWifiStationConfig(sscanResult.SSID);
		int netId = mWifiScanner.addNetwork(configuration);
		// A netId of -1 means the config was not added; no join starts, but startConnect is still
		// set and the scan layout still shows.
		if (netId != -1) {
			mWifiScanner.disconnect();
			mWifiScanner.enableNetwork(netId, true);
			mWifiScanner.reconnect();

		}
		startConnect = true;
		showLayout(R.id.receiveViewLayout);
		
		Utils.playAudio(mContext, "radar_scan.mp3", true);

		// Recording the BSSID removes this sender from subsequent scan lists.
		mCurServerBSSID = sscanResult.BSSID;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.playAudio(getActivity(), null, false);
		mWifiScanner.pause();
		// The pending search timeout is dropped; onResume arms a new one.
		removeScanTimeOutMsg();
		mCurServerBSSID = null;
		wifiConnected = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mWifiScanner.resume();
		// The searching status is shown only while no sender has been chosen.
		if (!mDirectConnect) {
			mScanLayout.setStatus(ReceiveScanView.STATUS_SEARCHING);
		}
		sendScanTimeOutMsgDelayed(10000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		mScanLayout.unregister(this);
		Utils.playAudio(getActivity(), null, false);
	}

	private void startDirectConnectService(ScanResult result) {
		if (isAdded() && result.SSID != null) {
			// The regex matches a backslash followed by a double quote and keeps just the quote,
			// so an SSID read as a\"b is joined as a"b.
			String name = result.SSID.replaceAll("\\\\\"", "\"");
			WifiConfiguration configuration = IxvaTiaWifiManager
					.generateWifiStationConfig(name);
			int netId = mWifiScanner.addNetwork(configuration);
			if (netId != -1) {
				mWifiScanner.disconnect();
				mWifiScanner.enableNetwork(netId, true);
				mWifiScanner.reconnect();
			}
			// Unlike clickReconnectServer, this keeps any existing client and leaves the layout as
			// it is.
			startConnect = true;
			mDirectConnect = true;
			
			mCurServerBSSID = result.BSSID;
		}
	}
	
	private void revertDirectConnectStates() {
		mDirectConnect = false;
		startConnect = false;
	}
	
	private void revertCurrentBSSID() {
		mCurServerBSSID = null;
	}

	private void init() {
		mScanResult.clear();
		// saveDataPreference pairs with restoreDataPreference in closeTransfer.
		mWifiScanner.saveDataPreference();
		if (!mWifiScanner.isWifiEnabled()) {
			mWifiScanner.setWifiEnabled(true);
		}
		mWifiScanner.start();
		sendScanTimeOutMsgDelayed(10000);
	}

	public boolean isWifiConnect() {
		boolean isConnect = true;
		if (!mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected()) {
			isConnect = false;
		}
		return isConnect;
	}

	@SuppressWarnings("deprecation")
	public void handleWifiMessage(Message msg) {
		switch (msg.what) {
		case MSG_WT_SEARCHTIMEOUT:
			// When no sender is found, the guide dialog appears once and retrySearch arms another
			// 10-second timeout, so the search repeats until a sender appears. A successful scan
			// arms nothing further.
			if (!getScanResult()) {

				if (!mIsDialogShowing) {
					showGuideDialog();
				}
				retrySearch();

			}
			break;
		case MSG_WTSCANRESULT:
			getScanResult();
			break;
		case MSG_WT_CONNECT_RESULT:
			// Acts only for a join this fragment requested. It connects to the server only when
			// the joined SSID contains "IxvaTia".
			if (startConnect) {
				startConnect = false;
				WifiInfo wifiInfo = mWifiScanner.getConnectionInfo();
				String SSID = wifiInfo.getSSID();
				String clientName = Utils.getSenderName(SSID);
				int clientHeadImage = Utils.getHeadImage(SSID);
				if (!TextUtils.isEmpty(SSID)) {
					if (SSID.contains("IxvaTia")) {
						wifiConnected = true;
						mScanLayout.showClient(clientName, clientHeadImage);
						connectServer();
					} else {
						Log.w(TAG, "handleWifiMessage m_nWTConnectResult(SSID):"
								+ SSID);
					}
				}
			}
			break;
		case MSG_REFRESH_ADAPTER:
			try {
				// Progress is the received share of all non-directory bytes. For example, files at
				// 300 of 1000 and 200 of 1000 bytes give 500 / 2000 * 100 = 25.
				fileReceiveAdapter.notifyDataSetChanged();
				float currentTotalLength = 0;
				float totalLength = 0;
				for (FileInfo info : files) {
					if(!info.IsDir) {
						currentTotalLength += info.fileProgressLength;
						totalLength += info.fileSize;
					}
				}
				mReceivedTotalLength = currentTotalLength;
				// With no non-directory files, or all of zero size, totalLength is 0: nothing is
				// left to receive, so the transfer is at 100 (the division would give NaN).
				totalProgress = totalLength == 0 ? 100 : (int)(currentTotalLength / totalLength * 100);
				
				if(!sendCancel) {
					mScanLayout.updateProgress(totalProgress);
				}
				
				// Completion can come from reaching 100 or from TransferCancel setting
				// transferComplete. Either way, the end time is recorded, the timer stops and the
				// view switches to the complete status.
				if(totalProgress == 100) {
					transferComplete = true;
				}
				if(transferComplete) {
					mEndTime = System.currentTimeMillis();
					refreshTimer.cancel();
					mScanLayout.removeClient();
					mScanLayout.setStatus(ReceiveScanView.STATUS_RECEIVING_COMPLETE);
					mScanLayout.getStatusTv().setText(R.string.complete_text);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_SHOW_SCAN_RESULT:
			// The grid is shown only when no sender has been chosen yet; otherwise only the
			// adapter data refreshes.
			if (!mDirectConnect) {
				Utils.playAudio(getActivity(), null, false);
				showLayout(R.id.multiUserLayout);
			}
			mShareUserAdapter.notifyDataSetChanged();
			if (mScanResult == null) {
				mMultiUserLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case MSG_RETRY:
			// Posted by onClose when the connection ends before any file list arrives; it clears
			// the client display and restarts the search.
			mMultiUserLayout.setVisibility(View.INVISIBLE);
			mScanLayout.removeClient();
			retrySearch();
			break;
			
		case MSG_TRANSFER_CANCEL:
			TransferCancel();
			break;
		}
	}

	public void showGuideDialog() {
		mIsDialogShowing = true;
		// The dialog opens only when that package is not installed. Because the two context checks
		// are joined by "or", the second condition holds whenever mContext is non-null.
		if (!AppInfoUtil.isAppInstall("play.mobogenie.news.market.lite")
				&& (mContext != null || mContext instanceof Activity)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.receive_dialog_title));
			builder.setMessage(mContext
					.getString(R.string.receive_dialog_content));
			builder.setNegativeButton(R.string.ixvatia_Cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.ixvatia_Ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GooglePlayUtil
									.showMobogenie("search_divice");
							UMengAnalysisUtil
									.getInstance()
									.onAction("search_divice");
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Rebuilds mScanResult from the scanner's latest results and returns true only when at least
	 * one sender remains. A null result clears the list, while an empty one leaves the previous
	 * senders in place. For example, results [IxvaTia_A, Home, IxvaTia_B], with B's BSSID as
	 * mCurServerBSSID, leave [IxvaTia_A], and with no direct connect yet that sender is joined
	 * automatically.
	 */
	private boolean getScanResult() {
		
		List<ScanResult> scanResults = mWifiScanner.getScanResults();
		if (scanResults == null) {
			mScanResult.clear();
			return false;
		}
		int size = scanResults.size();
		if (size > 0) {
			mScanResult.clear();
			for (int i = 0; i < size; i++) {
				ScanResult scanResult = scanResults.get(i);
				// Only networks whose SSID contains "IxvaTia" are treated as senders.
				if (scanResult.SSID != null
						&& scanResult.SSID.contains("IxvaTia")) {
					// The sender currently being joined is skipped, so it never appears in the
					// list.
					if (mCurServerBSSID != null
							&& mCurServerBSSID.equals(scanResult.BSSID)) {
						continue;
					}
					
					mScanResult.add(scanResult);

				}
			}
			
			// Exactly one sender and no earlier choice means it is joined without user input.
			if (mScanResult.size() == 1 && !mDirectConnect) {
			    mMultiUserLayout.setVisibility(View.INVISIBLE);
			    Utils.playAudio(mContext, "radar_scan.mp3", true);
				startDirectConnectService(mScanResult.get(0));
			} 
			if (mScanResult.size() > 0) {
				activityHandler.sendEmptyMessage(MSG_SHOW_SCAN_RESULT);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The sender hosts the network, so its address is taken from the DHCP gateway. formatIpAddress
	 * turns that int into dotted form before the client connects on SHARE_SERVER_PORT.
	 */
	private void connectServer() {
		// A client that is still open is closed before being replaced, so two connections are
		// never held.
		if (mUserClient != null && !mUserClient.isClose()) {
			mUserClient.close();
		}
		DhcpInfo dhcpInfo = mWifiScanner.getDhcpInfo();
		String serverIp = Formatter.formatIpAddress(dhcpInfo.gateway);
		Log.v(TAG, "dhcpInfo=" + dhcpInfo);
		Log.v(TAG, "serverIp=" + serverIp);

		mUserClient = new CUserClient(IxvaTiaApplication.info, serverIp);
		mUserClient.setConnectionListener(this);
		mUserClient.connect(Constant.SHARE_SERVER_PORT);
	}

	/**
	 * Clears the sender list and the chosen-sender state, then arms the next 10-second timeout.
	 */
	private void retrySearch() {
		mScanResult.clear();
		revertDirectConnectStates();
		revertCurrentBSSID();
		sendScanTimeOutMsgDelayed(10000);
	}

	@Override
	public void handleConnectChange() {
		// Connection-change callbacks are handed to the handler rather than handled on the
		// caller's thread.
		Message msg = activityHandler.obtainMessage(MSG_WT_CONNECT_RESULT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void scanResultsAvailable() {
		Message msg = activityHandler.obtainMessage(MSG_WTSCANRESULT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void wifiStatusNotification() {

	}

	/**
	 * Holds the fragment weakly, so queued or delayed messages do not keep it alive. Messages that
	 * arrive after it is collected are dropped.
	 */
	public static class ActivityHandler extends Handler {
		private WeakReference<WIFIReceiveFragment> mFragment;

		public ActivityHandler(WIFIReceiveFragment fragment) {
			mFragment = new WeakReference<WIFIReceiveFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mFragment.get() != null) {
				mFragment.get().handleWifiMessage(msg);
			}

		}
	}

	@Override
	public void onReceiveFiles(List<FileInfo> fileInfo) {
		files = fileInfo;
		mStartTime = System.currentTimeMillis();
		Log.d("WIFIScanFragment", "receive head:" + fileInfo);
		fileNum = fileInfo.size();
		for(FileInfo file: fileInfo) {
			if(!file.IsDir)
				fileSize += file.fileSize;
		}
		sendCancel = false;
		totalProgress = 0;
		transferComplete = false;
		
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String sendFileString = mResources
						.getString(R.string.ixvatia_send_files_info_string);
				sendFileString = String.format(sendFileString, fileNum,
						Utils.convertStorage(fileSize));
				mScanLayout.getTotalTv().setText(sendFileString);
				mScanLayout.getStatusTv().setText(R.string.receive_text);
				mScanLayout.setStatus(ReceiveScanView.STATUS_RECEIVING);
			    fileReceiveAdapter = new FileReceiveAdapter(mContext,
					        R.layout.ixvatia_file_transfer_item, activityHandler, fileInfo);
			}
		});
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Stops posting refreshes once the transfer is complete or cancelled.
				if (transferComplete) {
					return;
				}
				int finishedItems = 0;
				for (FileInfo info : fileInfo) {
					// A file counts as finished once its received length reaches its size, so
					// zero-size files count as finished immediately.
					if (!info.IsDir && info.fileProgressLength >= info.fileSize) {
						finishedItems++;
					}
				}
				Message msg = new Message();
				msg.what = MSG_REFRESH_ADAPTER;
				mFinishedItems = finishedItems;
				activityHandler.sendMessage(msg);
			}

		}, 0, 1000);
	}

	@Override
	public void onClose() {
		Log.v(TAG,"onClose()");
		activityHandler.removeMessages(MSG_RETRY);
		if(fileNum == 0) {
			Message msg = activityHandler.obtainMessage(MSG_RETRY);
			activityHandler.sendMessage(msg);
		}else if(!transferComplete){
			Message msg = activityHandler.obtainMessage(MSG_TRANSFER_CANCEL);
			activityHandler.sendMessage(msg);
		}
	}

	@Override
	public void onServerReady() {
		activityHandler.sendEmptyMessage(MSG_SERVER_READY);
	}

	/**
	 * Closes the control client and every file client, then restores the data preference saved in
	 * init.
	 */
	public void closeTransfer() {
		if (mUserClient != null) {
			mUserClient.close();
		}
		FileReceiveClient.closeAllClient();
		mWifiScanner.restoreDataPreference();
	}

	@Override
	public void handleWIFIDisconnect() {
		if (mUserClient != null) {
			mUserClient.close();
		}
	}

	@Override
	public void onNetworkStateChanged(boolean connected) {
		// A connected state is handled like a connection change; a lost connection only closes the
		// client.
		if (connected) {
			Message msg = activityHandler.obtainMessage(MSG_WT_CONNECT_RESULT);
			activityHandler.sendMessage(msg);
		}else {
			if (mUserClient != null) {
				mUserClient.close();
			}
		}
	}
	
	private void sendScanTimeOutMsgDelayed(long delayMillis) {
		Message msg = activityHandler.obtainMessage(MSG_WT_SEARCHTIMEOUT);
		activityHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	private void removeScanTimeOutMsg() {
		activityHandler.removeMessages(MSG_WT_SEARCHTIMEOUT);
	}

	@Override
	public void onScanErrorOccurs() {
		removeScanTimeOutMsg();
		Message msg = activityHandler.obtainMessage(MSG_WT_SEARCHTIMEOUT);
		activityHandler.sendMessage(msg);
	}
	@Override
	public void onScanResultUpdateChanged(List<AccessPoint> accessPoints) {
		removeScanTimeOutMsg();
		Message msg = activityHandler.obtainMessage(MSG_WTSCANRESULT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void onAnimationEnd() {
		Utils.playAudio(getActivity(), null, false);
		activityHandler.removeMessages(MSG_REFRESH_ADAPTER);
		
		// Elapsed seconds between the first file list and completion. For example, a start at 1000
		// and an end at 13500 give 12.5, sent as "12.50 ", while 250 s is sent as "250 ".
		float time = (mEndTime - mStartTime) / (float) 1000;
		String[] value = Utils.caculateStorage((long)mReceivedTotalLength);
		
		Intent intent = new Intent(mContext, ReceiCompleteActivity.class);
		intent.putExtra("send_file", String.valueOf(fileNum));
		intent.putExtra("send_size", value[0]);
		intent.putExtra("send_unit", value[1]);
		String timeFormat = (time > 100) ? "%.0f " : "%.2f ";
		intent.putExtra("send_time", String.format(timeFormat, time));

		Bundle mBundle = new Bundle();
		ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
		for(FileInfo info: files) {
			// Keeps only entries with no relativePath or one equal to their own name, so a folder
			// "Photos" stays while "Photos/a.jpg" is dropped.
			if(info.relativePath == null || info.relativePath.equals(info.fileName)) {
				filelist.add(info);
			}	
		}
		mBundle.putSerializable("files", filelist);
		intent.putExtras(mBundle);
		startActivity(intent);
		mContext.overridePendingTransition(R.anim.ixvatia_activity_in, R.anim.ixvatia_activity_out);
		// Finishing the activity leaves the completion screen as the only one shown.
		mContext.finish();
	}
	
	private void TransferCancel() {
		// Marks the transfer complete and posts one refresh, so the completion path runs while the
		// progress bar stays where it was.
		sendCancel = true;
		transferComplete = true;
		Message msg = activityHandler.obtainMessage(MSG_REFRESH_ADAPTER);
		activityHandler.sendMessage(msg);
	}
}
