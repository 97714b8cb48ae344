/*
 * Hosts the send-complete screen in the common layout with a back button and title, and adds a
 * SendCompleteFragment on first creation only. Resume and pause go to the analytics helper, and
 * leaving through the back key also clears the files held by ShareList.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.SendCompleteFragment;
import com.ixvatia.server.ShareList;

public class SendCompleteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_common_layout);
        showBackButton();
        showTitle(getString(R.string.ixvatia_Send));
        //设置内容展示
        // On recreation from saved state the restored fragment stays.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SendCompleteFragment sendCompleteFragment = new SendCompleteFragment();
        // Added under the container id with no tag, so it is found through R.id.commonFragmentId.
        ft.add(R.id.commonFragmentId, sendCompleteFragment, null);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for the analytics helper.
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengAnalysisUtil.getInstance().onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back, so ShareList's files are emptied as the
        // screen closes.
        ShareList.clearFiles();
    }

}
