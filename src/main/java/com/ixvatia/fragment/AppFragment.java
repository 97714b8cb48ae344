/*
 * Lists installed non-system apps as grid entries in three columns, filled on the background load
 * thread that BaseListFragment runs. Each package becomes a FileInfo holding its label, APK path,
 * size, package name and version. The list is sorted with InfoComparator, and a "More" entry is
 * then put at index 0, the position BaseListFragment's click handler treats as a store tile rather
 * than a file.
 */
package com.ixvatia.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.InfoComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFragment extends BaseListFragment {

	public static AppFragment newInstance() {
		final AppFragment f = new AppFragment();
		return f;
	}

	@Override
	protected FileCategory getCategory() {
		return FileCategory.Apk;
	}

	@Override
	protected int getResourceItemId() {
		return R.layout.ixvatia_app_browser_item;
	}

	@Override
	protected void initData() {
		setColumnCount(3);
		infos = new ArrayList<FileInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = new ArrayList<PackageInfo>();
		try {
			// If the query throws, packs stays an empty list and only the "More" entry is shown.
			packs = pm.getInstalledPackages(0);
		} catch (Exception e) {
		}
		if (packs != null) {
			for (PackageInfo pi : packs) {
				//如果是系统程序，不加进去
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					continue;
				}
				FileInfo info = new FileInfo();
				CharSequence charSeq = null;
				try {
					charSeq = pi.applicationInfo.loadLabel(pm);
				} catch (Throwable e) {
					// A package whose label cannot be loaded is skipped entirely.
					continue;
				}
				String name = "";
				if (charSeq != null) {
					name = charSeq.toString();
				}
				info.fileName = name;
				info.filePath = pi.applicationInfo.sourceDir;
				info.appInfo = pi.applicationInfo;
				info.fileType = FileCategory.Apk;
				// Size is the byte length of the APK file at sourceDir.
				info.fileSize = new File(pi.applicationInfo.sourceDir).length();
				info.applicationName = pi.applicationInfo.packageName;
				info.versionName = pi.versionName;
				infos.add(info);
			}
		}
		Collections.sort(infos, new InfoComparator());
		
		FileInfo mobogenieInfo = new FileInfo();
		mobogenieInfo.fileName="More";
		mobogenieInfo.fileType = FileCategory.Apk;
		mobogenieInfo.applicationName="play.mobogenie.news.market.lite";
		// It is inserted after sorting so that it stays first.
		infos.add(0, mobogenieInfo);
	}
}
