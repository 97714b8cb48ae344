/*
 * Shares this app's own package file over HTTP on port 12303 from a Wi-Fi hotspot that this screen
 * turns on. onResume takes a wake lock, registers the hotspot receiver and asks for the soft AP
 * while a blocking progress dialog shows. The hotspot manager reports back through
 * onWifiApStateChanged, which posts a message to wifiHandler. On success the handler starts or
 * creates the server and shows the URL and a QR code; on failure the activity finishes. onPause
 * undoes all of this: it releases the lock, stops the server, unregisters the receiver and turns
 * the hotspot off.
 */
package com.ixvatia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.core.wifi.WifiHotspotManager.OnHotspotStateChangedListener;
import com.ixvatia.server.HttpFileServer;
import com.ixvatia.tools.StringUtils;
import com.ixvatia.tools.Utils;
import com.google.zxing.WriterException;

import java.io.IOException;

public class HttpFileShareActivity extends BaseActivity implements OnHotspotStateChangedListener{

	private WifiHotspotManager mHotspotManager;
	
	/**
	 * Message codes for wifiHandler, posted by onWifiApStateChanged.
	 */
	protected static final int CREATE_AP_SUCCESS = 0;
	
	protected static final int CREATE_AP_FAILED = 1;
	
	private ProgressDialog ringProgressDialog;
	
	private TextView mUrlTextView;
	
	private TextView mSoftAPText;
	
	private HttpFileServer httpFileServer;
	
	private PowerManager powerManager;
	
	private WakeLock wakeLock;
	
	private ImageView zxImage;
	
	private WindowManager windowManager;
	
	/**
	 * Restarts a server left over from an earlier resume; on the first success the field is still
	 * null, so nothing happens here and the handler creates the server instead. An IOException is
	 * only logged.
	 */
	private void startHttpServer(){
		if(httpFileServer != null){
			try {
				httpFileServer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built while the activity is constructed, so it binds to the main looper; hotspot callbacks
	 * can then touch views and the dialog through it.
	 */
	private Handler wifiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_AP_SUCCESS:
				/* AP创建成功*/
				ringProgressDialog.dismiss();
				
				//1. 启动HTTP Server
				startHttpServer();
				
				//2. 获取本机ip地址并启动Http服务
				String ipAddress = Utils.getLocalIpAddressV4();
				if(StringUtils.isEmpty(ipAddress)){
					ipAddress = "192.168.43.1"; /* 默认热点IP */
				}
				String urlInfo = "http://" + ipAddress + ":12303";
				
				/*显示下载地址*/
				setUrlView(urlInfo);
				if (httpFileServer == null) {
					// getPackageCodePath returns the APK path, so the server offers this app's
					// package. The port must match the 12303 in urlInfo above.
					httpFileServer = new HttpFileServer(12303,getPackageCodePath());
					try {
						httpFileServer.start();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				/*生成二维码*/
				Bitmap bitmap = null;
				try {
					// The QR side is 90% of the screen width; for example, a width of 1080 px
					// gives (int) 972.0 = 972 px.
					int smallerDimension = (int) (Utils.getScreenWidth(windowManager) * 0.9);
					bitmap = Utils.createQRCode(urlInfo, smallerDimension);
					zxImage.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				break;
			case CREATE_AP_FAILED:
				// Ending the screen runs onPause, which turns the hotspot off again.
				finish();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * The dialog can't be cancelled and stays up until CREATE_AP_SUCCESS dismisses it.
	 */
	public void launchRingDialog() {
		ringProgressDialog = ProgressDialog.show(this, getString(R.string.ixvatia_invite_wait),
				getString(R.string.ixvatia_invite_enable_ap), true);
		ringProgressDialog.setCancelable(false);
		ringProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the acquire in onResume, so each pause/resume cycle holds the lock once.
		wakeLock.release();
		if(httpFileServer != null){
			httpFileServer.stop();
		}
		mHotspotManager.unregisterReceiver();
		mHotspotManager.setSoftapEnabled(false, null);
	}

	private void createAPProcess(){
		launchRingDialog();
		// The SSID is "IxvaTia_" plus the user name, the same name onCreate shows in mSoftAPText.
		mHotspotManager.setSoftapEnabled(true, IxvaTiaWifiManager.generateWifiSoftAPConfig("IxvaTia_" + IxvaTiaApplication.info.userName));
	}
	
	private void setUrlView(String urlInfo){
		/*高亮下载地址*/
		String downloadText = getResources().getString(R.string.ixvatia_wifi_invite_down_load_URL1);
		downloadText = String.format(downloadText, urlInfo);
		// Finds the URL inside the formatted text, so the colour span covers exactly its
		// characters.
		int linkStartIndex = downloadText.indexOf(urlInfo);
		SpannableString sp = new SpannableString(downloadText);  
		ForegroundColorSpan fc = new ForegroundColorSpan(0xff2eb4d2);  
		sp.setSpan(fc, linkStartIndex, linkStartIndex + urlInfo.length(),  		          
				Spanned.SPAN_COMPOSING);
		mUrlTextView.setText(sp);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		mHotspotManager.registerReceiver();
		createAPProcess();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_http_file_share);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and CPU on while clients download.
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "IxvatiaLock");
		this.showBackButton();
		this.showTitle(getResources().getString(
				R.string.ixvatia_invitation_wifi));
		mSoftAPText = (TextView) findViewById(R.id.softAPName);
		zxImage = (ImageView) findViewById(R.id.zxImage);
		mUrlTextView = (TextView) findViewById(R.id.textView5);
		String namehead = getResources().getString(
				R.string.ixvatia_invitation_wifi_name);
		mSoftAPText.setText(namehead + "IxvaTia_" + IxvaTiaApplication.info.userName);
		windowManager = getWindowManager(); 
		
		// The listener is set once here, while the receiver is registered again on each resume.
		mHotspotManager = WifiHotspotManager.getInstance(getApplicationContext());
		mHotspotManager.setHotspotStateChangedListener(this);
	}
	
	@Override
	public void onWifiApStateChanged(int ap_state) {
		// Other AP states are ignored, so the progress dialog stays up until the AP is enabled or
		// fails.
		if (ap_state == IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED) {
			wifiHandler.sendEmptyMessage(CREATE_AP_SUCCESS);
		} else if (ap_state == IxvaTiaWifiManager.WIFI_AP_STATE_FAILED) {
			wifiHandler.sendEmptyMessage(CREATE_AP_FAILED);
		}
	}

}
