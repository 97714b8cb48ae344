/*
 * Renders each received file as a row showing its icon, name, transfer progress or size, and an
 * action button whose label and click handler depend on the file's category, its MIME type and
 * whether the transfer has finished. For finished pictures, APKs and other files, getView rewrites
 * the item's filePath into Constant.APPFOLDER and queues a yTask on yNetDownLoad.INSTANCE with the
 * row's ImageView and a fallback drawable. For APKs, a map from package name to installed version
 * code decides between install, update and open. changeInstallApk has to supply that map before
 * any finished APK row is drawn, because getView, checkApplicationVersionIsNeedUpdate and
 * addInstalled read it directly. Each button carries its FileInfo as its tag, so the three shared
 * click listeners can tell which row was pressed.
 */
package com.ixvatia.fragment.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvatia.FileBrowseActivity;
import com.ixvatia.R;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.IntentBuilder;
import com.ixvatia.tools.MimeUtils;
import com.ixvatia.tools.Utils;
import com.ixvatia.tools.yNetDownLoad;
import com.ixvatia.tools.yTask;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FileReceiveAdapter extends ArrayAdapter<FileInfo> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Activity mContext;
	private LayoutInflater mInflater;
	private PackageManager mPackageManager;
	/**
	 * Maps a package name to its installed version code; null until changeInstallApk is called.
	 */
	private Map<String, Integer> installedPackage = null;

	public FileReceiveAdapter(Activity context, int texViewResourceId, Handler handler, List<FileInfo> fileInfos)
	{
		super(context, texViewResourceId, fileInfos);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Cached so the APK helpers can read package info straight from archive files.
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * Keeps the caller's map object itself, so addInstalled writes into the same map the caller
	 * holds.
	 */
	public void changeInstallApk(Map<String, Integer> installapk)
	{
		installedPackage = installapk;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder holder = null;
		if (convertView != null)
		{
			view = convertView;
			// The holder was stored as the view's tag when the row was first inflated, so recycled
			// rows skip every findViewById.
			holder = (ViewHolder) view.getTag();
		} else
		{
			view = mInflater.inflate(R.layout.ixvatia_file_transfer_item, parent, false);
			ProgressBar progressView = (ProgressBar) view.findViewById(R.id.fileProgress);
			TextView textView = (TextView) view.findViewById(R.id.fileTitleTextView);
			TextView transferLengthText = (TextView) view.findViewById(R.id.transferLength);
			ImageView imageView = (ImageView) view.findViewById(R.id.fileImageView);
			ImageView imageViewFrame = (ImageView) view.findViewById(R.id.fileImageViewFrame);
			ImageView transferError = (ImageView) view.findViewById(R.id.transferError);
			Button btnOpen = (Button) view.findViewById(R.id.btnOpen);
			TextView apkVersion = (TextView) view.findViewById(R.id.apkVersion);
			holder = new ViewHolder();
			holder.progressView = progressView;
			holder.textView = textView;
			holder.transferLengthText = transferLengthText;
			holder.imageView = imageView;
			holder.imageViewFrame = imageViewFrame;
			holder.transferError = transferError;
			holder.btnOpen = btnOpen;
			holder.apkVersion = apkVersion;
			view.setTag(holder);
		}

		FileInfo info = getItem(position);
		// Every click listener below reads the FileInfo back from this tag.
		holder.btnOpen.setTag(info);
		holder.transferLengthText.setVisibility(View.VISIBLE);
		switch (info.fileType)
		{
		case Music:
			holder.imageView.setImageResource(R.drawable.ixvatia_music_icon);
			break;
		case Video:
			holder.imageView.setImageResource(R.drawable.ixvatia_icon_video_0);
			break;
		case Picture:
			// A file counts as finished only when its progress equals its size and the size is
			// positive, so a zero-byte file keeps the placeholder icon. For example, with a size
			// of 2048, a progress of 2048 queues a task and a progress of 1024 shows the
			// placeholder.
			if (info.getFileProgressLength() == info.fileSize && info.fileSize > 0)
			{
				File file = new File(info.filePath);
				// Mutates the shared FileInfo: only the file name is kept under the app folder, so
				// "/x/y/a.jpg" becomes APPFOLDER + "a.jpg". Running it again on a later redraw
				// gives the same path, and getApkVersion and the listeners later read this
				// rewritten path.
				info.filePath = Constant.APPFOLDER + file.getName();
				yTask task = new yTask();
				task.imgIcon = holder.imageView;
				task.info = info;
				yNetDownLoad.INSTANCE.addTask(task, R.drawable.ixvatia_icon_pic);
			} else
			{
				holder.imageView.setImageResource(R.drawable.ixvatia_icon_pic);
			}
			break;
		case Apk:
			if (info.getFileProgressLength() == info.fileSize && info.fileSize > 0)
			{
				File file = new File(info.filePath);
				info.filePath = Constant.APPFOLDER + file.getName();
				yTask task = new yTask();
				task.imgIcon = holder.imageView;
				task.info = info;
				task.needLayout = false;
				yNetDownLoad.INSTANCE.addTask(task, R.drawable.ixvatia_icon_apk);
			} else
			{
				holder.imageView.setImageResource(R.drawable.ixvatia_icon_apk);
			}

			break;
		case Other:
			String mime = info.mime;
			// With no MIME type recorded, one is guessed from the file name's extension and also
			// picks the fallback icon.
			if (TextUtils.isEmpty(info.mime))
			{
				String ext = Utils.getExtension(info.fileName);
				mime = MimeUtils.guessMimeTypeFromExtension(ext);
			}
			if (info.getFileProgressLength() == info.fileSize && info.fileSize > 0)
			{
				File file = new File(info.filePath);
				info.filePath = Constant.APPFOLDER + file.getName();
				yTask task = new yTask();
				task.imgIcon = holder.imageView;
				task.info = info;
				// Writes the resolved MIME type back into the item, so the label logic below,
				// which reads info.mime, sees it.
				task.info.mime = mime;
				yNetDownLoad.INSTANCE.addTask(task, Utils.getDefaultImageResourceByMIME(mime));
			} else
			{
				holder.imageView.setImageResource(Utils.getDefaultImageResourceByMIME(mime));
			}
			break;
		case FileDir:
			holder.imageView.setImageResource(R.drawable.ixvatia_file_ic_file);
			// Convert views are recycled, so the visibility that a FileDir row hides here is
			// restored above the switch for every row.
			holder.transferLengthText.setVisibility(View.GONE);
			break;
		default:
			holder.transferLengthText.setVisibility(View.VISIBLE);
			break;
		}

		// A recycled row may have shown an APK version or a different background, so both are
		// reset before they are chosen again.
		holder.btnOpen.setBackgroundResource(R.drawable.ixvatia_button_share_selector);
		holder.apkVersion.setVisibility(View.GONE);
		// Unlike the icon checks, this test does not require a positive size, so a zero-byte file
		// with zero progress counts as finished here.
		if (info.fileSize == info.getFileProgressLength())
		{
			if (info.fileType == FileCategory.Apk)
			{
				// Not installed gives "install". Installed with a higher version code in the
				// archive gives "update". Otherwise the row gets "open". Install and update both
				// use btnCompeteClick, which opens the archive file itself.
				if (installedPackage.containsKey(info.applicationName))
				{
					if (checkApplicationVersionIsNeedUpdate(info.filePath))
					{
						holder.btnOpen.setText(R.string.ixvatia_update);
						holder.btnOpen.setOnClickListener(btnCompeteClick);
					} else
					{
						holder.btnOpen.setText(R.string.ixvatia_open);
						holder.btnOpen.setOnClickListener(btnOpenAppClick);
					}
				} else
				{
					holder.btnOpen.setText(R.string.ixvatia_install);
					holder.btnOpen.setOnClickListener(btnCompeteClick);
				}
				// getApkVersion returns an empty string when the archive cannot be read, which
				// leaves just "  V".
				holder.apkVersion.setText("  V" + getApkVersion(info.filePath));
				holder.apkVersion.setVisibility(View.VISIBLE);
			} else if (info.fileType == FileCategory.Music || info.fileType == FileCategory.Video)
			{
				holder.btnOpen.setText(R.string.ixvatia_play);
			} else if (info.fileType == FileCategory.Picture)
			{
				holder.btnOpen.setText(R.string.ixvatia_view);
			} else if (info.fileType == FileCategory.Other)
			{
				if (!TextUtils.isEmpty(info.mime))
				{
					// Other files whose MIME type is the Android package archive type get the same
					// install, update and open labels as Apk rows.
					if (info.mime.equals("application/vnd.android.package-archive"))
					{
						if (installedPackage.containsKey(info.applicationName))
						{
							if (checkApplicationVersionIsNeedUpdate(info.filePath))
							{
								holder.btnOpen.setText(R.string.ixvatia_update);
								holder.btnOpen.setOnClickListener(btnCompeteClick);
							} else
							{
								holder.btnOpen.setText(R.string.ixvatia_open);
								holder.btnOpen.setOnClickListener(btnOpenAppClick);
							}
						} else
						{
							holder.btnOpen.setText(R.string.ixvatia_install);
							holder.btnOpen.setOnClickListener(btnCompeteClick);
						}
					} else if (info.mime.contains("audio") || info.mime.contains("video"))
					{
						holder.btnOpen.setText(R.string.ixvatia_play);
					} else if (info.mime.contains("image"))
					{
						holder.btnOpen.setText(R.string.ixvatia_view);
					} else
					{
						holder.btnOpen.setText(R.string.ixvatia_open);
					}
				}
			} else if (info.fileType == FileCategory.FileDir)
			{
				holder.btnOpen.setText(R.string.ixvatia_open);
				holder.btnOpen.setOnClickListener(btnFileDirClick);
			} else
			{
				holder.btnOpen.setText(R.string.ixvatia_open);
			}
			// This runs after the branches above; Apk and FileDir rows keep the listener chosen
			// inside their branch.
			if (info.fileType != FileCategory.Apk && info.fileType != FileCategory.FileDir)
				holder.btnOpen.setOnClickListener(btnCompeteClick);
			holder.btnOpen.setVisibility(View.VISIBLE);
			holder.transferError.setVisibility(View.GONE);
		} else
		{
			// An unfinished folder row can still be opened. Every other unfinished row shows the
			// error icon instead.
			if (info.fileType == FileCategory.FileDir)
			{
				holder.btnOpen.setText(R.string.ixvatia_open);
				holder.btnOpen.setOnClickListener(btnFileDirClick);
			} else
				holder.transferError.setVisibility(View.VISIBLE);
		}
		holder.textView.setText(info.fileName);

		// ProgressBar takes ints, so both lengths are cast. For a size of 5,000,000 and a progress
		// of 1,250,000, the bar stands at a quarter and the text shows the converted progress,
		// then "/", then the converted size.
		if (info.getFileProgressLength() == info.fileSize)
		{
			holder.progressView.setVisibility(View.GONE);
			holder.transferLengthText.setText(Utils.convertStorage(info.fileSize));
		} else
		{
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressView.setMax((int) info.fileSize);
			holder.progressView.setProgress((int) info.getFileProgressLength());
			holder.transferLengthText.setText(Utils.convertStorage(info.getFileProgressLength()) + "/" + Utils.convertStorage(info.fileSize));
		}

		return view;
	}

	/**
	 * Opens the received file in the app folder, rebuilding the path from the file name. A missing
	 * viewer or any other exception is printed and dropped, so the click has no effect instead of
	 * ending the app.
	 */
	View.OnClickListener btnCompeteClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			FileInfo info = (FileInfo) v.getTag();
			try
			{
				File file = new File(info.filePath);
				IntentBuilder.viewFile(mContext, Constant.APPFOLDER + file.getName());
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Launches the installed app named by applicationName. Exceptions are printed and dropped in
	 * the same way.
	 */
	View.OnClickListener btnOpenAppClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			FileInfo info = (FileInfo) v.getTag();
			try
			{
				IntentBuilder.openApp(mContext, info.applicationName);
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens FileBrowseActivity on the folder, passing the folder path and a localized title as the
	 * "path" and "title" extras.
	 */
	View.OnClickListener btnFileDirClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			FileInfo info = (FileInfo) v.getTag();
			Intent intent = new Intent(mContext, FileBrowseActivity.class);
			String title = mContext.getString(R.string.ixvatia_receive_dir_title);
			intent.putExtra("title", title);
			intent.putExtra("path", info.filePath);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Returns true only when the archive can be parsed, its own package name is in the installed
	 * map, and the installed version code is lower. For example, installed 10 and archive 12 gives
	 * true, while 12 and 12 gives false.
	 */
	public boolean checkApplicationVersionIsNeedUpdate(String filePath)
	{
		boolean needUpdate = false;
		PackageInfo packageinfo = mPackageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (packageinfo != null && installedPackage.get(packageinfo.packageName) != null && installedPackage.get(packageinfo.packageName) < packageinfo.versionCode)
		{
			needUpdate = true;
		}
		return needUpdate;
	}

	/**
	 * Writes into the map passed to changeInstallApk and replaces any earlier version recorded for
	 * the same name.
	 */
	public void addInstalled(String packagename, int version)
	{
		installedPackage.put(packagename, version);
	}

	/**
	 * Reads versionName from the archive file and returns "" when the archive cannot be parsed or
	 * has no versionName.
	 */
	public String getApkVersion(String filePath)
	{
		String version = "";
		PackageInfo packageinfo = mPackageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (packageinfo != null && packageinfo.versionName != null)
		{
			version = packageinfo.versionName;
		}
		return version;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and reused on every later
	 * redraw of that view.
	 */
	public static class ViewHolder
	{
		ProgressBar	progressView;
		TextView	textView;
		TextView	fileSize;
		ImageView	imageView;
		ImageView	imageViewFrame;
		ImageView	transferError;
		TextView	transferSpeed;
		TextView	transferLengthText;
		Button		btnOpen;
		TextView	apkVersion;
	}
}
