/*
 * Hosts the receive-complete screen: the common layout with a back button and title, and a
 * ReceiCompleteFragment placed in its container on first creation. Resume and pause are reported
 * to the analytics helper.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.ReceiCompleteFragment;

public class ReceiCompleteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_common_layout);
        showBackButton();
        showTitle(getString(R.string.ixvatia_receive_success_title));
        //设置内容展示
        // The fragment is added on the first onCreate only; on recreation after a configuration
        // change the restored one stays.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ReceiCompleteFragment receiCompleteFragment = new ReceiCompleteFragment();
        // Added with a null tag, so the fragment is reached only through its container id.
        ft.add(R.id.commonFragmentId, receiCompleteFragment, null);
        ft.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause calls pair up so the analytics helper can time this screen.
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
    }

}
