/*
 * Runs the app's home screen: it shows the user's name, avatar and transfer totals, and starts the
 * send, receive and history screens and the actions in an overflow popup. onCreate builds the
 * views and the popup, then starts one background update check. That check posts the app's
 * analysis parameters plus its version to the server and parses the reply into an
 * AppVersionEntity. A reply with code 100 may show an update dialog, limited to three times a day
 * by popUpdateDialogNumber. onPause cancels the check, and a two-press back gesture with a
 * 3-second window closes the activity.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.obj.AppVersionEntity;
import com.ixvatia.server.ShareList;
import com.ixvatia.service.DownloadIntentService;
import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.GooglePlayUtil;
import com.ixvatia.tools.MoboHttpClient;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class WIFIMainActivity extends Activity implements OnClickListener {
    /**
     * Started once in onCreate and cancelled in onPause, so after a pause and resume the check
     * does not run again for this instance.
     */
    private AsyncTask<HashMap<String, String>, Void, AppVersionEntity> mUpdateTask;
    private Button mReceiveBtn;
    private Button mSendBtn;
    private TextView mWifiNameTv;
    private TextView mTotalNumTv;
    private View menuView;
    private LinearLayout mHistoryLL;
    private PopupWindow mMorePop;
    private ImageView mMoreIv;
    private ImageView mFaceLogoIv;
    private TextView mInviteTx;
    private TextView mFeedbackTx;
    private TextView mSettingTx;
    private TextView mRateusTx;
    /**
     * Its only job is to clear mPressBack when the delayed message from onBackPressed arrives.
     */
    private Handler mHandler;
    /**
     * True only between a first back press and the moment that press stops counting; a second
     * press while it is true finishes the activity.
     */
    private boolean mPressBack = false;
    /**
     * Holds the last parsed update reply; the "update now" button reads its download URL.
     */
    private AppVersionEntity mAppVersionEntity;
    private Dialog mUpdateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_wifimain);
        mReceiveBtn = (Button) findViewById(R.id.btnReceive);
        mSendBtn = (Button) findViewById(R.id.btnSend);
        mWifiNameTv = (TextView) findViewById(R.id.user_name);
        mTotalNumTv = (TextView) findViewById(R.id.total_num);
        mHistoryLL = (LinearLayout) findViewById(R.id.history_ll);
        mMoreIv = (ImageView) findViewById(R.id.more);
        mFaceLogoIv = (ImageView) findViewById(R.id.face_logo);
        initView();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPressBack = false;
            }
        };
        // The same map object is filled in onPreExecute on the UI thread and arrives as params[0]
        // in doInBackground, because execute(params) passes it along.
        final HashMap<String, String> params = new HashMap<String, String>();
        mUpdateTask = new AsyncTask<HashMap<String, String>, Void, AppVersionEntity>() {

            @Override
            protected void onPreExecute() {
                // Copies the shared analysis parameters at this moment, so later changes to
                // paramsAll do not reach this request.
                params.putAll(AnalysisDataModule.getInstance(
                        WIFIMainActivity.this, null).paramsAll);
                params.put("versionCode",
                        String.valueOf(IxvaTiaApplication.sVersionCode));
                params.put("versionName", IxvaTiaApplication.sVersionName);
            }

            @Override
            protected AppVersionEntity doInBackground(
                    HashMap<String, String>... params) {
                AppVersionEntity appversioninfo = null;
                String result = null;
                // Any network failure leaves result null, so the method returns null and no dialog
                // is shown.
                try {
                    result = MoboHttpClient.getInstance().executePostHttp(
                            "http://updates.example/android/clientUpdate.htm", params[0]);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(result)) {
                    // A reply that is not valid JSON, or that AppVersionEntity rejects, is
                    // swallowed and also yields null.
                    try {
                        appversioninfo = new AppVersionEntity(new JSONObject(
                                result));
                    } catch (Exception e) {
                    }
                }
                return appversioninfo;
            }

            @Override
            protected void onPostExecute(AppVersionEntity result) {
                // Without this check, a task cancelled by onPause could still show a dialog on a
                // paused screen.
                if (!isCancelled()) {
                    mAppVersionEntity = result;
                    boolean isFirstStart = Utils
                            .getAppIsFirstStart(WIFIMainActivity.this);
                    if (!isFirstStart) {
                        // Writes into the shared singleton's parameters, so the change only
                        // affects requests made after this point, not the one that just finished.
                        AnalysisDataModule.getInstance().paramsAll.put(
                                "communicate_type", "0");
                    }
                    // Code 100 is the only reply that goes on to the dialog logic, and
                    // appVersionInfoProcess checks it again.
                    if (mAppVersionEntity != null
                            && mAppVersionEntity.mCode == 100) {
                        appVersionInfoProcess(result);
                    }
                }
            }
        };
        mUpdateTask.execute(params);
    }

    /**
     * Fills the transferred-data tip with the byte total formatted by Utils.convertStorage and the
     * file count. It runs on every resume, so the totals refresh after returning from a transfer
     * screen.
     */
    private void changeSaveDateString() {
        long shareSum = Utils.getAllTotalNumber(this);
        int files = Utils.getFilesNumber(this);
        String stringtip = getResources().getString(
                R.string.ixvatia_home_screen_transferred_tips);
        stringtip = String.format(stringtip, Utils.convertStorage(shareSum),
                files);
        mTotalNumTv.setText(stringtip);
    }

    private void initView() {
        mWifiNameTv.setText(IxvaTiaApplication.info.userName);
        mWifiNameTv.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mHistoryLL.setOnClickListener(this);
        mMoreIv.setOnClickListener(this);
        menuView = getLayoutInflater().inflate(R.layout.ixvatia_pop_layout, null);
        // The final true makes the popup focusable, so it takes touches and the back key while it
        // is showing.
        mMorePop = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);

        mMorePop.setTouchable(true);
        mMorePop.setOutsideTouchable(true);
        mMorePop.setAnimationStyle(R.style.PopupAnimation);
        // 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，
        // 如上，如果不成功的，可以在布局文件里面给popupwindow设置一个背景。
        mMorePop.setBackgroundDrawable(new ColorDrawable(0));
        mInviteTx = (TextView) menuView.findViewById(R.id.invite_text);
        mFeedbackTx = (TextView) menuView.findViewById(R.id.feedback_text);
        mSettingTx = (TextView) menuView.findViewById(R.id.setting_text);
        mRateusTx = (TextView) menuView.findViewById(R.id.rate_us_text);
        menuView.findViewById(R.id.more_text).setOnClickListener(this);
        mInviteTx.setOnClickListener(this);
        mFeedbackTx.setOnClickListener(this);
        mSettingTx.setOnClickListener(this);
        mRateusTx.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears a back press that is still pending, so the first press after coming back only
        // shows the tip again.
        mPressBack = false;
        if (mUpdateTask != null) {
            mUpdateTask.cancel(true);
        }
        UMengAnalysisUtil.getInstance().onPause();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeSaveDateString();
        // Name and avatar are set again on each resume, so edits made in another screen show up on
        // return.
        mWifiNameTv.setText(IxvaTiaApplication.info.userName);
        mFaceLogoIv.setImageResource(Utils
                .getHeadImage(IxvaTiaApplication.info.headImage));
        mPressBack = false;
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.more:
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int location[] = new int[2];

            v.getLocationOnScreen(location);

            // With RIGHT|TOP gravity the x offset is measured from the right edge of the screen.
            // The popup therefore sits 8dp in from the right, with its top at the screen y of the
            // icon's bottom edge, just below the icon.
            int XPos = Utils.dip2px(this, 8);
            int YPos = location[1] + v.getHeight();
            mMorePop.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, XPos, YPos);
            break;
        case R.id.btnSend:
            Utils.sendGoogleEvent(this, Utils.GoogleEvent.Share);
            // Clears files left from an earlier selection before the send screen opens.
            ShareList.clearFiles();
            Intent intent = new Intent(this, WIFISendActivity.class);
            startActivity(intent);
            break;
        case R.id.btnReceive:
            Utils.sendGoogleEvent(this, Utils.GoogleEvent.Receive);
            intent = new Intent(this, WIFIReceiveActivity.class);
            startActivity(intent);
            break;
        case R.id.history_ll:
            Utils.sendGoogleEvent(this, Utils.GoogleEvent.History);
            intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.invite_text:
            Utils.sendGoogleEvent(this, Utils.GoogleEvent.Invite);
            intent = new Intent(this, InviteActivity.class);
            startActivity(intent);
            // Each popup action dismisses the popup after starting its target, so it is gone when
            // the user comes back.
            mMorePop.dismiss();
            break;
        case R.id.feedback_text:
            intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
            mMorePop.dismiss();
            break;
        case R.id.setting_text:
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            mMorePop.dismiss();
            break;
        case R.id.rate_us_text:
            // Opens this package's store page in Google Play when Google Play is installed, and
            // otherwise hands the package name to a generic market chooser.
            if (GooglePlayUtil.googlePlayIsInstalled(this)) {
                GooglePlayUtil.startGooglePlay(this, getPackageName());
            } else {
                GooglePlayUtil.startMarkets(this, getPackageName());
            }
            mMorePop.dismiss();
            break;
        case R.id.more_text:
            guideDownloadMobo("home_pop_more",
                    "home_pop_more");
            mMorePop.dismiss();
            break;
        }

    }

    private void guideDownloadMobo(String channelID, String umengID) {
            GooglePlayUtil.showMobogenie(channelID);
            UMengAnalysisUtil.getInstance().onAction(umengID);
    }

    @Override
    public void onBackPressed() {
        // On the first press it shows a tip and schedules a reset 3000 ms later. A second press
        // before the reset finishes the activity; a press after it starts the cycle again.
        if (!mPressBack) {
            exit();
            mPressBack = true;

            Message msg = mHandler.obtainMessage();

            mHandler.sendMessageDelayed(msg, 3000);
        } else {
            finish();
        }

    }

    private void exit() {

        UIUtil.showMessage(WIFIMainActivity.this,
                R.string.ixvatia_press_back_exit_tip);
    }

    /**
     * Returns whether the update dialog may be shown today, and counts the showing if it may. The
     * key is year, month (0-based) and day joined without separators. Day counts go 0→1, 1→2, 2→3,
     * each returning true; at 3 it returns false. A new key resets the count to 1 and returns
     * true.
     */
    private boolean popUpdateDialogNumber() {
        boolean bShould = true;
        StringBuilder sbdate = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        sbdate.append(String.valueOf(calendar.get(Calendar.YEAR))).append(
                String.valueOf(calendar.get(Calendar.MONTH))).append(
                String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        String datestr = sbdate.toString();
        SharedPreferences preferences = getSharedPreferences("update_data",
                Context.MODE_WORLD_READABLE);
        // Defaulting to today's key means a first run with no saved data takes the first branch,
        // with a count of 0.
        String savedate = preferences.getString("date", datestr);
        int savetimes = preferences.getInt("times", 0);
        SharedPreferences.Editor edit = preferences.edit();
        if (savedate.equals(datestr) && savetimes < 3) {
            edit.putString("date", datestr);
            edit.putInt("times", savetimes + 1);
            edit.commit();
        } else if (!savedate.equals(datestr)) {
            edit.putString("date", datestr);
            edit.putInt("times", 1);
            edit.commit();
        } else {
            bShould = false;
        }
        return bShould;
    }

    private void appVersionInfoProcess(AppVersionEntity appVersionEntity) {
        final int code = appVersionEntity.mCode;
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        final int forceUpdate = appVersionEntity.foreUpdate;
        // popUpdateDialogNumber is evaluated only when the code is 100, so replies that are not
        // updates do not use up the daily count.
        if (code == 100 && popUpdateDialogNumber()) {
            // Splitting on CRLF and appending CRLF to each piece keeps the lines but adds a
            // trailing line break, so "a\r\nb" becomes "a\r\nb\r\n".
            String[] logLines = appVersionEntity.mUpdatelogs.split("\r\n");
            for (int i = 0; i < logLines.length; ++i) {
                sb.append(logLines[i]).append("\r\n");
            }
            final String updateMessage = sb.toString();
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.ixvatia_update_version);
            View convertView = LayoutInflater.from(this).inflate(
                    R.layout.ixvatia_update_dialog_info, null);
            TextView messageView = (TextView) convertView
                    .findViewById(R.id.update_dialog_info);
            TextView titleView = (TextView) convertView
                    .findViewById(R.id.update_title_info);
            titleView.setText(R.string.ixvatia_update_version);
            messageView.setText(updateMessage);
            builder.setContentView(convertView);
            // A forced update (foreUpdate == 1) gets no "later" button. It is also made
            // non-cancelable below, so the only way out of the dialog is "update now".
            if (forceUpdate != 1) {
                builder.setNegativeButton(R.string.ixvatia_update_dialog_later,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            builder.setPositiveButton(
                    R.string.ixvatia_update_dialog_update_now,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(WIFIMainActivity.this,
                                    DownloadIntentService.class);
                            // The URL is read from the field when the button is clicked, which is
                            // the same entity that was passed to this method.
                            intent.putExtra("url",
                                    mAppVersionEntity.mDownloadUrl);
                            startService(intent);
                        }
                    });
            mUpdateDialog = builder.create();
            if (forceUpdate == 1) {
                mUpdateDialog.setCancelable(false);
            }
            mUpdateDialog.show();
        }
    }

}
