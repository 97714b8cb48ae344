/*
 * Shows connected peer channels as up to six avatar tiles per page, with previous and next buttons
 * paging through the full channel list. addClient and removeClient maintain the channels list,
 * while two maps link each shown tile to its channel in both directions; paging clears both maps
 * and refills the tiles from that page's slice. A Timer posts to a Handler once a second, which
 * drops disconnected channels and redraws each tile's transfer progress from the channel's
 * ClientAttacheObject. Tapping a tile's icon builds a MsgFileHead from ShareList's shared files
 * and sends it to that tile's channel.
 */
package com.ixvatia.view;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jboss.netty.channel.Channel;

public class PeerHeadView extends RelativeLayout implements View.OnClickListener {

	private ImageView mPrePage;
	private ImageView mNextPage;
	private Context mContext;
	private Animation scaleIn;
	private Animation scaleOut;
	/**
	 * The six tiles in layout order, x_1_1 to x_2_3; showClient fills them in this order.
	 */
	private ArrayList<OneHeadView> headList;
	private Resources resources;

	public PeerHeadView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public PeerHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);

	}

	public PeerHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);

	}

	/**
	 * Counts every added channel, including those with no tile on the current page.
	 */
	public int getUserCount() {
		return channels.size();
	}

	/**
	 * Looks up the tile's container by id and finds the icon, name, status and completion views
	 * inside it; the visible flag keeps its default of false.
	 */
	private OneHeadView initHeadView(int localId) {
		OneHeadView headView = new OneHeadView();
		View layout = findViewById(localId);
		headView.rootView = layout;
		headView.headIcon = (ProgressWheel) layout
				.findViewById(R.id.head_icon);
		headView.name = (TextView) layout.findViewById(R.id.name);
		headView.status = (TextView) layout.findViewById(R.id.status);
		headView.status.setText(R.string.waitting_for_receive);
		headView.sendComplete = layout.findViewById(R.id.send_complete);
		headView.complete = false;
		headView.progress = 0;
		return headView;
	}

	/**
	 * Hides all six tiles and forgets the tile-channel links, then shows the channels at indices
	 * page*6 up to (page+1)*6; with 8 channels on page 1 that is indices 6 and 7, so four tiles
	 * stay hidden.
	 */
	private void PageClick() {
		refreshPageButton();
		for (OneHeadView headView : headList) {
			headView.visible = false;
			hideClient(headView);
		}
		viewClient.clear();
		clientView.clear();
		for (int i = page * 6; i < channels.size() && i < (page + 1) * 6; i++) {
			Channel channel = channels.get(i);
			showClient(channel);
		}
	}

	private void init(Context context) {
		resources = context.getResources();
		// The Timer must exist before refreshView schedules on it; timerHandler is a field
		// initialized before init runs, and an early tick finds viewClient empty.
		t = new Timer();
		refreshView();

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.peer_head_view, this);
		setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mPrePage = (ImageView) layout.findViewById(R.id.pre_page);
		mPrePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page; at page 0 the decrement is undone and nothing is redrawn.
				page--;
				if (page < 0) {
					page = 0;
					return;
				}
				PageClick();
			}
		});

		mNextPage = (ImageView) layout.findViewById(R.id.next_page);
		mNextPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against the next page start, so with exactly 6 peers page 0 stays.
				if ((page + 1) * 6 >= channels.size()) {
					return;
				}
				page++;
				PageClick();
			}
		});

		scaleIn = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_and_alpha_in);
		scaleOut = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_and_alpha_out);

		headList = new ArrayList<OneHeadView>();
		headList.add(initHeadView(R.id.x_1_1));
		headList.add(initHeadView(R.id.x_1_2));
		headList.add(initHeadView(R.id.x_1_3));
		headList.add(initHeadView(R.id.x_2_1));
		headList.add(initHeadView(R.id.x_2_2));
		headList.add(initHeadView(R.id.x_2_3));
		// Sets this view as every icon's click handler, so a tap reaches onClick below.
		seOnClickListener();
	}

	/**
	 * These are kept as inverse maps: showClient adds to both, removeClient drops from both and
	 * PageClick clears both.
	 */
	private HashMap<OneHeadView, Channel> viewClient = new HashMap<OneHeadView, Channel>();
	private HashMap<Channel, OneHeadView> clientView = new HashMap<Channel, OneHeadView>();

	/**
	 * Takes the first free tile in layout order; when all six are taken the channel is kept in
	 * channels but gets no tile.
	 */
	public void showClient(Channel channel) {
		OneHeadView oneHeadView = null;
		for (OneHeadView headView : headList) {
			if (!headView.visible) {
				oneHeadView = headView;
				break;
			}
		}
		if (oneHeadView == null) {
			return;
		}
		oneHeadView.visible = true;
		oneHeadView.rootView.setVisibility(View.VISIBLE);
		oneHeadView.rootView.startAnimation(scaleOut);
		viewClient.put(oneHeadView, channel);
		clientView.put(channel, oneHeadView);
		initHead(oneHeadView, channel);
	}

	/**
	 * Every added channel in arrival order; page is the zero-based page of six now shown.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	private int page = 0;

	/**
	 * The new channel gets a tile only if the current page has a free one; otherwise it can only
	 * be reached by paging.
	 */
	public void addClient(Channel channel) {
		channels.add(channel);
		refreshPageButton();
		showClient(channel);
	}

	private void refreshPageButton() {
		// Next is shown only when channels lie beyond the current page: 7 channels on page 0 gives
		// 7 > 6, so it is shown; 6 channels gives 6 > 6, so it is hidden.
		if (channels.size() / 6 > 0 && channels.size() > ((page + 1) * 6)) {
			mNextPage.setVisibility(View.VISIBLE);
		} else {
			mNextPage.setVisibility(View.GONE);
		}

		if (page > 0) {
			mPrePage.setVisibility(View.VISIBLE);
		} else {
			mPrePage.setVisibility(View.GONE);
		}
	}

	/**
	 * A channel without an attachment or user info leaves the tile's name and icon as they were;
	 * showClient has already marked it visible, so the next showClient takes another tile.
	 */
	private void initHead(OneHeadView oneHeadView, Channel channel) {
		Object attachment = channel.getAttachment();
		if (attachment == null) {
			return;
		}
		ClientAttacheObject cstatus = (ClientAttacheObject) attachment;
		if (cstatus.userInfo == null) {
			return;
		}
		MsgUserInfo userInfo = cstatus.userInfo;
		// Re-registers the click listener because onClick removes it once a tile is tapped, and
		// clears the completion mark left by the tile's previous peer.
		oneHeadView.headIcon.setProgress(0);
		oneHeadView.headIcon.setBackgroundResource(Utils.getHeadImage(userInfo.headImage));
		oneHeadView.headIcon.setOnClickListener(this);
		oneHeadView.name.setText(userInfo.userName);
		oneHeadView.complete = false;
		oneHeadView.visible = true;
		oneHeadView.sendComplete.setVisibility(View.GONE);
		oneHeadView.status.setText(R.string.waitting_for_receive);
	}

	/**
	 * Removing a channel that has no tile still drops it from channels and refreshes the buttons.
	 */
	public synchronized void removeClient(Channel channel) {
		channels.remove(channel);
		refreshPageButton();
		OneHeadView oneHeadView = clientView.get(channel);
		if (oneHeadView == null) {
			return;
		}
		oneHeadView.visible = false;
		oneHeadView.rootView.startAnimation(scaleIn);
		oneHeadView.rootView.setVisibility(View.INVISIBLE);
		clientView.remove(channel);
		viewClient.remove(oneHeadView);
	}

	/**
	 * Unlike removeClient, this leaves channels and both maps alone, so PageClick clears the maps
	 * itself.
	 */
	private void hideClient(OneHeadView oneHeadView) {
		oneHeadView.visible = false;
		oneHeadView.rootView.startAnimation(scaleIn);
		oneHeadView.rootView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		for (OneHeadView headView : headList) {
			headView.headIcon.setOnClickListener(l);
		}
	}

	private void seOnClickListener() {
		for (OneHeadView headView : headList) {
			headView.headIcon.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < headList.size(); i++) {
			OneHeadView headView = headList.get(i);
			if (headView.headIcon == v) {
				// Detaching the listener stops repeated taps from sending the file list again
				// until initHead re-attaches it.
				headView.headIcon.setOnClickListener(null);
				// A tile already marked complete is not sent to again.
				if (!headView.complete) {
					Channel connection = viewClient.get(headList.get(i));
					sendFile(connection);
				}
				break;
			}
		}
	}

	private Timer t;

	/**
	 * The TimerTask runs on the Timer's own thread, so it only posts an empty message every 1000
	 * ms, starting at once; the views are changed in timerHandler.
	 */
	private void refreshView() {
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Disconnected channels are gathered first and removed after the loop, because
			// removeClient changes viewClient while its values are being iterated.
			List<Channel> delList = new ArrayList<Channel>();
			Channel client = null;
			for (Iterator<Channel> i = viewClient.values().iterator(); i
					.hasNext();) {
				client = i.next();
				if (!client.isConnected()) {
					delList.add(client);
				} else {
					updateView(client);
				}
			}
			if (delList.size() > 0) {
				for (Channel n : delList) {
					removeClient(n);
				}
			}
		}
	};

	/**
	 * Reads the channel's attachment: a sumLength above zero shows a percentage and a wheel angle,
	 * -1 marks the tile done with a full wheel, and zero leaves the tile unchanged.
	 */
	private synchronized void updateView(Channel client) {
		Object attachment = client.getAttachment();
		if (attachment == null) {
			return;
		}
		ClientAttacheObject clientAttacheObject = (ClientAttacheObject) attachment;
		OneHeadView oneHeadView = clientView.get(client);
		if (clientAttacheObject.sumLength > 0) {
			// Completion needs current length to equal sumLength exactly before the check mark
			// appears.
			if (clientAttacheObject.sumLength == clientAttacheObject
					.getCurrentLength()) {
				oneHeadView.sendComplete.setVisibility(View.VISIBLE);
				oneHeadView.complete = true;
			}
			// Float division keeps the fraction: current 500 of sum 2000 gives 25 percent and a
			// wheel angle of 90 out of 360.
			int percent = (int) ((clientAttacheObject.getCurrentLength() / (float) clientAttacheObject.sumLength) * 100);
			String compelteStatus = String.format(
					resources.getString(R.string.transfer_status_progress),
					percent);
			oneHeadView.status
					.setText(compelteStatus);
			oneHeadView.headIcon.setProgress((int) ((clientAttacheObject
					.getCurrentLength() / (float) clientAttacheObject.sumLength) * 360));
		}else if(clientAttacheObject.sumLength==-1){
			oneHeadView.status
					.setText(R.string.waitting_for_receive);
			oneHeadView.sendComplete.setVisibility(View.VISIBLE);
			oneHeadView.complete = true;
			oneHeadView.headIcon.setProgress(360);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the once-a-second ticks; a cancelled Timer accepts no new tasks, and this Timer is
		// created only in init.
		t.cancel();
	}

	private void sendFile(Channel client) {
		
		// One timestamp for every file in this send, so all of them carry the same batchTime.
		long batchTime = System.currentTimeMillis();

		MsgFileHead infos=new MsgFileHead();
		infos.fileInfo.addAll(ShareList.getShareInfos());
		for(FileInfo fileInfo:infos.fileInfo){
			fileInfo.batchTime=batchTime;
			// Adds each file's size to the batch total; files of 300 and 700 add 1000 to
			// sumLength.
			infos.sumLength+=fileInfo.fileSize;
		}
		
		
		Object attachment = client.getAttachment();
		if (attachment != null) {
			ClientAttacheObject clientAttacheObject = (ClientAttacheObject) attachment;
			// Resets the channel's progress counter and sets the new total before sending, so
			// updateView measures this batch rather than an earlier one.
			clientAttacheObject.resetCurrentLength();
			clientAttacheObject.sumLength = infos.sumLength;
		}
		CUserServer.sendMessage(client, infos);
	}
}
