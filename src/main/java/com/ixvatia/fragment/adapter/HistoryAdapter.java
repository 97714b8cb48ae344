/*
 * Shows a sharing history as a list where each section header is followed by its file rows. It
 * flattens the HistoryParent sections into one list of headers and HistoryChildItem rows, and
 * every row is found by its position in that list. The view tags store that position so click
 * handlers can look the row up again. Clicks play or pause music through MediaModule, open files,
 * apps, pictures or folders, or confirm a deletion. A local "remove_image" broadcast removes a
 * record by id from the same shared lists that the dialog uses.
 */
package com.ixvatia.fragment.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.FileBrowseActivity;
import com.ixvatia.PictureDetailActivity;
import com.ixvatia.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.HistoryFragment;
import com.ixvatia.module.MediaModule;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.HistoryChildItem;
import com.ixvatia.obj.HistoryParent;
import com.ixvatia.obj.HistoryParentComparator;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.IntentBuilder;
import com.ixvatia.tools.Utils;
import com.ixvatia.tools.yNetDownLoad;
import com.ixvatia.tools.yTask;
import com.ixvatia.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * View-type codes returned by getItemViewType: HistoryParent entries are headers, and every
	 * other entry is an item.
	 */
	public static final int TYPE_SECTION_HEADER = 0;
	public static final int TYPE_SECTION_ITEM = 1;

	private Activity mContext;
	/**
	 * Sections in display order, each owning an items list. The adapter keeps its own list and
	 * copies the caller's elements into it.
	 */
	private List<HistoryParent> mObjects;
	/**
	 * Flat rows: each section followed by its items. Positions stored in view tags index into this
	 * list, so every removal must keep it in step with the sections.
	 */
	private List<Object> mAllObjects = new ArrayList(); // ListView赋值源
	/**
	 * Row picked by the delete button, held until the dialog's OK button reads it.
	 */
	public HistoryChildItem selectedItem;
	private MediaModule mMediaModuleHistory;
	private HistoryFragment mFragment;

	/**
	 * Replaced by resetNewAnimation before each use, so each music row gets its own animation
	 * object.
	 */
	private Animation mRotateAnimation;

	/**
	 * Checkbox of the open delete dialog, read when OK is pressed.
	 */
	private CheckBox mCheckBox;
	private PackageManager mPackageManager;
	/**
	 * Package name mapped to installed version code. It stays null until changeInstallApk supplies
	 * a map.
	 */
	private Map<String, Integer> installedPackage = null;
	/**
	 * Copied once from the fragment. It is sent to PictureDetailActivity and picks the folder
	 * title, while other branches read mFragment.type live.
	 */
	private int mType = 0; // 0 receive 1 send
	/**
	 * Picture records in flattened display order, so an index here is what PictureDetailActivity
	 * gets as "position".
	 */
	private ArrayList<ShareFileHistroyObj> mImageList = new ArrayList<ShareFileHistroyObj>();
	private LayoutInflater layoutInflater;

	public MyBroadcastReceive mReceiver;
	public HistoryAdapter(Activity context,
			Collection<HistoryParent> objects, HistoryFragment fragment,
			MediaModule mMediaModuleFragment) {
		layoutInflater = LayoutInflater.from(context);
		mObjects = new ArrayList();
		mObjects.addAll(objects);
		this.mContext = context;
		mMediaModuleHistory = mMediaModuleFragment;
		mFragment = fragment;
		mPackageManager = context.getPackageManager();
		mType = fragment.type;
		// Builds mAllObjects and mImageList from the unsorted input. Only addDatas sorts, with
		// HistoryParentComparator.
		notifyChangeDate();
		mReceiver = new MyBroadcastReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("remove_image");
		// Registered with the app's local broadcasts, on every API level, so only broadcasts from
		// inside the app (PictureDetailActivity) reach "remove_image" here.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
	}
	
	

	/**
	 * Replaces all data. The parents are sorted before flattening, so header order follows the
	 * comparator, and mImageList, rebuilt by the same flattening, lines up with the picture order
	 * in the display.
	 */
	public void addDatas(Collection<HistoryParent> objects) {
		if(mObjects != null){
			mObjects.clear();
		}
		
		if(mAllObjects != null){
			mAllObjects.clear();
		}
		
		mImageList.clear();
		mObjects.addAll(objects);
		Collections.sort(mObjects, new HistoryParentComparator());
		notifyChangeDate();
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do that for the list to redraw.
	 */
	public void clearDatas(){
		if(mObjects != null){
			mObjects.clear();
		}
		
		if(mAllObjects != null){
			mAllObjects.clear();
		}
		
		if(mImageList != null){
			mImageList.clear();
		}
		
	}
	
	/**
	 * Keeps the caller's map itself, so addInstalled writes into it and the APK click reads from
	 * it.
	 */
	public void changeInstallApk(Map<String, Integer> installapk) {
		installedPackage=installapk;
	}
	
	/**
	 * Appends to mAllObjects and mImageList and never clears them. Callers must clear them first
	 * or the rows will be duplicated.
	 */
	private void notifyChangeDate() {
		for (int i = 0; i < mObjects.size(); i++) {
			mAllObjects.add(mObjects.get(i));
			for (int j = 0; j < mObjects.get(i).items.size(); j++) {
				mAllObjects.add(mObjects.get(i).items.get(j));
				// File types are compared as the enum constant's name string.
				if (mObjects.get(i).items.get(j).item.getFileType().equals(FileCategory.Picture.toString())) {
					mImageList.add(mObjects.get(i).items.get(j).item);
				}
			}
		}
	}

	/**
	 * Ids are positions, which shift whenever a row above is removed.
	 */
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Anything that is not a HistoryParent is drawn as a child row.
	 */
	@Override
	public int getItemViewType(int position) {

		Object itemObject = mAllObjects.get(position);
		return (itemObject instanceof HistoryParent) ? TYPE_SECTION_HEADER : TYPE_SECTION_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View targetView = null;

		switch (type) {

		case TYPE_SECTION_HEADER:
			targetView = getParentView(position, convertView, parent);
			break;

		default:
			targetView = getChildView(position, convertView, parent);
			break;
		}

		return targetView;
	}

	public View getParentView(int position, View convertView, ViewGroup parent) {
		Object itemObject = mAllObjects.get(position);
		HistoryParent headParent = (HistoryParent) itemObject;
		ParentViewHolder pvh;
		// check if a view can be reused, if not inflate new one
		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.ixvatia_history_head_item, parent, false);

			pvh = new ParentViewHolder();
			pvh.imageview = (ImageView) convertView
					.findViewById(R.id.historyheadimage);
			pvh.titleView = (TextView) convertView.findViewById(R.id.titleView);
			
			
			convertView.setTag(pvh);
		} else {
			pvh = (ParentViewHolder) convertView.getTag();
		}

		// Only the header at the very first row shows the image. For example, with headers at rows
		// 0 and 4, the one at row 4 hides it. Both branches are set because recycled views keep
		// their old visibility.
		if (position != 0) {
			pvh.imageview.setVisibility(View.GONE);
		} else {
			pvh.imageview.setVisibility(View.VISIBLE);
		}

		pvh.titleView.setText("  "+headParent.timeLine);

		return convertView;
	}

	public View getChildView(int position, View convertView, ViewGroup parent) {
		Object itemObject = mAllObjects.get(position);
		HistoryChildItem historyChildItem = (HistoryChildItem) itemObject;
		ShareFileHistroyObj item = historyChildItem.item;
		// check if a view can be reused, if not inflate new one
		ChildViewHolder cvh;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.ixvatia_history_item, parent, false);
			cvh = new ChildViewHolder();
			cvh.layout=(LinearLayout) convertView.findViewById(R.id.historyPicD);
			cvh.textView = (TextView) convertView
					.findViewById(R.id.fileTitleTextView);
			cvh.sizeView = (TextView) convertView
					.findViewById(R.id.fileNumTextView);
			cvh.versionView = (TextView) convertView
					.findViewById(R.id.fileVersionTextView);
			cvh.fileImageView = (ImageView) convertView
					.findViewById(R.id.fileImageView);
			cvh.playActionImageView = (ImageView) convertView
					.findViewById(R.id.play_action_img);
			cvh.delButton = convertView
					.findViewById(R.id.historyDeleteItemImage);
			convertView.setTag(cvh);
		} else {
			cvh = (ChildViewHolder) convertView.getTag();
		}
		
		
		cvh.textView.setText(item.getName());
		
		cvh.sizeView.setText(Utils.convertStorage(item.getSize()));
		
		// The delete button and the row layout both carry the adapter position, which onClick uses
		// to find the entry in mAllObjects.
		cvh.delButton.setTag(position);
		cvh.delButton.setOnClickListener(this);
		
		// Chooses the icon by type string. Picture, Other and Apk rows queue an asynchronous load
		// in yNetDownLoad with a placeholder drawable, and music rows are drawn according to their
		// current play state.
		if(item.getFileType().equals(FileCategory.Video.toString())){
			cvh.fileImageView.setImageResource(R.drawable.ixvatia_icon_video_0);
		}else if(item.getFileType().equals(FileCategory.Picture.toString())){
			cvh.fileImageView.setImageResource(R.drawable.ixvatia_icon_pic);
			FileInfo fileInfo = new FileInfo();
			fileInfo.fileName = item.getName();
			fileInfo.filePath = item.getPath();
			fileInfo.fileType = FileCategory.Picture;
			yTask task = new yTask();
			task.imgIcon = cvh.fileImageView;
			task.info = fileInfo;
			yNetDownLoad.INSTANCE.addTask(task,R.drawable.ixvatia_icon_pic);
		}else if(item.getFileType().equals(FileCategory.Music.toString())){
			resetNewAnimation();
			item.updatePlayView(cvh.fileImageView, cvh.playActionImageView, mRotateAnimation);
		}else if(item.getFileType().equals(FileCategory.Other.toString())){
			FileInfo fileInfo = new FileInfo();
			fileInfo.fileName = item.getName();
			fileInfo.filePath = item.getPath();
			fileInfo.fileType = FileCategory.Other;
			yTask task = new yTask();
			task.imgIcon = cvh.fileImageView;
			task.info = fileInfo;
			yNetDownLoad.INSTANCE.addTask(task,R.drawable.ixvatia_icon_pic);
		}else if(item.getFileType().equals(FileCategory.Apk.toString())){
			FileInfo fileInfo = new FileInfo();
			fileInfo.fileName = item.getName();
			fileInfo.filePath = item.getPath();
			fileInfo.fileType = FileCategory.Apk;
			yTask task = new yTask();
			task.imgIcon = cvh.fileImageView;
			task.info = fileInfo;
			task.needLayout  = false;
			yNetDownLoad.INSTANCE.addTask(task,R.drawable.ixvatia_icon_apk);	
			// Version text is filled only for APK rows.
			cvh.versionView.setText("V"+item.getVersion());
		}else if(item.getFileType().equals(FileCategory.FileDir.toString())){
			cvh.fileImageView.setImageResource(R.drawable.ixvatia_file_ic_file);
		}
		
		cvh.layout.setTag(position);
		cvh.layout.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Tag is the adapter position set in getChildView.
		Integer location = (Integer) v.getTag();
		Object itemObject = mAllObjects.get(location);
		Intent intent;
		switch (v.getId()) {
		
		case R.id.historyPicD:
			if (!(itemObject instanceof HistoryChildItem)) {
				return;
			}
			HistoryChildItem childItem = (HistoryChildItem) itemObject;
			ShareFileHistroyObj item = childItem.item;
			
			if (v.getParent() == null) {
				return;
			}
			
			// The ChildViewHolder is tagged on the row root, reached as the clicked layout's
			// parent's parent. A null at either level ends the click.
			ViewParent view = v.getParent().getParent();
			if (view == null) {
				return;
			}
			
			View cv = (View) view;
			ChildViewHolder cvh = (ChildViewHolder) cv.getTag();
			resetNewAnimation();
			if(item.getFileType().equals(FileCategory.Music.toString())){
				// Play-state cycle: INIT opens and starts playback, PLAY pauses, PAUSE resumes.
				// updatePlayState then moves the record to its next state and the row is redrawn.
				if(item.getPlayState()==ShareFileHistroyObj.PLAYSTATE.INIT_STATE){
					mMediaModuleHistory.openAsync(item, cvh.fileImageView, cvh.playActionImageView, mRotateAnimation);
				}else if(item.getPlayState()==ShareFileHistroyObj.PLAYSTATE.PLAY_STATE){
					mMediaModuleHistory.pause();
				}else if(item.getPlayState()==ShareFileHistroyObj.PLAYSTATE.PAUSE_STATE){
					mMediaModuleHistory.continuePlay();
				}
				item.updatePlayState();
				item.updatePlayView(cvh.fileImageView, cvh.playActionImageView, mRotateAnimation);
			}else if(item.getFileType().equals(FileCategory.Video.toString())){
				// Stops any music before leaving for another app.
				mMediaModuleHistory.stop();
				// Type 0 opens the file by path. Otherwise the recorded package, when present, is
				// launched instead of the file.
				if(mFragment.type ==0 ){
					try {
						IntentBuilder.viewFile(mContext,item.getPath());
					} catch (ActivityNotFoundException e) {
						
					}
				}else{
					if(item.getPackageName() == null){
						try {
							IntentBuilder.viewFile(mContext,item.getPath());
						} catch (ActivityNotFoundException e) {
							
						}
					}else{
						IntentBuilder.openApp(mContext, item.getPackageName());
					}
					
				}
				
			}else if(item.getFileType().equals(FileCategory.Picture.toString())){
				// Finds this record's index in mImageList by _id. For example, with pictures A, B
				// and C, clicking B sends position 1. If no picture matches, nothing opens.
				int i = -1;
				for(int j = 0; j < mImageList.size(); j++){
					if(mImageList.get(j).get_id() == item.get_id()){
						i = j;
					}
				}
				
				if(i != -1){
					intent = new Intent(mContext, PictureDetailActivity.class);
					intent.putExtra("type", mType);
					intent.putExtra("position", i);
					intent.putParcelableArrayListExtra("imageList", mImageList);
					mContext.startActivity(intent);
				}
			}else if(item.getFileType().equals(FileCategory.Apk.toString())){
				// Type 0 only: if the package is installed and the archive is newer, the copy is
				// opened for install. If it is installed and not newer, the app is launched. If it
				// is not installed, the copy is opened.
				if(mFragment.type ==0 ){
					if(installedPackage != null && installedPackage.containsKey(item.getPackageName())){
						if(checkApplicationVersionIsNeedUpdate(item.getPath())){			
							try {
								File fileCheck = new File(item.getPath());
								// Opens the file with the same name under Constant.APPFOLDER, not
								// the recorded path.
								String path = Constant.APPFOLDER+fileCheck.getName();
								IntentBuilder.viewFile(mContext,path);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						
						}else{
							try {
								IntentBuilder.openApp(mContext,item.getPackageName());
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						try {
							File fileCheck = new File(item.getPath());
							String path = Constant.APPFOLDER+fileCheck.getName();
							IntentBuilder.viewFile(mContext,path);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}else{
					if(item.getPackageName() == null){
						try {
							IntentBuilder.viewFile(mContext,item.getPath());
						} catch (ActivityNotFoundException e) {
							
						}
					}else{
						IntentBuilder.openApp(mContext, item.getPackageName());
					}
					
				}
			}else if(item.getFileType().equals(FileCategory.FileDir.toString())){
				intent = new Intent(mContext,FileBrowseActivity.class);
				// Title follows mType: 0 uses the receive tab string, otherwise the share tab
				// string.
				intent.putExtra("title", mType == 0?mContext.getString(R.string.ixvatia_share_tab_receive):mContext.getString(R.string.ixvatia_share_tab_share));
				intent.putExtra("path", item.getPath());
				mContext.startActivity(intent);
			}else{
				// Any other type is opened by path, and a missing viewer is ignored.
				try {
					IntentBuilder.viewFile(mContext,item.getPath());
				} catch (ActivityNotFoundException e) {
				}
			}

			break;
			
		case R.id.historyDeleteItemImage:
			if (!(itemObject instanceof HistoryChildItem)) {
				return;
			}
			// The dialog's OK handler reads this field later.
			selectedItem = (HistoryChildItem) itemObject;
			deleteHistoryRecord();
			break;
		default:
			break;

		}
	}
	
	
	/**
	 * One turn from 0 to 360 degrees around the view's centre, three seconds per turn, at constant
	 * speed and repeating without end.
	 */
	private void  resetNewAnimation(){
		mRotateAnimation = new RotateAnimation(0f, 360f,  
				Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		mRotateAnimation.setDuration(3000);  
		mRotateAnimation.setRepeatCount(Animation.INFINITE);  
		mRotateAnimation.setInterpolator(new LinearInterpolator());  
	}

	private void deleteHistoryRecord() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		View convertView=LayoutInflater.from(mContext).inflate(R.layout.ixvatia_custom_dialog_content, null);
		TextView messageView=(TextView) convertView.findViewById(R.id.custom_message);
		mCheckBox=(CheckBox) convertView.findViewById(R.id.deletefileBoxView);
		mCheckBox.setText(R.string.ixvatia_delete_localfile_string);
		// The option to also delete the local file appears only when the fragment type is 0.
		if(mFragment.type==0){
			mCheckBox.setVisibility(View.VISIBLE);
		}else{
			mCheckBox.setVisibility(View.GONE);
		}
		messageView.setText(R.string.ixvatia_delete_confirm_string);
		builder.setContentView(convertView);
			builder.setNegativeButton(R.string.ixvatia_Cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.ixvatia_Ok, 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ShareFileHistroyObj item = selectedItem.item;
							HistoryParent parent = selectedItem.parent;
							// Requiring visibility keeps a hidden, checked box from deleting the
							// file.
							if(mCheckBox.isChecked() && mCheckBox.getVisibility() == View.VISIBLE){
								File file = new File(item.getPath());
								if(file.exists()){
									file.delete();
								}
							}
							// Removes the record from the database, its section, the flat list and
							// mImageList. If the section is left empty, its header is dropped too.
							// For example, removing the only item under a header removes two rows.
							IxvaTiaApplication.db.delete(item);
							parent.items.remove(selectedItem);
							mAllObjects.remove(selectedItem);
							mImageList.remove(selectedItem.item);
							if(parent.items.size() == 0){
								mAllObjects.remove(parent);
							}
							notifyDataSetChanged();
							if(mFragment != null){
								// Lowers the fragment's running total by this file's size.
								mFragment.minSumLength(item.getSize());
							}
							// Stops playback in case the deleted row was playing.
							mMediaModuleHistory.stop();
							dialog.dismiss();
						}
					});

			builder.create().show();
}

	
	@Override
	public int getCount() {
		return mAllObjects != null ? mAllObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAllObjects != null ? mAllObjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ChildViewHolder {
		TextView textView;
		TextView sizeView;
		ImageView fileImageView;
		View delButton;
		ImageView playActionImageView;
		TextView versionView;
		LinearLayout layout;

	}

	private static class ParentViewHolder {
		TextView titleView;
		ImageView imageview;
	}


	/**
	 * Reads the archive's package info and compares its versionCode with the installed one. For
	 * example, installed 5 and archive 7 gives true, while equal versions or an unreadable archive
	 * give false.
	 */
	public boolean checkApplicationVersionIsNeedUpdate(String path) {
		PackageInfo packInfo = mPackageManager.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (packInfo != null) {
			int installedVersion = installedPackage.get(packInfo.packageName);
			int newVersion = packInfo.versionCode;
			if (installedVersion < newVersion) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Listens for "remove_image" and removes the matching record just as the delete dialog does,
	 * but without touching the file.
	 */
	public class MyBroadcastReceive extends BroadcastReceiver{

		private MyBroadcastReceive() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a "remove_id" extra are ignored.
			int item_id = intent.getIntExtra("remove_id", -1);
			if(item_id == -1){
				return;
			}
			
			if(mAllObjects == null){
				return;
			}
			Object itemObject;
			// Scans the flat rows, skipping headers and rows without a record. It stops after the
			// first row whose _id matches.
			for(int i = 0; i < mAllObjects.size(); i++){
				itemObject = mAllObjects.get(i);
				if(itemObject instanceof HistoryParent){
					continue;
				}
				
				if(itemObject instanceof HistoryChildItem){
					if(((HistoryChildItem) itemObject).item == null){
						continue;
					}
					
					if(((HistoryChildItem) itemObject).item.get_id() != item_id){
						continue;
					}
					
					HistoryChildItem historyChildItem = (HistoryChildItem)itemObject;
					ShareFileHistroyObj item = historyChildItem.item;
					HistoryParent parent = historyChildItem.parent;
					IxvaTiaApplication.db.delete(item);
					parent.items.remove(historyChildItem);
					mAllObjects.remove(historyChildItem);
					if(parent.items.size() == 0){
						mAllObjects.remove(parent);
					}
					
					mImageList.remove(historyChildItem.item);
					notifyDataSetChanged();
					mFragment.minSumLength(item.getSize());
					return;
				}
			}
		}
	
	}


	/**
	 * Records the installed version in the shared map, so later APK clicks treat the package as
	 * installed.
	 */
	public void addInstalled(String packageName,int version,String versionname){
		installedPackage.put(packageName, version);
	}

}
