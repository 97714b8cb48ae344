/*
 * Queries the MediaStore on the external volume for files of one FileCategory.
 * getContentUriByCategory picks the table, buildSelectionByCategory picks the WHERE text, and
 * query runs both through the ContentResolver. Music, Video and Picture use their own media tables
 * with no filter, while Doc and Apk use the general Files table with a MIME type or path filter.
 * When no table applies, the result is null instead of a cursor.
 */
package com.ixvatia.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;

import com.ixvatia.fragment.adapter.FileCategory;

import java.util.Iterator;

public class FileCategoryHelper {
    private Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
    }

    public Cursor query(FileCategory fc) {
    	return query(fc, false);
    }
    /**
     * When isAll is true, a null projection is passed, which returns every column. Otherwise only
     * the id, path, size and modification date columns are returned.
     */
    public Cursor query(FileCategory fc, boolean isAll) {
        Uri uri = getContentUriByCategory(fc);
        Cursor cursor = null;
        if (uri != null) {
            String selection = buildSelectionByCategory(fc);
            String[] columns = null;
            if (!isAll) {
            	columns = new String[] {
            			MediaStore.Files.FileColumns._ID,
            			MediaStore.Files.FileColumns.DATA,
            			MediaStore.Files.FileColumns.SIZE,
            			MediaStore.MediaColumns.DATE_MODIFIED };
            }
            cursor = mContext.getContentResolver().query(uri, columns, selection, null, null);
        }
        return cursor;
    }
    private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = Utils.sDocMimeTypesSet.iterator();
        while (iter.hasNext()) {
            String type = iter.next();
            // Two types a and b build "(mime_type=='a') OR (mime_type=='b') OR ", and cutting
            // after the last ")" removes the trailing OR.
            selection.append("(" + FileColumns.MIME_TYPE + "=='" + type + "') OR ");
        }
        // With an empty type set, lastIndexOf returns -1 and the result is an empty string.
        int i = selection.lastIndexOf(")");
        return selection.substring(0, i + 1);
    }
    private String buildSelectionByCategory(FileCategory fc) {
        String selection = null;
        switch (fc) {
            case Music:
                selection = null;
                break;
            case Video:
                selection = null;
                break;
            case Picture:
                selection = null;
                break;
            case Doc:
                selection = buildDocSelection();
                break;
            case Apk:
                // Matches rows whose path ends in .apk.
                selection = FileColumns.DATA + " LIKE '%.apk'";
                break;
            default:
                break;
        }
        return selection;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Uri getContentUriByCategory(FileCategory cat) {
        Uri uri;
        String volumeName = "external";
        switch (cat) {
            case Music:
                uri = Audio.Media.getContentUri(volumeName);
                break;
            case Video:
                uri = MediaStore.Video.Media.getContentUri(volumeName);
                break;
            case Picture:
                uri = Images.Media.getContentUri(volumeName);
                break;
            case Doc:
            case Apk:
                // The Files table needs API 11. On older systems Doc and Apk get a null URI, and
                // query then returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    uri = Files.getContentUri(volumeName);
                else
                    uri = null;
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }
}
