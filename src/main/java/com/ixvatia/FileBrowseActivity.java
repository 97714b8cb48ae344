/*
 * Hosts a FileBrowseFragment in the shared single-container layout, passing it every extra from
 * the launching intent and using the title extra when it is not empty. The fragment reference is
 * kept, taken from the fragment manager after recreation, so Back can go to the fragment first.
 */
package com.ixvatia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.FileBrowseFragment;

public class FileBrowseActivity extends BaseActivity {

	FileBrowseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_common_layout);

		showBackButton();

		Intent intent = this.getIntent();

		String title = intent.getStringExtra("title");

		if (!TextUtils.isEmpty(title)) {
			showTitle(title);
		}

		// On recreation from saved state the restored fragment stays and gets Back.
		if (savedInstanceState != null) {
			fragment = (FileBrowseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.commonFragmentId);
			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		Bundle args = intent.getExtras();

		fragment = FileBrowseFragment
				.newInstance(args);

		transaction.add(R.id.commonFragmentId, fragment, null);

		transaction.commit();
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
	    public void onBackPressed() {

	        if (fragment != null) {

	            // The fragment returns true when it used the press itself; only false, or no
	            // fragment at all, lets the default Back close the activity.
	            boolean handled = fragment.onBackPressed();

	            if (!handled) {

	                super.onBackPressed();

	            }

	        } else {

	            super.onBackPressed();

	        }

	    }

}
