/*
 * Shows the share history as two pager tabs that share one MediaModule, and clears the records of
 * whichever tab is on screen. onCreate binds the module's service before the pager asks for any
 * fragment, because each HistoryFragment is built around that module. The adapter's setPrimaryItem
 * override is the only place that records which fragment is showing, and the clear button acts on
 * that record. onDestroy releases the module before the activity goes.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.HistoryFragment;
import com.ixvatia.module.MediaModule;
import com.ixvatia.tools.Utils;

/**
 * History page: a received tab (type 0) and a sent tab (type 1), and a delete-all control for the
 * tab shown. Owns the MediaModule that plays music in place.
 */
public class HistoryActivity extends BaseActivity {
	private MediaModule mMediaModule;
	/** The page shown, as the pager last made it primary. */
	private HistoryFragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_history);
		showBackButton();
		showTitle(getString(R.string.ixvatia_share_history));

		mMediaModule = new MediaModule(this);
		mMediaModule.bindService();

		final String[] titles = { getString(R.string.ixvatia_share_tab_receive),
				getString(R.string.ixvatia_share_tab_share) };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position is passed as the history type, so 0 builds the received tab and 1 the
				// sent tab, in the same order as titles.
				return HistoryFragment.newInstance(position, mMediaModule);
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// The pager calls this again each time it settles on a page, so swipes keep the
				// field current. It stays null until the first call, and the click handler checks
				// for that.
				mCurrentFragment = (HistoryFragment) object;
			}
		});

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		tabs.setShouldExpand(true);
		tabs.setViewPager(pager);
		tabs.setTextColor(0xffadadad); // #ADADAD
		tabs.setTabSelectTextColor(0xff000000); // #000000
		// Sizes are given in dip and converted to pixels for this screen's density.
		tabs.setTextSize(Utils.dip2px(this, 14.0F));
		tabs.setIndicatorColor(0xff00a9e7); // #00A9E7
		tabs.setIndicatorHeight(Utils.dip2px(this, 4.0F));

		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentFragment != null) {
					mCurrentFragment.deleteHistoryRecord();
				}
			}
		});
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

	@Override
	protected void onDestroy() {
		// Only an opened item needs stopping; until then the service may not even be bound.
		if (mMediaModule.getCurrentEntity() != null) {
			mMediaModule.stop();
		}
		// Unbinding comes after stop, so the stop request goes to a still-bound service.
		mMediaModule.unbindService();
		super.onDestroy();
	}
}
