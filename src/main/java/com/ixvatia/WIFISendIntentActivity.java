/*
 * Handles files that other apps share to this app through the send intents. onCreate reads the
 * intent into the static ShareList and adds a WIFISendFragment. It then turns on the soft access
 * point, takes a full wake lock and restarts the CUserServer on the share port, and onDestroy
 * undoes all three. Back presses and the right-hand title view switch the fragment between its
 * send view and its more view. Leaving from the send view asks first, then clears ShareList.
 */
package com.ixvatia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.fragment.WIFISendFragment;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.FileUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends files shared to this app from other apps over a Wi-Fi hotspot.
 */
public class WIFISendIntentActivity extends BaseActivity implements WifiHotspotManager.OnHotspotStateChangedListener, View.OnClickListener {
	
	private TextView mTitleTv;
	private TextView mRightTv;
	private TextView mNumTv;
	/**
	 * Title strings that onBackPressed compares against to tell which fragment view is showing.
	 */
	private String mMoreText;
	private String mSendText;
	private WIFISendFragment mSendFragment;

	private CUserServer mServer;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	private WifiHotspotManager mHotspotManager;

	/**
	 * Set to true once the access point reports enabled. It is reset to false when the hotspot is
	 * started and when the activity is destroyed.
	 */
	private boolean apSuccess = false;
	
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
        mSendFragment = (WIFISendFragment) getSupportFragmentManager().findFragmentById(R.id.sendprogress_layout);
        // The fragment is added only when none is found, so a second one never stacks on a
        // restored one.
        if (mSendFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mSendFragment = WIFISendFragment.newInstance();
            transaction.add(R.id.sendprogress_layout, mSendFragment, null);
            transaction.commit();
        }


        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "IxvatiaLock");

        mHotspotManager = WifiHotspotManager.getInstance(getApplicationContext());
        mHotspotManager.setHotspotStateChangedListener(this);

        // processShare acts only on a non-null server, so one is made here and replaced there.
        mServer = new CUserServer(Constant.SHARE_SERVER_PORT);

        // The list is filled before the hotspot starts. If receiveIntent calls finish, onCreate
        // still goes on, so initHotspot runs before the activity is torn down.
        receiveIntent();

        initHotspot();
	}

    private void initHotspot() {
        mHotspotManager.setSoftapEnabled(true, null);
        wakeLock.acquire();
        apSuccess = false;
        // The server starts after the access point has been requested, the same order
        // WIFISendActivity uses.
        processShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hotspot receiver is registered only while the activity is in the foreground.
        this.mHotspotManager.registerReceiver();
        UMengAnalysisUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mHotspotManager.unregisterReceiver();
        UMengAnalysisUtil.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors initHotspot. The wake lock release is guarded because it throws if the
        // lock is not held.
        mHotspotManager.setSoftapEnabled(false, null);
        apSuccess = false;
        processClose();
        try {
            this.wakeLock.release();
        } catch (Exception e){
            // do nothing
        }
    }

    @Override
	public void onBackPressed() {
		// The title tells which view is showing: on the send view, back asks to exit (OK clears
		// the list); on the more view, it goes back to view 0.
		String titleString = mTitleTv.getText().toString();
		if (TextUtils.equals(titleString, mSendText)) {
			exit();
		}else if (TextUtils.equals(titleString, mMoreText)) {
			mSendFragment.updateSendView(0);
		}
	}
	
	/**
	 * OK clears ShareList before finishing; the hotspot, server and wake lock are released
	 * afterwards by onDestroy.
	 */
	private void exit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(WIFISendIntentActivity.this);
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
                finish();
            }
        });
        builder.create().show();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightTextView:
			// Switches the fragment to view 1, which a back press leaves again through view 0.
			mSendFragment.updateSendView(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * An intent with no action leaves ShareList untouched. Otherwise the list is cleared.
	 * ACTION_SEND then adds its single EXTRA_STREAM URI, and ACTION_SEND_MULTIPLE adds each
	 * non-null URI; both require a MIME type. Example: SEND_MULTIPLE with three URIs, one of whose
	 * files no longer exists, adds two entries.
	 */
	private void receiveIntent(){
        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            if (action != null) {
                ShareList.clearFiles();
                String type = intent.getType();

                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    Uri stream = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (stream != null){
                        addUriToShare(stream);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                    ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (streams != null){
                        for (Uri uri : streams){
                            if (uri != null){
                                addUriToShare(uri);
                            }
                        }
                    }
                }
                // Nothing usable was shared, which includes any other action, so the activity
                // closes.
                if (ShareList.getShareCount() == 0){
                    this.finish();
                }
            }
        } catch (Exception e){
            // Any failure while reading extras or resolving paths also closes the activity.
            this.finish();
        }
    }
	
	private void addUriToShare(Uri stream){
        // A path that points to a missing file is skipped. A null path makes the File constructor
        // throw, and receiveIntent catches that.
        String realPath = Utils.getRealPathFromURI(this, stream);
        File curFile = new File(realPath);
        if (curFile.exists()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.filePath = realPath;
            fileInfo.fileName = FileUtil.getNameFromFilepath(realPath);
            fileInfo.fileSize = curFile.length();
            // The type comes from the file extension, not from the intent's MIME type.
            fileInfo.fileType = Utils.getFileTypeFromExt(Utils.getExtension(realPath));
            ShareList.addShareInfo(fileInfo);
        }
    }

    protected void processShare() {
        // Closes the server made in onCreate and starts a new one on the same port.
        if (this.mServer != null) {
            this.mServer.close();
            this.mServer = null;
            this.mServer = new CUserServer(Constant.SHARE_SERVER_PORT);
            this.mServer.run();
        }
    }

    /**
     * Called here only from onDestroy; mServer is non-null from onCreate on.
     */
    public void processClose() {
        this.mServer.close();
    }

    @Override
    public void onWifiApStateChanged(int state) {
        // Other states leave apSuccess unchanged; only initHotspot and onDestroy clear it.
        if (state == IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED) {
            apSuccess = true;
        }
    }
}
