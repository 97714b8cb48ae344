/*
 * Draws a circular progress ring over the head image inside this layout. onLayout derives the
 * ring's centre, radius and stroke from the image and builds the arc rectangle; onDraw sweeps an
 * arc in proportion to progress. setProgress redraws, while reset clears state without
 * invalidating.
 */
package com.ixvatia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jboss.netty.channel.Channel;

public class MoreClientHeadView extends LinearLayout {

	TextView clientName;
	ImageView clientHeadIv;
	private Context mContext;
	Channel channel;

	boolean complete = false;
	float progress = 0;

	private Paint mPaint;
	private LinearGradient mLinearGradient;
	private RectF mProgressRect;
	private float mWidth, mStrokeWidth;

	private Resources resources;
	
	float headRadius ;
	float headX0,headY0;

	public MoreClientHeadView(Context context) {
		super(context);

		init(context);
	}

	public MoreClientHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MoreClientHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Progress is a fraction of a full turn: 0.25 sweeps 90 degrees clockwise from 12 o'clock
		// (-90) to 3 o'clock; 0 or less draws nothing.
		if (progress > 0) {
			canvas.drawArc(mProgressRect, -90, progress * 360, false, mPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (clientHeadIv != null) {
			// The stroke is a seventeenth of the image height and the rect is inset by half a
			// stroke so the ring stays inside the image: height 170 gives stroke 10, radius 85 and
			// a rect spanning headX0-80 to headX0+80.
			mStrokeWidth = clientHeadIv.getMeasuredHeight()/17f;
			headRadius = clientHeadIv.getMeasuredHeight()/2f;
			headX0 = clientHeadIv.getX()+headRadius;
			headY0 = clientHeadIv.getY()+headRadius;
			mPaint.setStrokeWidth(mStrokeWidth);
			mProgressRect = new RectF(headX0 -headRadius
					+ mStrokeWidth / 2, headY0 -headRadius
					+ mStrokeWidth / 2, headX0 +headRadius
					- mStrokeWidth / 2, headY0 +headRadius
					- mStrokeWidth / 2);
		}
	}

	private void init(Context context) {
		mContext = context;
		resources = context.getResources();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF71C13C);
		// The gradient runs from (0,0) to (100,100) in view coordinates and mirrors beyond,
		// supplying the arc colours in place of the solid colour.
		mLinearGradient = new LinearGradient(0, 0, 100, 100, new int[] { 0xFF59AE1F, 0xFF9BE06B }, null, Shader.TileMode.MIRROR);
		mPaint.setShader(mLinearGradient);
		// LinearLayout skips onDraw by default; without this the arc is never drawn.
		this.setWillNotDraw(false);
	}

	public void setProgress(float progressValue) {
		this.progress = progressValue;

		this.invalidate();
	}

	public void reset() {
		complete = false;
		progress = 0f;
		channel = null;
	}
}
