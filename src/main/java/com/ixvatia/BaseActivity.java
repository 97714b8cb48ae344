package com.ixvatia;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the screens with the common title bar; the title views are looked up at call time, so
 * call these after setContentView.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Layouts without the title bar have no back button, so this does nothing there.
	 */
	protected void showBackButton() {
		View backButton = findViewById(R.id.titleBackBtn);
		if (backButton == null)
			return;
		backButton.setVisibility(View.VISIBLE);
		// Back acts like the system back key, so any onBackPressed override also applies here.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	protected void showTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		View titleImageView = findViewById(R.id.titleImageView);
		// Both views must exist; a layout lacking either keeps its title bar as it is.
		if (titleTextView == null || titleImageView == null) {
			return;
		}
		titleTextView.setVisibility(View.VISIBLE);
		titleImageView.setVisibility(View.GONE);
		titleTextView.setText(title);
	}
}
