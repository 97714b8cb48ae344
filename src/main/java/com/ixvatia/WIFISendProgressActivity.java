/*
 * Shows a WIFISendFragment, opened from WIFISendActivity's share button. Back presses and the
 * right-hand title view switch the fragment between its send view and its more view by comparing
 * the title text. Leaving from the send view asks first. On OK it clears ShareList and, through
 * the static WIFISendActivity.instance, closes the share server and finishes that screen too, so
 * the whole share session ends.
 */
package com.ixvatia;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.WIFISendFragment;
import com.ixvatia.server.ShareList;
import com.ixvatia.view.CustomDialog;

/**
 * Shows the progress of files being sent.
 */
public class WIFISendProgressActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mRightTv;
    private TextView mNumTv;
    /**
     * Compared with the current title in onBackPressed to choose what a back press does.
     */
    private String mMoreText;
    private String mSendText;
    private WIFISendFragment mSendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_sendprogress_layout);
        showBackButton();
        showTitle(getString(R.string.ixvatia_Send));
        mTitleTv = (TextView) findViewById(R.id.titleTextView);
        mRightTv = (TextView) findViewById(R.id.rightTextView);
        mRightTv.setText(R.string.more_text);
        mNumTv = (TextView) findViewById(R.id.numText);
        mMoreText = getResources().getString(R.string.more_text);
        mSendText = getResources().getString(R.string.ixvatia_Send);
        mRightTv.setOnClickListener(this);

        // On recreation from saved state the restored fragment stays.
        if (savedInstanceState != null) {
            // Only looked up, followed by an early return, so no second fragment is added on top
            // of the restored one.
            mSendFragment = (WIFISendFragment) getSupportFragmentManager().findFragmentById(R.id.sendprogress_layout);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mSendFragment = WIFISendFragment.newInstance();
        transaction.add(R.id.sendprogress_layout, mSendFragment, null);
        transaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With the send title, the user is asked to confirm leaving. With the more title, the
        // fragment goes back to view 0. With any other title, the press is ignored.
        String titleString = mTitleTv.getText().toString();
        if (TextUtils.equals(titleString, mSendText)) {
            exit();
        }else if (TextUtils.equals(titleString, mMoreText)) {
            mSendFragment.updateSendView(0);
        }
    }

    private void exit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(WIFISendProgressActivity.this);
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
                ShareList.clearFiles();
                // instance is null once WIFISendActivity has been destroyed, and this check skips
                // it then.
                if (WIFISendActivity.instance != null) {
                    WIFISendActivity.instance.processClose();
                    WIFISendActivity.instance.finish();
                }
                WIFISendProgressActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightTextView:
                // View 1 is left again by a back press, which calls updateSendView(0).
                mSendFragment.updateSendView(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only analytics tracking follows the visible lifecycle here, since this screen holds no
        // hotspot, server or wake lock of its own.
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengAnalysisUtil.getInstance().onPause();
    }
}
