/*
 * Robolectric tests of the receive flow. Each test first uses this same app's send screens to
 * become a sender, then uses its receive screens to join that sender. It then checks the complete
 * page, the copied bytes under Constant.APPFOLDER and the saved history. setUp resets shared
 * static state, writes four files of known content and opens the home screen. Every later screen
 * is built through start, which records its controller so tearDown can close them newest first.
 * Tests that must stop a transfer halfway swap FileReceiveClient.RECEIVE_EXECUTOR through hold,
 * and tearDown restores it.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.WIFIReceiveFragment;
import com.ixvatia.netty.ServerChannelGroup;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.server.ShareList;
import com.ixvatia.standin.WifiRadio;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import static com.ixvatia.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: search for senders, join one, receive the files, open them from the complete page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiveTest {
	private Application app;
	private File sd;
	/**
	 * Every controller that start has built, in launch order; tearDown walks it from the end.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private WIFIMainActivity home;
	/**
	 * The receive executor that hold replaced, kept so tearDown can put it back; it stays null
	 * when a test never calls hold.
	 */
	private ExecutorService pool;

	@Before
	public void setUp() throws Exception {
		app = AppStart.startApplication();
		// Clears the share list so picks from an earlier test in the same JVM are not sent again.
		ShareList.clearFiles();
		// Nulls the private static sInstance by reflection so hotspot manager state left by an
		// earlier test is not reused.
		Field hotspot = WifiHotspotManager.class.getDeclaredField("sInstance");
		hotspot.setAccessible(true);
		hotspot.set(null, null);
		sd = Environment.getExternalStorageDirectory();
		// Docs holds a file and a nested folder, Old, so folder sends cover more than one level:
		// 700 + 800 bytes under Docs.
		file("beach.jpg", 3000);
		file("song.mp3", 5000);
		file("Docs/notes.txt", 700);
		file("Docs/Old/plan.txt", 800);
		home = start(WIFIMainActivity.class, null);
	}

	@After
	public void tearDown() {
		// Receive connections close first; only then is a swapped executor shut down and the saved
		// one restored, so later tests fetch normally.
		FileReceiveClient.closeAllClient();
		if (pool != null) {
			FileReceiveClient.RECEIVE_EXECUTOR.shutdown();
			FileReceiveClient.RECEIVE_EXECUTOR = pool;
		}
		// Closes screens newest first, the reverse of the order they were started.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).close();
		}
	}

	/**
	 * Byte i is (i * 31 + size) cut to a byte, so files of different sizes differ in content and a
	 * copy can be checked byte for byte. For example, with size 700 byte 1 is 731 & 0xFF = 219.
	 */
	private void file(String path, int size) throws Exception {
		File file = new File(sd, path);
		// Creates missing parent folders such as Docs/Old before the file is written.
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + size);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** Starts a screen and leaves the others as they are: the sender's progress page stays resumed. */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// The intent is null for a plain launch; setup takes the new screen to resumed without
		// pausing any earlier one.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		screens.add(screen);
		return screen.setup().get();
	}

	private <T extends Activity> T next(Class<T> type) throws Exception {
		// Wait.started gives the intent the app last asked to start for type, and that intent
		// builds the screen as the system would.
		return start(type, Wait.started(app, type));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Only children that are currently laid out are searched, so an entry scrolled out of view is
	 * reported as not listed.
	 */
	private static View item(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.fileTitleTextView))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Home, Send: the choose screen, its Files tab listed. */
	private WIFISendActivity choose() throws Exception {
		home.findViewById(R.id.btnSend).performClick();
		final WIFISendActivity choose = next(WIFISendActivity.class);
		// The Files grid fills after the screen opens; ticking before it has children would find
		// nothing.
		until(new Wait() {
			boolean done() {
				return files(choose).getChildCount() > 0;
			}
		});
		return choose;
	}

	private static GridView files(WIFISendActivity choose) {
		// The fifth child of the pager is taken as the Files tab, which relies on the pager
		// holding its pages as children in tab order.
		return (GridView) ((ViewGroup) choose.findViewById(R.id.pager)).getChildAt(4).findViewById(R.id.gridView);
	}

	private static void tick(AdapterView<?> list, String name) {
		// Each click toggles the tick box, so two ticks leave the entry unchosen.
		item(list, name).findViewById(R.id.fileCheckBoxView).performClick();
	}

	/** Home, Send: entries of the Files tab chosen, Share, Next: the progress page waits for receivers. */
	private Activity send(String... names) throws Exception {
		WIFISendActivity choose = choose();
		for (String name : names) {
			tick(files(choose), name);
		}
		return share(choose);
	}

	private Activity share(WIFISendActivity choose) throws Exception {
		// Share opens the progress page and Next on it starts the wait for receivers; the page is
		// returned so a test can press back on it during a transfer.
		choose.findViewById(R.id.shareBtnLayout).performClick();
		Activity progress = next(WIFISendProgressActivity.class);
		progress.findViewById(R.id.btnNext).performClick();
		return progress;
	}

	/** Home, Receive: the search screen. */
	private WIFIReceiveFragment receive() throws Exception {
		home.findViewById(R.id.btnReceive).performClick();
		// The receive activity's wifiScanFragment is returned so tests can read the search grid
		// and the connection state.
		return next(WIFIReceiveActivity.class).wifiScanFragment;
	}

	/** Networks in range besides the sender's hotspot. */
	private void inRange(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult ap = new ScanResult();
			ap.SSID = ssid;
			// BSSIDs end in the list index, so the first network gets ...:00 and the second
			// ...:01.
			ap.BSSID = "02:00:00:00:01:0" + results.size();
			results.add(ap);
		}
		((WifiRadio) Shadow.extract(app.getSystemService(Context.WIFI_SERVICE))).setScanResults(results);
	}

	/** The receiver's file fetches wait in the returned list until the test runs them. */
	private List<Runnable> hold() {
		// A CopyOnWriteArrayList lets the test poll the size while execute adds to it from
		// whatever thread submits.
		final List<Runnable> held = new CopyOnWriteArrayList<Runnable>();
		// The real executor is saved before the swap so tearDown can restore it.
		pool = FileReceiveClient.RECEIVE_EXECUTOR;
		FileReceiveClient.RECEIVE_EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			@Override
			public void execute(Runnable fetch) {
				held.add(fetch);
			}
		};
		return held;
	}

	private static void waitFor(final List<Runnable> held, final int fetches) throws Exception {
		until(new Wait() {
			boolean done() {
				// Waits for exactly this count; a different count keeps the wait going.
				return held.size() == fetches;
			}
		});
	}

	@Test
	public void theOnlySenderIsJoinedAndItsFilesAndFolderOpenFromTheCompletePage() throws Exception {
		// A network not named like a sender, so the sender's hotspot is the only candidate and is
		// joined without a pick.
		inRange("HomeNet");
		// Docs is ticked as a folder, so its file and its subfolder Old go with it.
		send("beach.jpg", "Docs");
		receive();
		ReceiCompleteActivity complete = next(ReceiCompleteActivity.class);
		View page = complete.getWindow().getDecorView();
		// 3 files (beach.jpg, notes.txt, plan.txt) plus 2 folders (Docs, Docs/Old) give 5.
		assertEquals("3 files and 2 folders", "5", text(page, R.id.file_num));
		// 3000 + 700 + 800 = 4500 bytes, and 4500 / 1024 ≈ 4.39 is shown as 4.4 KB.
		assertEquals("4.4 KB", text(page, R.id.file_size) + text(page, R.id.file_unit));
		// Each received file keeps its path relative to the sender's storage root, so notes.txt
		// lands under Docs.
		for (String path : new String[] { "beach.jpg", "Docs/notes.txt", "Docs/Old/plan.txt" }) {
			assertArrayEquals(path, Files.readAllBytes(new File(sd, path).toPath()),
					Files.readAllBytes(new File(Constant.APPFOLDER, path).toPath()));
		}
		ListView list = (ListView) complete.findViewById(R.id.fileListView);
		assertEquals(app.getString(R.string.ixvatia_view), text(item(list, "beach.jpg"), R.id.btnOpen));
		// Opening a folder row starts the file browser on that folder.
		item(list, "Docs").findViewById(R.id.btnOpen).performClick();
		FileBrowseActivity browser = next(FileBrowseActivity.class);
		// APPFOLDER is used as a prefix with no separator added, here and in the history check
		// below.
		assertEquals(Constant.APPFOLDER + "Docs", browser.getIntent().getStringExtra("path"));
		final GridView folder = (GridView) browser.findViewById(R.id.gridView);
		until(new Wait() {
			boolean done() {
				// Docs holds Old and notes.txt; the browser loads them after it opens.
				return folder.getCount() == 2;
			}
		});
		// The folder is listed before the file.
		assertEquals("Old", ((FileInfo) folder.getItemAtPosition(0)).fileName);
		assertEquals("notes.txt", ((FileInfo) folder.getItemAtPosition(1)).fileName);
		// A freshly started home screen sums the received bytes and counts only files.
		assertEquals("4.4 KB transferred in 3 files", text(start(WIFIMainActivity.class, null).getWindow()
				.getDecorView(), R.id.total_num));
		String saved = "";
		// Received history rows are those with type=0, ordered by name.
		for (ShareFileHistroyObj received : IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class,
				"type=0", "name")) {
			saved += received.getPath().replace(Constant.APPFOLDER, "") + ",";
		}
		// Only the two top-level items are saved, not the files inside Docs; "Docs" sorts before
		// "beach.jpg" because uppercase letters come first.
		assertEquals("Docs,beach.jpg,", saved);
	}

	@Test
	public void aFileTickedAloneAfterItsFolderWasTickedAndUntickedArrivesAtTheTop() throws Exception {
		final WIFISendActivity choose = choose();
		final GridView files = files(choose);
		// Ticking and then unticking the folder must leave no trace of it in the share list.
		tick(files, "Docs");
		tick(files, "Docs");
		View docs = item(files, "Docs");
		// A child index becomes an adapter position by adding the first visible position.
		files.performItemClick(docs, files.getFirstVisiblePosition() + files.indexOfChild(docs), 0);
		until(new Wait() {
			boolean done() {
				// Inside Docs the grid shows two entries, Old and notes.txt.
				return text(choose.getWindow().getDecorView(), R.id.current_path_view).endsWith("/Docs")
						&& files.getChildCount() == 2;
			}
		});
		tick(files, "notes.txt");
		share(choose);
		receive();
		ReceiCompleteActivity complete = next(ReceiCompleteActivity.class);
		// A file picked on its own arrives at the top of the app folder, not under Docs.
		assertArrayEquals(Files.readAllBytes(new File(sd, "Docs/notes.txt").toPath()),
				Files.readAllBytes(new File(Constant.APPFOLDER, "notes.txt").toPath()));
		item((ListView) complete.findViewById(R.id.fileListView), "notes.txt");
	}

	@Test
	public void severalSendersArePickedFromTheGrid() throws Exception {
		// Two networks named like senders, plus the real hotspot, make three heads, so the
		// receiver must wait for a pick.
		inRange("IxvaTia_Ann_samsung", "IxvaTia_Bob_htc");
		send("beach.jpg");
		WIFIReceiveFragment search = receive();
		final GridView grid = (GridView) search.getView().findViewById(R.id.userGridView);
		until(new Wait() {
			boolean done() {
				return grid.getChildCount() == 3;
			}
		});
		// With more than one sender, no network is joined until the user picks one.
		assertFalse("none joined before a pick", search.isWifiConnected());
		View ann = grid.getChildAt(0);
		// The name and head image come from the SSID's parts: Ann, and samsung, which selects
		// logo_samsung.
		assertEquals("Ann", text(ann, R.id.shareUserNameText));
		assertEquals(R.drawable.logo_samsung,
				shadowOf(((ImageView) ann.findViewById(R.id.shareUserHeadImage)).getDrawable()).getCreatedFromResId());
		// The third head is this test's own sender, named robolectric here.
		assertEquals("robolectric", text(grid.getChildAt(2), R.id.shareUserNameText));
		// Clicking position 2 joins that sender, and its one file completes the receive.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("1", text(next(ReceiCompleteActivity.class).getWindow().getDecorView(), R.id.file_num));
	}

	@Test
	public void withNoSenderTheSearchTimesOutOnceAndAfterwardsFindsALateSender() throws Exception {
		WIFIReceiveFragment search = receive();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Ten seconds of main-looper time with no sender in range bring up the guide dialog.
		looper.idleFor(Duration.ofSeconds(10));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.receive_dialog_title), text(guide.getWindow().getDecorView(), R.id.title));
		guide.findViewById(R.id.negativeButton).performClick();
		// Twenty more seconds pass after the guide is dismissed; the newest dialog is still the
		// same one, so the guide was not shown again.
		looper.idleFor(Duration.ofSeconds(20));
		assertSame("the guide shows once", guide, ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.search_text), text(search.getView(), R.id.search_text));
		// A sender that appears only now is still found by the search that continues.
		send("beach.jpg");
		looper.idleFor(Duration.ofSeconds(10));
		next(ReceiCompleteActivity.class);
	}

	@Test
	public void aSenderLeavingMidTransferEndsOnTheCompletePageWithWhatArrived() throws Exception {
		// Both fetches are held, so the test decides how much arrives before the sender leaves.
		List<Runnable> held = hold();
		Activity progress = send("song.mp3", "beach.jpg");
		receive();
		waitFor(held, 2);
		// Only the first held fetch runs before the sender backs out and confirms.
		held.get(0).run();
		progress.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The second fetch runs after the sender has gone.
		held.get(1).run();
		ListView list = (ListView) next(ReceiCompleteActivity.class).findViewById(R.id.fileListView);
		assertEquals(1, list.getCount());
		// Which file arrived is read from the list and not assumed from the send order; then
		// exactly that file must exist in the app folder.
		String got = ((FileInfo) list.getItemAtPosition(0)).fileName;
		for (String name : new String[] { "song.mp3", "beach.jpg" }) {
			assertEquals(name, name.equals(got), new File(Constant.APPFOLDER, name).exists());
		}
		assertEquals(1, Utils.getFilesNumber(app));
	}

	/** The live threads of java.util.Timer, which are named Timer-N. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		// getAllStackTraces lists the threads alive at the time of the call.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void leavingTheSearchStopsItsTimers() throws Exception {
		// Timers alive before the search opens are allowed to stay; only new ones must end.
		final Set<Thread> before = timers();
		receive().getActivity().onBackPressed();
		// The controller is taken off the list before closing, so tearDown does not close it a
		// second time.
		screens.remove(screens.size() - 1).close();
		until(new Wait() {
			boolean done() {
				// Passes once every live timer thread was already there before the search started.
				return before.containsAll(timers());
			}
		});
	}

	@Test
	public void backDuringATransferAsksFirstThenClosesTheConnection() throws Exception {
		// Holding both fetches keeps the transfer running while back is pressed.
		List<Runnable> held = hold();
		send("song.mp3", "beach.jpg");
		Activity screen = receive().getActivity();
		waitFor(held, 2);
		screen.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ixvatia_receive_exit_receive_data),
				text(ask.getWindow().getDecorView(), R.id.message));
		// Cancel keeps the screen and the transfer.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		// Confirm finishes the screen and must drop every channel the sender holds.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(screen.isFinishing());
		until(new Wait() {
			boolean done() {
				return ServerChannelGroup.getUserChannels().isEmpty();
			}
		});
		// Fetches run only after the connection is gone, so neither file may be written.
		for (Runnable fetch : held) {
			fetch.run();
		}
		assertFalse(new File(Constant.APPFOLDER, "song.mp3").exists() || new File(Constant.APPFOLDER, "beach.jpg").exists());
	}

	@Test
	public void theSearchKeepsTheScreenOnAfterAPauseWithoutAStop() throws Exception {
		receive();
		// Pause and then resume without a stop, as when a dialog covers the screen; the wake lock
		// must still be held.
		screens.get(screens.size() - 1).pause().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
