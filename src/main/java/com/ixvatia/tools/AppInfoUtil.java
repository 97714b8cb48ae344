/*
 * Checks whether a package is installed by asking the application's PackageManager for its info; a
 * NameNotFoundException means it is not installed.
 */
package com.ixvatia.tools;

import android.content.pm.PackageManager;

import com.ixvatia.IxvaTiaApplication;

public class AppInfoUtil
{
	/**
	 * 检查应用是否已经安装，包名一致即可
	 */
	public static boolean isAppInstall(String pkgName)
	{
		try
		{
			PackageManager pm = IxvaTiaApplication.getInstance().getPackageManager();
			pm.getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
