package com.ixvatia.tools;

import com.ixvatia.obj.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The folders and files below a root, as FileInfo nodes linked by addChild and parent.
 */
public class FileTree {

	public interface AddListerner {
		void onAddFile(FileInfo root, FileInfo info);

		void onAddDir(FileInfo root, FileInfo info);
	}

	public interface VisitListerner {
		void onVisitFile(FileInfo info);

		void onVisitDir(FileInfo info);
	}

	private final FileInfo mRoot;

	public FileTree(FileInfo root) {
		mRoot = root;
	}

	/** Reads the disk below root into the tree; the listener gets each node's folder as root. */
	public void buildTree(FileInfo root, AddListerner listener) {
		// listFiles gives null for an unreadable path or a plain file. The node then stays without
		// children.
		File[] files = new File(root.filePath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			FileInfo child = FileUtil.getFileInfo(file);
			// Both links are set: addChild lets search walk down, and parent lets callers walk up.
			root.addChild(child);
			child.parent = root;
			if (child.IsDir) {
				// Each folder is reported before its contents, since the recursion comes after the
				// callback.
				listener.onAddDir(root, child);
				buildTree(child, listener);
			} else {
				listener.onAddFile(root, child);
			}
		}
	}

	/** The tree's node with info's path, or null. */
	public FileInfo search(FileInfo info) {
		FileInfo node = mRoot;
		while (node != null && !node.filePath.equals(info.filePath)) {
			FileInfo next = null;
			ArrayList<FileInfo> childs = node.getChilds();
			if (childs != null) {
				for (FileInfo child : childs) {
					// The "/" stops a path such as "/a/bc" from descending into a sibling "/a/b".
					if (info.filePath.equals(child.filePath) || info.filePath.startsWith(child.filePath + "/")) {
						next = child;
						break;
					}
				}
			}
			// When no child covers info's path, next stays null and the walk ends returning null.
			node = next;
		}
		return node;
	}

	/**
	 * Gives node's selection to all below it and reports node and each of them. Sets relativePath,
	 * the folder a receiver rebuilds: node (a folder) gets its name, a folder below its parent's
	 * relativePath + "/" + its name, a file its folder's relativePath; a node left unticked has none.
	 */
	public void visitTree(FileInfo node, VisitListerner listener) {
		node.relativePath = node.fileName;
		visit(node, listener);
	}

	private void visit(FileInfo node, VisitListerner listener) {
		// An unticked node drops its relativePath. Its children inherit that state below, so
		// everything beneath ends with null too.
		if (node.getSelect() == FileInfo.STATE_NONE_SELECTED) {
			node.relativePath = null;
		}
		if (node.IsDir) {
			listener.onVisitDir(node);
		} else {
			listener.onVisitFile(node);
		}
		ArrayList<FileInfo> childs = node.getChilds();
		if (childs == null) {
			return;
		}
		for (FileInfo child : childs) {
			// The parent's state overwrites whatever selection the child had before.
			child.setSelect(node.getSelect());
			// For example, with node "Album", a subfolder "x" gets "Album/x" and a file "a.txt"
			// gets "Album".
			child.relativePath = child.IsDir ? node.relativePath + "/" + child.fileName : node.relativePath;
			visit(child, listener);
		}
	}
}
