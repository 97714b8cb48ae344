/*
 * Shows the receivers of a multicast send as heads laid out two per row, starts a file transfer to
 * each one over its Netty channel and tracks progress until the transfers end. addClient fills a
 * free slot or adds a row, then sends at once in auto mode or waits for a tap handled by onClick.
 * sendFile records the total length on the channel's attachment. A one-second timer posts to
 * timerHandler, which compares each attachment's current length with that total and opens the
 * completion summary once this view and the linked SendScanView report no active channel.
 * mMoreViewLL, setSendFileInfos and setmSendScanView are expected to be set before clients arrive.
 */
package com.ixvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.SendCompleteActivity;
import com.ixvatia.WIFISendActivity;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.jboss.netty.channel.Channel;

/**
 * 分享界面传送信息(多播)
 */
public class SendMoreView extends ScrollView implements View.OnClickListener {
	private Context mContext;

	/**
	 * One entry per inflated row, in display order; slots are reused and rows are never removed,
	 * so the list only grows.
	 */
	private ArrayList<PairClientHeadView> mPairHeadList = new ArrayList<PairClientHeadView>();
	public LinearLayout mMoreViewLL;
	private Collection<FileInfo> sendFiles;

	/**
	 * Earliest send time across clients in milliseconds, -1 until the first send; merged with the
	 * scan view's times for the summary.
	 */
	public long mStartTime = -1;
	public long mEndTime = -1;

	private Animation scaleIn, scaleOut;

	private Timer mTimer;

	private Resources resources;
	private SendScanView mSendScanView;
	/**
	 * Counts clients that were sent files, at once in auto mode or by a tap; it is added to the scan
	 * view's sendNum for the summary.
	 */
	public int moreNum = 0;
	
	public SendMoreView(Context context) {
		super(context);
	}

	public SendMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public SendMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		resources = context.getResources();
		// The timer starts here and is cancelled only on detach; its ticks drive every progress
		// update and the completion check.
		mTimer = new Timer();
		refreshView();

		scaleIn = AnimationUtils.loadAnimation(mContext,
				R.anim.ixvatia_scale_and_alpha_in);
		scaleOut = AnimationUtils.loadAnimation(mContext,
				R.anim.ixvatia_scale_and_alpha_out);
	}

	/**
	 * Picks the first slot, scanning rows in order, whose channel is null and which is not
	 * complete, so finished slots stay visible and are not reused. Name, head image and send
	 * handling are set only when the channel's attachment carries user info; otherwise the slot is
	 * shown with no name and no listener.
	 */
	public void addClient(Channel channel) {
		boolean hasElse = false;
		MoreClientHeadView clientHeadView = null;
		for (int i = 0; i < mPairHeadList.size(); i++) {
			PairClientHeadView pair = mPairHeadList.get(i);
			if (pair.firstHeadView.channel == null
					&& pair.firstHeadView.complete == false) {
				clientHeadView = pair.firstHeadView;
				hasElse = true;
				break;
			} else if (pair.secondHeadView.channel == null
					&& pair.secondHeadView.complete == false) {
				clientHeadView = pair.secondHeadView;
				hasElse = true;
				break;
			}
		}

		if (hasElse) {
			clientHeadView.reset();
			clientHeadView.channel = channel;
			clientHeadView.setVisibility(View.VISIBLE);
			clientHeadView.startAnimation(scaleOut);
			Object attObj = channel.getAttachment();
			if (attObj != null) {
				ClientAttacheObject client = (ClientAttacheObject) attObj;
				if (client.userInfo != null) {
					MsgUserInfo userInfo = client.userInfo;
					clientHeadView.clientName.setText(userInfo.userName);
					clientHeadView.clientHeadIv
							.setImageResource(Utils
									.getHeadImage(userInfo.headImage));
					clientHeadView.complete = false;
					clientHeadView.progress = 0;

					// In auto mode the listener is cleared so a tap cannot start a second send to
					// the same client; otherwise sending waits for onClick.
					if (Utils.getTransferIsAuto(mContext)) {
						clientHeadView.clientHeadIv.setOnClickListener(null);
						sendFile(clientHeadView.channel);
						moreNum++;
					} else {
						clientHeadView.clientHeadIv.setOnClickListener(this);
					}
				}
			}
		} else {
			// Each row holds two slots; their child views are looked up once and cached on the
			// slot objects so later scans compare fields directly.
			PairClientHeadView pairHeadView = (PairClientHeadView) LayoutInflater
					.from(mContext).inflate(R.layout.more_head_view, null);
			mMoreViewLL.addView(pairHeadView);
			mPairHeadList.add(pairHeadView);

			pairHeadView.firstHeadView = (MoreClientHeadView) pairHeadView
					.findViewById(R.id.first_head_layout);
			pairHeadView.firstHeadView.clientHeadIv = (ImageView) pairHeadView
					.findViewById(R.id.first_head_view);
			pairHeadView.firstHeadView.clientName = (TextView) pairHeadView
					.findViewById(R.id.first_head_text);
			pairHeadView.secondHeadView = (MoreClientHeadView) pairHeadView
					.findViewById(R.id.second_head_layout);
			pairHeadView.secondHeadView.clientHeadIv = (ImageView) pairHeadView
					.findViewById(R.id.second_head_view);
			pairHeadView.secondHeadView.clientName = (TextView) pairHeadView
					.findViewById(R.id.second_head_text);

			clientHeadView = pairHeadView.firstHeadView;

			clientHeadView.reset();
			clientHeadView.channel = channel;
			clientHeadView.setVisibility(View.VISIBLE);
			clientHeadView.startAnimation(scaleOut);
			Object attObj = channel.getAttachment();
			if (attObj != null) {
				ClientAttacheObject client = (ClientAttacheObject) attObj;
				if (client.userInfo != null) {
					MsgUserInfo userInfo = client.userInfo;
					clientHeadView.clientName.setText(userInfo.userName);
					clientHeadView.clientHeadIv
							.setImageResource(Utils
									.getHeadImage(userInfo.headImage));
					clientHeadView.complete = false;
					clientHeadView.progress = 0;

					if (Utils.getTransferIsAuto(mContext)) {
						clientHeadView.clientHeadIv.setOnClickListener(null);
						// A receiver reporting a lower version code also gets this app's package
						// added to the file list before the send.
						if(IxvaTiaApplication.sVersionCode>userInfo.versionCode) {
							shareMyApp();
							String message = getResources().getString(R.string.ixvatia_client_update);
							UIUtil.showMessage(mContext, message);
						}
						sendFile(clientHeadView.channel);	
						moreNum++;
					} else {
						clientHeadView.clientHeadIv.setOnClickListener(this);
					}
				}
			}
		}
	}

	/**
	 * A completed slot keeps its head on screen and only drops the channel, so it still counts for
	 * isContainUser. An unfinished slot is hidden and reset, which makes it free for addClient.
	 */
	public void removeClient(Channel channel) {
		boolean isExist = false;
		MoreClientHeadView clientHeadView = null;
		for (int i = 0; i < mPairHeadList.size(); i++) {
			PairClientHeadView pair = mPairHeadList.get(i);
			if (pair.firstHeadView.channel == channel) {
				clientHeadView = pair.firstHeadView;
				isExist = true;
				break;
			} else if (pair.secondHeadView.channel == channel) {
				clientHeadView = pair.secondHeadView;
				isExist = true;
				break;
			}
		}

		if (isExist) {
			if (clientHeadView.complete) {
				clientHeadView.channel = null;
			} else {
				clientHeadView.startAnimation(scaleIn);
				clientHeadView.setVisibility(View.INVISIBLE);
				clientHeadView.reset();
			}
		}
	}

	public void setSendFileInfos(Collection<FileInfo> shareInfos) {
		this.sendFiles = shareInfos;
	}

	/**
	 * True when any slot holds a channel or a finished transfer, so finished receivers still count
	 * after they disconnect.
	 */
	public boolean isContainUser() {
		boolean isContain = true;
		for (int j = 0; j < mPairHeadList.size(); j++) {
			PairClientHeadView pair = mPairHeadList.get(j);
			if (pair.firstHeadView.channel != null
					|| (pair.firstHeadView.complete == true)
					|| (pair.secondHeadView.channel != null)
					|| (pair.secondHeadView.complete == true)) {
				return isContain;
			}
		}
		isContain = false;
		return isContain;

	}

	/**
	 * Bound to the thread that builds the view, so ticks posted from the timer thread run there
	 * and may touch views.
	 */
	private Handler timerHandler = new Handler() {

		public void handleMessage(Message msg) {
			for (int i = 0; i < mPairHeadList.size(); i++) {
				PairClientHeadView pair = mPairHeadList.get(i);

				updateProgress(pair.firstHeadView);
				updateProgress(pair.secondHeadView);
			}

			if (SendMoreView.this.getVisibility() == View.VISIBLE
					&& mPairHeadList.size() > 0) {
				// mSendScanView is read here before the null check further down, so it has to be
				// set once rows exist.
				if (isCompleteAllTask()&&mSendScanView.isCompleteAllTask()) {
					
					Utils.playAudio(mContext, "translate_complete.mp3",
							false);
					
					long sendTotalSize = 0; 
					for (FileInfo info : sendFiles){
						sendTotalSize = sendTotalSize + info.fileSize;
		            }
					
					String[] fileSize = Utils.caculateStorage(sendTotalSize);
					mEndTime = System.currentTimeMillis();
					if(mSendScanView.mStartTime != -1){
						// Start becomes the earlier of the two views' starts and end the later of
						// their ends, so the reported time spans both views.
						mStartTime = mStartTime == -1 || mStartTime > mSendScanView.mStartTime ? mSendScanView.mStartTime:mStartTime;
					}
					mEndTime = mEndTime > mSendScanView.mEndTime ? mEndTime:mSendScanView.mEndTime;
					
					// One second is subtracted: start 10000 and end 14500 give 3.5, shown as "3.50
					// "; values above 100 are shown without decimals.
					float costTime = ((float)(mEndTime - mStartTime-1000))/1000.0f;
					Intent intent = new Intent(mContext,SendCompleteActivity.class);
					intent.putExtra("send_file", String.valueOf(sendFiles.size()));
					intent.putExtra("send_size", fileSize[0]);
					intent.putExtra("send_unit", fileSize[1]);
					intent.putExtra("send_time", String.format(costTime > 100 ? "%.0f ":"%.2f ", costTime));
					if(mSendScanView!=null) {
						intent.putExtra("receive_num", mSendScanView.sendNum+moreNum);
					} else {
						intent.putExtra("receive_num", moreNum);
					}
					// Closes the sending activity held in a static field before replacing the
					// current activity with the summary.
					if(WIFISendActivity.instance!=null){
						WIFISendActivity.instance.processClose();
						WIFISendActivity.instance.finish();
					}
	                ((Activity) mContext).startActivity(intent);
		            ((Activity) mContext).finish();
		            ((Activity) mContext).overridePendingTransition(R.anim.ixvatia_activity_in, R.anim.ixvatia_activity_out);
				}
			}
		}
	};

	private void refreshView() {
		mTimer.schedule(new TimerTask() {

			public void run() {
				timerHandler.sendEmptyMessage(0);
			}

		}, 0, 1000);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimer.cancel();
	}

	/**
	 * Progress is the attachment's current length over the sumLength set by sendFile, so 25 of 100
	 * bytes gives 0.25, and nothing is drawn while sumLength is zero. Reaching the total marks the
	 * slot complete and clears its channel, which is what isCompleteAllTask waits for. An
	 * unfinished slot whose channel is disconnected is hidden and reset.
	 */
	private void updateProgress(MoreClientHeadView headView) {
		if (headView != null) {
			if (headView.complete) {
				Channel client = headView.channel;
			} else {
				if (headView.channel != null && headView.channel.isConnected()) {
					Object attObj = headView.channel.getAttachment();
					if (attObj != null) {
						ClientAttacheObject client = (ClientAttacheObject) attObj;
						if (client.sumLength > 0) {
							if (client.sumLength == client.getCurrentLength()) {
								headView.complete = true;
								headView.channel = null;
								headView.setProgress(1.0f);
								return;
							}
							headView.setProgress((float) client
									.getCurrentLength() / client.sumLength);
						}
					}
				} else if (headView.channel != null
						&& !headView.channel.isConnected()) {
					headView.startAnimation(scaleIn);
					headView.setVisibility(View.INVISIBLE);
					headView.reset();
				} else if (headView.channel == null) {
					headView.reset();
				}
			}
		}
	}

	/**
	 * Complete means no slot still holds a channel. An empty list also counts as complete, which
	 * is why the handler also checks that rows exist.
	 */
	public boolean isCompleteAllTask() {
		boolean isComplete = true;
		for (PairClientHeadView headView : mPairHeadList) {
			if (headView.firstHeadView != null
					&& headView.firstHeadView.channel != null) {
				isComplete = false;
				break;
			} else if (headView.secondHeadView != null
					&& headView.secondHeadView.channel != null) {
				isComplete = false;
				break;
			}

		}
		return isComplete;
	}

	@Override
	public void onClick(View v) {
		MoreClientHeadView clientHeadView = null;
		for (PairClientHeadView headView : mPairHeadList) {
			if (headView.firstHeadView.clientHeadIv == v) {
				clientHeadView = headView.firstHeadView;
				break;
			} else if (headView.secondHeadView.clientHeadIv == v) {
				clientHeadView = headView.secondHeadView;
				break;
			}
		}

		// The listener is cleared first so a second tap cannot resend. The attachment and its user
		// info are read without checks; addClient sets this listener only when both were present.
		if (clientHeadView != null && clientHeadView.channel != null
				&& !clientHeadView.complete) {
			clientHeadView.clientHeadIv.setOnClickListener(null);
			ClientAttacheObject attObj = (ClientAttacheObject) clientHeadView.channel.getAttachment();
			if(IxvaTiaApplication.sVersionCode>attObj.userInfo.versionCode) {
				shareMyApp();
				String message = getResources().getString(R.string.ixvatia_client_update);
				UIUtil.showMessage(mContext, message);
			}
			sendFile(clientHeadView.channel);
			moreNum++;
		}

	}

	/**
	 * Every client gets the same full list. The attachment's current length is reset and its
	 * sumLength replaced, so updateProgress measures this transfer alone. If sendFiles is null
	 * nothing is sent and the start time is left unchanged.
	 */
	private void sendFile(Channel client) {
		MsgFileHead infos = new MsgFileHead();
		if (sendFiles != null) {
			infos.fileInfo.addAll(sendFiles);
			for (FileInfo info : infos.fileInfo) {
				infos.sumLength += info.fileSize;
			}
			Object attObj = client.getAttachment();
			if (attObj != null) {
				ClientAttacheObject clientAtta = (ClientAttacheObject) attObj;
				clientAtta.resetCurrentLength();
				clientAtta.sumLength = infos.sumLength;
			}
			CUserServer.sendMessage(client, infos);
			long time = System.currentTimeMillis();
			if (mStartTime == -1) {
				mStartTime = time;
			} else {
				// Keeps the earliest send time across all clients.
				mStartTime = time < mStartTime ? time : mStartTime;
			}
		}
	}
	
	/**
	 * Adds this app's installed package file to sendFiles once, which changes the list for every
	 * later client and for the summary totals.
	 */
	private void shareMyApp(){
		PackageInfo packageInfo=null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {

			FileInfo info = new FileInfo();
			info.fileName = packageInfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString();
			info.filePath = packageInfo.applicationInfo.sourceDir;
			info.appInfo = packageInfo.applicationInfo;
			info.fileType = FileCategory.Apk;
			info.fileSize = (new File(packageInfo.applicationInfo.sourceDir))
					.length();
			info.applicationName = packageInfo.applicationInfo.packageName;
			info.batchTime = System.currentTimeMillis();

			if (!sendFiles.contains(info)) {
				sendFiles.add(info);
			}
			// The package is passed to ShareList even when sendFiles already contained it.
			ShareList.addShareInfo(info);

		}
	}

	public SendScanView getmSendScanView() {
		return mSendScanView;
	}

	public void setmSendScanView(SendScanView mSendScanView) {
		this.mSendScanView = mSendScanView;
	}

}
