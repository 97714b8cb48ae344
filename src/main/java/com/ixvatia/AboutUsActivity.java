/*
 * Shows the about-us screen: the activity sets the shared single-container layout with a back
 * button and title, places one AboutusFragment in that container, and reports resume and pause to
 * the UMeng analytics helper.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.AboutusFragment;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_common_layout);

		showBackButton();
		showTitle(getString(R.string.ixvatia_about_us));

		// The fragment is added on the first onCreate only; on recreation from saved state the
		// restored one stays.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		AboutusFragment fragment = new AboutusFragment();

		transaction.add(R.id.commonFragmentId, fragment, null);

		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics helper sees each visible period of
		// this screen.
		UMengAnalysisUtil.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalysisUtil.getInstance().onPause();
	}

}
