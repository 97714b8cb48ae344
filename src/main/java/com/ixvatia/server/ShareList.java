/*
 * Keeps a static registry of FileInfo entries offered to peers, one HashSet per FileCategory, with
 * sets created in the static block for eight categories. Add and remove methods route each entry
 * by its fileType and ignore categories that have no set. Membership relies on FileInfo's equals
 * and hashCode, so a duplicate entry is stored once. isSharedPath is the gate FileTransferThread
 * checks before it sends a requested file.
 */
package com.ixvatia.server;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareList {
	private static Map<FileCategory, Set<FileInfo>> shareInfoMap = new HashMap<FileCategory, Set<FileInfo>>();
	static {
		shareInfoMap.put(FileCategory.Apk, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Doc, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Music, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Video, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Picture, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Other, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.Albums, new HashSet<FileInfo>());
		shareInfoMap.put(FileCategory.FileDir, new HashSet<FileInfo>());
	}

	public static void addShareInfo(FileInfo shareInfo) {
		if (shareInfo != null) {
			Set<FileInfo> list = shareInfoMap.get(shareInfo.fileType);
			if (list != null) {
				list.add(shareInfo);
			}
		}
	}

	/**
	 * Unlike the single-entry add, this skips directory entries.
	 */
	public static void addShareInfos(List<FileInfo> shareInfo) {
		if (shareInfo != null) {
			for (FileInfo fileInfo : shareInfo) {
				if (!fileInfo.IsDir) {
					Set<FileInfo> list = shareInfoMap.get(fileInfo.fileType);
					if (list != null) {
						list.add(fileInfo);
					}
				}
			}
		}
	}

	public static void addShareInfo(FileCategory fileType, List<FileInfo> shareInfo) {
		if (shareInfo != null) {
			Set<FileInfo> list = shareInfoMap.get(fileType);
			if (list != null) {
				list.addAll(shareInfo);
			}
		}
	}

	public static void removeShareInfo(FileInfo shareInfo) {
		if (shareInfo != null) {
			Set<FileInfo> list = shareInfoMap.get(shareInfo.fileType);
			if (list != null) {
				list.remove(shareInfo);
			}
		}
	}

	/**
	 * fileType must be one of the eight categories from the static block, since the set is used
	 * without a null check.
	 */
	public static void removeShareInfos(FileCategory fileType) {
		shareInfoMap.get(fileType).clear();
	}

	/**
	 * Returns the live set, so changes made by the caller change the registry.
	 */
	public static Collection<FileInfo> getShareInfos(FileCategory fileType) {
		return shareInfoMap.get(fileType);
	}

	/**
	 * Albums is not in the combined list; order runs Apk, Music, Picture, Video, Doc, FileDir,
	 * Other.
	 */
	public static Collection<FileInfo> getShareInfos() {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		fileInfos.addAll(getShareInfos(FileCategory.Apk));
		fileInfos.addAll(getShareInfos(FileCategory.Music));
		fileInfos.addAll(getShareInfos(FileCategory.Picture));
		fileInfos.addAll(getShareInfos(FileCategory.Video));
		fileInfos.addAll(getShareInfos(FileCategory.Doc));
		fileInfos.addAll(getShareInfos(FileCategory.FileDir));
		fileInfos.addAll(getShareInfos(FileCategory.Other));
		return fileInfos;
	}

	public static int getShareCount() {
		// Counts six categories, leaving out FileDir and Albums, so shared folders don't add to
		// the count.
		return getShareInfos(FileCategory.Apk).size() + getShareInfos(FileCategory.Music).size()
				+ getShareInfos(FileCategory.Picture).size() + getShareInfos(FileCategory.Video).size()
				+ getShareInfos(FileCategory.Doc).size() + getShareInfos(FileCategory.Other).size();
	}

	public static boolean checkShareInfo(FileInfo shareInfo) {
		boolean contain = false;
		if (shareInfo != null) {
			Set<FileInfo> list = shareInfoMap.get(shareInfo.fileType);
			if (list != null) {
				contain = list.contains(shareInfo);
			}
		}
		return contain;
	}

	public static void clearFiles() {
		for (Collection<FileInfo> shareInfo : shareInfoMap.values()) {
			shareInfo.clear();
		}
	}

	/**
	 * A file matches when its canonical path equals a shared entry's, or when that entry is a
	 * directory and the file lies beneath it. Canonical paths resolve ".." and links before
	 * comparing. The separator is added so "/s/dir" admits "/s/dir/x" but not "/s/dir2/x", and a
	 * root that already ends in one isn't doubled. Entries with a null path are skipped, and all
	 * categories, Albums included, are searched.
	 */
	public static boolean isSharedPath(File file) throws IOException {
		String target = file.getCanonicalPath();
		for (Set<FileInfo> infos : shareInfoMap.values()) {
			for (FileInfo info : infos) {
				if (info == null || info.filePath == null) {
					continue;
				}
				String shared = new File(info.filePath).getCanonicalPath();
				if (target.equals(shared)) {
					return true;
				}
				if (info.IsDir && target.startsWith(shared.endsWith(File.separator) ? shared : shared + File.separator)) {
					return true;
				}
			}
		}
		return false;
	}
}
