package com.ixvatia.tools;

import android.os.Environment;
import android.util.Log;

import com.ixvatia.IxvaTiaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试工具
 */
public class DebugUtils {
	
	/**
	 * true means append mode, so each session adds to the same file.
	 */
	private static final boolean IS_WRITE_FILE = true;
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by every logging call;
	 * append is synchronized, so its calls take turns.
	 */
	private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
	private static FileWriter sFileWriter;
	
	public static void startDebug() {
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist) {
			// Shares the crash directory; mkdir creates only one directory level.
			String dirPath = Storage.IXVATIA_DIRECTORY + File.separator + "crash/";
			File f = new File(dirPath);
			if (null!=f && !f.exists()) {
				f.mkdir();
			}
			File f1 = new File(dirPath + "debug_"  + ".txt");
			try {
				sFileWriter = new FileWriter(f1, IS_WRITE_FILE);
				//open event
				append("-------------", "---------------------------------------");
				append(IxvaTiaApplication.sBuildVersion , sSimpleDateFormat.format(new Date()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing until startDebug() has opened the writer, which happens only when external
	 * storage is mounted.
	 */
	private static synchronized void append(String tag, String msg) {
		if (sFileWriter != null) {
			try {
				sFileWriter.append(sSimpleDateFormat.format(new Date()));
				sFileWriter.append(" ");
				sFileWriter.append(tag);
				sFileWriter.append(" ");
				sFileWriter.append(msg);
				sFileWriter.append("\r\n");
				// Flushes on every line so that log lines are kept even if the process dies.
				sFileWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public static void finishDebug() {
		if (sFileWriter != null) {
			try {
				// The writer is not set back to null, so later append calls fail and only print a
				// stack trace.
				sFileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Send a verbose log message.
     * @param tag
     * @param msg
     * @return
     */
    public static int v(String tag, String msg) {
    	append(tag, msg);
        return Log.v(tag, msg);
    }

    /**
     * Send a debug log message.
     * @param tag
     * @param msg
     * @return
     */
    public static int d(String tag, String msg) {
    	append(tag, msg);
        return Log.d(tag, msg);
    }

    /**
     * Send an info log message.
     * @param tag
     * @param msg
     * @return
     */
    public static int i(String tag, String msg) {
    	append(tag, msg);
    	return Log.i(tag, msg);
    }

    /**
     * Send a warning log message.
     * @param tag
     * @param msg
     * @return
     */
    public static int w(String tag, String msg) {
    	append(tag, msg);
    	return Log.w(tag, msg);
    }
    
    /**
     * Send an error log message.
     * @param tag
     * @param msg
     * @return
     */
    public static int e(String tag, String msg) {
    	append(tag, msg);
        return Log.e(tag, msg);
    }
}
