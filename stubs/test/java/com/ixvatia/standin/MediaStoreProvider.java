package com.ixvatia.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plain stand-in for the phone's media store (a content provider at MediaStore's authority, set up by
 * the start): it answers queries of the audio, images and video tables (content://media/external/
 * audio|images|video/media, with or without an id) from the files on the emulated storage as they are
 * at the query, each file in the table of its kind by its name's type. A file keeps its id while it
 * stays; the length of a song or a video is what the player stand-in gives for it. A row inserted into
 * one of those tables stays in it as given, with no file behind it if so given (a phone's media store
 * keeps such rows too). Selections run as SQL on the rows.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String[] KINDS = { "audio", "images", "video" };
	private final Map<String, Long> mIds = new HashMap<String, Long>();
	private final Map<String, List<ContentValues>> mInserted = new HashMap<String, List<ContentValues>>();
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER,"
				+ " _display_name TEXT, date_added INTEGER, bucket_display_name TEXT, duration INTEGER)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 3 || !"media".equals(path.get(2)) || !Arrays.asList(KINDS).contains(path.get(1))) {
			return null;
		}
		mDb.delete("media", null, null);
		add(Environment.getExternalStorageDirectory(), path.get(1).replaceAll("s$", ""));
		if (mInserted.containsKey(path.get(1))) {
			for (ContentValues row : mInserted.get(path.get(1))) {
				mDb.insert("media", null, row);
			}
		}
		if (path.size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			args = DatabaseUtils.appendSelectionArgs(args, new String[] { path.get(3) });
		}
		Cursor cursor = mDb.query("media", projection, selection, args, null, null, order);
		cursor.getCount();
		return cursor;
	}

	/** The files below folder whose type is of the kind (audio, image or video). */
	private void add(File folder, String kind) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isDirectory()) {
				add(file, kind);
			} else if (type != null && type.startsWith(kind + "/")) {
				Long id = mIds.get(file.getPath());
				if (id == null) {
					mIds.put(file.getPath(), id = mIds.size() + 1L);
				}
				ContentValues row = new ContentValues();
				row.put("_id", id);
				row.put("_data", file.getPath());
				row.put("_size", file.length());
				row.put("date_modified", file.lastModified() / 1000);
				row.put("_display_name", file.getName());
				row.put("date_added", file.lastModified() / 1000);
				row.put("bucket_display_name", folder.getName());
				ShadowMediaPlayer.MediaInfo media = ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(file.getPath()));
				row.put("duration", kind.equals("image") || media == null ? 0 : media.duration);
				mDb.insert("media", null, row);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.size() != 3 || !"media".equals(path.get(2)) || !Arrays.asList(KINDS).contains(path.get(1))) {
			return null;
		}
		if (!mInserted.containsKey(path.get(1))) {
			mInserted.put(path.get(1), new ArrayList<ContentValues>());
		}
		mInserted.get(path.get(1)).add(new ContentValues(values));
		// Returns the table's uri as it was given, where the phone's media store returns the new
		// row's uri with its id appended.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Removes nothing and returns 0, where the phone's media store deletes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
