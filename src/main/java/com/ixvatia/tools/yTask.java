/*
 * One icon load request: target view, file, and layout flag.
 */
package com.ixvatia.tools;

import android.widget.ImageView;

import com.ixvatia.obj.FileInfo;

public class yTask {
	public boolean needLayout;
	public ImageView imgIcon;
	public FileInfo info;
}
