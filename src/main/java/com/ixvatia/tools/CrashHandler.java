/*
 * Writes crash reports to text files. getInstance hands out one shared handler, but its
 * uncaughtException does nothing, so files are written only when outputCrashLog is called with a
 * Throwable. Each report goes to a crash_<timestamp>.txt file in the crash folder of
 * Storage.IXVATIA_DIRECTORY. It holds the app version fields, the static flags, many system build
 * properties read through SysProp, the exception's localized message and the stack traces of its
 * cause chain.
 */
package com.ixvatia.tools;

import android.content.Context;

import com.ixvatia.IxvaTiaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CrashHandler用于将应用异常信息记录到文件.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** 用于单例模式 */
	private static CrashHandler mInstance;

	/** 用于保存cshare版本号等信息 */
	private static String mVersion;
	/** 用于保存IMEI信息 */
	private static String mIMei;

	/** 是否已注册 */
	private static boolean mRegisted = false;

	/** 应用标志 */
	private static int mAppFlags = 0;

	/** context, 用于初始化一些信息 */
	private Context mCt;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static synchronized CrashHandler getInstance() {
		// The method is synchronized, so two threads calling it first at the same moment still
		// share one instance.
		if (null == mInstance) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	/**
	 * 应用程序崩溃异常捕获函数, 在这里不做任何处理
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	/**
	 * 记录异常信息到文件
	 */
	public void outputCrashLog(Context context, Throwable ex) {
		// The empty catch at the end swallows every failure, so logging a crash never throws back
		// to the caller, and a failed write leaves at most a partial file.
		try {
			// The same stamp goes into the file name and into the timestamp= line.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
			String s = df.format(new Date()); 
			// dirPath already ends with "/", so the file name is appended directly.
			String dirPath = Storage.IXVATIA_DIRECTORY + File.separator + "crash/";
			File f = new File(dirPath);
			if (null!=f && !f.exists()) {
				// mkdir creates only the last level, so the file write fails if IXVATIA_DIRECTORY
				// itself is missing.
				f.mkdir();
			}
			File f1 = new File(dirPath + "crash_" + s + ".txt");
			if (null!=f1) {
				FileWriter fw = new FileWriter(f1);
				if (null!=fw) {
					fw.write("-----infromation----\n");
					fw.write("pkg_name=com.ixvatia"
							+ "\n" + "version=" + IxvaTiaApplication.sVersionName
							+ "\n" + "buildversion=" + IxvaTiaApplication.sBuildVersion
							+ "\n" + "timestamp=" + s
							+ "\n" + "appflags=" + String.valueOf(mAppFlags)
							+ "\n" + "debug=true"
							+ "\n" + "imei=" + mIMei
							+ "\n" + "board=" + SysProp.get("ro.product.board", "unknown")
							+ "\n" + "bootloader=" + SysProp.get("ro.bootloader", "unknown")
							+ "\n" + "brand=" + SysProp.get("ro.product.brand", "unknown")
							+ "\n" + "cpu_abi=" + SysProp.get("ro.product.cpu.abi", "unknown")
							+ "\n" + "cpu_abi2=" + SysProp.get("ro.product.cpu.abi2", "unknown")
							+ "\n" + "device=" + SysProp.get("ro.product.device", "unknown")
							+ "\n" + "display=" + SysProp.get("ro.build.display.id", "unknown")
							+ "\n" + "fingerprint=" + SysProp.get("ro.build.fingerprint", "unknown")
							+ "\n" + "hardware=" + SysProp.get("ro.hardware", "unknown")
							+ "\n" + "host=" + SysProp.get("ro.build.host", "unknown")
							+ "\n" + "id=" + SysProp.get("ro.build.id", "unknown")
							+ "\n" + "manufacturer=" + SysProp.get("ro.product.manufacturer", "unknown")
							+ "\n" + "model=" + SysProp.get("ro.product.model", "unknown")
							+ "\n" + "product=" + SysProp.get("ro.product.name", "unknown")
							+ "\n" + "radio=" + SysProp.get("gsm.version.baseband", "unknown")
							+ "\n" + "tags=" + SysProp.get("ro.build.tags", "unknown")
							+ "\n" + "type=" + SysProp.get("ro.build.type", "unknown")
							+ "\n" + "user=" + SysProp.get("ro.build.user", "unknown")
							+ "\n" + "codename=" + SysProp.get("ro.build.version.codename", "unknown")
							+ "\n" + "incremental=" + SysProp.get("ro.build.version.incremental", "unknown")
							+ "\n" + "release=" + SysProp.get("ro.build.version.release", "unknown")
							+ "\n" + "sdk=" + SysProp.get("ro.build.version.sdk", "unknown"));

					fw.write("\n\n----exception localized message----\n");
					// s is reused to hold the message; a null message leaves that section empty
					// after its header.
					s = ex.getLocalizedMessage();
					if (null != s) {
						fw.write(s);
					}

					fw.write("\n\n----exception stack trace----\n");
					// The loop body runs once because of the break. Each pass of the inner while
					// prints one throwable and moves to its cause. Because printStackTrace already
					// prints the Caused by sections, deeper causes also appear again in their own
					// traces.
					for (PrintWriter pw = new PrintWriter(fw); pw != null;) {
						while (ex!=null) {
							ex.printStackTrace(pw);
							ex = ex.getCause();
						}
						if (null != pw) {
							// Closing the PrintWriter also closes fw, and the later fw.close on an
							// already closed writer has no effect.
							pw.close();
						}
						break;
					}

					if (null != fw) {
						fw.close();
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
