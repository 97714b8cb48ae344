/*
 * Shows the summary of a finished receive, read from the host activity's intent extras, above a
 * list of the recently received files. onCreate registers an InstallReceiver with an
 * ActivityHandler and starts a background scan of installed packages. The scan fills
 * installedPackage, which is handed to the list adapter so it can show install state. Later
 * install messages add single packages through handleIntallMessage. onCreate runs before
 * onCreateView, so the scan can end before the adapter exists.
 */
package com.ixvatia.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileReceiveAdapter;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.server.InstallReceiver;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiCompleteFragment extends Fragment {
    public static final int MSG_INSTALL = 1;
    private String mReceiFileNum;
    private String mReceiFileSize;
    private String mReceiFileUnit;
    private String mReceiTransferTime;

    private TextView mReceiFileNumText;
    private TextView mReceiFileSizeText;
    private TextView mReceiFileUnitText;
    private TextView mReceiTransferTimeText;

    private List<FileInfo> files = null;
    private FileReceiveAdapter fileReceiveAdapter;
    private ListView mFileListView;
    private InstallReceiver receiver = new InstallReceiver();
    private ActivityHandler activityHandler;
    private PackageManager packageManager;
    /**
     * Package name to version code. It is synchronized because the background scan writes it while
     * the main thread may hand it to the adapter.
     */
    private Map<String, Integer> installedPackage = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * An AsyncTask runs only once, so this instance's scan is started once, from onCreate.
     */
    private AsyncTask<Void, Void, Void> packageLoadTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected void onPostExecute(Void result) {
            // Skipped when the view and its adapter are not built yet or when the task was
            // cancelled.
            if (fileReceiveAdapter != null && !isCancelled()) {
                fileReceiveAdapter.changeInstallApk(installedPackage);
                fileReceiveAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Flags 0 asks for basic package info, which still carries packageName and
                // versionCode. On any failure the stack trace is printed and the map keeps the
                // entries read so far.
                List<PackageInfo> packs = packageManager.getInstalledPackages(0);
                for (PackageInfo info : packs) {
                    // Checked per package so a cancel stops the loop early.
                    if (isCancelled()) {
                        return null;
                    }
                    installedPackage.put(info.packageName, info.versionCode);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getActivity().getPackageManager();
        mReceiFileNum = getActivity().getIntent().getStringExtra("send_file");
        mReceiFileSize = getActivity().getIntent().getStringExtra("send_size");
        mReceiFileUnit = getActivity().getIntent().getStringExtra("send_unit");
        mReceiTransferTime = getActivity().getIntent().getStringExtra("send_time");
        files = FileReceiveClient.getRecentlyReceived();
        activityHandler = new ActivityHandler(this);
        // The receiver is registered with the same activity that onDestroy later unregisters.
        receiver.register(getActivity(), activityHandler);
        packageLoadTask.execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ixvatia_reci_complete_layout, null);
        mReceiFileNumText = (TextView) view.findViewById(R.id.file_num);
        mReceiFileSizeText = (TextView) view.findViewById(R.id.file_size);
        mReceiFileUnitText = (TextView) view.findViewById(R.id.file_unit);
        mReceiTransferTimeText = (TextView) view.findViewById(R.id.transfer_time);
        mReceiFileNumText.setText(mReceiFileNum);
        mReceiFileSizeText.setText(mReceiFileSize);
        mReceiFileUnitText.setText(mReceiFileUnit);
        mReceiTransferTimeText.setText(mReceiTransferTime);

        mFileListView = (ListView) view.findViewById(R.id.fileListView);
        fileReceiveAdapter = new FileReceiveAdapter(getActivity(), R.layout.ixvatia_reci_complete_layout, null, files);
        fileReceiveAdapter.changeInstallApk(installedPackage);
        mFileListView.setAdapter(fileReceiveAdapter);
        fileReceiveAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Static with a weak reference so a queued message does not keep the fragment alive. Messages
     * that arrive after the fragment is gone are dropped, and only MSG_INSTALL is acted on.
     */
    public static class ActivityHandler extends Handler {

        private WeakReference<ReceiCompleteFragment> mFragment;

        public ActivityHandler(ReceiCompleteFragment fragment) {
            mFragment = new WeakReference<ReceiCompleteFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_INSTALL: {
                if (mFragment.get() != null) {
                    mFragment.get().handleIntallMessage(msg);
                }
                break;
            }
            default:
                break;
            }
        }

    }

    /**
     * msg.obj is read as the installed package's name, and its version code is looked up before
     * being added to the adapter. If the lookup fails, the trace is printed and nothing is added,
     * but the list is still refreshed. With no PackageManager the package is recorded with version
     * 0.
     */
    public void handleIntallMessage(Message msg) {
        String pkg = (String) msg.obj;
        if (packageManager != null) {
            try {
                PackageInfo pi = packageManager.getPackageInfo(pkg, 0);
                fileReceiveAdapter.addInstalled(pkg, pi.versionCode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            fileReceiveAdapter.addInstalled(pkg, 0);
        }

        fileReceiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        receiver.unregister(getActivity());
    }
}
