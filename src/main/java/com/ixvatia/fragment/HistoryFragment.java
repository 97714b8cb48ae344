/*
 * Shows the history of shared-file records of one type, read from the application database and
 * grouped into sections by the string DateUtil makes from each record's batch time, together with
 * a size total. A HistoryLoader builds the sections off the UI thread and hands them to the
 * HistoryAdapter, then initSumText chooses between the list and the blank view and writes the
 * total. A second task gathers installed package names and version codes for the adapter, and a
 * broadcast receiver adds packages that are installed or replaced later. Clearing removes this
 * type's database rows and empties the adapter; if the dialog's checkbox is ticked, the files at
 * the recorded paths are first deleted on a background task.
 */
package com.ixvatia.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.HistoryAdapter;
import com.ixvatia.module.MediaModule;
import com.ixvatia.obj.HistoryChildItem;
import com.ixvatia.obj.HistoryParent;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.DateUtil;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HistoryFragment extends Fragment {
	
	/**
	 * Record type read from the arguments; it selects which database rows are shown and deleted,
	 * and type 0 alone shows the delete-files checkbox and the saved-size text.
	 */
	public int type;
	private ListView listView;
	private LinearLayout mProgressLL;
	private TextView saveSumTextView;
	private View goShareText;
	private View blankView;
	private ProgressDialog mProgressDialog;
	/**
	 * Sum of getSize() over every record the last load kept, less whatever minSumLength has taken
	 * off since.
	 */
	private long shareSum = 0;
	private FragmentActivity mContext;
	private CheckBox mCheckBox;
	
	/**
	 * Package name to version code; the package task writes it from its background thread, and the
	 * adapter receives it through changeInstallApk.
	 */
	private Map<String, Integer> installedPackage = Collections.synchronizedMap(new HashMap<String, Integer>());
	private PackageManager packageManager;
	private HistoryAdapter adapter;
	private addPackageReceiver receiver = new addPackageReceiver();
	/**
	 * Static, so the latest newInstance call sets it for every instance; onCreateView passes it on
	 * to a new adapter.
	 */
	private static MediaModule mMediaModuleFragment = null;
	
	/**
	 * The type goes into the arguments so onCreate can read it back, including after the system
	 * recreates the fragment.
	 */
	public static HistoryFragment newInstance(int type,MediaModule mMediaModuleActivity) {
		HistoryFragment f = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        mMediaModuleFragment = mMediaModuleActivity;
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only a load still under way is cancelled; onResume starts it again.
		if (historyLoader != null && historyLoader.getStatus() != AsyncTask.Status.FINISHED){
			historyLoader.cancel(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A loader that finished is left alone, so resuming after a complete load does not load
		// again.
		if (historyLoader != null && historyLoader.isCancelled()){
			historyLoader = new HistoryLoader();
			historyLoader.execute();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the "type" argument that newInstance sets.
		type = getArguments().getInt("type");
		mContext = getActivity();
		packageManager = mContext.getPackageManager();
		// Registered here and unregistered in onDestroy, so the receiver spans the fragment's life
		// across view recreations; the package data scheme is needed for these broadcasts to match
		// the filter.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ixvatia_fragment_history, null);
		listView = (ListView) view.findViewById(R.id.historyList);
		mProgressLL = (LinearLayout)view.findViewById(R.id.loading_layout);
		blankView = view.findViewById(R.id.blankView);
		saveSumTextView = (TextView)view.findViewById(R.id.saveSumText);
		goShareText = view.findViewById(R.id.goShareText);
		
		goShareText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the hosting activity.
				getActivity().finish();
			}
		});
		
		// The adapter gets a reference to this fragment so it can call back into it. A view made
		// again for the same fragment keeps the adapter, and with it the one registered receiver.
		if (adapter == null)
			adapter = new HistoryAdapter(mContext, new ArrayList<HistoryParent>(), this,mMediaModuleFragment);
		listView.setAdapter(adapter);
		// Each view loads the history with a loader of its own, as an AsyncTask runs only once; the
		// installed packages are loaded once per fragment.
		historyLoader = new HistoryLoader();
		historyLoader.execute();
		if (packageLoadTask.getStatus() == AsyncTask.Status.PENDING)
			packageLoadTask.execute();
		return view;
	}

	 /**
	  * Looks up the newly installed or replaced package by the name in the broadcast and gives the
	  * adapter its name, version code and version name; any failure in the lookup is ignored.
	  */
	 private class addPackageReceiver
	    extends BroadcastReceiver
	  {
	    public void onReceive(Context context, Intent intent)
	    {
	      if (intent == null)
	        return;
	      String action = intent.getAction();
	      if (("android.intent.action.PACKAGE_ADDED".equals(action)) ||
	          ("android.intent.action.PACKAGE_REPLACED".equals(action))) {
	        if (packageManager == null)
	          return;
	        // The package name is the scheme-specific part of the broadcast's package: URI.
	        String packageName = intent.getData().getSchemeSpecificPart();
	        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(packageName))
	          return;
	        try
	        {
	        	PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
	        	if (adapter != null){
	        		adapter.addInstalled(packageInfo.packageName, packageInfo.versionCode, packageInfo.versionName);
	        		adapter.notifyDataSetChanged();
	        	}
	        }
	        catch (Exception e)
	        {
	        }
	      }
	    }
	  }
	 
	 /**
	  * Not cancelable, so it stays on screen until onFinisth dismisses it once the delete task is
	  * done.
	  */
	 private void showProgress(String msg){
 		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	 }
	 
	/**
	 * Asks before clearing this type's history; mCheckBox is kept in a field so the positive
	 * button reads the box of this dialog. Ticked, files are deleted in the background and
	 * clearData follows; unticked, clearData runs at once and the files stay on disk.
	 */
	public void deleteHistoryRecord(){
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		  LayoutInflater inflater = LayoutInflater.from(mContext);
		  View convertView = inflater.inflate(R.layout.ixvatia_custom_dialog_content, null);
		  TextView messageView = (TextView) convertView.findViewById(R.id.custom_message);
		  
		  mCheckBox = (CheckBox)convertView.findViewById(R.id.deletefileBoxView);
		  mCheckBox.setText(R.string.ixvatia_delete_localfile_string);
		  if (type == 0){
			  mCheckBox.setVisibility(View.VISIBLE);
		  }else{
			  mCheckBox.setVisibility(View.GONE);
		  }
		  
		  builder.setContentView(convertView);
		messageView.setText(R.string.ixvatia_history_delete_all_dialog_message);
		builder.setNegativeButton(R.string.ixvatia_Cancel,
		    new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }
		    });
		builder.setPositiveButton(R.string.ixvatia_Ok,
		    new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    		if (mCheckBox.isChecked()){
		    			showProgress(mContext.getString(R.string.ixvatia_operation_deleting));
		    			Delete();
		    		}else{
		    			  clearData();
		    		}
		        dialog.dismiss();
		      }
		    });
		builder.create().show();
	}
	
	/**
	 * Executed once per fragment from onCreateView. The background step fills installedPackage and
	 * stops early if cancelled; an exception from the package manager is printed and keeps the
	 * entries already added. The map goes to the adapter only when one exists and the task was not
	 * cancelled.
	 */
	private AsyncTask<Void, Void, Void> packageLoadTask = new AsyncTask<Void, Void, Void>()
	  {
	    protected void onPostExecute(Void result)
	    {
	      if (adapter != null)
	      {
	        if (isCancelled())
	          return;
	        adapter.changeInstallApk(installedPackage);
	        adapter.notifyDataSetChanged();
	      }
	    }

	    protected Void doInBackground(Void[] params)
	    {
	      try
	      {
	        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
	        for (PackageInfo info : packs)
	        {
	          if (!isCancelled()) {
	        	  installedPackage.put(info.packageName,info.versionCode);
	          }
	          else
	        	  return null;
	        }
	      }
	      catch (Exception ex)
	      {
	        ex.printStackTrace();
	      }
	      return null;
	    }
	  };
	  
	  /**
	   * Deletes each existing file whose path is on a record of this type, with a null query
	   * result treated as empty; the records themselves go later, when onFinisth runs clearData.
	   */
	  public void Delete(){
		  asnycExecute(new Runnable() {
	    		
		      @Override
		      public void run() {
		    	  List<ShareFileHistroyObj> dataList = IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = "+ type,"batchTime DESC");
	    	  		if (null == dataList){
	    	  			dataList = new ArrayList<ShareFileHistroyObj>();
	    	  		}
	    	  		for (ShareFileHistroyObj mData : dataList) {
	    	  			File mFile = new File(mData.getPath());
	    	  			if (mFile.exists()){
	    	  				mFile.delete();
	    	  			}
	    	  		}
		      }
	    	});
	  }
	  
	  /**
	   * Runs the runnable and then onFinisth, both on the task's background thread.
	   */
	  private void asnycExecute(Runnable runnable){
		  new AsyncTask<Object, Object, Object>() {

		      @Override
		      protected Object doInBackground(Object... params) {
		        runnable.run();
		        onFinisth();
		        return null;
		      }
		    }.execute();
	  }
	  
	  /**
	   * Closes the progress dialog opened for the delete and posts clearData to the UI thread,
	   * because clearData updates the adapter and views.
	   */
	  private void onFinisth(){
		  if(mProgressDialog != null){
		      mProgressDialog.dismiss();
		      mProgressDialog = null;
		  }
		  mContext.runOnUiThread(new Runnable() {
			  public void run() {
				  clearData();
			  }
		  });
	  }
	
	  @Override
	public void onDestroy() {
		// Undoes the registration in onCreate, and also the adapter's local receiver when it has
		// one.
		getActivity().unregisterReceiver(receiver);
		if (adapter != null && adapter.mReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adapter.mReceiver);
		super.onDestroy();
	}
	  
	  /**
	   * Removes this type's rows from the database and empties the adapter. Subtracting the whole
	   * shareSum sets the total to zero, so initSumText then shows the blank view and "0MB". Does
	   * nothing before a view is first created, since the adapter is only made in onCreateView.
	   */
	  public void clearData(){
		  if (adapter != null){
			  IxvaTiaApplication.db.deleteByWhere(ShareFileHistroyObj.class, "type = "+ type);
			  adapter.clearDatas();
			  adapter.notifyDataSetChanged();
			  minSumLength(shareSum);
		  }
	  }
	  
	  private String getAppFolder(){
		  // The Storage directory when external storage is mounted, otherwise Constant.APPFOLDER.
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)?Storage.IXVATIA_DIRECTORY:Constant.APPFOLDER;
	  }
	  
	  /**
	   * Lowers the total and refreshes the views; for example, a total of 500 with a length of 200
	   * leaves 300.
	   */
	  public void minSumLength(long length){
		  shareSum -= length;
		  initSumText();
	  } 
	  
	  private void initSumText(){
		  // Shows the list when the adapter has rows and the blank view otherwise, and hides the
		  // loading layout in both cases.
		  if (adapter.getCount()>0){
			  listView.setVisibility(View.VISIBLE);
			  blankView.setVisibility(View.GONE);
		  }else{
			  listView.setVisibility(View.GONE);
			  blankView.setVisibility(View.VISIBLE);
		  }
		  mProgressLL.setVisibility(View.GONE);
		  if(type == 0){
			  saveSumTextView.setVisibility(View.VISIBLE);
			  
			  String sumText = null;
			  // A zero total shows "0MB".
			  if (shareSum == 0){
				  sumText = "0MB";
			  }else{
				  sumText = Utils.convertStorage(shareSum);
			  }
			  
			  // The text is the size, a space, the saved-data string and the app folder; only the
			  // leading size gets the italic, medium-text and color spans.
			  SpannableString sumString = new SpannableString(sumText+" "+getResources().getString(R.string.ixvatia_share_history_save_data)+getAppFolder());
			  
			  ForegroundColorSpan spanColor = new ForegroundColorSpan(0xFFF88201);
			  TextAppearanceSpan textSpan = new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Medium);
			  StyleSpan styleSpan =new StyleSpan(Typeface.ITALIC);
			  sumString.setSpan(styleSpan, 0, sumText.length(),Spanned.SPAN_COMPOSING);
			  sumString.setSpan(textSpan, 0, sumText.length(),Spanned.SPAN_COMPOSING);
			  sumString.setSpan(spanColor, 0, sumText.length(),Spanned.SPAN_COMPOSING);
			  saveSumTextView.setText(sumString);
		  }else{
			  saveSumTextView.setVisibility(View.GONE);
		  }
	  }

	protected String TAG = "HistoryFragment";
	
	/**
	 * Each AsyncTask instance can run only once, so onCreateView, and onResume after onPause
	 * cancelled a load, each execute a new HistoryLoader.
	 */
	private AsyncTask<Object, Object, TreeMap<String,HistoryParent>> historyLoader;
	/**
	 * Reads this type's records, drops some directory and other entries, fills in APK version
	 * names and groups the rest into sections keyed by time string while adding up shareSum; on
	 * the UI thread the sections are added to the adapter and the views refreshed.
	 */
	private class HistoryLoader extends AsyncTask<Object, Object, TreeMap<String,HistoryParent>>{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(TreeMap<String,HistoryParent> result) {
			super.onPostExecute(result);
			if (isCancelled()){
				return ;
			}
			// Safe to dereference, because doInBackground returns null only when cancelled and a
			// cancelled task returns above.
			adapter.addDatas(result.values());
			adapter.notifyDataSetChanged();
			initSumText();
		}
		
		@Override
		protected TreeMap<String, HistoryParent> doInBackground(Object... params) {
			
			if (isCancelled()){
				return null;
			}
			// Loads run one after another, so a cancelled or earlier load has added its sum by now.
			shareSum = 0;
			TreeMap<String, HistoryParent> sections = new TreeMap<String, HistoryParent>();
			// The query returns the newest batches first; the TreeMap then orders the sections by
			// the natural order of their time strings.
			List<ShareFileHistroyObj> dataList = IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = "+ type,"batchTime DESC");
			if (null == dataList){
				dataList = new ArrayList<ShareFileHistroyObj>();
			}
			for (ShareFileHistroyObj mData : dataList) {
				Log.i(TAG, "name:"+mData.getName()+" path:"+mData.getPath());
				String relativePath = mData.getRelativePath();
				// A record with no relative path is always kept. With one, a FileDir record is
				// kept only when its relative path equals its name, and an Other record is
				// skipped.
				if (TextUtils.isEmpty(relativePath)){
				}else{
					if (mData.getFileType().equals(FileCategory.FileDir.toString())){
						if (!relativePath.equals(mData.getName())){
							continue;
						}
					}else if (mData.getFileType().equals(FileCategory.Other.toString())){
						continue;
					}
				}
				// Records whose batch times give the same string share one section; the section's
				// batchTime comes from its first record, which the descending query makes the
				// newest.
				String time = DateUtil.getTimeString(mData.getBatchTime());
	    	  		if (sections.containsKey(time)) {
	    	  			HistoryParent historyParent = sections.get(time);
	    	  			HistoryChildItem childItem = new HistoryChildItem();
	    	  			childItem.item = mData;
	    	  			childItem.parent = historyParent;
	    	  			historyParent.items.add(childItem);
	    	  		}else{
	    	  			HistoryParent historyParent = new HistoryParent();
	    	  			sections.put(time, historyParent);
	    	  			historyParent.batchTime = mData.getBatchTime();
	    	  			historyParent.timeLine = time;
	    	  			HistoryChildItem childItem = new HistoryChildItem();
	    	  			childItem.item = mData;
	    	  			childItem.parent = historyParent;
	    	  			historyParent.items.add(childItem);
	    	  			sections.put(time, historyParent);
	    	  		}
	    	  		// For APK records, the version name is read from the archive on disk; if the
	    	  		// archive can't be parsed, the record's version stays as it was.
	    	  		if (mData.getFileType().equals(FileCategory.Apk.toString())){
	    		  			  if (!TextUtils.isEmpty(mData.getPath())){
	    		  				PackageInfo info = packageManager.getPackageArchiveInfo(mData.getPath(), PackageManager.GET_ACTIVITIES); 
	    		  				if (info != null){
	    		  					mData.setVersion(info.versionName);
	    		  				}
	    		  			  }
	    		  	}
	    	  		
	    	  		// Skipped records never reach this line, so only kept records count toward the
	    	  		// total.
	    	  		shareSum += mData.getSize();
			}
			return sections;
		}
		
	};

	
}
