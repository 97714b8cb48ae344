/*
 * Static helpers used across the app for file names and extensions, size and date text, saved
 * flags, file-list row setup, bitmap decoding and scaling, QR codes, network and storage queries,
 * and analytics events. Saved values are spread over three preference files: "ixvatia_prefs" holds
 * user and counter data, SETTING_PRE holds app settings, and "ignore_invite_screen" holds the
 * invite flag. Each getter passes its own default, so a read before any write returns that
 * default. getSenderName and getSenderImage parse the underscore-separated name built by
 * getSoftAPName, so all three must agree on that layout. Bitmap loading decodes twice: first for
 * bounds only, then calculateInSampleSize picks a power-of-two reduction, then the real decode
 * runs. The only shared state is the static headImages map and headNames array, which getHeadImage
 * reads together.
 */
package com.ixvatia.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.FileViewHub;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.module.AudioModule;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.server.ShareList;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.jboss.netty.channel.Channel;

/**
 * 实用工具类
 * 
 */
public class Utils {

    /**
     * Tag for the verbose log lines that excuteCommand writes for each line of command output.
     */
    private static final String TAG = Utils.class.getName();

    /**
     * Name of the preference file for app settings, kept apart from "ixvatia_prefs", which holds
     * user data and counters.
     */
    private static final String SETTING_PRE = "SETTING_PRE";

    // 应用是否第一次启动
    private static final String SETTING_APP_IS_FIRST_START = "app_is_first_start";
    // 是否自动传输
    private static final String SETTING_AUTO_TRANSFER = "transfer is auto";
    // 是否给应用评星
    private static final String SETTING_RATE_STAR = "setting_rate_star";
    /**
     * Key for the sound-effect switch; getSoundOn reads it with a default of false, so sound stays
     * off until setSoundOn(true) runs.
     */
    private static String SETTING_SOUND = "setting_sound";

    /**
     * Maps a lowercased manufacturer key to a logo drawable; getHeadImage looks keys up here after
     * matching them against headNames. The map is public and mutable, so a put from any caller
     * changes every later lookup.
     */
    public static Map<String, Integer> headImages = new HashMap<String, Integer>();

    static {
        headImages.put("acer", R.drawable.logo_acer);
        headImages.put("htc", R.drawable.logo_htc);
        headImages.put("huawei", R.drawable.logo_huawei);
        headImages.put("lg", R.drawable.logo_lg);
        headImages.put("sony", R.drawable.logo_sony);
        headImages.put("samsung", R.drawable.logo_samsung);
        headImages.put("sony ericsson", R.drawable.logo_sonyericsson);
        headImages.put("karbonn", R.drawable.logo_karbonn);
        headImages.put("micromax", R.drawable.logo_micromax);
    }

    /**
     * Document MIME types, filled at class load by the instance initializer of an anonymous
     * HashSet subclass; as a set it keeps each string only once.
     */
    public static HashSet<String> sDocMimeTypesSet = new HashSet<String>() {
        {
            add("text/plain");
            add("text/plain");
            add("application/pdf");
            add("application/msword");
            add("application/vnd.ms-excel");
            add("application/vnd.ms-excel");
        }
    };

    /**
     * Codes returned by getNetworkType; 0 (no constant) means there is no active network or the
     * network is not classified.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    /**
     * Integer division gives 16 ms, the frame gap postOnAnimation waits on platforms older than
     * Jelly Bean.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    /**
     * getHeadImage scans these in order and picks the first key contained in its target, so order
     * matters: "sony ericsson" comes before "sony", so a target holding both words gets its own
     * logo.
     */
    public static String[] headNames = new String[] { "acer", "htc", "huawei",
            "lg", "samsung", "sony ericsson", "karbonn", "sony", "micromax" };

    /**
     * Returns the text after the last '/'; with no slash lastIndexOf gives -1 and start + 1 is 0,
     * so the whole string comes back. Example: "a/b/c.txt" gives "c.txt", and "a/b/" gives "". A
     * null path throws.
     */
    public static String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");

        return pathandname.substring(start + 1);
    }

    /**
     * Grows all four sides by the same dp amount through the five-argument overload.
     */
    public static void increaseHitRectBy(int dp, View view) {
        increaseHitRectBy(dp, dp, dp, dp, view);
    }

    public static int transformToDensityPixel(int pixel, DisplayMetrics dm) {
        return transformToDensityPixel(pixel, dm.density);
    }

    /**
     * Truncates toward zero: 3 px at density 1.5 gives 4.5 and becomes 4, while dip2px rounds the
     * same input to 5.
     */
    public static int transformToDensityPixel(int pixel, float density) {
        return (int) (pixel * density);
    }

    /**
     * Increase view's hit rect by dp size
     * 
     * @param topDp
     * @param leftDp
     * @param bottomDp
     * @param rightDp
     * @param delegate
     */
    public static void increaseHitRectBy(final int topDp, final int leftDp,
            final int bottomDp, final int rightDp, final View delegate) {
        // Without a parent there is nothing to install a TouchDelegate on, and the call does
        // nothing at all.
        final View parent = (View) delegate.getParent();
        if (parent != null && delegate.getContext() != null) {
            // Posting to the parent's queue defers reading the hit rect until the queued task
            // runs, by which time the view has normally been laid out and its bounds are no longer
            // zero.
            parent.post(new Runnable() {

                @Override
                public void run() {
                    float density = delegate.getContext().getResources()
                            .getDisplayMetrics().density;
                    final Rect rect = new Rect();
                    delegate.getHitRect(rect);
                    // Top and left move outward by subtracting, bottom and right by adding; 10 dp
                    // at density 2.0 widens each side by 20 px.
                    rect.top -= transformToDensityPixel(topDp, density);
                    rect.left -= transformToDensityPixel(leftDp, density);
                    rect.bottom += transformToDensityPixel(bottomDp, density);
                    rect.right += transformToDensityPixel(rightDp, density);
                    // A parent holds a single TouchDelegate, so calling this for a second child of
                    // the same parent replaces the first child's enlarged area.
                    parent.setTouchDelegate(new TouchDelegate(rect, delegate));
                }
            });
        }
    }

    /**
     * 获取客户端的IP地址
     * 
     */
    public static String getIPAddress(Channel channel) {

        // The remote address is cast to InetSocketAddress, so a channel whose remote address is of
        // another type, or is null, throws here instead of returning.
        InetSocketAddress inet = (InetSocketAddress) channel
                .getRemoteAddress();
        return inet.getAddress().getHostAddress();
    }

    /**
     * 获取上传类型
     */
    public static int getUploadType(String type) {
        // 1 is the result for Apk and for any type that matches no branch; Music gives 3, Picture
        // 4 and Video 5. The comparison uses the enum's toString, so type must match the name
        // exactly, including case.
        int uploadType = 1;
        if (!FileCategory.Apk.toString().equals(type)) {
            if (FileCategory.Music.toString().equals(type)) {
                uploadType = 3;
            } else if (FileCategory.Picture.toString().equals(type)) {
                uploadType = 4;
            } else if (FileCategory.Video.toString().equals(type)) {
                uploadType = 5;
            }
        }

        return uploadType;
    }

    /**
     * Runs the command and blocks until its standard output ends, logging each line; only standard
     * output is read. Any IOException is printed and swallowed, so the caller gets no signal of
     * failure.
     */
    public static void excuteCommand(String cmd) {
        Runtime runtime = Runtime.getRuntime();

        try {

            Process process = runtime.exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String inline = "";
            while ((inline = br.readLine()) != null) {

                Log.v(TAG, inline);

            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The two path separators below are both checked, so extension parsing gives the same answer
     * for Unix-style and Windows-style paths.
     */
    public static final char EXTENSION_SEPARATOR = '.';
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * Gets the extension of a filename.
     * <p>
     * This method returns the textual part of the filename after the last dot. There must be no directory separator after the
     * dot.
     * 
     * <pre>
     * foo.txt --> &quot;txt&quot;
     * a/b/c.jpg --> &quot;jpg&quot;
     * a/b.txt/c --> &quot;&quot;
     * a/b/c --> &quot;&quot;
     * </pre>
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     * 
     * @param filename
     *            the filename to retrieve the extension of.
     * @return the extension of the file or an empty string if none exists or <code>null</code> if the filename is
     *         <code>null</code>.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // The extension is everything after the dot that indexOfExtension finds; "foo.tar.gz"
        // gives "gz", because only the last dot counts.
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        // Takes the later of the two separator positions, and returns -1 when the name contains
        // neither.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot that comes before the last separator belongs to a directory name: in "a/b.txt/c"
        // the dot is at 3 and the separator at 7, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the default display's width in pixels; the 480 start value is always overwritten by
     * the metrics before the return.
     */
    public static int getScreenWidth(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = 480;

        int screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public static Bitmap createQRCode(String str, int widthAndHeight)
            throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // Declaring UTF-8 lets non-ASCII text, such as user names, be encoded into the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Java zero-fills the array, and 0 in ARGB_8888 is fully transparent, so only dark modules
        // get a colour and the background stays see-through.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index y * width + x, which matches the stride of width passed to
                    // setPixels below.
                    pixels[y * width + x] = Constant.QRCOLOR;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds the name as a fixed prefix, then the user name, then the head-image key, all joined
     * by underscores. It reads the static IxvaTiaApplication.info, which must be set before this
     * call. getSenderName and getSenderImage later split this layout on its first and last
     * underscores.
     */
    public static String getSoftAPName() {
        String name = "";
        String headImage = IxvaTiaApplication.info.headImage;
        name = "IxvaTia_" + IxvaTiaApplication.info.userName + "_" + headImage;
        return name;
    }

    // ///////////////////////////////////////////propery set and get
    // 判断应用是否是第一次开启
    public static boolean isFirstStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        // The default of true means the app counts as first-started until setFirstStart stores
        // false.
        return preferences.getBoolean("started", true);
    }

    // 设置第一次启动标志
    public static void setFirstStart(Context context, boolean started) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("started", started);
        editor.commit();
    }

    // 获取UUID
    public static String getUUID(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        // When no UUID is stored, the default is the four-letter string "null", not a null
        // reference, so callers must compare against that string to detect the unset case.
        return preferences.getString("uuid", "null");
    }

    // 设置UUID
    public static void setUUID(Context context, String uuid) {

        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uuid", uuid);
        editor.commit();
    }

    // 获取Files_number
    public static int getFilesNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        return preferences.getInt("files_number", 0);
    }

    // 设置Files_number
    public static void setFilesNumber(Context context, int filesNumber) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("files_number", filesNumber);
        editor.commit();
    }

    // 获取所有文件的容量
    public static long getAllTotalNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        // Returns 0 bytes when no total has been saved yet.
        return preferences.getLong("all_total", 0);
    }

    // 设置文件的总的容量
    public static void setAllTotalNumber(Context context, long allTotalNumber) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("all_total", allTotalNumber);
        editor.commit();
    }

    // //////////////////////////////////////about search phone list
    public static String getSenderName(String name) {
        // Null or empty input is returned as given. Because the first and last underscores bound
        // the name, an underscore inside the user name survives: "X_a_b_c" gives "a_b".
        String sendName = name;
        try {
            if (name != null && name.length() > 0) {
                String tmp = name.replaceAll("\\\\\"", "\"");
                // The name is read as the text between the first and last underscore, which fits
                // the "IxvaTia_<user>_<head>" form built by getSoftAPName. Escaped quotes are
                // turned back into plain quotes first. With no underscore the substring throws,
                // and the original name is returned unchanged.
                int start = tmp.indexOf("_");
                // Example: "IxvaTia_Tom_htc" has underscores at 7 and 11, so substring(8, 11)
                // gives "Tom". With exactly one underscore, start + 1 is greater than end, so the
                // substring throws and the original name is kept.
                int end = tmp.lastIndexOf("_");
                // 获取发送端用户名称
                sendName = tmp.substring(start + 1, end);
            } else {
                sendName = name;
            }
        } catch (Exception e) {
        }
        // If the parse threw, sendName still holds the unmodified input, so this method never
        // throws on bad input.
        return sendName;
    }

    /**
     * Strips every double quote, then takes the text after the last underscore as the head key.
     * Input of 3 characters or fewer, or any exception, yields the default logo. Example:
     * "\"X_Tom_htc\"" gives "htc".
     */
    public static int getSenderImage(String name) {
        try {
            if (name != null && name.length() > 3) {
                String tmp = name.replace("\"", "");
                int mark = tmp.lastIndexOf("_");
                String headImage = tmp.substring(mark + 1);

                return getHeadImage(headImage);
            }
        } catch (Exception e) {
        }
        return R.drawable.logo_default;
    }

    /**
     * First replaces the target with the first headNames entry it contains, so "htc one" becomes
     * "htc". Then it looks the result up in headImages, and a key with no entry, or an empty
     * target, gives logo_default.
     */
    public static int getHeadImage(String target) {
        int defaultImg = R.drawable.logo_default;
        if (!TextUtils.isEmpty(target)) {
            for (String img : headNames) {
                if (target.contains(img)) {
                    target = img;
                    break;
                }
            }
            Integer i = headImages.get(target);
            if (i == null) {
                return defaultImg;
            }
            return i;
        }
        return defaultImg;
    }

    /**
     * 检查网络是否有效
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as connected, not only one that is fully up.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取网络状态
     */
    public static int getNetworkType(Context context) {
        // Starts at 0 and keeps it for no network, for non-mobile, non-Wi-Fi types, and for mobile
        // with empty extra info. Mobile extra info equal to "cmnet" in any case gives
        // NETTYPE_CMNET; any other non-empty value gives NETTYPE_CMWAP.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {

        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                if (!StringUtils.isEmpty(extraInfo)) {
                    if (extraInfo.toLowerCase().equals("cmnet")) {
                        netType = NETTYPE_CMNET;
                    } else {
                        netType = NETTYPE_CMWAP;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = NETTYPE_WIFI;
            }
        }

        return netType;
    }

    // ///////////////////////////////// user info

    public static void saveUserInfo(Context context, MsgUserInfo userInfo) {
        // Only the user name is stored; getUserInfo rebuilds the head image and version fields
        // each time from the build and application fields.
        if (userInfo == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uname", userInfo.userName);
        editor.commit();
    }

    public static MsgUserInfo getUserInfo(Context context) {
        MsgUserInfo userInfo = new MsgUserInfo();
        SharedPreferences preferences = context.getSharedPreferences(
                "ixvatia_prefs", Context.MODE_PRIVATE);
        // The lowercased manufacturer becomes the head-image key that getHeadImage later matches
        // against headNames.
        userInfo.headImage = Build.MANUFACTURER.toLowerCase();

        // The default user name is the model's first word: "Nexus 5" gives "Nexus". A model with
        // no space is used whole.
        String model = Build.MODEL;
        if (Build.MODEL.contains(" ")) {
            String[] data = Build.MODEL.split(" ");
            if (data != null && data.length > 0) {
                model = data[0];
            }
        }

        // A saved "uname" value always wins; the model-derived name is used only when nothing has
        // been saved.
        userInfo.userName = preferences.getString("uname",
                Build.MODEL == null ? "Android" : model);
        userInfo.versionCode = IxvaTiaApplication.sVersionCode;
        userInfo.versionName = IxvaTiaApplication.sVersionName;
        return userInfo;
    }

    // ////////////////////////set up file info/////////////
    public static FileInfo getFileInfo(Cursor cursor) {
        // Reads column 1 of the cursor's current row, so the caller must already have moved the
        // cursor to a row; a null or empty cursor returns null.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        String path = cursor.getString(1);
        return FileUtil.getFileInfo(path);
    }

    /**
     * Any id missing from the layout leaves that field null; setupFileItem checks the title, count
     * and checkbox fields for null before using them.
     */
    public static ViewHolder installViewHolder(View pView) {
        ViewHolder lViewHolder = new ViewHolder();
        lViewHolder.imageView = (ImageView) pView
                .findViewById(R.id.fileImageView);
        lViewHolder.titleTextView = (TextView) pView
                .findViewById(R.id.fileTitleTextView);
        lViewHolder.numTextView = (TextView) pView
                .findViewById(R.id.fileNumTextView);
        lViewHolder.checkBoxView = (CheckBox) pView
                .findViewById(R.id.fileCheckBoxView);
        lViewHolder.imageViewFrame = (ImageView) pView
                .findViewById(R.id.fileImageViewFrame);
        return lViewHolder;
    }

    // Obtain the IP address
    public static String getLocalIpAddressV4() {
        // Returns the first non-loopback IPv4 address in interface enumeration order. If
        // interfaces exist but none has such an address, the result is "". A fixed fallback
        // address is used only when the interface list is null or listing it throws.
        String result = "192.168.43.1";
        try {
            result = "";
            Enumeration<NetworkInterface> cEnumeration = NetworkInterface
                    .getNetworkInterfaces();
            if (cEnumeration != null) {
                while (cEnumeration.hasMoreElements()) {
                    NetworkInterface intf = cEnumeration.nextElement();

                    Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (InetAddressUtils.isIPv4Address(inetAddress
                                    .getHostAddress())) {
                                result = inetAddress.getHostAddress()
                                        .toString();
                                return result;
                            }

                        }
                    }
                }
                // Reached only after every interface and address was checked with no IPv4 match,
                // so the empty string set above is returned.
                return result;
            }
            result = "192.168.43.1";
        } catch (SocketException ex) {
            result = "192.168.43.1";
        }

        return result;
    }

    public static String formatDate(long date) {
        // The pattern is fixed as month/day/year with zero padding; the device's default time zone
        // decides which day a given millisecond value falls on.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Date d = new Date(date);
        return df.format(d);
    }

    // ///////////////////////////////////////view operation
    public static void setupFileItem(FileInfo fileInfo,
            ViewHolder holder, FileViewHub mViewHub) {
        // Nothing is bound without both an item and a holder, so a recycled row keeps its previous
        // content in that case.
        if (fileInfo == null || holder == null) {
            return;
        }

        if (holder.titleTextView != null) {
            if (!TextUtils.isEmpty(fileInfo.fileName)) {
                holder.titleTextView.setText(fileInfo.fileName);
            } else {
                // Clearing the text stops a recycled row from showing the previous item's title
                // when this item has no name.
                holder.titleTextView.setText(null);
            }
        }

        if (holder.numTextView != null) {
            // A recycled row may come from a folder, whose size view is hidden.
            holder.numTextView.setVisibility(View.VISIBLE);
            if (fileInfo.fileType == FileCategory.Albums) {
                // Albums show fileSize minus one, followed by the text held in the view's tag,
                // which must be set or getTag().toString() throws. Example: fileSize 5 with tag
                // "items" shows "4 items".
                holder.numTextView.setText(String.valueOf(fileInfo.fileSize - 1) + " "
                        + holder.numTextView.getTag().toString());
            } else if (fileInfo.IsDir) {
                holder.numTextView.setVisibility(View.GONE);
            } else {
                // Files show a size from convertStorage, for example 1536 bytes shows "1.5 KB".
                holder.numTextView.setText(convertStorage(fileInfo.fileSize));
            }
        }

        if (holder.checkBoxView != null) {
            // The tag is set before setChecked, so a change listener that reads the tag sees this
            // row's item and not the one from the recycled view.
            holder.checkBoxView.setTag(fileInfo);
            // Plain files and folders keep their checked state in the item's own select flag (1
            // means checked); other types ask ShareList whether the item is already chosen.
            if (fileInfo.fileType == FileCategory.Other || fileInfo.fileType == FileCategory.FileDir) {
                holder.checkBoxView.setChecked(fileInfo.getSelect() == 1);
            } else {
                holder.checkBoxView.setChecked(ShareList
                        .checkShareInfo(fileInfo));
            }
        }

        // Picks a fallback icon resource by file type, with Other resolved by MIME; a type
        // matching no case gets -1.
        int icon;
        switch (fileInfo.fileType) {
        case Music:
            icon = R.drawable.ixvatia_music_icon;
            break;
        case Video:
            icon = R.drawable.ixvatia_default_video;
            break;
        case Picture:
            icon = R.drawable.ixvatia_default_pic;
            break;
        case Albums:
            icon = R.drawable.ixvatia_default_pic;
            break;
        case Apk:
            icon = R.drawable.ixvatia_icon_apk;
            break;
        case Other:
            icon = getDefaultImageResourceByMIME(fileInfo.mime);
            break;
        case FileDir:
            icon = R.drawable.ixvatia_file_ic_file;
            break;
        default:
            icon = -1;
            break;
        }

        // The image view, the item and a layout flag travel in the task, and the chosen icon id is
        // passed to addTask with it.
        yTask task = new yTask();
        task.imgIcon = holder.imageView;
        task.info = fileInfo;
        task.needLayout = true;
        yNetDownLoad.INSTANCE.addTask(task, icon);

    }

    /**
     * The exact APK MIME is checked first, then substring tests for audio, image, video and
     * document types, in that order. Anything else, or an empty MIME, gets the unknown icon:
     * "application/vnd.ms-excel" matches no test and so gets ixvatia_file_ic_unknown.
     */
    public static int getDefaultImageResourceByMIME(String mime) {
        int imageResource = R.drawable.ixvatia_file_ic_unknown;
        if (!TextUtils.isEmpty(mime)) {
            if (mime.equals("application/vnd.android.package-archive")) {
                imageResource = R.drawable.ixvatia_icon_apk;
            } else if (mime.contains("audio")) {
                imageResource = R.drawable.ixvatia_music_icon;
            } else if (mime.contains("image")) {
                imageResource = R.drawable.ixvatia_icon_pic;
            } else if (mime.contains("video")) {
                imageResource = R.drawable.ixvatia_file_ic_video;
            } else if (mime.contains("text") || mime.contains("pdf")
                    || mime.contains("application/msword")
                    || mime.contains("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
                imageResource = R.drawable.ixvatia_file_ic_doc;
            }
        }
        return imageResource;
    }

    /**
     * Returns false when the id is not found under pView; a view with that id that is not a
     * TextView makes the cast throw.
     */
    public static boolean setText(View pView, int pId, String pText) {
        TextView lView = (TextView) pView.findViewById(pId);
        if (lView == null) {
            return false;
        }
        lView.setText(pText);
        return true;
    }

    /**
     * Here pText is a string resource id, which TextView resolves itself, not a number to print.
     */
    public static boolean setText(View pView, int pId, int pText) {
        TextView lView = (TextView) pView.findViewById(pId);
        if (lView == null) {
            return false;
        }
        lView.setText(pText);
        return true;
    }

    /**
     * Dates in the current year show as month-day without zero padding plus the user's time
     * format, for example March 5 gives "3-5 14:30" on a 24-hour device. Other years use the
     * locale's full date format.
     */
    public static String formatDateString(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat
                .getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(context);
        Date date = new Date(time);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Time sysTime = new Time();
        sysTime.setToNow();

        if (cal.get(Calendar.YEAR) == sysTime.year) {
            // Calendar.MONTH counts from 0, so 1 is added to show January as 1.
            return (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE)
                    + " " + timeFormat.format(date);
        } else {
            return dateFormat.format(date) + " " + timeFormat.format(date);
        }
    }

    /**
     * Shows only the time of day, in the device's 12- or 24-hour setting; the date part is
     * dropped.
     */
    public static String formatTimeString(Context context, long time) {
        DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(context);
        Date date = new Date(time);

        return timeFormat.format(date);
    }

    /**
     * Uses powers of 1024: exactly 1024 gives "1.0 KB", 1536 gives "1.5 KB", and 150 MB gives "150
     * MB", because values above 100 drop the decimal. GB always keeps one decimal, and sizes under
     * 1024, including negatives, print as whole bytes, such as "-1 B".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            return String.format(Locale.getDefault(), "%.1f GB", (float) size
                    / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(Locale.getDefault(),
                    (f > 100 ? "%.0f MB" : "%.1f MB"), f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.getDefault(),
                    (f > 100 ? "%.0f KB" : "%.1f KB"), f);
        } else
            return String.format(Locale.getDefault(), "%d B", size);
    }

    /**
     * 計算储存空間容量
     * 
     * @param size
     * @return
     */
    public static String[] caculateStorage(long size) {
        // Uses the same thresholds as convertStorage but returns the number, with a trailing
        // space, and the unit separately; 2 GB gives {"2.0 ", "GB"} and 500 bytes gives {"500 ",
        // "B"}.
        String[] value = new String[2];
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            value[0] = String.format("%.1f ", (float) size / gb);
            value[1] = "GB";
        } else if (size >= mb) {
            float f = (float) size / mb;
            value[0] = String.format(f > 100 ? "%.0f " : "%.1f ", f);
            value[1] = "MB";
        } else if (size >= kb) {
            float f = (float) size / kb;
            value[0] = String.format(f > 100 ? "%.0f " : "%.1f ", f);
            value[1] = "KB";
        } else {
            value[0] = String.format("%d ", size);
            value[1] = "B";
        }

        return value;
    }

    /**
     * Values run from 0 to 999999, and two calls can return the same number.
     */
    public static int getMyId() {
        return (int) (Math.random() * 1000000);
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            // A null email makes the matcher throw, and the exception is mapped to false here.
            flag = false;
        }
        return flag;
    }

    /**
     * Events that sendGoogleEvent turns into analytics hits; the comments beside the constants
     * give the Chinese labels that are sent.
     */
    public static enum GoogleEvent {
        Share, // 我要发送
        ConfirmShare, // 确定分享
        Receive, // 我要接收
        History, // 历史记录
        Invite, // 邀请
        SmsInvite, // 短信邀请
        BluetoothInvite, // 蓝牙邀请
        ZeroInvite, // 零流量
        URLClick,
        ShareEnd,
        InviteHideTip
    }

    /**
     * Sends one event with a null value; when EasyTracker.getInstance returns null, nothing is
     * sent.
     */
    private static void googleEventAnalysics(Context ctx, String category, String action, String lable) {
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        if (null != easyTracker) {
            easyTracker.send(MapBuilder.createEvent(category, action, lable, null).build());
        }
    }

    /**
     * Each handled case sends its Chinese label as category, action and label at once, so the
     * three fields always match.
     */
    public static void sendGoogleEvent(Context ctx, GoogleEvent event) {
        switch (event) {
        case Share: {
            /*
             * 我要发送
             */
            googleEventAnalysics(ctx, "我要发送", "我要发送", "我要发送");
            break;
        }
        case ConfirmShare: {
            /*
             * 确定分享
             */
            googleEventAnalysics(ctx, "确定分享", "确定分享", "确定分享");
            break;
        }
        case Receive: {
            /*
             * 我要接收
             */
            googleEventAnalysics(ctx, "我要接收", "我要接收", "我要接收");
            break;
        }
        case History: {
            /*
             * 历史记录
             */
            googleEventAnalysics(ctx, "历史记录", "历史记录", "历史记录");
            break;
        }
        case Invite: {
            /*
             * 邀请
             */
            googleEventAnalysics(ctx, "邀请", "邀请", "邀请");
            break;
        }
        case SmsInvite: {
            /*
             * 短信邀请
             */
            googleEventAnalysics(ctx, "短信邀请", "短信邀请", "短信邀请");
            break;
        }
        case BluetoothInvite: {
            /*
             * 蓝牙邀请
             */
            googleEventAnalysics(ctx, "蓝牙邀请", "蓝牙邀请", "蓝牙邀请");
            break;
        }
        case ZeroInvite: {
            /*
             * 零流量
             */
            googleEventAnalysics(ctx, "零流量邀请", "零流量邀请", "零流量邀请");
            break;
        }
        case InviteHideTip: {
            googleEventAnalysics(ctx,
                    "关闭邀请提示",
                    "关闭邀请提示",
                    "关闭邀请提示");
            break;
        }
        // URLClick and ShareEnd have no case and end here, so no event is sent for them.
        default: {

        }

        }
    }

    /**
     * The event argument is not read: every call sends the receiver-count event, with the count as
     * its label text, so 3 becomes "3".
     */
    public static void sendGoogleEvent(Context ctx, GoogleEvent event, int receiverSize) {
        googleEventAnalysics(ctx, "接收方数目", "接收方数目", receiverSize + "");
    }

    // /////////////////////////////////////////////
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo parses a not-yet-installed APK and returns null when the file
        // can't be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from the file
            // itself; info parsed from an archive does not have them filled in.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
            }
        }
        return null;
    }

    /**
     * Returns the package name declared in the archive, or null when the file cannot be parsed as
     * an APK.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.packageName;
            } catch (OutOfMemoryError e) {

            }
        }
        return null;
    }

    // /////////////////////////////////////////////////////////////
    /**
     * 判断设置是否ROOT
     */
    public static boolean isPhoneRooted() {
        String tag = Build.TAGS;
        // Counts the phone as rooted if the build tags contain "test-keys" or a superuser APK sits
        // in the system app folder. Any error from the file check counts as not rooted.
        if (tag != null && tag.contains("test-keys")) {
            // 若包含test-key则为ROOT
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    // //////////////////////////////////SETTING///////////
    /**
     * 设置应用是否第一次启动
     * 
     * @param isFirstStart
     */
    public static void setAppIsFirstStart(Context ctx, boolean isFirstStart) {
        // These settings live in a separate file from "ixvatia_prefs", so
        // keys in the two files never collide.
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        settingPre.edit().putBoolean(SETTING_APP_IS_FIRST_START, isFirstStart).commit();
    }

    /**
     * 读取应用是否第一次启动
     */
    public static boolean getAppIsFirstStart(Context ctx) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        return settingPre.getBoolean(SETTING_APP_IS_FIRST_START, true);
    }

    /**
     * Resolves only MediaStore content URIs and file URIs to a filesystem path; any other scheme
     * or authority returns null.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String rtn = null;
        String scheme = contentUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                && MediaStore.AUTHORITY.equals(contentUri.getAuthority())) {
            Cursor cursor = context.getContentResolver().query(contentUri,
                    null, null, null, null);
            if (cursor != null) {
                try {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // The first cursor is closed; the second query, with the DATA projection, takes
                    // its place in the finally block.
                    cursor.close();
                    // The second query asks only for the DATA column, and getColumnIndexOrThrow
                    // throws if the provider lacks that column.
                    cursor = context.getContentResolver().query(contentUri,
                            proj, null, null, null);

                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // For a file URI the path part already is the filesystem path, so no query is needed.
            rtn = contentUri.getPath();
        }
        return rtn;
    }

    /**
     * 通过扩展名获取文件的类型
     * 
     * @param ext
     *            文件的扩展名
     * @return
     */
    public static FileCategory getFileTypeFromExt(String ext) {
        // "apk" in any case is matched before the MIME lookup. Document MIMEs and unknown
        // extensions both end up as Other, so only Apk, Music, Picture and Video come out
        // distinct, and a null extension also gives Other.
        if (ext != null) {
            if ("apk".equals(ext.toLowerCase())) {
                return FileCategory.Apk;
            }

            String mime = MimeUtils.guessMimeTypeFromExtension(ext);
            if (mime != null) {
                if (mime.contains("audio")) {
                    return FileCategory.Music;
                } else if (mime.contains("image")) {
                    return FileCategory.Picture;
                } else if (mime.contains("video")) {
                    return FileCategory.Video;
                } else if (mime.contains("text")
                        || mime.contains("pdf")
                        || mime.contains("application/msword")
                        || mime.contains("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
                    return FileCategory.Other;
                }
            }
        }

        return FileCategory.Other;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Example: a 4000x3000 image with a 1000x750 request has halves of 2000x1500. 2000 > 1000
        // and 1500 > 750 raise the factor to 2, then 2000/2 = 1000 is not above 1000, so the loop
        // stops. The result 2 decodes at 2000x1500, still at least the requested size.
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits within both requested sides keeps a factor of 1, so it is
        // never enlarged.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(String fName,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds true, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, which the next step needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The argument is a file path, not a resource id. A file that cannot be decoded makes this
        // second decode return null.
        return BitmapFactory.decodeFile(fName, options);
    }

    public static String makePath(String path, String name) {
        // Adds a separator only when one is missing: "/sdcard" and "a.txt" give "/sdcard/a.txt",
        // and "/sdcard/" does not get a second one.
        return path.endsWith(File.separator) ? path + name : path
                + File.separator + name;
    }

    public static String getNameFromFilename(String filename) {
        int pos = filename.lastIndexOf('.');
        // Cuts at the last dot, so "a.b.txt" gives "a.b"; a name with no dot gives "", not the
        // whole name.
        return (pos != -1) ? filename.substring(0, pos) : "";
    }

    public static String getExtFromFilename(String filename) {
        // The text after the last dot: "a.b.txt" gives "txt", and a name without a dot gives "".
        int dotPosition = filename.lastIndexOf('.');
        if (-1 != dotPosition) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    /**
     * @param src
     *            原文件路径
     * @param dest
     *            目标路径.
     * @param name
     *            文件另存为的名称(如果已存在的话,则自动更改为:name + 数值)
     * @return 返回文件的存储路径，null = 失败
     */
    public static String copyFile(String src, String dest, String name) {
        // Copies a regular file into dest under name, creating dest if needed. If the name is
        // taken, a counter is added before the extension. Returns the path written, or null on any
        // failure.
        File file = new File(src);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(file);
            // 如果目标目录不存在，则创建
            File destPlace = new File(dest);
            if (!destPlace.exists()) {
                if (!destPlace.mkdirs()) {
                    return null;
                }
            }

            // 获取转存文件新的路径
            String newDestPath = makePath(dest, name);

            // 如果文件已存在,则序号自增;a.txt--> a 1.txt
            File destFile = new File(newDestPath);
            int nCounter = 1;
            // Tries counters until a free name is found: if "a.txt" exists, it tries "a 1.txt",
            // then "a 2.txt". The extension comes from the source file's name, not from name.
            while (destFile.exists()) {
                // 还存在相同文件
                String fixName = getNameFromFilename(name) + " ";
                fixName += nCounter++;
                fixName += "." + getExtFromFilename(file.getName());
                newDestPath = makePath(dest, fixName);
                destFile = new File(newDestPath);
            }

            // createNewFile returns false if the file appeared after the exists check, and the
            // copy then gives up with null.
            if (!destFile.createNewFile())
                return null;

            // 开始写入
            output = new FileOutputStream(destFile);
            // Copies in 100 KB chunks, writing only the count each read returns, so the last
            // partial chunk is not padded.
            int BUFFER = 100 * 1024;
            byte[] data = new byte[BUFFER];
            int count;
            while ((count = input.read(data, 0, BUFFER)) != -1) {
                output.write(data, 0, count);
            }
            // The finally block still closes both streams before this path is returned.
            return newDestPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after a FileNotFoundException, which is printed, or any other IOException, which
        // is swallowed; either way the caller sees null.
        return null;
    }

    /**
     * 获取内部存储可用空间大小,单位byte
     * 
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        // Both values are widened to long before multiplying, so large partitions do not overflow
        // int; 1000 available blocks of 4096 bytes give 4,096,000. Available blocks leave out the
        // reserve that ordinary apps cannot use.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // 获取可用内存大小;单位Byte
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部存储总空间大小
     * 
     * @return
     */
    public static long getTotalInternalMemorySize() {
        // Total size is the block count times the block size, again in long arithmetic.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // 获取总内存大小
        return totalBlocks * blockSize;
    }

    /**
     * Sizes in bytes; free counts only blocks an app may use, not the reserved ones.
     */
    public static class SDCardInfo {
        public long total;
        public long free;
    }

    /**
     * 获取内部存储器空间相关数据
     * 
     * @return
     */
    public static SDCardInfo getInternalInfo() {
        // Total and free come from two separate StatFs reads, so the pair is not taken at one
        // instant.
        SDCardInfo info = new SDCardInfo();
        info.total = getTotalInternalMemorySize();
        info.free = getAvailableInternalMemorySize();
        return info;
    }

    /**
     * 获取存储卡的容量信息
     * 
     * @return
     */
    public static SDCardInfo getSDCardInfo() {
        String sDcString = android.os.Environment.getExternalStorageState();

        // Returns null both when external storage is not mounted and when StatFs rejects the path.
        if (sDcString.equals(android.os.Environment.MEDIA_MOUNTED)) {

            File pathFile = android.os.Environment
                    .getExternalStorageDirectory();

            try {
                StatFs statfs = new StatFs(pathFile.getPath());

                // 获取SDCard上BLOCK总数
                long nTotalBlocks = statfs.getBlockCount();

                // 获取SDCard上每个block的SIZE
                long nBlocSize = statfs.getBlockSize();

                // 获取可供程序使用的Block的数量
                long nAvailaBlock = statfs.getAvailableBlocks();

                // 获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)
                long nFreeBlock = statfs.getFreeBlocks();

                SDCardInfo info = new SDCardInfo();
                info.total = nTotalBlocks * nBlocSize;
                // Free space uses available blocks, so the result matches what an app can actually
                // write.
                info.free = nAvailaBlock * nBlocSize;
                return info;

            } catch (IllegalArgumentException e) {

            }
        }

        return null;
    }

    public static byte[] readBytesFromLocal(String fName) {
        byte[] buffer = null;
        String sDcString = android.os.Environment.getExternalStorageState();

        // The file is read only while external storage is mounted, whatever path fName holds;
        // otherwise, or on any read error, the result is null.
        if (sDcString.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File file = new File(fName);
            InputStream input = null;
            try {
                input = new FileInputStream(file);
                buffer = getBytes(input);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Reads to end of stream in 1 KB chunks and does not close the stream; readBytesFromLocal
     * closes it in its finally block.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        while (true) {
            int len = inputStream.read(buffer, 0, bufferSize);
            if (len == -1) {
                break;
            }
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    public static Bitmap Bytes2Bimap(byte[] b) {

        // An empty array throws at once; a null array also throws, from reading its length.
        if (b.length == 0)
            throw new NullPointerException();

        // One step of reduction per 100 KB of data: 350,000 bytes give 3, and data under 100 KB
        // gives 0, which is raised to 1 below. The decoder rounds the factor down to a power of
        // two, so 3 acts as 2.
        int inSampleSize = b.length / 100 / 1024;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;
        if (inSampleSize < 1) {
            option.inSampleSize = 1;
        }

        return BitmapFactory
                .decodeByteArray(b, 0, b.length, option);

    }

    public static Bitmap Bytes2BimapByDefault(byte[] b) {

        if (b.length == 0)
            throw new NullPointerException();

        // Decodes at full size with no options, which a large image may not fit in memory.
        return BitmapFactory.decodeByteArray(b, 0, b.length, null);
    }

    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; a string of spaces does not.
        return str == null || str.equals("");
    }

    /**
     * dp单位转换为px(像素)
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null)
            return 0;
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, so it rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px. A null context gives 0.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * SET自动发送端
     * 
     * @param ctx
     * @param isAuto
     */
    public static void setTransferIsAuto(Context ctx, boolean isAuto) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        settingPre.edit().putBoolean(SETTING_AUTO_TRANSFER, isAuto).commit();
    }

    /**
     * GET自动发送端
     * 
     * @param ctx
     * @return
     */
    public static boolean getTransferIsAuto(Context ctx) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        // Transfer is automatic by default, until setTransferIsAuto(false) is stored.
        return settingPre.getBoolean(SETTING_AUTO_TRANSFER, true);
    }

    /**
     * 音效开关
     * 
     * @param ctx
     * @param isOn
     */
    public static void setSoundOn(Context ctx, boolean isOn) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        settingPre.edit().putBoolean(SETTING_SOUND, isOn).commit();
    }

    /**
     * 音效开关
     * 
     * @return
     */
    public static boolean getSoundOn(Context ctx) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        // Sound effects are off by default.
        return settingPre.getBoolean(SETTING_SOUND, false);
    }

    /**
     * 邀请转轮弹出标志
     * 
     * @param context
     * @param flag
     */
    public static void setInviteScreenFlag(Context context, boolean flag) {
        // The invite flag lives in its own file, "ignore_invite_screen", under the key "flag";
        // getInviteScreenFlag reads it back with a default of false.
        SharedPreferences preferences = context.getSharedPreferences("ignore_invite_screen", Context.MODE_WORLD_READABLE);
        preferences.edit().putBoolean("flag", flag).commit();
    }

    /**
     * 邀请转轮弹出标志
     * 
     * @param context
     */
    public static boolean getInviteScreenFlag(Context context) {
        return context.getSharedPreferences("ignore_invite_screen", Context.MODE_WORLD_READABLE).getBoolean("flag", false);
    }

    /**
     * 设置是否显示评星
     * 
     * @param isDisplay
     */
    public static void setRateStarDisplay(Context ctx, boolean isDisplay) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        settingPre.edit().putBoolean(SETTING_RATE_STAR, isDisplay).commit();
    }

    /**
     * 读取是否显示评星
     */
    public static boolean getRateStarDisplay(Context ctx) {
        SharedPreferences settingPre = ctx.getSharedPreferences(SETTING_PRE, Context.MODE_PRIVATE);
        // The rating prompt is shown by default, until setRateStarDisplay(false) is stored.
        return settingPre.getBoolean(SETTING_RATE_STAR, true);
    }

    /**
     * 在下一动画帧执行，低版本按60FPS间隔延迟执行
     * */
    @SuppressLint("NewApi")
    public static void postOnAnimation(View view, Runnable run) {
        // On Jelly Bean and later the task runs at the next animation frame; older platforms
        // approximate this with a 16 ms delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postOnAnimation(run);
        } else {
            view.postDelayed(run, SIXTY_FPS_INTERVAL);
        }

    }

    /**
     * 本地目录/广播更新
     * 
     * @param context
     * @param path
     */
    public static void notifyFileSystemChanged(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        // Asks the media scanner to index the single file at path; any failure is swallowed, so
        // callers cannot tell whether the broadcast went out.
        try {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);

        } catch (Throwable t) {
        }
    }

    /**
     * 获取屏幕高度
     * 
     * @param mContext
     * @return
     */
    public static int getScreenHeight(Activity mContext) {
        // Returns the display height in pixels as the metrics report it.
        Display display = mContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 设置壁纸
     * 
     * @param bitmap
     * @param context
     * @throws IOException
     */
    public static Bitmap setWallpaper(Bitmap bitmap, Context context) throws IOException {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // desired minimum wallpaper size
        int desiredWallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
        int desiredWallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
        Log.d("Test", "setWallpaper,desiredMinimumWidth = " + desiredWallpaperWidth + " desiredMinimumHeight = "
                + desiredWallpaperHeight);
        Bitmap sBitmap = null;
        // When the manager reports a positive desired size, the image is scaled to it and set, and
        // the scaled copy is returned; if scaling ran out of memory, nothing is set and null is
        // returned. Otherwise context must be an Activity, the original is set unscaled, and null
        // is returned.
        if (desiredWallpaperWidth > 0 && desiredWallpaperHeight > 0) {
            sBitmap = sBitmap(bitmap, desiredWallpaperWidth, desiredWallpaperHeight, context);
            if (sBitmap != null) {
                wallpaperManager.setBitmap(sBitmap);
            }
        } else {
            ((Activity) context).setWallpaper(bitmap);
        }
        return sBitmap;
    }

    /**
     * 适配设备
     * 
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    private static Bitmap sBitmap(Bitmap bitmap, int w, int h, Context context) {
        // Scales each axis on its own to w by h, so the aspect ratio can change. Rows equal to the
        // status-bar height are cut from the bottom of the source first. Example: 1080x1920 with a
        // 75 px bar scaled to 2160x1920 gives 2160x1845. Out of memory gives null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height - getStatusBarHeight(context), matrix, true);
        } catch (OutOfMemoryError oom) {
        }

        return newBitmap;
    }

    /**
     * 获取状态栏高度
     * 
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // The top of the window's visible frame is taken as the bar height; context must be an
        // Activity or the cast throws.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static void playAudio(Context context, String path, boolean isLoop) {
        try {
            // An empty path stops playback. Any other path is opened as an asset relative to the
            // assets folder, and a missing asset is printed and swallowed.
            if (TextUtils.isEmpty(path)) {
                AudioModule.getInstance(context).stop();
            } else {
                AudioModule.getInstance(context).play(context.getAssets().openFd(path), isLoop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
