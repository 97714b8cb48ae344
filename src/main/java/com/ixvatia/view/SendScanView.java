/*
 * Draws the send screen: this device's head sits below centre and up to three receiver heads sit
 * in fixed seats above it. While searching, ripple rings pulse out from the local head. Once a
 * send starts, a ring sweeps round the local head, and a line to each receiver shows progress with
 * a moving dot. A one-second Timer posts to timerHandler, which polls each seat's channel
 * attachment for transferred bytes, marks finished seats, and starts their ring animations. When
 * every seat here and in the companion SendMoreView is done, the completion screen opens with
 * totals. addClient and removeClient fill and free seats, and setSendFileInfos must supply the
 * file collection before any send.
 */
package com.ixvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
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
 * Implements OnClickListener so that, in manual mode, tapping a receiver's head image starts the
 * send to that receiver.
 */
public class SendScanView extends ViewGroup implements View.OnClickListener{

	/**
	 * The head of this device; its centre (headX0, headY0) is the origin for ripples, the sweep
	 * ring and every progress line.
	 */
	private ServerHeadView mServerHead;
	/**
	 * The three receiver seats, kept in this order in headList; seat index i matches position i+1
	 * in ClientCircleAnimation and animationStates[i].
	 */
	private ClientHeadView mClientHead1;
	private ClientHeadView mClientHead2;
	private ClientHeadView mClientHead3;

	private TextView mStatusTv;
	private TextView mTotalTv;
	
	private Context mContext;
	private Resources resources;
	
	/**
	 * Fires once a second from init until onDetachedFromWindow cancels it; getTimer exposes it to
	 * callers.
	 */
	private Timer mTimer;
	private Paint mPaintWaveLine1, mPaintWaveCircle1;
	private Paint mPaintWaveLine2, mPaintWaveCircle2;
	private Paint mPaintServerCircle, mPaintClientCircle;
    private Paint mPaintProgress1;
    private Paint mPaintProgress2;
	
	/**
	 * Set in onLayout; the ripple animations scale their radii from viewW, so they read 0 before
	 * the first layout.
	 */
	private int viewW, viewH;//视图宽高
	/**
	 * Values for mCurrentStatus, which starts at -1 before updateStatus is first called.
	 */
	public static final int STATUS_SEARCHING = 1;
	public static final int STATUS_WAITING = 2;
	public static final int STATUS_SENDING = 3;
	
	/**
	 * -1 means unset; sendFile keeps the earliest send time here, and the completion step sets the
	 * end time.
	 */
	public long mStartTime = -1;
	public long mEndTime = -1;
	
	/**
	 * scaleIn plays when a seat's head is hidden and scaleOut when it is shown, in addClient,
	 * removeClient and timerHandler.
	 */
	private Animation scaleIn;
	private Animation scaleOut;
	
	private Collection<FileInfo> sendFiles;
	
	private SendMoreView mSendMoreView;//发送更多动画view

	/*
	 * 需要自己绘制的波纹
	 */
	private float mCircleRadius1 =0;//波纹动画外圆半径
	/**
	 * Inner ripple radius, paired with the outer mCircleRadius1 above; drawCircle skips either
	 * ring while its radius is 0.
	 */
	private float mCircleRadius2 =0;//波纹动画内圆半径
	/**
	 * Half the measured height of the local head image, set in onLayout; ripples start from this
	 * radius so they emerge from the edge of the head.
	 */
	private float mBaseRadius= 0 ;//服务器头像半径
	/**
	 * Current ripple alpha, recomputed each animation frame from mBaseAlpha (200) downward and
	 * written into the wave paints.
	 */
	private int mCircleAlpha;
	private final float mBaseAlpha = 200;
	
	/**
	 * Sweep angles in degrees (0 to 360) passed to drawArc; the ring animations drive them.
	 */
	private float mServerRadian;
	private float mClient1Radian;
	private float mClient2Radian;
	private float mClient3Radian;
	private float mServerCircleWidth;
	private float mClientCircleWidth;
	
	/**
	 * Rings are inset by half their stroke width so the drawn stroke stays inside the head's
	 * circle; all four are built in onLayout and are null before it.
	 */
	private RectF mServerCircleRect;
	private RectF mClient1CircleRect;
	private RectF mClient2CircleRect;
	private RectF mClient3CircleRect;
	
	/**
	 * A ring is drawn only after its animation has run at least one frame;
	 * updateStatus(STATUS_SEARCHING) clears the server flag so the ring replays on the next send.
	 */
	private boolean mIsServerCircle = false;
	private boolean mIsClient1Circle = false;
	private boolean mIsClient2Circle =false;
	private boolean mIsClient3Circle = false;
	/**
	 * -1 means no status yet; addClient treats -1 like searching.
	 */
	private int mCurrentStatus = -1;
	// 服务器圆圈动画是否结束
	private boolean startAnimationEnd = false;
	// 每个动画状态
	private boolean[] animationStates = new boolean[3];
	
	//进度点效果
	private Bitmap mPoint;
	/**
	 * Half the side of the square the progress dot bitmap is scaled into, so the dot is 16dp
	 * across and centred on the split point.
	 */
	private float mPointWidth;
	//已发送接收人数
	public int sendNum = 0;
	
	/**
	 * Stroke width in pixels (2dp) for the thin outer line of each ripple.
	 */
	private int mCircleWidth;
	
	/**
	 * Seat list used by every lookup; its fixed size of three is relied on by isCompleteAllTask's
	 * get(0..2).
	 */
	private ArrayList<ClientHeadView> headList = new ArrayList<ClientHeadView>();
	
	/**
	 * One shader shared by the server ring, client rings and the sent part of each progress line;
	 * the gradient spans 100px diagonally and mirrors beyond, so the colours alternate across
	 * large shapes.
	 */
	private LinearGradient mLinearGradient = new LinearGradient(0, 0, 100, 100,
			new int[] {
					0xFF59AE1F,
					0xFF9BE06B },
			null, Shader.TileMode.MIRROR);
	
	/**
	 * Each constructor stores the context and runs init.
	 */
	public SendScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public SendScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);

	}

	public SendScanView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	/**
	 * Builds the four child views, their paints and the show/hide animations, and starts the
	 * polling timer. refreshView runs first, but its tick is handled on this thread's looper only
	 * after init returns, so headList is already filled when timerHandler first reads it.
	 */
	private void init(Context ctx) {
		resources= ctx.getResources();
		mTimer = new Timer();
		refreshView();
		mPoint = BitmapFactory.decodeResource(resources, R.drawable.progress_point);
		mPointWidth = Utils.dip2px(mContext, 8);

		LayoutInflater flater = LayoutInflater.from(ctx);
		
		mServerHead = new ServerHeadView();
		mServerHead.rootView = flater.inflate(R.layout.server_header_view, null);
		mServerHead.serverHeadIv = (ImageView) mServerHead.rootView.findViewById(R.id.head_view);
		mServerHead.serverName = (TextView) mServerHead.rootView.findViewById(R.id.head_text);
		mStatusTv = (TextView) mServerHead.rootView.findViewById(R.id.search_text);
		mTotalTv = (TextView) mServerHead.rootView.findViewById(R.id.totalSize);
		
		// The local head shows the user name and head image held in the application-wide info
		// object.
		mServerHead.serverName.setText(IxvaTiaApplication.info.userName);
		mServerHead.serverHeadIv.setImageResource(Utils.getHeadImage(IxvaTiaApplication.info.headImage));
		
		mClientHead1 = new ClientHeadView();
		mClientHead1.rootView = flater.inflate(R.layout.client_header_view, null);
		mClientHead1.clientHeadIv = (ImageView) mClientHead1.rootView.findViewById(R.id.head_view);
		mClientHead1.clientName = (TextView) mClientHead1.rootView.findViewById(R.id.head_text);
		
		mClientHead2 = new ClientHeadView();
		mClientHead2.rootView = flater.inflate(R.layout.client_header_view, null);
		mClientHead2.clientHeadIv = (ImageView) mClientHead2.rootView.findViewById(R.id.head_view);
		mClientHead2.clientName = (TextView) mClientHead2.rootView.findViewById(R.id.head_text);
		
		mClientHead3 = new ClientHeadView();
		mClientHead3.rootView = flater.inflate(R.layout.client_header_view, null);
		mClientHead3.clientHeadIv = (ImageView) mClientHead3.rootView.findViewById(R.id.head_view);
		mClientHead3.clientName = (TextView) mClientHead3.rootView.findViewById(R.id.head_text);
		
		// Seats start hidden; addClient makes a seat visible when a receiver takes it.
		mClientHead1.rootView.setVisibility(View.INVISIBLE);
		mClientHead2.rootView.setVisibility(View.INVISIBLE);
		mClientHead3.rootView.setVisibility(View.INVISIBLE);
		
		headList.add(mClientHead1);
		headList.add(mClientHead2);
		headList.add(mClientHead3);
		// Add order matters: onLayout reads children by index, 0 the server head and 1–3 the
		// seats.
		addView(mServerHead.rootView);
		addView(mClientHead1.rootView);
		addView(mClientHead2.rootView);
		addView(mClientHead3.rootView);

		mCircleWidth= Utils.dip2px(mContext, 2);
		
		mPaintWaveLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveLine1.setStyle(Paint.Style.STROKE);
		mPaintWaveLine1.setAntiAlias(true);
		// These colours have no alpha byte, so the ripple paints draw nothing until
		// CircleAnimation or WavingAnimation calls setAlpha.
		mPaintWaveLine1.setColor(0x46B0D7);
		mPaintWaveLine1.setStrokeWidth(mCircleWidth);
		
		mPaintWaveLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveLine2.setStyle(Paint.Style.STROKE);
		mPaintWaveLine2.setAntiAlias(true);
		mPaintWaveLine2.setColor(0x46B0D7);
		mPaintWaveLine2.setStrokeWidth(mCircleWidth);
		
		// The fill paints get their stroke width set per frame to radius minus mBaseRadius and are
		// drawn at the band's midpoint. For example, with base 40 and radius 100, the circle drawn
		// at 70 with stroke 60 covers 40 to 100.
		mPaintWaveCircle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveCircle1.setStyle(Paint.Style.STROKE);
		mPaintWaveCircle1.setAntiAlias(true);
		mPaintWaveCircle1.setColor(0x34A8D3);

		mPaintWaveCircle2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveCircle2.setStyle(Paint.Style.STROKE);
		mPaintWaveCircle2.setAntiAlias(true);
		mPaintWaveCircle2.setColor(0x34A8D3);
		
		mPaintServerCircle= new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintServerCircle.setStyle(Paint.Style.STROKE);
		mPaintServerCircle.setAntiAlias(true);
		mPaintServerCircle.setColor(0xFF71C13C);
		
		mPaintClientCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintClientCircle.setStyle(Paint.Style.STROKE);
		mPaintClientCircle.setAntiAlias(true);
		mPaintClientCircle.setColor(0xFF71C13C);
		
		// Progress1 paints the sent part of a line, nearest the server, with the gradient;
		// Progress2 paints the remaining part in solid blue.
		mPaintProgress1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintProgress1.setStyle(Paint.Style.STROKE);
		mPaintProgress1.setAntiAlias(true);
		mPaintProgress1.setColor(0xFF71C13C);
		mPaintProgress1.setStrokeWidth(Utils.dip2px(mContext, 6.6f));
		
		mPaintProgress2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintProgress2.setStyle(Paint.Style.STROKE);
		mPaintProgress2.setAntiAlias(true);
		mPaintProgress2.setColor(0xFF159ACC);
		mPaintProgress2.setStrokeWidth(Utils.dip2px(mContext, 6.6f));
		
		{//圆圈和进度条使用渐变色
			mPaintServerCircle.setShader(mLinearGradient);
		}
		{
			mPaintClientCircle.setShader(mLinearGradient);
		}
		{
			mPaintProgress1.setShader(mLinearGradient);
		}

		scaleIn = AnimationUtils.loadAnimation(mContext, R.anim.ixvatia_scale_and_alpha_in);
		scaleOut = AnimationUtils.loadAnimation(mContext, R.anim.ixvatia_scale_and_alpha_out);
	}
	
	/**
	 * clearAnimation first stops whichever animation is running on this view, because ripples and
	 * rings all share this view's single animation slot. Searching restarts the ripples and loops
	 * the scan sound; waiting and sending only zero the ripple radii so they vanish.
	 */
	public void updateStatus(int status) {
		mCurrentStatus = status;
		this.clearAnimation();
		switch (status) {
		case STATUS_SEARCHING:
			mStatusTv.setText(R.string.search_text);
			mIsServerCircle = false;
			this.startWavingAnimation();
			Utils.playAudio(mContext, "radar_scan.mp3", true);
			break;
		case STATUS_WAITING:
			mStatusTv.setText(R.string.wait_transfer_text);
			clearWavingAnimation();
			break;
		case STATUS_SENDING:
			mCircleRadius1  = 0;
			mCircleRadius2 = 0;
			mStatusTv.setText(R.string.transfer_text);
			invalidate();
			break;
		}
	}
	
	private void clearWavingAnimation() {
		mCircleRadius1  = 0;
		mCircleRadius2 = 0;
		invalidate();
	}
	
	/**
	 * Runs a 3-second two-ripple burst. On its end, if all three seats are free, it switches to
	 * the endless 1.5-second WavingAnimation; otherwise it just redraws with the last radii.
	 */
	private void startWavingAnimation() {
		mCircleAlpha = (int) mBaseAlpha;
		CircleAnimation ca = new CircleAnimation();
		ca.setDuration(3000);
		ca.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(getSeatCount() == 3) {
					mCircleAlpha = (int) mBaseAlpha;
					// Presets the radii to WavingAnimation's frame-0 values (outer base+viewW/4,
					// inner base) so the loop starts without a jump.
					mCircleRadius1 = mBaseRadius+viewW*0.25f;
					mCircleRadius2 = mBaseRadius;
					WavingAnimation wa = new WavingAnimation();
					wa.setDuration(1500);
					wa.setInterpolator(new LinearInterpolator());
					wa.setRepeatCount(Animation.INFINITE);
					wa.setRepeatMode(Animation.RESTART);
					startAnimation(wa);
				} else {
					invalidate();
				}
			};
		});
		ca.setInterpolator(new LinearInterpolator());
		startAnimation(ca);
	}
	
	/**
	 * A 1-second sweep ring round the local head. Starting it replaces any ripple animation still
	 * on this view.
	 */
	private void startServerCircleAnimation() {
		ServerCircleAnimation sca = new ServerCircleAnimation();
		sca.setDuration(1000);
		sca.setInterpolator(new LinearInterpolator());
		sca.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Progress lines and client rings stay hidden until this flag is set, and
				// timerHandler only starts client rings after it.
				startAnimationEnd = true;
			}
		});
		startAnimation(sca);
	}
	
	/**
	 * Sweeps a ring round seat clientPos (1–3) in 500 ms, at most once per seat. Its end is where
	 * the whole send is judged finished.
	 */
	private void startClientCircleAnimation(final int clientPos) {
		ClientCircleAnimation cca = new ClientCircleAnimation(clientPos);
		cca.setDuration(500);
		cca.setInterpolator(new LinearInterpolator());
		cca.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Marks the seat done so later timer ticks do not start the ring again.
				animationStates[clientPos - 1] = true;
				// 全部执行完毕后的操作：可见、已完成接收、更多视图也已完成
				if(getVisibility() == VISIBLE && isCompleteAllTask() && mSendMoreView.isCompleteAllTask()){
					// 进入发送完成画面
					Utils.playAudio(mContext, "translate_complete.mp3", false);
					// Total size counts every entry in sendFiles, including any app package that
					// shareMyApp added.
					long allfileSizes = 0;
					for(FileInfo info : sendFiles){
						allfileSizes += info.fileSize;
					}
					String[] value = Utils.caculateStorage(allfileSizes);
					mEndTime = System.currentTimeMillis();
					// The elapsed time spans both views: earliest start and latest end. If the
					// other view never sent (start -1), only this view's start is used.
					if(mSendMoreView.mStartTime == -1){
					}else{
						mStartTime = mStartTime > mSendMoreView.mStartTime ? mSendMoreView.mStartTime:mStartTime;
					}
					mEndTime =  mEndTime > mSendMoreView.mEndTime ? mEndTime : mSendMoreView.mEndTime;
					// For example, start 10,000 ms and end 15,300 ms give (5300-800)/1000 = 4.5,
					// shown as "4.50 "; a value above 100 is shown with no decimals.
					float time = (mEndTime - mStartTime - 800) / 1000f;
					Intent intent = new Intent(mContext, SendCompleteActivity.class);
					intent.putExtra("send_file", sendFiles.size()+"");
					intent.putExtra("send_size", value[0]);
					intent.putExtra("send_unit", value[1]);
					intent.putExtra("send_time", String.format(time > 100 ? "%.0f " : "%.2f ", time));
					intent.putExtra("receive_num", mSendMoreView != null ? sendNum + mSendMoreView.moreNum : sendNum);
					// Closes the shared send activity instance, then replaces the hosting activity
					// with the completion screen; mContext must be an Activity for the casts
					// below.
					if(WIFISendActivity.instance != null){
						WIFISendActivity.instance.processClose();
						WIFISendActivity.instance.finish();
					}
					((Activity) mContext).startActivity(intent);
					((Activity) mContext).finish();
					((Activity) mContext).overridePendingTransition(R.anim.ixvatia_activity_in, R.anim.ixvatia_activity_out);
				}
			}
		});
		if(!animationStates[clientPos - 1]){
			startAnimation(cca);
		}
	}
	
	/**
	 * Both text views live inside the inflated server head layout.
	 */
	public TextView getStatusTv() {
		return mStatusTv;
	}
	
	public TextView getTotalTv() {
		return mTotalTv;
	}
	
	/**
	 * Counts seats that have neither a channel nor a finished transfer. A finished seat stays
	 * taken, so 3 means no receiver is joined or unfinished.
	 */
	public int getSeatCount() {
		int number = 0;
		for(ClientHeadView headView : headList){
			if(headView.channel == null && !headView.complete) ++number;
		}
		return number;
	}
	
	/**
	 * 是否已完成所有客户端的发送和接收
	 * */
	public boolean isCompleteAllTask(){
		// True when no seat holds a channel. That includes when nobody ever joined, since finished
		// seats drop their channel in timerHandler or removeClient.
		if(headList == null)
			return false;
		else{
			return headList.get(0).channel == null && headList.get(1).channel == null && headList.get(2).channel == null;
		}
	}
	
	/**
	 * Matches by reference identity of the channel object.
	 */
	public boolean isContainClient(Channel channel) {
		for(ClientHeadView headView : headList){
			if(headView.channel == channel) return true;
		}
		return false;
	}
	
	/**
	 * Takes the parent's offered sizes as this view's size whatever the mode. Children are
	 * measured from their layout params: a positive size is exact, MATCH_PARENT fills, and
	 * WRAP_CONTENT is capped at this size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(measureWidth,measureHeigth);
		
		for(int i=0;i<getChildCount();i++){//遍历子view，给子view进行measure，measure方法后，子view的getMeasureWidth和getMeasureHeight才能获取到正确的值。
		
			View v = getChildAt(i);
			
			// If a dimension is 0 none of the branches match, and spec 0 means UNSPECIFIED with
			// size 0.
			int widthSpec = 0;
			int heightSpec = 0;
			
			LayoutParams params = v.getLayoutParams();
			
			if(params.width > 0){
				widthSpec = MeasureSpec.makeMeasureSpec(params.width,MeasureSpec.EXACTLY);
			}else if(params.width == LayoutParams.MATCH_PARENT){
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,MeasureSpec.EXACTLY);
			}else if(params.width == LayoutParams.WRAP_CONTENT){
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST);
			}
			
			
			if(params.height > 0){
				heightSpec = MeasureSpec.makeMeasureSpec(params.height,MeasureSpec.EXACTLY); 
			}else if(params.height == LayoutParams.MATCH_PARENT){
				heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth,MeasureSpec.EXACTLY);
			}else if(params.height == LayoutParams.WRAP_CONTENT){
			heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth, MeasureSpec.AT_MOST);
			}
			
			v.measure(widthSpec, heightSpec);
		}
	}
	
	/**
	 * Places the local head at two thirds of the height and the three seats in a fan above it. It
	 * also computes each progress line's end points on the two head rims and the ring rectangles.
	 * mBaseRadius and viewW, used by the ripples, are refreshed here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		int serverHeadRadius = mServerHead.serverHeadIv.getMeasuredHeight()/2;
		int clientHeadRadius = mClientHead1.clientHeadIv.getMeasuredHeight()/2;

		mBaseRadius = serverHeadRadius;
		
		View serverView = getChildAt(0);
		View client1View = getChildAt(1);
		View client2View = getChildAt(2);
		View client3View = getChildAt(3);
		
		int width0 = serverView.getMeasuredWidth();
		int height0 = serverView.getMeasuredHeight();
		int width1 = client1View.getMeasuredWidth();
		int height1 = client1View.getMeasuredHeight();
		int width2 = client2View.getMeasuredWidth();
		int height2 = client2View.getMeasuredHeight();
		int width3 = client3View.getMeasuredWidth();
		int height3 = client3View.getMeasuredHeight();
	
			
		viewW = right -left -0;
		viewH =  bottom- top -0;
			
		int centreX = viewW/2;//圆心x
		int radius = viewW/2;

		mServerHead.headX0 = centreX;//圆心x
		// For example, in a 1080×1200 view the local head centre is (540, 800) and seat 1 is at
		// (540, 200); seats 2 and 3 sit at x 270 and 810, one client head diameter lower than seat
		// 1.
		mServerHead.headY0 = viewH * 8 / 12;//圆心y

		mClientHead1.headX0 = centreX;//圆心x
		mClientHead1.headY0 = mServerHead.headY0 - viewH/2 ;//圆心y
		
		mClientHead2.headX0 = centreX - radius / 2;//圆心x
		mClientHead2.headY0 = mClientHead1.headY0 + clientHeadRadius*2;//圆心y
		
		mClientHead3.headX0 = centreX + radius / 2;//圆心x
		mClientHead3.headY0 = mClientHead1.headY0 + clientHeadRadius*2;//圆心y
	
		/*
		 * 计算接线的控制点(左右cliente和server切线)的位置
		 */
		mClientHead1.X0 = mServerHead.headX0;//已接收进度切点（离server图标左上角近的切点）x
		mClientHead1.Y0 = mServerHead.headY0 - serverHeadRadius;//已接收进度切点（离server图标左上角近的切点）y

		mClientHead1.X1 = mClientHead1.headX0;//已接收进度切点（离client图标右下角近的切点）x
		mClientHead1.Y1 = mClientHead1.headY0 + clientHeadRadius;//已接收进度切点（离client图标右下角近的切点）y
		
		// For slope k, moving r/sqrt(1+k²) in x and r·k/sqrt(1+k²) in y goes distance r along the
		// line between centres. This puts X0,Y0 on the local head's rim facing seat 2 and X1,Y1 on
		// seat 2's rim facing back. With k = 1 both offsets are r/√2.
		float kLeft = (mClientHead2.headY0-mServerHead.headY0)/ (mClientHead2.headX0-mServerHead.headX0);
		mClientHead2.X0 = (float) (mServerHead.headX0 - serverHeadRadius/Math.sqrt(1+Math.pow(kLeft, 2)));
		mClientHead2.Y0 = (float) (mServerHead.headY0 - serverHeadRadius*kLeft/Math.sqrt(1+Math.pow(kLeft, 2)));
		mClientHead2.X1 = (float) (mClientHead2.headX0 + clientHeadRadius/Math.sqrt(1+Math.pow(kLeft, 2)));
		mClientHead2.Y1 = (float) (mClientHead2.headY0 + clientHeadRadius*kLeft/Math.sqrt(1+Math.pow(kLeft, 2)));
		// 计算右边：k = (Y2 - Y0)/(X2 - X0);X2,Y2为client圆心坐标
		float kRight = (mClientHead3.headY0-mServerHead.headY0)/ (mClientHead3.headX0-mServerHead.headX0);
		// Seat 3 lies right of the centre, so the signs flip; a negative kRight still moves the
		// point upward toward the seat.
		mClientHead3.X0 = (float) (mServerHead.headX0 + serverHeadRadius/Math.sqrt(1+Math.pow(kRight, 2)));
		mClientHead3.Y0 = (float) (mServerHead.headY0 + serverHeadRadius*kRight/Math.sqrt(1+Math.pow(kRight, 2)));
		mClientHead3.X1 = (float) (mClientHead3.headX0 - clientHeadRadius/Math.sqrt(1+Math.pow(kRight, 2)));
		mClientHead3.Y1 = (float) (mClientHead3.headY0 - clientHeadRadius*kRight/Math.sqrt(1+Math.pow(kRight, 2)));
		
		// The top edge sits one head radius above the centre, so the head image lines up with the
		// computed centre only if it sits at the top of its inflated layout.
		int left0 = (int) (mServerHead.headX0 - width0/2);
		int top0 = (int) (mServerHead.headY0 - serverHeadRadius);
		
		serverView.layout(left0, top0, left0 + width0, top0 + height0);
		
		int left1 = (int) (mClientHead1.headX0 - clientHeadRadius);
		int top1 = (int) (mClientHead1.headY0- clientHeadRadius);

		client1View.layout(left1, top1, left1 + width1, top1 + height1);
			
		int left2 = (int) (mClientHead2.headX0 - clientHeadRadius);
		int top2 = (int) (mClientHead2.headY0- clientHeadRadius);

		client2View.layout(  left2,  top2,  left2 + width2,  top2 + height2);
			
		int left3 = (int) (mClientHead3.headX0 - clientHeadRadius);
		int top3 = (int) (mClientHead3.headY0 - clientHeadRadius);

		client3View.layout( left3, top3, left3 + width3, top3 + height3);
			
			
		// Ring stroke is 1/17 of the head image height; for a 170px head that is 10px.
		mServerCircleWidth = mServerHead.serverHeadIv.getMeasuredHeight()/17f;//给进度圆弧宽度赋值
		mPaintServerCircle.setStrokeWidth(mServerCircleWidth);
		mServerCircleRect = new RectF(mServerHead.headX0 - serverHeadRadius + mServerCircleWidth/2, 
				mServerHead.headY0 - serverHeadRadius + mServerCircleWidth/2, 
				mServerHead.headX0 + serverHeadRadius - mServerCircleWidth/2, 
				mServerHead.headY0 + serverHeadRadius - mServerCircleWidth/2);	
			
		mClientCircleWidth = mClientHead1.clientHeadIv.getMeasuredHeight()/17f;//给进度圆弧宽度赋值
		mPaintClientCircle.setStrokeWidth(mClientCircleWidth);
		mClient1CircleRect = new RectF(mClientHead1.headX0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead1.headY0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead1.headX0 + clientHeadRadius - mClientCircleWidth/2, 
					mClientHead1.headY0 + clientHeadRadius - mClientCircleWidth/2);	
		mClient2CircleRect = new RectF(mClientHead2.headX0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead2.headY0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead2.headX0 + clientHeadRadius - mClientCircleWidth/2, 
					mClientHead2.headY0 + clientHeadRadius - mClientCircleWidth/2);	
		mClient3CircleRect = new RectF(mClientHead3.headX0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead3.headY0 - clientHeadRadius + mClientCircleWidth/2, 
					mClientHead3.headX0 + clientHeadRadius - mClientCircleWidth/2, 
					mClientHead3.headY0 + clientHeadRadius - mClientCircleWidth/2);	
	
	}
	
	/**
	 * Each ripple is a translucent band plus a thin outer line. Arcs start at -90° (12 o'clock)
	 * and sweep clockwise; seat rings are skipped while that seat is hidden.
	 */
	private void drawCircle(Canvas canvas){
		//绘制波纹动画效果
		if (mCircleRadius1 > 0) {
			canvas.drawCircle(mServerHead.headX0, mServerHead.headY0, (mCircleRadius1 + mBaseRadius)/2, mPaintWaveCircle1);
			canvas.drawCircle(mServerHead.headX0, mServerHead.headY0, mCircleRadius1, mPaintWaveLine1);
		}
		if (mCircleRadius2 > 0) {
			canvas.drawCircle(mServerHead.headX0, mServerHead.headY0, (mCircleRadius2 + mBaseRadius)/2, mPaintWaveCircle2);
			canvas.drawCircle(mServerHead.headX0, mServerHead.headY0, mCircleRadius2, mPaintWaveLine2);
		}
		
		if (mIsServerCircle && mServerCircleRect != null) {
			canvas.drawArc(mServerCircleRect, -90, mServerRadian, false, mPaintServerCircle);
		}
		if (mIsClient1Circle && mClientHead1.rootView.getVisibility() == View.VISIBLE) {
			canvas.drawArc(mClient1CircleRect, -90,  mClient1Radian, false, mPaintClientCircle);
		}
		if (mIsClient2Circle && mClientHead2.rootView.getVisibility()  == View.VISIBLE) {
			canvas.drawArc(mClient2CircleRect, -90,  mClient2Radian, false, mPaintClientCircle);
		}
		if (mIsClient3Circle && mClientHead3.rootView.getVisibility() == View.VISIBLE) {
			canvas.drawArc(mClient3CircleRect, -90,  mClient3Radian, false, mPaintClientCircle);
		}
	}
	
	/**
	 * The split point is X1 + (1-p)(X0-X1): at p = 0 it is on the local head, and at p = 1 it is
	 * on the receiver. For p = 0.25 it lies a quarter of the way out, with the gradient segment
	 * behind it and blue ahead. The dot is drawn until p reaches 1.
	 */
	private void drawProgressbar(Canvas canvas) {
		
		if(startAnimationEnd) {
			if (mClientHead1 != null && mClientHead1.progress > 0) {
				float currentPointX = mClientHead1.X1 + (1 - mClientHead1.progress) * (mClientHead1.X0 - mClientHead1.X1);
				float currentPointY = mClientHead1.Y1 + (1 - mClientHead1.progress) * (mClientHead1.Y0 - mClientHead1.Y1);
				canvas.drawLine(mClientHead1.X0, mClientHead1.Y0, currentPointX, currentPointY, mPaintProgress1);
				canvas.drawLine(currentPointX, currentPointY, mClientHead1.X1, mClientHead1.Y1, mPaintProgress2);
				if(mClientHead1.progress < 1){
					Rect rect = new Rect((int)(currentPointX - mPointWidth), (int)(currentPointY - mPointWidth), (int)(currentPointX + mPointWidth), (int)(currentPointY + mPointWidth));
					canvas.drawBitmap(mPoint, null, rect, null);
				}
			}
			if (mClientHead2 != null && mClientHead2.progress > 0) {
				float currentPointX = mClientHead2.X1 + (1 - mClientHead2.progress) * (mClientHead2.X0 - mClientHead2.X1);
				float currentPointY = mClientHead2.Y1 + (1 - mClientHead2.progress) * (mClientHead2.Y0 - mClientHead2.Y1);
				canvas.drawLine(mClientHead2.X0, mClientHead2.Y0, currentPointX, currentPointY, mPaintProgress1);
				canvas.drawLine(currentPointX, currentPointY, mClientHead2.X1, mClientHead2.Y1, mPaintProgress2);
				if(mClientHead2.progress < 1){
					Rect rect = new Rect((int)(currentPointX - mPointWidth), (int)(currentPointY - mPointWidth), (int)(currentPointX + mPointWidth), (int)(currentPointY + mPointWidth));
					canvas.drawBitmap(mPoint, null, rect, null);
				}
			}
			if (mClientHead3 != null && mClientHead3.progress > 0) {
				float currentPointX = mClientHead3.X1 + (1 - mClientHead3.progress) * (mClientHead3.X0 - mClientHead3.X1);
				float currentPointY = mClientHead3.Y1 + (1 - mClientHead3.progress) * (mClientHead3.Y0 - mClientHead3.Y1);
				canvas.drawLine(mClientHead3.X0, mClientHead3.Y0, currentPointX, currentPointY, mPaintProgress1);
				canvas.drawLine(currentPointX, currentPointY, mClientHead3.X1, mClientHead3.Y1, mPaintProgress2);
				if(mClientHead3.progress < 1){
					Rect rect = new Rect((int)(currentPointX - mPointWidth), (int)(currentPointY - mPointWidth), (int)(currentPointX + mPointWidth), (int)(currentPointY + mPointWidth));
					canvas.drawBitmap(mPoint, null, rect, null);
				}
			}
		}
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts ripples, rings and lines on top of the head views.
		super.dispatchDraw(canvas);
		
		drawCircle(canvas);
		drawProgressbar(canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Synchronized with addClient so seat changes do not interleave. A finished seat keeps its
	 * complete flag and only drops its channel, so it stays taken; an unfinished seat is hidden
	 * and reset. When every seat is free and SendMoreView is done, the screen returns to
	 * searching, which requires mSendMoreView to be set.
	 */
	public synchronized void removeClient(Channel c) {
		ClientHeadView headView = null;
		for(ClientHeadView oneHeadView : headList){
			if(oneHeadView.channel == c) {
				headView = oneHeadView;
				if(headView.complete) {
					headView.channel = null;
				} else {
					headView.rootView.startAnimation(scaleIn);
					headView.rootView.setVisibility(View.INVISIBLE);
					headView.reset();
				}
				break;
			}
		}
		
		if(getSeatCount() == 3 && 
				mSendMoreView.isCompleteAllTask()
				&& mCurrentStatus != SendScanView.STATUS_SEARCHING) {
			updateStatus(STATUS_SEARCHING);
		}
	}
	
	/**
	 * Runs on the thread that built the view, once per timer tick. For each seat it starts the
	 * ring for finished seats once the server ring is done, or updates progress from the channel
	 * attachment. It hides seats whose channel disconnected and resets empty seats. It redraws
	 * only when some seat has a live connection.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean pendingDraw = false;
			for(int i=0; i<headList.size(); i++)
			{
				ClientHeadView oneHeadView = headList.get(i);
				if(oneHeadView.complete){
					
					// A seat can finish before the server ring ends; later ticks start its ring
					// then, and startClientCircleAnimation ignores repeats.
					if(oneHeadView.channel == null && startAnimationEnd) {
						startClientCircleAnimation(i+1);
					}
					
					continue;
				}
				
				if(oneHeadView.channel != null && oneHeadView.channel.isConnected()) {
					pendingDraw = true;
					Object attachment = oneHeadView.channel.getAttachment();
					if(attachment != null){
						ClientAttacheObject cobj = (ClientAttacheObject)attachment;
						// sumLength stays 0 until sendFile sets it, so a joined but unsent seat
						// shows no progress; a send totalling 0 bytes never reaches completion
						// here.
						if(cobj.sumLength > 0){
							if(cobj.sumLength == cobj.getCurrentLength()){
								oneHeadView.complete = true;
								oneHeadView.channel = null;
								oneHeadView.progress = 1;
								
								if(startAnimationEnd) {
									startClientCircleAnimation(i+1);
								}
							} else{
								oneHeadView.progress = cobj.getCurrentLength()/(float)cobj.sumLength;
							}
						}
					}
				} else if(oneHeadView.channel != null && !oneHeadView.channel.isConnected()) {
					oneHeadView.rootView.startAnimation(scaleIn);
					oneHeadView.rootView.setVisibility(View.INVISIBLE);
					oneHeadView.reset();
				} else if(oneHeadView.channel == null){
					oneHeadView.reset();
				}
			}
			
			if(pendingDraw){
				invalidate();
			}
		};
	};
	
	/**
	 * 有client加入 寻找多余的View 进行显示
	 * */
	public synchronized void addClient(Channel c) {
		// Puts the channel in the first seat with no channel and no finished transfer; does
		// nothing when all three are taken.
		if(getSeatCount() == 0) return;
		for(ClientHeadView oneHeadView : headList){
			if(oneHeadView.channel == null && !oneHeadView.complete){
				oneHeadView.channel = c;
				oneHeadView.rootView.setVisibility(View.VISIBLE);
				oneHeadView.rootView.startAnimation(scaleOut);
				
				Object attachment = c.getAttachment();
				if(attachment != null){
					ClientAttacheObject cobj = (ClientAttacheObject)attachment;
					// With no attachment or no user info the seat is shown and held, but it gets
					// no name, no click listener and no send.
					if(cobj.userInfo != null) {
						MsgUserInfo user = cobj.userInfo;
						oneHeadView.clientName.setText(user.userName);
						oneHeadView.clientHeadIv.setImageResource(Utils.getHeadImage(user.headImage));
						oneHeadView.complete = false;
						oneHeadView.progress = 0;
						// Auto mode sends at once. If the receiver reports an older version code,
						// this app's package is added to the send list first.
						if(Utils.getTransferIsAuto(mContext)){
							oneHeadView.clientHeadIv.setOnClickListener(null);
							if(IxvaTiaApplication.sVersionCode > user.versionCode) {
								shareMyApp();
								String toast = this.getResources().getString(R.string.ixvatia_client_update);
								UIUtil.showMessage(mContext, toast);
							}
							if(mCurrentStatus == -1 || mCurrentStatus == STATUS_WAITING || mCurrentStatus == STATUS_SEARCHING){
								updateStatus(STATUS_SENDING);
							}
							sendFile(oneHeadView.channel);
							// sendNum counts receivers a send was started for, in both auto and
							// tap modes; it feeds receive_num on completion.
							sendNum ++;
						}else{
							// Manual mode waits for a tap on the head image, handled in onClick.
							oneHeadView.clientHeadIv.setOnClickListener(this);
							if(mCurrentStatus == -1 || mCurrentStatus == STATUS_SEARCHING){
								updateStatus(STATUS_WAITING);
							}else if(mCurrentStatus == STATUS_SENDING){
								return;
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 发送文件
	 * */
	private void sendFile(Channel client) {
		// The server ring plays only for the first send after searching; later sends reuse the
		// drawn ring.
		if(!mIsServerCircle) {
			startServerCircleAnimation();
		}
		
		// Directory entries have their children cleared and add no bytes; only plain files count
		// toward sumLength. If sendFiles is null nothing is sent, though the server ring still
		// starts.
		MsgFileHead infos = new MsgFileHead();
		if(this.sendFiles != null){
			infos.fileInfo.addAll(this.sendFiles);
			for(FileInfo info : infos.fileInfo){
				if(info.IsDir){
					info.setChilds(null);
				}else{
					infos.sumLength +=info.fileSize;
				}
			}
			
			Object attachment = client.getAttachment();
			if(attachment != null){
				ClientAttacheObject cobj = (ClientAttacheObject)attachment;
				// Resetting the attachment's counters makes timerHandler measure progress against
				// this send's total from zero.
				cobj.resetCurrentLength();
				cobj.sumLength = infos.sumLength;
			}
			
			CUserServer.sendMessage(client, infos);
			long time = System.currentTimeMillis();
			// Keeps the earliest send start across all receivers for the elapsed time shown on
			// completion.
			if(mStartTime == -1){
				mStartTime = time;
			}else{
				time = time > mStartTime ? mStartTime : time;
				mStartTime = time;
			}
		}
	}

	/**
	 * Keeps the caller's collection itself. shareMyApp may add to it, so it must accept additions.
	 */
	public void setSendFileInfos(Collection<FileInfo> shareInfos) {
		this.sendFiles = shareInfos;
	}
	
	/**
	 * 定时刷新view
	 * */
	private void refreshView()
	{
		// The task runs on the Timer's own thread and only posts a message, so all view work
		// happens in timerHandler; first tick at once, then every 1000 ms.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer cannot be scheduled again, so polling stops for good once the view is
		// detached.
		mTimer.cancel();
	}
	
	/**
	 * Over 3 s the outer ripple grows from base to base+viewW/2 while fading 200→0. The inner one
	 * starts at half time, reaches base+viewW/4 and fades to 100. For example, with viewW 1000,
	 * base 50 and t = 0.75: outer radius 425, alpha 50; inner radius 175, alpha 150.
	 */
	private class CircleAnimation extends Animation {
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mCircleRadius1 = mBaseRadius + viewW * interpolatedTime / 2;
			mCircleAlpha = (int) (mBaseAlpha - mBaseAlpha * interpolatedTime);
			mPaintWaveCircle1.setAlpha(mCircleAlpha);
			mPaintWaveCircle1.setStrokeWidth(mCircleRadius1-mBaseRadius);
			mPaintWaveLine1.setAlpha(mCircleAlpha);
			if (interpolatedTime > 0.5f) {
				mCircleRadius2 = mBaseRadius + viewW * (interpolatedTime - 0.5f) / 2;
				mCircleAlpha = (int) (mBaseAlpha - mBaseAlpha * (interpolatedTime - 0.5f));
				mPaintWaveCircle2.setAlpha(mCircleAlpha);
				mPaintWaveCircle2.setStrokeWidth(mCircleRadius2-mBaseRadius);
				mPaintWaveLine2.setAlpha(mCircleAlpha);
			} else {
				mCircleRadius2 = 0 ;
			}
			invalidate();
		}
		
	}
	
	/**
	 * Resetting the sweep in the constructor makes a replayed ring start from empty instead of
	 * full.
	 */
	private class ServerCircleAnimation extends Animation {
		
		public ServerCircleAnimation() {
			mServerRadian = 0;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mIsServerCircle = true;
			mServerRadian = 360 * interpolatedTime;
			invalidate();
		}
	}
	
	/**
	 * clientPos picks which seat's ring to sweep; values outside 1–3 change nothing but still
	 * redraw.
	 */
	private class ClientCircleAnimation extends Animation {
		int clientPos = 1;
		
		public ClientCircleAnimation(int pos) {
			this.clientPos = pos;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			switch (clientPos) {
			case 1:
				mIsClient1Circle = true;
				mClient1Radian = 360 * interpolatedTime;
				break;
			case 2:
				mIsClient2Circle = true;
				mClient2Radian = 360 * interpolatedTime;
				break;
			case 3:
				mIsClient3Circle = true;
				mClient3Radian = 360 * interpolatedTime;
				break;
			default:
				break;
			}
			invalidate();
		}
	}
	
	/**
	 * One cycle moves the outer ripple from base+viewW/4 to base+viewW/2, fading 100→0. The inner
	 * ripple goes from base to base+viewW/4, fading 200→100. Each ripple ends where the other
	 * began, so restarts loop without a jump.
	 */
	private class WavingAnimation extends Animation {
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mCircleRadius1 = mBaseRadius + viewW / 4 + viewW * interpolatedTime / 4;
			mCircleAlpha = (int) (0.5f * mBaseAlpha *(1 - interpolatedTime));
			mPaintWaveCircle1.setAlpha(mCircleAlpha);
			mPaintWaveCircle1.setStrokeWidth(mCircleRadius1-mBaseRadius);
			mPaintWaveLine1.setAlpha(mCircleAlpha);
	
			mCircleRadius2 = mBaseRadius + viewW * interpolatedTime / 4;
			mCircleAlpha = (int) (mBaseAlpha * (1 - 0.5f * interpolatedTime));
			mPaintWaveCircle2.setAlpha(mCircleAlpha);
			mPaintWaveCircle2.setStrokeWidth(mCircleRadius2-mBaseRadius);
			mPaintWaveLine2.setAlpha(mCircleAlpha);
			invalidate();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Finds the seat whose image was tapped and removes its listener so a second tap cannot
		// send again. The listener is set only in addClient after user info was confirmed present,
		// which the version check relies on.
		for(int i=0; i<headList.size(); i++) {
			ClientHeadView oneHeadView = headList.get(i);
			if(oneHeadView.clientHeadIv == v) {
				oneHeadView.clientHeadIv.setOnClickListener(null);
				if(oneHeadView.complete) {
					break;
				} else {
					Channel connection = headList.get(i).channel;
					if(connection != null){
						ClientAttacheObject cobj = (ClientAttacheObject) connection.getAttachment();
						if(IxvaTiaApplication.sVersionCode > cobj.userInfo.versionCode) {
							shareMyApp();
							String toast = this.getResources().getString(R.string.ixvatia_client_update);
							UIUtil.showMessage(mContext, toast);
						}
						if(mCurrentStatus != STATUS_SENDING){
							updateStatus(STATUS_SENDING);
						}
						sendFile(connection);
						sendNum ++;
					}
					break;
				}
			}
		}
	}

	public Timer getTimer() {
		return mTimer;
	}
	
	/**
	 * Describes this app's installed package file as an APK entry sized from the file on disk. It
	 * adds the entry to sendFiles if the collection does not already contain it, and registers it
	 * with ShareList. If the package lookup fails nothing is added.
	 */
	private void shareMyApp() {
		PackageManager manager = mContext.getPackageManager();
		PackageInfo pkg;
		try {
			pkg = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pkg=null;
			e.printStackTrace();
		}

		if(pkg != null){
			FileInfo info = new FileInfo();
			info.fileName = pkg.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			info.filePath = pkg.applicationInfo.sourceDir;
			info.appInfo = pkg.applicationInfo;
			info.fileType = FileCategory.Apk;
			info.fileSize = new File(pkg.applicationInfo.sourceDir).length();
			info.applicationName = pkg.applicationInfo.packageName;
			info.batchTime = System.currentTimeMillis();
			// This adds the app's own package to the shared collection once, so every later send
			// includes it. The collection must be non-null and allow adding.
			if(!sendFiles.contains(info)) {
				sendFiles.add(info);
			}
			ShareList.addShareInfo(info);
		}
	}

	/**
	 * mSendMoreView must be set before a seat's ring finishes or removeClient runs, since both
	 * read it without a null check.
	 */
	public SendMoreView getmSendMoreView() {
		return mSendMoreView;
	}

	public void setmSendMoreView(SendMoreView mSendMoreView) {
		this.mSendMoreView = mSendMoreView;
	}
	
}
