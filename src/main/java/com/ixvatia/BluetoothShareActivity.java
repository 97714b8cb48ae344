/*
 * Shares the app's own installed package over Bluetooth. A button click asks the system to make
 * the device discoverable for 300 seconds. When that request comes back granted, onActivityResult
 * copies the package file into Constant.APPFOLDER under a fixed name and hands it to the Bluetooth
 * send screen, falling back to any ACTION_SEND handler. Constant.APPFOLDER must already be set
 * before the copy, which the application class does at start.
 */
package com.ixvatia;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Utils;

import java.io.File;

public class BluetoothShareActivity extends BaseActivity {
	/** Request code for making the device discoverable */
	private static final int REQUEST_DISCOVERABLE = 1;

	/** Discoverable duration in seconds */
	private static final int DURATION = 300;

	/** send button */
	private Button mSendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_bluetooth_share);

		mSendButton = (Button) findViewById(R.id.bluetoothSend);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFile();

			}
		});
		showBackButton();
		showTitle(getResources().getString(R.string.ixvatia_bluetooth_invitation));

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

	/** Asks to make the device discoverable before sending the APK */
	private void sendFile() {
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(
				BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DURATION);
		startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DISCOVERABLE:

			// the discoverable request returns the granted duration as result code
			if (resultCode == BluetoothShareActivity.DURATION) {
				File file;
				String filePath = Constant.APPFOLDER + "IxvaTia.apk";
				file = new File(filePath);

				// An older copy is deleted first so the later exists() check only passes if this
				// copy succeeded.
				if (file.exists())
					file.delete();

				Utils.copyFile(this.getPackageCodePath(), Constant.APPFOLDER,
						"IxvaTia.apk");

				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					try {

						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/*");
						// Targets the system Bluetooth app's send launcher directly so the user
						// skips the share chooser; if it is absent, ActivityNotFoundException is
						// raised.
						intent.setClassName("com.android.bluetooth",
								"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Fallback: an implicit send lets any app that accepts the stream handle
						// the file.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/*");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(intent);

					} catch (Exception e) {
					}
				}
			}
			break;
		default:
			break;
		}

	}
}
