/*
 * Hosts the receive screen: it puts a WIFIReceiveFragment in the container and owns the
 * WifiScanner that the fragment gets through getWifiScanner. The scanner's receiver is registered
 * in onStart and unregistered in onDestroy. A full wake lock keeps the screen on while the
 * activity is resumed. Back asks for confirmation while a transfer is still running and the Wi-Fi
 * is connected, and onDestroy closes the transfer.
 */
package com.ixvatia;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.core.wifi.WifiScanner;
import com.ixvatia.fragment.WIFIReceiveFragment;
import com.ixvatia.view.CustomDialog;

public class WIFIReceiveActivity extends FragmentActivity {

    private static final String TAG = "WIFIReceiveActivity";
    /**
     * Public so the fragment's transfer state and closeTransfer can be reached from onBackPressed,
     * exit and onDestroy.
     */
    public WIFIReceiveFragment wifiScanFragment;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiScanner mWifiScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_fragment_stack);
        mWifiScanner = new WifiScanner(
                getApplicationContext());
        wifiScanFragment = WIFIReceiveFragment.newInstance();
        addFragmentToStack(wifiScanFragment);
        powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
        // The lock is only created here; acquire and release happen in onResume and onPause.
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "IxvatiaLock");
    }

    public WifiScanner getWifiScanner() {
        return mWifiScanner;
    }

    void addFragmentToStack(Fragment addFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // It uses replace rather than add and does not call addToBackStack, so back never pops
        // this fragment; it goes through onBackPressed below.
        ft.replace(R.id.simple_fragment, addFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWifiScanner.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWifiScanner.unregisterReceiver();
        wifiScanFragment.closeTransfer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock is taken in onResume, so each pause releases what the resume before it took
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        UMengAnalysisUtil.getInstance().onPause();
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when all three hold. A finished transfer, progress at 100, or no
        // Wi-Fi connection lets back close the screen right away.
        if (!wifiScanFragment.transferComplete && wifiScanFragment.totalProgress != 100 && wifiScanFragment.isWifiConnected()) {
            exit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        UMengAnalysisUtil.getInstance().onResume();
    }

    private void exit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(R.string.ixvatia_receive_exit_receive_data);
        builder.setNegativeButton(R.string.ixvatia_Cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder
                .setPositiveButton(R.string.ixvatia_Ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The transfer is closed before finish, so the receive is stopped
                                // on purpose rather than left to onDestroy alone.
                                wifiScanFragment.closeTransfer();
                                finish();
                            }
                        });
        CustomDialog alert = builder.create();
        alert.show();
    }

}
