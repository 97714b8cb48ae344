/*
 * Smoke tests that open screens under Robolectric. The first opens every activity in the package's
 * manifest with one shared intent and checks that none finishes itself. The second recreates a
 * fixed list of screens and counts the children of their fragment container. Each controller is
 * paused, stopped and destroyed in a finally block, so it is torn down even when its assertion
 * fails.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreensTest {

	/** Every activity of the manifest opens with the extras it needs, then closes. */
	@Test
	public void everyScreenOpens() throws Exception {
		Application app = AppStart.startApplication();
		// An 8x8 PNG in external storage gives the image list a real file to point at.
		File picture = new File(Environment.getExternalStorageDirectory(), "p.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShareFileHistroyObj item = new ShareFileHistroyObj();
		item.setPath(picture.getPath());
		ArrayList<ShareFileHistroyObj> pictures = new ArrayList<ShareFileHistroyObj>();
		pictures.add(item);
		for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// Every activity gets the same intent: a path extra set to the storage root and an
			// imageList holding the one picture.
			Intent intent = new Intent().setClassName(app, activity.name)
					.putExtra("path", Environment.getExternalStorageDirectory().getPath())
					.putParcelableArrayListExtra("imageList", pictures);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(activity.name).asSubclass(Activity.class), intent);
			try {
				screen.setup();
				// The finishing check runs after AppStart.settle(300), not straight after setup.
				AppStart.settle(300);
				assertFalse(activity.name + " closed itself", screen.get().isFinishing());
			} finally {
				screen.pause().stop().destroy();
			}
		}
	}

	/** A screen recreated from its saved state, as after a rotation, shows its one fragment, not two. */
	@Test
	public void recreatedScreensKeepOneFragment() throws Exception {
		AppStart.startApplication();
		Class<?>[] screens = { AboutUsActivity.class, SettingActivity.class, SendCompleteActivity.class,
				ReceiCompleteActivity.class, FileBrowseActivity.class, WIFISendProgressActivity.class,
				WIFISendIntentActivity.class };
		for (Class<?> type : screens) {
			// Only the path extra is given here.
			Intent intent = new Intent().putExtra("path", Environment.getExternalStorageDirectory().getPath());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					type.asSubclass(Activity.class), intent).setup();
			try {
				screen.recreate();
				// The WIFISend screens hold their fragment in sendprogress_layout; the others use
				// commonFragmentId.
				int id = type.getName().contains("WIFISend") ? R.id.sendprogress_layout : R.id.commonFragmentId;
				// One child after recreate means the restored fragment was not joined by a second,
				// new one.
				assertEquals(type.getSimpleName(), 1, ((ViewGroup) screen.get().findViewById(id)).getChildCount());
			} finally {
				screen.pause().stop().destroy();
			}
		}
	}
}
