/*
 * Robolectric tests of the home screen: each test starts the application through AppStart, clears
 * the static AnalysisDataModule, then opens WIFIMainActivity with launch() and checks its views,
 * toasts, dialogs and started intents. The update tests first call release(), which starts an
 * UpdateFeedbackServer with a chosen version code, forced flag and APK, and then read the form it
 * captured. The fields app, server and home are shared by the helpers, and tearDown closes the
 * screen before stopping the server. A test that launches more than once calls closeHome between
 * launches, because launch() overwrites home.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.service.DownloadIntentService;
import com.ixvatia.standin.UpdateFeedbackServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.CrashHandler;
import com.ixvatia.tools.GooglePlayUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.widget.AppWidgetProviderControl;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTest {
	private Application app;
	private UpdateFeedbackServer server;
	private ActivityController<WIFIMainActivity> home;

	@Before
	public void setUp() throws Exception {
		app = AppStart.startApplication();
		// the module is a static singleton holding the activity of an earlier test
		Field module = AnalysisDataModule.class.getDeclaredField("module");
		// The field is private, so reflection must open it first; it is static, so set takes a
		// null receiver.
		module.setAccessible(true);
		module.set(null, null);
	}

	@After
	public void tearDown() {
		// closeHome leaves home null, so a test that already closed its screen is not torn down
		// twice.
		closeHome();
		if (server != null) {
			server.stop();
		}
	}

	private void closeHome() {
		if (home != null) {
			// Pause, stop and destroy follow Android's order for a resumed activity.
			home.pause().stop().destroy();
			home = null;
		}
	}

	/**
	 * The server keeps version name "9.9" and CRLF-separated notes, and writes feedback into the
	 * cache dir; it is stored in the field so tearDown can stop it.
	 */
	private void release(int code, boolean forced, File apk) throws Exception {
		server = new UpdateFeedbackServer(code, "9.9", "Faster\r\nFixes", forced, apk,
				new File(app.getCacheDir(), "feedback.txt")).start();
	}

	/** Starts the home screen from the launcher and waits for its update check. */
	private WIFIMainActivity launch() throws Exception {
		// The package manager's launch intent starts the screen the way a launcher tap does.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		home = Robolectric.buildActivity(WIFIMainActivity.class, launch).setup();
		final CountDownLatch checked = new CountDownLatch(1);
		// SAFE_EXECUTOR is not used here; SERIAL_EXECUTOR runs tasks one at a time in queue order,
		// so this marker runs only after every task the screen's setup queued before it, such as
		// the update check.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				checked.countDown();
			}
		});
		// The check may not take longer than 20 seconds, or the test fails here.
		assertTrue(checked.await(20, TimeUnit.SECONDS));
		// Idling the main looper runs the work those tasks posted back, such as showing the update
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return home.get();
	}

	/**
	 * Consumes the next started intent and checks its target class, then runs that screen through
	 * a full lifecycle so a crash in its setup fails the test.
	 */
	private static void assertStarted(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().pause().stop().destroy();
	}

	@Test
	public void homeShowsNameLogoAndReceivedTotals() throws Exception {
		// Plays the sending side on loopback port 12302 with a backlog of one connection.
		final ServerSocket sender = new ServerSocket(12302, 1, InetAddress.getLoopbackAddress());
		try {
			new Thread() {
				@Override
				public void run() {
					try (Socket s = sender.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						// The request is a 4-byte big-endian length followed by that many bytes,
						// which are read and discarded.
						in.readFully(new byte[in.readInt()]);
						// "hello" is 5 bytes, which matches fileSize 5 below.
						s.getOutputStream().write("hello".getBytes());
					} catch (Exception e) {
					}
				}
			}.start();
			FileInfo file = new FileInfo();
			file.fileName = "a.txt";
			file.filePath = "/sdcard/a.txt";
			file.fileSize = 5;
			file.fileType = FileCategory.Doc;
			// Receives a one-file list from 127.0.0.1.
			FileReceiveClient.startReceiveFile("127.0.0.1", Arrays.asList(file));
			// Polls every 20 ms for up to 20 seconds until a received file is counted; a timeout
			// is caught by the total-text assertion below.
			for (long end = System.currentTimeMillis() + 20000; Utils.getFilesNumber(app) == 0
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(20);
			}
		} finally {
			// Closing in finally frees the port even when the receive fails, and unblocks an
			// accept still waiting.
			sender.close();
		}
		WIFIMainActivity activity = launch();
		assertEquals("robolectric", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
		ImageView logo = (ImageView) activity.findViewById(R.id.face_logo);
		// getCreatedFromResId proves the logo was loaded from logo_default.
		assertEquals(R.drawable.logo_default, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// One file of 5 bytes gives "5 B transferred in 1 files".
		assertEquals("5 B transferred in 1 files",
				((TextView) activity.findViewById(R.id.total_num)).getText().toString());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		WIFIMainActivity activity = launch();
		// The first press only shows the exit tip.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.ixvatia_press_back_exit_tip), ShadowToast.getTextOfLatestToast());
		// Advancing the clock 3 seconds ends the window, so the next press counts as a first press
		// again and does not finish; the third press, inside the new window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerReleaseShowsDialogAndUpdateNowInstallsIt() throws Exception {
		File apk = new File(app.getCacheDir(), "ixvatia-9.9.apk");
		Files.write(apk.toPath(), "new apk".getBytes());
		// One above the installed version code makes the release newer.
		release(IxvaTiaApplication.sVersionCode + 1, false, apk);
		launch();
		// Only the presence of uuid is checked; the other form fields have fixed values under
		// Robolectric.
		assertNotNull(server.updateForm.get("uuid"));
		assertEquals("robolectric:robolectric", server.updateForm.get("detail_type"));
		assertEquals("1", server.updateForm.get("communicate_type"));
		assertFalse(Utils.getAppIsFirstStart(app));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The notes are shown with a trailing CRLF added after "Fixes".
		assertEquals("Faster\r\nFixes\r\n",
				((TextView) dialog.findViewById(R.id.update_dialog_info)).getText().toString());
		// A non-forced update keeps the later button visible and the dialog cancelable, unlike the
		// forced test below.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadIntentService.class.getName(), start.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the download and the install
		// intent are done when it returns.
		Robolectric.buildIntentService(DownloadIntentService.class, start).create().handleIntent();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download lands in Constant.APPFOLDER under the APK's file name, and its bytes must
		// equal the written "new apk".
		File got = new File(Constant.APPFOLDER, apk.getName());
		assertEquals(Uri.fromFile(got), install.getData());
		assertEquals("new apk", new String(Files.readAllBytes(got.toPath())));
	}

	@Test
	public void noNewerOrBrokenAnswerShowsNoDialog() throws Exception {
		// An equal version code is not newer, so the first launch must show no dialog.
		release(IxvaTiaApplication.sVersionCode, false, null);
		launch();
		closeHome();
		// Stopping the release server leaves the second launch to meet only the broken answer.
		server.stop();
		// an answer without its "data" object, from a server of the test's own
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		broken.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A success status with a body that has code but no data; the length is sent up
				// front.
				byte[] body = "{\"code\":100}".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		broken.start();
		try {
			launch();
		} finally {
			broken.stop(0);
		}
		// Neither launch may have shown a dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void updateDialogShowsAtMostThreeTimesADay() throws Exception {
		// The APK is never fetched here because no dialog button is clicked.
		release(IxvaTiaApplication.sVersionCode + 1, false, new File("x.apk"));
		for (int i = 0; i < 4; i++) {
			launch();
			closeHome();
		}
		// Four launches of a newer release show the dialog only three times.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void forcedUpdateHasNoLaterAndCannotBeCancelled() throws Exception {
		release(IxvaTiaApplication.sVersionCode + 1, true, new File("x.apk"));
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A forced update hides the later button entirely.
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void menuOpensScreensAndMarketLinks() throws Exception {
		WIFIMainActivity activity = launch();
		// Parallel arrays: clicking items[i] must start screens[i].
		Class<?>[] screens = { InviteActivity.class, FeedBackActivity.class, SettingActivity.class };
		int[] items = { R.id.invite_text, R.id.feedback_text, R.id.setting_text };
		for (int i = 0; i < items.length; i++) {
			// The menu is opened anew before each click, and getLatestPopupWindow picks the newest
			// popup.
			activity.findViewById(R.id.more).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
			assertStarted(activity, screens[i]);
		}
		activity.findViewById(R.id.more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rate_us_text).performClick();
		// Rate us opens this package's market details page.
		assertEquals(Uri.parse("market://details?id=com.ixvatia"), shadowOf(app).getNextStartedActivity().getData());
		activity.findViewById(R.id.more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_text).performClick();
		assertEquals(Uri.parse("market://details?id=" + GooglePlayUtil.MOBOGENIE_NEW_LITE_PKGNAME),
				shadowOf(app).getNextStartedActivity().getData());
	}

	/** The widget host as Android has it: an update by provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends the views to the id-array overload with every widget id bound to the provider,
			// so a widget made by createWidget receives them.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = ShadowWidgetHost.class)
	public void widgetLogoOpensHome() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget inflates the layout for the provider and returns the new widget id.
		int id = shadowOf(manager).createWidget(AppWidgetProviderControl.class, R.layout.app_widget_layout);
		// An explicit update broadcast to the provider with that id makes it build and push the
		// widget views.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, AppWidgetProviderControl.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Idling delivers the broadcast on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// getViewFor returns the widget as last updated, so the click fires the logo's intent.
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget_logo).performClick();
		assertEquals(WIFIMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void crashLogIsWrittenUnderAppFolder() throws Exception {
		CrashHandler.getInstance().outputCrashLog(app,
				new IllegalStateException("boom", new RuntimeException("cause")));
		// Exactly one log is expected; if the crash folder is missing, listFiles returns null and
		// the test fails with an exception.
		File[] logs = new File(Constant.APPFOLDER, "crash").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		// The log is passed as the failure message so its content is shown when a part is missing.
		assertTrue(log, log.contains("version=" + IxvaTiaApplication.sVersionName) && log.contains("boom")
				&& log.contains("Caused by: java.lang.RuntimeException: cause"));
	}
}
