/*
 * Maps file extensions to MIME types from a fixed table that is filled once, when the class loads;
 * lookups ignore the extension's case.
 */
package com.ixvatia.tools;

import java.util.HashMap;
import java.util.Locale;

public class MimeUtils {
	private static final HashMap<String, String> TYPES = new HashMap<String, String>();

	static {
		// Entries alternate extension then type, so the count must stay even. Keys must be lower
		// case, because only the lookup key is lowered.
		String[] pairs = {
				"apk", "application/vnd.android.package-archive",
				"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
				"aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "mid", "audio/midi",
				"midi", "audio/midi", "wma", "audio/x-ms-wma",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "webp", "image/webp",
				"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3gpp", "video/3gpp",
				"avi", "video/x-msvideo", "mkv", "video/x-matroska", "mov", "video/quicktime",
				"wmv", "video/x-ms-wmv", "flv", "video/x-flv", "webm", "video/webm",
				"mpg", "video/mpeg", "mpeg", "video/mpeg", "rmvb", "application/vnd.rn-realmedia-vbr",
				"txt", "text/plain", "log", "text/plain", "csv", "text/csv", "htm", "text/html",
				"html", "text/html", "xml", "text/xml", "vcf", "text/x-vcard",
				"pdf", "application/pdf", "doc", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"xls", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"ppt", "application/vnd.ms-powerpoint",
				"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"zip", "application/zip" };
		for (int i = 0; i < pairs.length; i += 2) {
			// A repeated extension would keep its last type, since put replaces the earlier value.
			TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	/** Null for an unknown or null extension. */
	public static String guessMimeTypeFromExtension(String ext) {
		// Locale.US keeps case mapping fixed, so "JPG" finds "jpg" even under a device locale that
		// lowers letters differently, such as Turkish with its dotted i.
		return ext == null ? null : TYPES.get(ext.toLowerCase(Locale.US));
	}
}
