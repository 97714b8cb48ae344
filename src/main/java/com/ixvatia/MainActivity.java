/*
 * Hosts a three-page pager whose first two pages are boot screens and whose last is the home
 * fragment. Selecting the last page locks paging, leaves fullscreen and starts a background update
 * check. If that check returns code 100, an update dialog may appear, limited to three showings
 * per calendar day, and its confirm button passes the download address to a service. Back presses
 * share a flag that a delayed handler message clears, so leaving takes two presses close together.
 * onPause cancels a pending update check and resets that flag.
 */
package com.ixvatia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvatia.fragment.MainFragment;
import com.ixvatia.obj.AppVersionEntity;
import com.ixvatia.service.DownloadIntentService;
import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.MoboHttpClient;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;
import com.ixvatia.view.NonSwipeableViewPager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private MainPagerAdapter adapter;

	private NonSwipeableViewPager pager;
    /**
     * True between a first back press and the handler message that clears it 3000 ms later; a
     * second press while it is true finishes the activity.
     */
    private boolean mPressBack = false;
    private Handler mHandler;
    /**
     * Result of the last update check; the confirm button reads the download address from this
     * field rather than from the dialog's argument.
     */
    private AppVersionEntity mAppVersionEntity;
    Dialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_newmain);

		adapter = new MainPagerAdapter(getSupportFragmentManager());
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		// Any message clears the back-press flag; onBackPressed posts one with a 3000 ms delay.
		mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		        mPressBack = false;
		    }
		};

	}
	/**
	 * Jumps straight to the home page at position 2, which also leads to onPageSelected and so to
	 * the update check.
	 */
	public void scrollToMainPage(){
	    pager.setCurrentItem(2);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Only the home page reacts; once there, paging is disabled on the custom pager so the
		// boot pages are no longer reached by swiping.
		if (position == 2) {

			pager.setPagingEnabled(false);
			onMainPage();
		}

		
	}
	
    private void onMainPage() {
        // Fullscreen was set in onCreate for the boot pages; the home page clears it through the
        // window attributes and also clears the no-limits flag.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Filled in onPreExecute on the UI thread before doInBackground reads it as params[0],
        // because this same map object is passed to execute.
        final HashMap<String, String> params = new HashMap<String, String>();
        updateTask = new AsyncTask<HashMap<String, String>, Void, AppVersionEntity>() {
            @Override
            protected void onPreExecute() {
                // Starts from the shared analytics parameters, then adds this build's version code
                // and version name from string resources.
                params.putAll(AnalysisDataModule.getInstance(
                        MainActivity.this, null).paramsAll);
                params.put("versionCode", getResources().getString(
                        R.string.version_code));
                params.put("versionName", getResources().getString(
                        R.string.version));
            }

            @Override
            protected AppVersionEntity doInBackground(
                    HashMap<String, String>... params) {
                AppVersionEntity appVersion = null;
                String result = null;
                // A network failure leaves result null and a parse failure leaves appVersion null;
                // either way the task returns null, which onPostExecute ignores.
                try {
                    result = MoboHttpClient.getInstance().executePostHttp(
                            "http://server.updates.example/android/clientUpdate.htm", params[0]);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        appVersion = new AppVersionEntity(json);
                    } catch (Exception e) {
                    }
                }
                return appVersion;
            }

            @Override
            protected void onPostExecute(AppVersionEntity result) {
                // onPause cancels the task, and a finishing activity should not show a dialog, so
                // the result is dropped in both cases.
                if (isCancelled() || MainActivity.this.isFinishing()) {
                    return;
                }
                boolean isFirstStart = true;
                mAppVersionEntity = result;
                // When this is not the first start, the shared analytics parameters get
                // communicate_type set to 0 for requests made after this point.
                isFirstStart = Utils.getAppIsFirstStart(MainActivity.this);
                if (!isFirstStart) {
                    AnalysisDataModule.getInstance().paramsAll.put(
                            "communicate_type", "0");
                }

                // Code 100 marks an available update; a null result or any other code shows
                // nothing.
                if (mAppVersionEntity != null
                        && mAppVersionEntity.mCode == 100) {
                    appVersionInfoProcess(result);
                }

            }
        };
        updateTask.execute(params);
    }
    AsyncTask<HashMap<String, String>, Void, AppVersionEntity> updateTask;
    @Override
    protected void onPause() {
        super.onPause();
        mPressBack = false;
        // Cancels with interruption, and the isCancelled check in onPostExecute then discards any
        // late result.
        if (updateTask != null) {
            updateTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPressBack = false;
    }

    @Override
    public void onBackPressed() {
        // The first press shows the exit tip and arms the flag; a second press within the 3000 ms
        // window finishes the activity.
        if (!mPressBack) {
            exit();
            mPressBack = true;
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessageDelayed(msg, 3000);
        } else {
            this.finish();
        }
    }
    
    private void exit() {
        UIUtil.showMessage(this, R.string.press_back_exit_tip);
    }
    /**
     * Returns whether the update dialog may show, counting showings per day in preferences. A
     * missing date defaults to today with count 0, so the first call stores 1, and the next two
     * calls store 2 and 3. A fourth call on the same day returns false without writing. A
     * different stored date resets the count to 1 and allows the dialog, so at most three dialogs
     * appear per calendar day.
     */
    private boolean popUpdateDialogNumber(){
        boolean popDialog = true;
        StringBuilder sbdate = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // The key joins year, zero-based month and day with no separators, so it changes daily but
        // is not zero-padded.
        sbdate.append(String.valueOf(calendar.get(Calendar.YEAR)))
              .append(String.valueOf(calendar.get(Calendar.MONTH)))
              .append(String.valueOf(calendar.get(Calendar.DATE)));
        String datestr = sbdate.toString();
        SharedPreferences preferences = getSharedPreferences("update_data",Context.MODE_WORLD_READABLE);
        String saveDate = preferences.getString("date", datestr);
        int saveTimes = preferences.getInt("times", 0);
        SharedPreferences.Editor edit = preferences.edit();
        if(saveDate.equals(datestr) && saveTimes < 3) {
            edit.putString("date",datestr);
            edit.putInt("times", ++saveTimes);
            edit.commit();
        }else if(!saveDate.equals(datestr)){
            edit.putString("date",datestr);
            edit.putInt("times", 1);
            edit.commit();
        }else{
            popDialog = false;
        }
        return popDialog;
    }

    private void appVersionInfoProcess(AppVersionEntity appVersionEntity) {

        int code = appVersionEntity.mCode;
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTitle = new StringBuilder();
        int forceUpdate = appVersionEntity.foreUpdate;
        // popUpdateDialogNumber is consulted only for code 100 and increments the daily count as a
        // side effect, so each call here uses up one of the three daily showings.
        if (code == 100 && popUpdateDialogNumber()) {
            // Rejoins the log lines with CRLF after each one, so "a\r\nb" becomes "a\r\nb\r\n".
            String[] splitStrings = appVersionEntity.mUpdatelogs
                    .split("\r\n");
            for (int i = 0; i < splitStrings.length; i++) {
                sb.append(splitStrings[i]).append("\r\n");
            }
            final String updateMessage = sb.toString();
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.ixvatia_update_version);
            View convertView = LayoutInflater.from(this).inflate(
                    R.layout.update_dialog_info,null);
            TextView messageView = (TextView) convertView
                    .findViewById(R.id.update_dialog_info);
            TextView titleView = (TextView) convertView
                    .findViewById(R.id.update_title_info);
            titleView.setText(R.string.ixvatia_update_version);
            messageView.setText(updateMessage);

            TextView titleText = (TextView) convertView
                    .findViewById(R.id.update_dialog_title);
            // The title reads the app name, a space, the version from the server, then a fixed
            // suffix string.
            sbTitle.append(getResources().getString(R.string.app_name))
                    .append(" ").append(appVersionEntity.mVersion)
                    .append(getResources().getString(R.string.mobogenie_updtae_version_number));
            titleText.setText(sbTitle.toString());
            builder.setContentView(convertView);

            // A forced update (foreUpdate == 1) gets no Later button and below is made
            // non-cancelable, leaving Update now as the only way to close the dialog.
            if (forceUpdate != 1) {
                builder.setNegativeButton(R.string.update_dialog_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
            }
            builder.setPositiveButton(R.string.update_dialog_update_now,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            // The dialog closes first, then DownloadIntentService is started with
                            // the address in the url extra.
                            Intent intent = new Intent(MainActivity.this, DownloadIntentService.class);
                            intent.putExtra("url", mAppVersionEntity.mDownloadUrl);
                            startService(intent);
                        }
                    });
            updateDialog = builder.create();
            if (forceUpdate == 1) {
                updateDialog.setCancelable(false);
            }
            updateDialog.show();

        }
    }

    /**
     * Supplies three pages: positions 0 and 1 are BootFragment with their index, and position 2 is
     * MainFragment. The default branch also yields MainFragment, but getCount keeps positions
     * within 0 to 2.
     */
    private  class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    return super.instantiateItem(container, position);
		}
		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = BootFragment.newInstance(0);
				break;
			case 1:
				fragment = BootFragment.newInstance(1);
				break;
			case 2:
				fragment = MainFragment.newInstance();
				break;
			default:
				fragment = MainFragment.newInstance();
				break;

			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
		

	}
}
