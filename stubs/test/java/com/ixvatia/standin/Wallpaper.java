package com.ixvatia.standin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Plain stand-in for the phone's wallpaper (a shadow of WallpaperManager, registered in
 * robolectric.properties; Robolectric's own does not load on SDK 35 here): setBitmap keeps the bitmap
 * as the wallpaper shown, until the next test.
 */
@Implements(WallpaperManager.class)
public class Wallpaper {
	private static Bitmap sShown;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		// There is no SET_WALLPAPER permission check, which the platform's setBitmap makes.
		sShown = bitmap;
	}

	/** The wallpaper the phone shows, or null when none was set. */
	public static Bitmap shown() {
		return sShown;
	}

	@Resetter
	public static void reset() {
		sShown = null;
	}
}
