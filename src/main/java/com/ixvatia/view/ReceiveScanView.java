/*
 * Draws the receiving side of a transfer as a custom ViewGroup: a server head low in the centre
 * and a client head above it, with search ripples, arcs around each head and a progress line
 * between them, all drawn over the children in dispatchDraw. Callers drive it through setStatus,
 * showClient, removeClient and updateProgress. These set fields such as ripple radii, arc angles
 * and flags, and Animation subclasses started on this view rewrite those fields each frame and
 * invalidate. onLayout must run before any drawing, because it fills in the centres, base radius
 * and arc rectangles the drawing reads. A Timer also invalidates once a second, which is what
 * redraws progress.
 */
package com.ixvatia.view;

import android.content.Context;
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

import com.ixvatia.R;
import com.ixvatia.tools.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title:接收端扫描视图：搜索波纹、连接进度和接收完成动画
 */
public class ReceiveScanView extends ViewGroup {
	/**
	 * Values accepted by setStatus; its switch ignores any other value.
	 */
	public static final int STATUS_SEARCHING = 1;
	public static final int STATUS_RECEIVING = 2;
	public static final int STATUS_RECEIVING_COMPLETE = 3;

	/**
	 * Child 0, starting INVISIBLE; its X0..Y1 fields hold the two ends of the progress line set in
	 * onLayout, and its progress field holds the last value from updateProgress.
	 */
	private ClientHeadView mClientHead;// 设备1
	private ServerHeadView mServerHead;// 设备默认的

	/**
	 * Centre of the server head, set in onLayout; the ripples and the server arc are drawn around
	 * it.
	 */
	private float X0; // 画圆的坐标X 
	private float Y0; // 画圆的坐标Y 
	/**
	 * Centre of the client head, set in onLayout straight above the server centre.
	 */
	private float X1;
	private float Y1;

	//黑点连线画笔，渐变
	private Paint mPaintProgress1;
	private Paint mPaintProgress2;
	/**
	 * Dot drawn at the moving end of the progress line; mPointWidth is half its drawn side, so the
	 * dot is 16 dp square.
	 */
	private Bitmap mPoint;
	private float mPointWidth;

	/**
	 * Set when the client arc animation ends; until then drawProgressbar draws nothing.
	 */
	private boolean startAnimationEnd;
	/**
	 * True from showClient until removeClient; it gates the client arc.
	 */
	private boolean clientVisible;
	private TextView mTotalTv;
	private TextView mStatusTv;
	private Context mContext;

	public ReceiveScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	public ReceiveScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);

	}
	public ReceiveScanView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	/**
	 * Created in init and cancelled on detach; it drives the once-a-second invalidate.
	 */
	private Timer t;

	/**
	 * 接收完成动画结束的回调
	 */
	public interface onReceiveListener {
		/**
		 * <p>Title: 接收完成动画播放结束
		 */
		public void onAnimationEnd();
	}

	/**
	 * Only one listener is held, so a later call replaces an earlier one.
	 */
	public void register(onReceiveListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the held listener whatever argument is passed.
	 */
	public void unregister(onReceiveListener listener) {
		this.listener = null;
	}

	private Resources resources;

	/**
	 * Every other method reads the heads, paints and animations created here, and all three
	 * constructors call it.
	 */
	public void init(Context context) {
		resources = context.getResources();
		t = new Timer();
		// The redraw task starts with no delay; invalidate only schedules a draw, so it is
		// harmless before the children exist.
		refreshView();
		LayoutInflater inflater = LayoutInflater.from(context);

		// ===黑点初始化===
		mPoint = BitmapFactory.decodeResource(resources,
				R.drawable.progress_point);
		mPointWidth = Utils.dip2px(mContext, 8f);

		// ===初始化server（服务器端） 头像===
		//默认加载，服务器（手机默认）
		mServerHead = new ServerHeadView();
		// Inflated with a null root, so the root has no LayoutParams; addView then gives it
		// ViewGroup's default WRAP_CONTENT in both directions, which onMeasure turns into AT_MOST
		// specs.
		mServerHead.rootView = inflater
				.inflate(R.layout.server_header_view, null);
		mServerHead.serverHeadIv = (ImageView) mServerHead.rootView
				.findViewById(R.id.head_view);
		mServerHead.serverName = (TextView) mServerHead.rootView
				.findViewById(R.id.head_text);
		//状态文本，总大小文本
		mStatusTv = (TextView) mServerHead.rootView
				.findViewById(R.id.search_text);
		mTotalTv = (TextView) mServerHead.rootView
				.findViewById(R.id.totalSize);
		// ===初始化client（客户端） 头像===
		//默认隐藏，设备1
		mClientHead = new ClientHeadView();

		mClientHead.rootView = inflater
				.inflate(R.layout.client_header_view, null);
		mClientHead.clientHeadIv = (ImageView) mClientHead.rootView
				.findViewById(R.id.head_view);
		mClientHead.clientName = (TextView) mClientHead.rootView
				.findViewById(R.id.head_text);
		// INVISIBLE rather than GONE, so the client header is still measured and laid out and its
		// position is ready when it appears.
		mClientHead.rootView.setVisibility(View.INVISIBLE);

		//设备1虽隐藏，也先加入；子view顺序：0为客户端，1为服务器端
		addView(mClientHead.rootView);
		addView(mServerHead.rootView);

		// ===初始化圆弧的画笔===
		mPaintServerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintServerCircle.setStyle(Paint.Style.STROKE);
		mPaintServerCircle.setAntiAlias(true);
		//服务器端圆弧颜色
		mPaintServerCircle.setColor(0xff71c13c);
		mPaintClientCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintClientCircle.setStyle(Paint.Style.STROKE);
		mPaintClientCircle.setAntiAlias(true);
		//客户端圆弧颜色
		mPaintClientCircle.setColor(0xff71c13c);

		//波纹扫描仪各部分颜色
		mCircleWidth = Utils.dip2px(mContext, 2.0f);
		mPaintWaveLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveLine1.setStyle(Paint.Style.STROKE);
		mPaintWaveLine1.setAntiAlias(true);
		// These ripple colours carry a zero alpha byte; the ripple animations supply alpha through
		// setAlpha on every frame.
		mPaintWaveLine1.setColor(0x46b0d7);
		mPaintWaveLine1.setStrokeWidth(mCircleWidth);

		mPaintWaveLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveLine2.setStyle(Paint.Style.STROKE);
		mPaintWaveLine2.setAntiAlias(true);
		mPaintWaveLine2.setColor(0x46b0d7);
		mPaintWaveLine2.setStrokeWidth(mCircleWidth);

		mPaintWaveCircle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveCircle1.setStyle(Paint.Style.STROKE);
		mPaintWaveCircle1.setAntiAlias(true);
		mPaintWaveCircle1.setColor(0x34a8d3);

		mPaintWaveCircle2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWaveCircle2.setStyle(Paint.Style.STROKE);
		mPaintWaveCircle2.setAntiAlias(true);
		mPaintWaveCircle2.setColor(0x34a8d3);

		// ===初始化黑点连线===
		mPaintProgress1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintProgress1.setStyle(Paint.Style.STROKE);
		mPaintProgress1.setAntiAlias(true);
		mPaintProgress1.setColor(0xff71c13c);
		// Both halves of the line share one stroke width, so the finished and remaining parts meet
		// flush at the moving point.
		mPaintProgress1.setStrokeWidth(Utils.dip2px(mContext, 6.6f));

		mPaintProgress2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintProgress2.setStyle(Paint.Style.STROKE);
		mPaintProgress2.setAntiAlias(true);
		mPaintProgress2.setColor(0xff159acc);
		mPaintProgress2.setStrokeWidth(Utils.dip2px(mContext, 6.6f));

		//圆弧和已完成连线使用渐变
		mPaintServerCircle.setShader(mLinearGradient);
		mPaintClientCircle.setShader(mLinearGradient);
		// A shader takes the place of the flat colour when drawing, so the arcs and the finished
		// part of the line show the gradient, while mPaintProgress2 keeps flat blue for the part
		// still to go.
		mPaintProgress1.setShader(mLinearGradient);

		// ===初始化动画===
		scaleIn = AnimationUtils.loadAnimation(mContext,
				R.anim.ixvatia_scale_and_alpha_in);
		// showClient plays scaleOut when the client appears and removeClient plays scaleIn when it
		// is hidden.
		scaleOut = AnimationUtils.loadAnimation(mContext,
				R.anim.ixvatia_scale_and_alpha_out);
	}
	
	/**
	 * These setters change only the child views; they neither show the client nor redraw the
	 * canvas layer.
	 */
	public void setServerLogo(int serverLogo){
		if(mServerHead!=null){
			mServerHead.serverHeadIv.setImageResource(serverLogo);
		}
	}
	/**
	 * Callers can set the status and total text directly; showClient and removeClient also
	 * overwrite the status text.
	 */
	public TextView getTotalTv() {
		return mTotalTv;
	}
	public TextView getStatusTv() {
		return mStatusTv;
	}
	public void setServerName(String serverName){
		if(mServerHead!=null){
			mServerHead.serverName.setText(serverName);
		}
	}
	public void setClientLogo(int clientLogo){
		if(mClientHead!=null){
			mClientHead.clientHeadIv.setImageResource(clientLogo);
		}
	}
	
	public void setClientName(String clientName){
		if(mClientHead!=null){
			mClientHead.clientName.setText(clientName);
		}
	}

	/**
	 * Each status starts a new Animation on this view, and startAnimation replaces whichever one
	 * was running. RECEIVING sweeps the client arc and then enables the progress line;
	 * RECEIVING_COMPLETE sweeps the server arc and then calls the listener.
	 */
	public void setStatus(int s) {
		switch (s) {
		//搜索中;波纹动画,3秒1次往外扩大
		case STATUS_SEARCHING:
			mServerHead.serverHeadIv
					.setBackgroundResource(R.drawable.mobile_logo_bg);
			startWavingAnimation();
			Utils.playAudio(mContext, "radar_scan.mp3", true);
			break;
		//接收中:正在发送;画圆弧,1秒画完1圈	
		case STATUS_RECEIVING:
			startSendCircleAnimation();
			break;
			
		//接收完成:接收;画圆弧,1秒画完1圈
		case STATUS_RECEIVING_COMPLETE:
			startReceiCircleAnimation();
			break;
		}
	}

	/**
	 * 按子view的LayoutParams测量子view
	 */
	@Override
	protected void onMeasure(int widMeasureSpec, int heightMeasureSpec) {
		// Sizes are taken from the specs whatever their mode, so under an UNSPECIFIED spec this
		// view can measure as 0.
		int measureWidth = MeasureSpec.getSize(widMeasureSpec);
		int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeigth);

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// A width or height of exactly 0 matches no branch, so its spec stays 0, which
			// MeasureSpec reads as UNSPECIFIED with size 0.
			int widthSpec = 0;
			int heightSpec = 0;
			LayoutParams params = v.getLayoutParams();

			if (params.width > 0) {
				widthSpec = MeasureSpec.makeMeasureSpec(params.width,
						MeasureSpec.EXACTLY);
			} else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.EXACTLY);
			} else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,
						MeasureSpec.AT_MOST);
			}
			if (params.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(params.height,
						MeasureSpec.EXACTLY);
			} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth,
						MeasureSpec.EXACTLY);
			} else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				heightSpec = MeasureSpec.makeMeasureSpec(measureHeigth,
						MeasureSpec.AT_MOST);
			}
			v.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Radii are half the measured height of each head image, so onMeasure must already have
		// run; the server radius becomes mBaseRadius, the inner edge of every ripple.
		int clientHeadRadius = mClientHead.clientHeadIv.getMeasuredHeight() / 2;
		int serverHeadRadius = mServerHead.serverHeadIv.getMeasuredHeight() / 2;
		mBaseRadius = serverHeadRadius;

		// Child order is fixed by init: index 0 is the client, index 1 the server.
		View clientView = getChildAt(0);
		View serverView = getChildAt(1);
		
		// 获取子view的大小
		int width0 = serverView.getMeasuredWidth();
		int height0 = serverView.getMeasuredHeight();

		int width1 = clientView.getMeasuredWidth();
		int height1 = clientView.getMeasuredHeight();

		viewW = r - l; //总宽度
		viewH = b-t;//总高度
		//server
		X0 = viewW / 2;
		// The server centre sits at 3/5 of the height and the client centre half a height above
		// it, which puts it at 1/10 of the height. For example, with viewH = 1000, Y0 = 600 and
		// Y1 = 100.
		Y0 = viewH * 3 / 5;


		//client
		X1 = viewW / 2;// X0
		Y1 = (Y0 - viewH / 2);

		// The progress line runs from the bottom of the client head to the top of the server head;
		// with Y1 = 100, client radius 40, Y0 = 600 and server radius 50 it spans y 140 to 550.
		mClientHead.X0 = X1;
		mClientHead.Y0 = Y1 + clientHeadRadius;
		mClientHead.X1 = X0;
		mClientHead.Y1 = Y0 - serverHeadRadius;


		// 调用子view的layout方法
		int leftX1 = (int) (X1 - clientHeadRadius);
		int topX1 = (int) (Y1 - clientHeadRadius);
		clientView.layout(leftX1, // 左
				topX1, // 上
				leftX1 + width1, // 右
				topX1 + height1);// 下

		// The server root is centred horizontally on X0, and its top is one head radius above Y0,
		// so a head image at the top of the root is centred on Y0.
		int leftX0 = (int) (X0 - width0 / 2);
		int topX0 = (int) (Y0 - serverHeadRadius);
		serverView.layout(leftX0, // 左
				topX0, // 上
				leftX0 + width0, // 右
				topX0 + height0);// 下

		// The arc stroke is one seventeenth of the head height, and the rectangle is inset by half
		// a stroke so the ring stays inside the head image; a 170 px head gives a 10 px stroke and
		// a 5 px inset.
		mClientCircleWidth = mClientHead.clientHeadIv.getMeasuredHeight()
				/ 17f;
		mPaintClientCircle.setStrokeWidth(mClientCircleWidth);
		/* 通过图片半径、宽度确定绘制路径 */
		mClientCircleRect = new RectF( //
				X1 - clientHeadRadius + mClientCircleWidth / 2f, //
				Y1 - clientHeadRadius + mClientCircleWidth / 2f, //
				X1 + clientHeadRadius - mClientCircleWidth / 2f, //
				Y1 + clientHeadRadius - mClientCircleWidth / 2f);

		mServerCircleWidth = mServerHead.serverHeadIv.getMeasuredHeight()
				/ 17f;
		mPaintServerCircle.setStrokeWidth(mServerCircleWidth);
		mServerCircleRect = new RectF( //
				X0 - serverHeadRadius + mServerCircleWidth / 2f, //
				Y0 - serverHeadRadius + mServerCircleWidth / 2f, //
				X0 + serverHeadRadius - mServerCircleWidth / 2f, //
				Y0 + serverHeadRadius - mServerCircleWidth / 2f);
	}

	@Override
	/**
	 * 在子view之上绘制波纹、圆弧和进度连线
	 */
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the ripples, arcs and line appear on top of the head views;
		// ViewGroup skips onDraw by default, which is why the drawing happens here.
		super.dispatchDraw(canvas);
		drawCircle(canvas);
		drawProgressbar(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Adds nothing; all custom drawing happens in dispatchDraw.
		super.onDraw(canvas);
	}

	/**
	 * 主要用来绘制设备1，和设备2 画出呼吸灯式的圆环/弧度 主要是圆环式
	 * 
	 * @param canvas
	 */
	private void drawCircle(Canvas canvas) {
		// Each ripple is a band plus an edge line. The band is stroked at the midpoint of the base
		// and ripple radii, with a stroke width equal to their difference, so it fills the ring
		// from the head edge out to the ripple: base 50 and ripple 150 draw at radius 100 with
		// stroke 100, covering 50 to 150. A radius of 0 hides the ripple.
		if(mCircleRadius1>0){
			canvas.drawCircle(X0, Y0, // 圆心
					(mCircleRadius1+mBaseRadius)/2f, // 基准半径与波纹半径的中点
					mPaintWaveCircle1);// 画圆
			canvas.drawCircle(X0, Y0, // 圆心
					mCircleRadius1, // 半径
					mPaintWaveLine1);// 线
		}
		if(mCircleRadius2>0){
			canvas.drawCircle(X0, Y0, // 圆心
					(mCircleRadius2+mBaseRadius)/2f, // 基准半径与波纹半径的中点
					mPaintWaveCircle2);// 画圆
			canvas.drawCircle(X0, Y0, // 圆心
					mCircleRadius2, // 半径
					mPaintWaveLine2);// 线
		}

		// Arcs start at -90 degrees, the top of the circle, and sweep clockwise by the current
		// angle, so 360 draws a full ring.
		if (mIsPaintServerCircle) {//服务器
			canvas.drawArc(mServerCircleRect, //
					-90, // 角度
					mCurrentRadian,//
					false, //
					mPaintServerCircle);
		}
		// The client arc also needs clientVisible, so removeClient hides it even while its angle
		// is still 360.
		if (mIsPaintClientCircle && clientVisible) {//顶层小人。该设备
			canvas.drawArc(mClientCircleRect, //
					-90, // 角度
					mCurrentRadian1,//
					false, //
					mPaintClientCircle);
		}

	}

	/**
	 * 画点
	 * 
	 * @param canvas
	 */
	private void drawProgressbar(Canvas canvas) {
		// The line only appears once the client arc has finished, which is when startAnimationEnd
		// becomes true.
		if (startAnimationEnd && mClientHead != null && mClientHead.rootView.getVisibility() ==View.VISIBLE) {
		//设备1 可见，所有动画播放完成，还有值！ 
		if (mClientHead.progress > 0) {
				//通过几个百分比确定在点的位置
				float currentPointX = mClientHead.X1
						+ (1 - mClientHead.progress / 100f)
						* (mClientHead.X0 - mClientHead.X1);
				// The point runs from the client end at 0 percent to the server end at 100. With
				// ends at y 140 and 550 and progress 25, y = 550 + 0.75 × (140 − 550) = 242.5, a
				// quarter of the way down.
				float currentPointY = mClientHead.Y1
						+ (1 - mClientHead.progress / 100f)
						* (mClientHead.Y0 - mClientHead.Y1);

				// The segment from the client to the point uses the gradient paint and the rest
				// uses flat blue, so the finished share grows downward.
				canvas.drawLine(mClientHead.X0, mClientHead.Y0, //
						currentPointX, currentPointY, //
						mPaintProgress1);
				canvas.drawLine(currentPointX, currentPointY, //
						mClientHead.X1, mClientHead.Y1, //
						mPaintProgress2);
				// At 100 the whole line is gradient and the dot is left out; at 0 or below nothing
				// is drawn.
				if (mClientHead.progress < 100) {//进度未满时绘制点
					// 画点
					Rect rect = new Rect( //
							(int) (currentPointX - mPointWidth), //
							(int) (currentPointY - mPointWidth), //
							(int) (mPointWidth + currentPointX), //
							(int) (mPointWidth + currentPointY));
					// A null source rect draws the whole bitmap scaled into the square, and a null
					// paint uses default settings.
					canvas.drawBitmap(mPoint, null, rect, null); //画点
				}
			}
		}
	}

	/**
	 * Sweep angles in degrees, 0 to 360, written by the arc animations and left at 360 when they
	 * end.
	 */
	private float mCurrentRadian; // 服务器端圆弧角度
	private float mCurrentRadian1; // 客户端圆弧角度

	//扫描画笔
	private Paint mPaintWaveCircle1;
	private Paint mPaintWaveCircle2;
	private Paint mPaintWaveLine1;
	private Paint mPaintWaveLine2;

	//变化系数
	private final float mBaseAlpha = 200;
	/**
	 * Outer radii of the two ripples around the server centre; 0 means the ripple is not drawn.
	 */
	private float mCircleRadius1 = 0;
	private float mCircleRadius2 = 0;
	private float mBaseRadius = 0;
	/**
	 * Scratch value: each frame computes an alpha here and copies it into the paints, and nothing
	 * else reads it.
	 */
	private int mCircleAlpha;

	/**
	 * Size of this view from the last onLayout; ripple growth is measured in fractions of viewW.
	 */
	private int viewW;
	private int viewH;
	private Paint mPaintServerCircle;
	private Paint mPaintClientCircle;
	private boolean mIsPaintServerCircle = false;
	private boolean mIsPaintClientCircle = false;
	private float mServerCircleWidth;
	private RectF mServerCircleRect;//区域
	private float mClientCircleWidth;
	private RectF mClientCircleRect;

	private int mCircleWidth;
	//渐变颜色
	private LinearGradient mLinearGradient = new LinearGradient(0f, 0f, 100f,
			100f, new int[] { 0xff59ae1f, 0xff9be06b }, null, Shader.TileMode.MIRROR);

	private Animation scaleIn;

	private Animation scaleOut;

	/**
	 * Called once the server arc completes; null when none is registered.
	 */
	private onReceiveListener listener;

	/**
	 * @Fields mWaveListener : 首次波纹动画结束后，若客户端未显示则循环播放波纹
	 */
	private Animation.AnimationListener mWaveListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
	
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
				
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The endless wave only starts while no client has been shown.
			if (mClientHead.rootView.getVisibility() == View.INVISIBLE) {

				//客户端未显示，继续循环波纹
				mCircleAlpha = (int) mBaseAlpha;
				// These are the values WavingAnimation gives at time 0. The first sweep ends with
				// ripple 2 at base + viewW/4 and alpha 100, exactly where the looping ripple 1
				// starts, so the hand-over shows no jump.
				mCircleRadius1 = mBaseRadius + viewW * 0.25f;
				mCircleRadius2 = mBaseRadius;
				
				WavingAnimation wa = new WavingAnimation();
				wa.setDuration(1500);
				wa.setInterpolator(new LinearInterpolator());
				// Loops until showClient clears the animation or another startAnimation replaces
				// it.
				wa.setRepeatCount(Animation.INFINITE);// repeat forever
				wa.setRepeatMode(Animation.RESTART);// restart from the
															// very beginning
				startAnimation(wa);
			} else {
				//默认
				invalidate();
			}
		}
	};

	//接收状态（正在接收），画圆1秒，画完1圈
	private void startSendCircleAnimation() {
		// Sweeps the client arc over one second; only when it ends does startAnimationEnd turn on
		// the progress line.
		ClientCircleAnimation cca = new ClientCircleAnimation();
		cca.setDuration(1000);
		cca.setInterpolator(new LinearInterpolator());
		cca.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Leaves the arc at a full circle once the animation has stopped.
				mIsPaintClientCircle = true;
				mCurrentRadian1 = 360f;
				 //画完图标
				startAnimationEnd = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
		
			}
		});
		startAnimation(cca);
	}

	/**
	 * 接收完成：服务器端画圆弧，1秒画完1圈，结束后通知监听者
	 */
	private void startReceiCircleAnimation() {
		// Started on the view itself, so it replaces any running animation, including the client
		// arc or the looping ripple.
		ServerCircleAnimation sca = new ServerCircleAnimation();
		sca.setDuration(1000);
		sca.setInterpolator(new LinearInterpolator());
		sca.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Utils.playAudio(mContext, "translate_complete.mp3", false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIsPaintServerCircle = true;
				mCurrentRadian = 360f;
				
				// The listener is read when the sweep ends, so only one registered by then is
				// called.
				if (listener != null) {
					listener.onAnimationEnd();// 完成
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		startAnimation(sca);
	}

	//波纹（搜索中）,3秒1圈，动画结束后自动播放
	private void startWavingAnimation() {
		// Runs one three-second sweep of CircleAnimation; mWaveListener then decides whether to
		// loop.
		mCircleAlpha = (int) mBaseAlpha;
		CircleAnimation ca = new CircleAnimation();
		//执行3秒
		ca.setDuration(3000);
		ca.setAnimationListener(mWaveListener);
		ca.setInterpolator(new LinearInterpolator());
		startAnimation(ca);
	}

	//每秒通过Handler在主线程刷新一次
	private void refreshView() {   
		// TimerTask runs on the Timer's own thread, so it only sends a message and timerHandler
		// does the invalidate.
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the Timer thread and with it the once-a-second redraw.
		t.cancel();
	}

	/**
	 * Built during construction, so it binds to the Looper of the thread that creates the view.
	 */
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	/**
	 * 
	 * <p>Title:波纹（搜索中）  3秒1圈
	 */
	private class CircleAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Over three seconds ripple 1 grows from base to base + viewW/2 while its alpha falls
			// from 200 to 0; ripple 2 starts halfway and ends at base + viewW/4 with alpha 100.
			// With viewW 800 and time 0.75, ripple 1 is base + 300 and ripple 2 base + 100 at
			// alpha 150.
			mCircleRadius1 = mBaseRadius + viewW * interpolatedTime / 2f;
			mCircleAlpha = (int) (200 - mBaseAlpha * interpolatedTime);
			mPaintWaveCircle1.setAlpha(mCircleAlpha);
			mPaintWaveCircle1.setStrokeWidth(mCircleRadius1-mBaseRadius);
			mPaintWaveLine1.setAlpha(mCircleAlpha);
			if(interpolatedTime>0.5f){
				mCircleRadius2 = mBaseRadius + viewW * (interpolatedTime-0.5f) / 2f;
				mCircleAlpha = (int) (200 - mBaseAlpha * (interpolatedTime-0.5f));
				mPaintWaveCircle2.setAlpha(mCircleAlpha);
				mPaintWaveCircle2.setStrokeWidth(mCircleRadius2-mBaseRadius);
				mPaintWaveLine2.setAlpha(mCircleAlpha);
			}else{
				mCircleRadius2 = 0f;
			}
				invalidate();
			}
	}

	/**
	 * client
	 */
	private class ClientCircleAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mIsPaintClientCircle = true;
			// Maps linear time to a clockwise sweep, so time 0.5 gives 180 degrees.
			mCurrentRadian1 = interpolatedTime * 360f;
			invalidate();
		}
	}

	/**
	 * server终端设备 
	 */
	private class ServerCircleAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			mIsPaintServerCircle = true;
			mCurrentRadian = interpolatedTime * 360f;
			invalidate();
		}
	}

	//服务器也是扫描
	private class WavingAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			//1部分
			mCircleRadius1 = mBaseRadius + viewW / 4 + viewW * interpolatedTime / 4f;
			mCircleAlpha = (int)(100 * (1f - interpolatedTime));
			mPaintWaveCircle1.setAlpha(mCircleAlpha);
			mPaintWaveCircle1.setStrokeWidth(mCircleRadius1-mBaseRadius);
			mPaintWaveLine1.setAlpha(mCircleAlpha);

			//2部分
			mCircleRadius2 = mBaseRadius + viewW * interpolatedTime / 4f;
			mCircleAlpha = (int)(mBaseAlpha * (1f - 0.5f * interpolatedTime));
			mPaintWaveCircle2.setAlpha(mCircleAlpha);
			mPaintWaveCircle2.setStrokeWidth(mCircleRadius2-mBaseRadius);
			mPaintWaveLine2.setAlpha(mCircleAlpha);

			invalidate();
		}
	}

	public void showClient(String clientName, int clientLogo) {
		// Clearing the view's animation stops the endless ripple, and zeroing both radii makes
		// drawCircle skip the rings.
		clearAnimation();
		Utils.playAudio(mContext, "user_coming.mp3", false);
		mCircleRadius1 = 0;
		mCircleRadius2 = 0;
		mClientHead.clientName.setText(clientName);
		mClientHead.clientHeadIv.setImageResource(clientLogo);
		// VISIBLE lets drawProgressbar draw and stops mWaveListener from restarting the ripple.
		mClientHead.rootView.setVisibility(VISIBLE);
		mClientHead.rootView.startAnimation(scaleOut);
		clientVisible = true;
		mStatusTv.setText(R.string.wait_transfer_text);
	}

	public void removeClient() {
		// Turns both arcs off, starts scaleIn on the client and hides it, then restarts the
		// search; the ripple loops because the client is INVISIBLE again.
		mIsPaintServerCircle = false;
		mIsPaintClientCircle = false;
		clientVisible = false;
		if(mClientHead.rootView.getVisibility()==View.VISIBLE){
			mClientHead.rootView.startAnimation(scaleIn);
			mClientHead.rootView.setVisibility(View.INVISIBLE);
		}
		setStatus(STATUS_SEARCHING);
		mStatusTv.setText(R.string.search_text);

	}

	/**
	 * 更新传输进度（百分比）
	 * @param totalProgress
	 */
	public void updateProgress(int totalProgress) {
		// Only stores the percentage; it shows on the next invalidate, which the one-second timer
		// supplies, and any value above 0 draws the line.
		mClientHead.progress = totalProgress;
	}
}
