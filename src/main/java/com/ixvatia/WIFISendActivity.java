/*
 * Runs the share-selection screen: a tabbed pager of app, music, picture, video and file fragments
 * whose selections live in the static ShareList. For its whole lifetime the activity keeps the
 * soft access point on, holds a full wake lock and runs a CUserServer on the share port. Selection
 * changes arrive as Message events over EventBus between onResume and onPause. Each such event
 * refreshes every created fragment's adapter and shows the share button only while ShareList is
 * non-empty. The right-hand title view toggles select-all on the current tab, and its Boolean tag
 * holds that state. The share button opens WIFISendProgressActivity, which can close this screen
 * through the static instance.
 */
package com.ixvatia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.fragment.AppFragment;
import com.ixvatia.fragment.BaseFragment;
import com.ixvatia.fragment.FileFragment;
import com.ixvatia.fragment.MusicFragment;
import com.ixvatia.fragment.PictureFragment;
import com.ixvatia.fragment.VideoFragment;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;

import de.greenrobot.event.EventBus;

/**
 * Wi-Fi share page.
 */
public class WIFISendActivity extends BaseActivity implements WifiHotspotManager.OnHotspotStateChangedListener, View.OnClickListener {
    /**
     * Positions 0 to 4 each have a fragment, and a limit of 4 keeps all of them attached from any
     * current page, so the fields filled in getItem keep pointing at live fragments.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 4;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabs;
    private TextView shareNumTv;
    private View shareBtnLayout;
    private TextView mRightTv;

    private PictureFragment picFragment;
    private VideoFragment videoFragment;
    private FileFragment fileFragment;
    private MusicFragment musicFragment;
    private AppFragment appFragment;
    /**
     * The fragment on the selected tab, which select-all and back presses act on. It is null until
     * that page has been created.
     */
    private BaseFragment fragment = null;

    private ShareFragmentAdapter adapter;
    private CUserServer mServer;

    /**
     * Set in onCreate and cleared in onDestroy, so WIFISendProgressActivity can close the server
     * and finish this screen from its exit dialog.
     */
    public static WIFISendActivity instance = null;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private EventBus eventBus;
    private WifiHotspotManager mHotspotManager;

    /**
     * EventBus calls this only while the activity is registered, between onResume and onPause. A
     * what of 3 or 4 sets the select-all tag, and any what below 10 then refreshes the lists and
     * the share button. Example: what 3 with two files in ShareList sets the tag to true, notifies
     * each adapter, shows the button and sets the count text to "   ( 2 ) ".
     */
    public void onEvent(Message event) {
        switch (event.what) {
            case 3:
                setAllCheck();
                break;
            case 4:
                setAllUnCheck();
                break;
        }

        if (event.what < 10) {
            notifyAllFragmentDBChange();
            // The two checks cover every count: zero hides the share button and any positive count
            // shows it.
            if (ShareList.getShareCount() == 0) {
                shareBtnLayout.setVisibility(View.GONE);
            }
            if (ShareList.getShareCount() > 0) {
                shareBtnLayout.setVisibility(View.VISIBLE);
            }
            shareNumTv.setText("   ( " + ShareList.getShareCount() + " ) ");
        }
    }

    /**
     * Notify all fragments
     */
    private void notifyAllFragmentDBChange() {
        // A fragment whose page has not been created yet is still null and is skipped.
        if (picFragment != null) {
            picFragment.notifyAdapterChange();
        }
        if (appFragment != null) {
            appFragment.notifyAdapterChange();
        }
        if (musicFragment != null) {
            musicFragment.notifyAdapterChange();
        }
        if (videoFragment != null) {
            videoFragment.notifyAdapterChange();
        }
        if (fileFragment != null) {
            fileFragment.notifyAdapterChange();
        }
    }

    /**
     * The tag on the right-hand title view holds the select-all state that onClick toggles. It is
     * a Boolean from onCreate on.
     */
    private void setAllUnCheck() {
        mRightTv.setTag(false);
    }

    private void setAllCheck() {
        mRightTv.setTag(true);
    }

    /**
     * Because super is not called, the framework's own view and fragment state is left out of
     * outState as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_main);
        // Published before the rest of setup, so the progress screen can reach this activity.
        instance = this;

        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        shareNumTv = (TextView) findViewById(R.id.shareNum);
        shareBtnLayout = findViewById(R.id.shareBtnLayout);

        mRightTv = (TextView) findViewById(R.id.rightTextView);
        mRightTv.setText(R.string.title_select_text);
        mRightTv.setVisibility(View.VISIBLE);
        // Gives the tag its starting value of false, which onClick needs because it only toggles a
        // non-null tag.
        setAllUnCheck();

        eventBus = EventBus.getDefault();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in initHospot and released in onDestroy, so the screen and CPU stay
        // on while sharing runs.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "IxvatiaLock");

        mHotspotManager = WifiHotspotManager.getInstance(getApplicationContext());
        // Hotspot state changes come back to this activity, which enables or disables the share
        // button.
        mHotspotManager.setHotspotStateChangedListener(this);
        // processShare acts only when mServer is non-null, so a server is created here.
        // processShare then closes it and starts a new one.
        mServer = new CUserServer(Constant.SHARE_SERVER_PORT);

        adapter = new ShareFragmentAdapter(getSupportFragmentManager());

        // The adapter is set before initView, so the tab strip binds to a pager that already has
        // pages.
        mViewPager.setAdapter(adapter);

        initView();
        // Runs last, after the views and listeners it touches are in place.
        initHospot();
    }

    private void initView() {
        showBackButton();
        showTitle(getResources().getString(R.string.ixvatia_choose_files_share));

        mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Page changes reach onPageChangeListener through the tab strip, which keeps the current
        // fragment and the select-all tag in step.
        tabs.setOnPageChangeListener(onPageChangeListener);
        tabs.setShouldExpand(false);
        tabs.setViewPager(mViewPager);
        tabs.setBackgroundColor(0xfffbfbfb); // #FBFBFB
        tabs.setTextColor(0xffadadad); // #ADADAD
        tabs.setTabSelectTextColor(0xff000000); // #000000
        tabs.setTextSize(Utils.dip2px(this, 12.0F));
        tabs.setIndicatorColor(0xff00a9e7); // #00A9E7
        // Indicator height and divider padding are given in dp and converted to pixels for the
        // screen density; for example, 4 dp at density 2.0 becomes 8 px.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mViewPager.setCurrentItem(0);
        tabs.updateTabTextColor();
        mRightTv.setOnClickListener(this);
        shareBtnLayout.setOnClickListener(this);
    }

    private void initHospot() {
        // Turns on the soft access point. The result arrives later through onWifiApStateChanged,
        // which enables the share button.
        mHotspotManager.setSoftapEnabled(true, null);
        this.wakeLock.acquire();
        // A new Message has what 0, so only the refresh part of onEvent runs (adapters, share
        // button and count), and the select-all tag is left as it is.
        onEvent(new Message());
        // Starts the share server once the hotspot has been requested.
        processShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the activity is in the foreground, so selection events and
        // hotspot broadcasts are not delivered while it is paused.
        this.eventBus.register(this);
        this.mHotspotManager.registerReceiver();
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.eventBus.unregister(this);
        this.mHotspotManager.unregisterReceiver();
        UMengAnalysisUtil.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first, so the progress screen stops reaching this activity once it is being
        // destroyed.
        instance = null;
        // Teardown mirrors initHospot: the hotspot is turned off, the server closed and the wake
        // lock released.
        mHotspotManager.setSoftapEnabled(false, null);
        processClose();
        // release throws if the lock is not held, and catching that lets onDestroy complete.
        try {
            this.wakeLock.release();
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Start share
     */
    protected void processShare() {
        // The guard holds from onCreate on. The existing server is closed before the new one on
        // the same port starts.
        if (this.mServer != null) {
            this.mServer.close();
            this.mServer = null;
            this.mServer = new CUserServer(Constant.SHARE_SERVER_PORT);
            this.mServer.run();
        }
    }

    /**
     * End share
     */
    public void processClose() {
        // Relies on mServer being set, which onCreate ensures. It is called from exit, onDestroy
        // and WIFISendProgressActivity, so it can run more than once for one server.
        this.mServer.close();
    }

    @Override
    public void onBackPressed() {
        // The current tab gets the back press first, and the exit flow runs only when the tab
        // returns false.
        if(!currentFragmentOnPressBack()){
            exit();
        }
    }

    /**
     * @see com.ixvatia.core.wifi.WifiHotspotManager.OnHotspotStateChangedListener#onWifiApStateChanged(int)
     */
    @Override
    public void onWifiApStateChanged(int state) {
        // The button is enabled only while the access point reports the enabled state; any other
        // state disables it.
        shareBtnLayout.setEnabled(state == IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED);
    }

    /**
     * Exit share
     */
    private void exit() {
        // With an empty ShareList the screen closes without asking. Otherwise a dialog asks first,
        // and only OK closes the server and finishes. In both cases ShareList is left as it is.
        if (ShareList.getShareCount() == 0) {
            processClose();
            finish();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(WIFISendActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(R.string.ixvatia_share_exit_share_data);
            builder.setNegativeButton(R.string.ixvatia_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ixvatia_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    processClose();
                    WIFISendActivity.this.finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareBtnLayout:
                // Records an analytics event, then opens the progress screen. This activity stays
                // underneath with the server still running.
                Utils.sendGoogleEvent(this, Utils.GoogleEvent.ConfirmShare);
                Intent intent = new Intent(this, WIFISendProgressActivity.class);
                startActivity(intent);
                break;
            case R.id.rightTextView:
                // Acts only while the view shows the select text set in onCreate. The tag flips
                // from true to false or from false to true, and the current fragment, if there is
                // one, unchecks or checks all its items to match.
                if (TextUtils.equals(mRightTv.getText(), getResources().getText(R.string.title_select_text))) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        Boolean checked = (Boolean) tag;
                        if (checked) {
                            setAllUnCheck();
                            if (fragment != null) {
                                fragment.unCheckAll();
                            }
                        } else {
                            setAllCheck();
                            if (fragment != null) {
                                fragment.checkAll();
                            }
                        }
                    }

                    // Refreshes every created tab after the toggle, the same step onEvent runs.
                    notifyAllFragmentDBChange();
                } else if (TextUtils.equals(mRightTv.getText(), getResources().getText(R.string.more_text))) {

                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // private inner class
    private class ShareFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Both the tab titles and the page count come from this array, so its length sets how many
         * pages exist.
         */
        private String[] names = getResources().getStringArray(R.array.ixvatia_tabs);

        public ShareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names[position];
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when a page's fragment is not already in the
            // FragmentManager. Each case stores the new fragment in its field, so
            // notifyAllFragmentDBChange and onPageSelected can reach it. Position 0 also becomes
            // the current fragment, since it is the page shown first. Any position past 4 gets an
            // AppFragment that no field keeps.
            BaseFragment fragment;
            switch (pos){
                case 0:
                    WIFISendActivity.this.fragment = appFragment = AppFragment.newInstance();
                    fragment = appFragment;
                    break;
                case 1:
                    musicFragment = MusicFragment.newInstance();
                    fragment = musicFragment;
                    break;
                case 2:
                    picFragment = PictureFragment.newInstance();
                    fragment = picFragment;
                    break;
                case 3:
                    videoFragment = VideoFragment.newInstance();
                    fragment = videoFragment;
                    break;
                case 4:
                    fileFragment = FileFragment.newInstance();
                    fragment = fileFragment;
                    break;
                default:
                    fragment = AppFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return names.length;
        }
    }

    /**
     * Only the picture and file tabs handle back presses. Any other tab, or no current fragment,
     * gives false, which leads to exit.
     */
    private boolean currentFragmentOnPressBack(){
        if (this.fragment != null){
            if (fragment instanceof PictureFragment){
                return ((PictureFragment) this.fragment).onBackPressed();
            }else if (fragment instanceof FileFragment){
                return ((FileFragment) this.fragment).onBackPressed();
            }
        }
        return false;
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int pos) {
            // Points the current fragment at the stored fragment for the selected page. For a page
            // not yet created this sets it to null, and then the tag and the button are not
            // updated.
            switch (pos){
                case 0:
                    WIFISendActivity.this.fragment = appFragment;
                    break;
                case 1:
                    WIFISendActivity.this.fragment = musicFragment;
                    break;
                case 2:
                    WIFISendActivity.this.fragment = picFragment;
                    break;
                case 3:
                    WIFISendActivity.this.fragment = videoFragment;
                    break;
                case 4:
                    WIFISendActivity.this.fragment = fileFragment;
                    break;
            }
            if (WIFISendActivity.this.fragment != null){
                // Syncs the toggle with the new tab's own select-all state, so a tab that was
                // fully selected earlier shows as checked.
                mRightTv.setTag(fragment.isSelectAll());
                if (ShareList.getShareCount() == 0) {
                    shareBtnLayout.setVisibility(View.GONE);
                }
                if (ShareList.getShareCount() > 0) {
                    shareBtnLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
