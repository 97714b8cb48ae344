// A small working replacement for outside code that no registry serves (a tab strip over a support-v4 ViewPager).
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab per page title; a tap selects the page; a line under the current tab follows the swipe. */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	private int currentPosition;
	private float currentOffset;
	private int selectedPosition;
	private boolean shouldExpand;
	private int textColor = 0xff666666;
	private int tabSelectTextColor = 0xff000000;
	private int textSize;
	private int indicatorColor = 0xff666666;
	private int indicatorHeight;
	private static final int DIVIDER_COLOR = 0x1a000000;
	private int dividerPadding;
	private final int tabPadding;

	/**
	 * Attributes go only to the superclass here, while the library also reads its own styled
	 * attributes (indicator colour, heights, text size and others) from them.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The default text size is 12 dp here; the library converts its 12 as sp, so it follows
		// the user's font scale.
		textSize = dp(12);
		indicatorHeight = dp(8);
		dividerPadding = dp(12);
		tabPadding = dp(24);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		// A pager with no adapter ends in a NullPointerException here, where the library throws an
		// IllegalStateException.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			// Titles are shown as given; the library upper-cases them by default and can show icon
			// tabs, which this stub never does.
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, tabLayoutParams());
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabTextColor();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
	}

	/** Colour of the unselected tabs. */
	public void setTextColor(int color) {
		textColor = color;
		updateTabTextColor();
	}

	public void setTabSelectTextColor(int color) {
		tabSelectTextColor = color;
		updateTabTextColor();
	}

	public void setTextSize(int px) {
		textSize = px;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	/** Top and bottom gap of the dividers between tabs. */
	public void setDividerPadding(int px) {
		dividerPadding = px;
		invalidate();
	}

	public void updateTabTextColor() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? tabSelectTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		// The divider colour is fixed here, while the library lets it be set.
		paint.setColor(DIVIDER_COLOR);
		for (int i = 0; i < count - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
		}
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// keeps the previous tab in sight while the current one is brought in
			scrollTo(Math.max(0, tab.getLeft() + offset - tabPadding * 2), 0);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < tabsContainer.getChildCount()) {
				currentPosition = position;
				currentOffset = positionOffset;
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
				invalidate();
			}
			if (delegate != null) {
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// a jump without scrolling (a tab tap before layout) moves the line here
			selectedPosition = currentPosition = position;
			currentOffset = 0;
			updateTabTextColor();
			invalidate();
			if (delegate != null) {
				delegate.onPageSelected(position);
			}
		}
	}
}
