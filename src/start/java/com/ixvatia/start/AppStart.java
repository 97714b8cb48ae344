package com.ixvatia.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.ixvatia.service.PlayerService;
import com.ixvatia.standin.MediaStoreProvider;
import com.ixvatia.standin.UpdateFeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the app in Robolectric the way Android starts it. Storage is mounted
 * as on a phone, the application class is created, then the manifest's launcher activity is
 * launched. It prints the texts the screen shows and draws the screen to target/start/*.png.
 * The update and feedback servers' stand-in runs on port 80 with one release: by default the app's
 * own version (no update); -Drelease.code=N -Drelease.name=.. -Drelease.notes=.. -Drelease.forced=true
 * offer another. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Integer.getInteger and Boolean.getBoolean read -D properties. forced stays false unless
		// set to exactly "true".
		UpdateFeedbackServer server = new UpdateFeedbackServer(Integer.getInteger("release.code", 3),
				System.getProperty("release.name", "1.1.0"), System.getProperty("release.notes", ""),
				Boolean.getBoolean("release.forced"), new File("target/resources.ap_"),
				new File("target/start/feedback.txt")).start();
		Application app = startApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Building the activity with the launcher intent mirrors a tap on the icon; setup runs it
		// through to resumed and visible.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Two seconds for the startup work on other threads to post its results.
		settle(2000);
		show("screen", activity.getWindow().getDecorView());
		// The latest dialog may already have been dismissed, hence the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show("dialog", dialog.getWindow().getDecorView());
		}
		server.stop();
	}

	/**
	 * Mounts the emulated storage, as a phone has it, creates the application and sets up the phone's
	 * parts that Robolectric lacks: the media store, the player, and the binding of PlayerService.
	 * The Wi-Fi radio and the wallpaper are shadows given in robolectric.properties.
	 */
	public static Application startApplication() {
		// Storage is mounted before the application is created, so storage checks during startup
		// see it as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Registered under MediaStore.AUTHORITY, so the app's media store queries reach this
		// provider.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		// the player plays any file or asset it is given; it does not decode them, so each lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// 60000 is the duration in ms; 0 is the preparation delay.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		// as a phone binds a service: PlayerService runs and its binder is handed to bindService
		Intent bind = new Intent(app, PlayerService.class);
		// The intent is mapped to the real service's binder, so the app's connection receives a
		// working IMusicService.Stub.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(PlayerService.class, bind).create().get().onBind(bind));
		return app;
	}

	/** Runs the main looper while background work (update check, scans, transfers) comes back. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// idle runs what is already posted, and the sleep gives worker threads time to post
			// more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		// A last pass picks up results posted during the final sleep; settle(0) still idles twice.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the shown texts of a window and draws it to target/start/<name>.png. */
	public static void show(String name, View root) throws Exception {
		System.out.println("== " + name + " ==");
		printTexts(root);
		// createBitmap throws on a zero width or height, which a view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/" + name + ".png");
		// Creates target/start on the first run.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(drawn to " + png.getPath() + ")");
	}

	private static void printTexts(View view) {
		// isShown also checks the ancestors, so a hidden subtree is skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
