/*
 * Hosts the settings screen: the common layout with a back button and title, and a SettingFragment
 * added to the container on first creation only. Resume and pause are reported to the analytics
 * helper.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_common_layout);
        showBackButton();
        showTitle(getString(R.string.ixvatia_setting));
        //设置内容展示
        // On recreation from saved state the restored fragment stays.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingFragment settingFragment = new SettingFragment();
        // A plain add in one transaction; the fragment lives in R.id.commonFragmentId with no tag.
        ft.add(R.id.commonFragmentId, settingFragment, null);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call below so each visit is timed.
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengAnalysisUtil.getInstance().onPause();
    }
}
