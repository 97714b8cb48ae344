/*
 * Robolectric tests of the send flow and the sender's progress page. setUp resets the share list
 * and the hotspot manager's static instance, writes six files in media folders and installs a
 * package whose sourceDir is a written apk, so the Apps tab has an entry. Screens are built
 * through launch, which pauses and stops the previous one. Receivers are CUserClient instances
 * that join the hotspot found by WifiScanner and connect on port 12301; each is kept in clients so
 * tearDown can close it. Sent bytes are compared with the copies under Constant.APPFOLDER.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.core.wifi.WifiScanner;
import com.ixvatia.netty.CUserClient;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.netty.ServerChannelGroup;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.server.ClientConnection;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.server.ShareList;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvatia.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: choose files, share them from the progress page to a receiver, the summary; share from another app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendTest {
	private Application app;
	private File sd;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * The receiver that join made last; one test closes it directly.
	 */
	private CUserClient client;
	/**
	 * Every receiver joined during the test, closed by leave.
	 */
	private final List<CUserClient> clients = new ArrayList<CUserClient>();

	@Before
	public void setUp() throws Exception {
		app = AppStart.startApplication();
		// Clears files picked by an earlier test in the same JVM.
		ShareList.clearFiles();
		// Nulls the private static sInstance so hotspot state from an earlier test is not reused.
		Field hotspot = WifiHotspotManager.class.getDeclaredField("sInstance");
		hotspot.setAccessible(true);
		hotspot.set(null, null);
		sd = Environment.getExternalStorageDirectory();
		// Sizes used by the totals below: song 3000, beach 2000, hill 2100, clip 5000, notes 700,
		// plan 800 bytes.
		file("Music/song.mp3", 3000);
		file("DCIM/Trip/beach.jpg", 2000);
		file("DCIM/Trip/hill.jpg", 2100);
		file("Movies/clip.mp4", 5000);
		file("Docs/notes.txt", 700);
		file("Docs/Old/plan.txt", 800);
		// A 4000-byte apk installed as a package, which gives the Apps tab something to pick.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionName = "2.0";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.sourceDir = file("apps/notes.apk", 4000).getPath();
		shadowOf(app.getPackageManager()).installPackage(notes);
	}

	@After
	public void tearDown() {
		// Receivers leave before the receive clients and screens close.
		leave();
		FileReceiveClient.closeAllClient();
		for (int i = screens.size() - 1; i >= 0; i--) {
			// Only the newest screen is still resumed; launch has already stopped the others, so
			// they need only destroy.
			if (i == screens.size() - 1) {
				screens.get(i).pause().stop();
			}
			screens.get(i).destroy();
		}
	}

	/**
	 * Returns the written file so its path can serve as the apk's sourceDir.
	 */
	private File file(String path, int size) throws Exception {
		File file = new File(sd, path);
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Byte i is (i * 31 + size) cut to a byte, so files of different sizes differ and a
			// copy can be checked byte for byte.
			data[i] = (byte) (i * 31 + size);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** Launches the screen the last one started, as Android does, leaving the last one stopped. */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		return launch(type, Wait.started(app, type));
	}

	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (!screens.isEmpty()) {
			// The previous screen is paused and stopped before the new one is set up, in the order
			// the system uses when one screen covers another.
			screens.get(screens.size() - 1).pause().stop();
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		screens.add(screen);
		return screen.setup().get();
	}

	/** Home, Send: the choose screen with its five tabs loaded. */
	private WIFISendActivity choose() throws Exception {
		launch(WIFIMainActivity.class, null).findViewById(R.id.btnSend).performClick();
		final WIFISendActivity choose = next(WIFISendActivity.class);
		until(new Wait() {
			boolean done() {
				// Waits until all five tabs, indexes 0 to 4, have children, so tests can tap any
				// tab at once.
				for (int i = 0; i < 5; i++) {
					if (grid(choose, i).getChildCount() == 0) {
						return false;
					}
				}
				return true;
			}
		});
		return choose;
	}

	private static GridView grid(WIFISendActivity choose, int tab) {
		return (GridView) ((ViewGroup) choose.findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.gridView);
	}

	/** The pictures of the open album. */
	private static GridView album(WIFISendActivity choose) {
		// The open album's grid is taken as the last child of the albums page.
		ViewGroup page = (ViewGroup) grid(choose, 2).getParent();
		return (GridView) page.getChildAt(page.getChildCount() - 1);
	}

	private static void tap(final GridView grid, final int pos) throws Exception {
		until(new Wait() {
			boolean done() {
				// Waits until the grid has more than pos children before tapping.
				return grid.getChildCount() > pos;
			}
		});
		// The adapter position pos becomes a child index by subtracting the first visible
		// position; pos is also passed as the id.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
	}

	private static View item(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.fileTitleTextView)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String count(WIFISendActivity choose) {
		return ((TextView) choose.findViewById(R.id.shareNum)).getText().toString().trim();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Share, then Next on the progress page: the page where receivers appear. */
	private Activity share(WIFISendActivity choose) throws Exception {
		View share = choose.findViewById(R.id.shareBtnLayout);
		// Fails at once if the hotspot has not enabled Share, rather than clicking a disabled
		// button.
		assertTrue("share waits for the hotspot", share.isEnabled());
		share.performClick();
		Activity progress = next(WIFISendProgressActivity.class);
		progress.findViewById(R.id.btnNext).performClick();
		return progress;
	}

	/** A receiver joins the hotspot and logs in as the receive screen does; gives the file heads it is sent. */
	private List<FileInfo> join(MsgUserInfo who) {
		MsgUserInfo me = Utils.getUserInfo(app);
		WifiScanner radio = new WifiScanner(app);
		// The first scan result must be the sender's hotspot, named from its user name and head
		// image.
		ScanResult ap = radio.getScanResults().get(0);
		assertEquals("IxvaTia_" + me.userName + "_" + me.headImage, ap.SSID);
		// Joins the open network built for that SSID, the way the receive screen connects.
		int id = radio.addNetwork(IxvaTiaWifiManager.generateWifiStationConfig(ap.SSID));
		radio.disconnect();
		radio.enableNetwork(id, true);
		radio.reconnect();
		// The hotspot host is the DHCP gateway, formatted as a dotted address.
		client = new CUserClient(who, Formatter.formatIpAddress(radio.getDhcpInfo().gateway));
		clients.add(client);
		// Copy-on-write, because onReceiveFiles may add heads from a client thread while the test
		// reads the list.
		final List<FileInfo> heads = new CopyOnWriteArrayList<FileInfo>();
		client.setConnectionListener(new ClientConnection.IClientConnectionListener() {
			public void onServerReady() {
			}

			public void onReceiveFiles(List<FileInfo> files) {
				heads.addAll(files);
			}

			public void onClose() {
			}
		});
		client.connect(12301);
		return heads;
	}

	/** Waits for each file to arrive whole in the app folder (under Docs/ when its folder was chosen). */
	private void received(String... paths) throws Exception {
		for (final String path : paths) {
			final File sent = new File(sd, path);
			// A file under Docs keeps its path; any other file lands by its bare name, for example
			// Music/song.mp3 as song.mp3.
			final File got = new File(Constant.APPFOLDER, path.startsWith("Docs") ? path : sent.getName());
			until(new Wait() {
				boolean done() {
					// Waits until the lengths match before comparing bytes, since a copy is
					// written over time.
					return got.length() == sent.length();
				}
			});
			assertArrayEquals(path, Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath()));
		}
	}

	private static String status(Activity progress) {
		return text(progress, R.id.search_text);
	}

	/** The receivers' heads: the radar's three seats, then those of the more page. */
	private static List<View> heads(Activity progress) {
		List<View> heads = new ArrayList<View>();
		ViewGroup radar = (ViewGroup) progress.findViewById(R.id.sendViewLayout);
		// Child 0 of the radar layout is not a seat, so seats start at child 1.
		for (int i = 1; i < radar.getChildCount(); i++) {
			heads.add(radar.getChildAt(i));
		}
		ViewGroup more = (ViewGroup) progress.findViewById(R.id.moreViewll);
		for (int i = 0; i < more.getChildCount(); i++) {
			// Each row of the more page holds two heads.
			heads.add(more.getChildAt(i).findViewById(R.id.first_head_layout));
			heads.add(more.getChildAt(i).findViewById(R.id.second_head_layout));
		}
		return heads;
	}

	/** Four receivers join one after another: three take the radar's seats, the fourth goes to the more page. */
	private List<List<FileInfo>> four(final Activity progress, MsgUserInfo who) throws Exception {
		List<List<FileInfo>> sent = new ArrayList<List<FileInfo>>();
		for (int i = 0; i < 4; i++) {
			sent.add(join(who));
			// Each join waits for its own seat to show before the next one joins, so seats fill in
			// order; seat 3 is the first head of the more page.
			final int seat = i;
			until(new Wait() {
				boolean done() {
					List<View> heads = heads(progress);
					return heads.size() > seat && heads.get(seat).getVisibility() == View.VISIBLE;
				}
			});
		}
		return sent;
	}

	/** In manual mode four receivers of this app's version join the clip's progress page. */
	private Activity fourByHand() throws Exception {
		// Manual mode: nothing is sent until a head is tapped.
		Utils.setTransferIsAuto(app, false);
		WIFISendActivity choose = choose();
		// Tab 3, position 0, is the 5000-byte clip.
		tap(grid(choose, 3), 0);
		Activity progress = share(choose);
		four(progress, Utils.getUserInfo(app));
		return progress;
	}

	/** Every receiver that joined leaves. */
	private void leave() {
		for (CUserClient receiver : clients) {
			receiver.close();
		}
	}

	@Test
	public void chosenFilesAndFolderGoToAReceiverAndTheSummaryFollows() throws Exception {
		WIFISendActivity choose = choose();
		// Picks from every tab: an app, a song, a picture inside the Trip album, the clip, and the
		// Docs folder.
		tap(grid(choose, 0), 2);
		tap(grid(choose, 1), 1);
		tap(grid(choose, 2), 1);
		tap(album(choose), 1);
		tap(grid(choose, 3), 0);
		item(grid(choose, 4), "Docs").findViewById(R.id.fileCheckBoxView).performClick();
		// Six files (apk, song, beach, clip, notes, plan); the folders are not counted.
		assertEquals("( 6 )", count(choose));
		share(choose);
		join(Utils.getUserInfo(app));
		SendCompleteActivity summary = next(SendCompleteActivity.class);
		// The 6 files plus the folders Docs and Docs/Old give 8.
		assertEquals("the 6 files and 2 folders", "8", text(summary, R.id.file_num));
		// 4000 + 3000 + 2000 + 5000 + 700 + 800 = 15500 bytes, and 15500 / 1024 ≈ 15.14 is shown
		// as 15.1 KB.
		assertEquals("15.1 KB", text(summary, R.id.file_size) + text(summary, R.id.file_unit));
		// wall-clock seconds less 0.8 s: the rings' animations here run on Robolectric's faster clock
		assertTrue(text(summary, R.id.transfer_time).matches("-?\\d+\\.\\d\\d "));
		assertEquals(1, summary.getIntent().getIntExtra("receive_num", 0));
		received("apps/notes.apk", "Music/song.mp3", "DCIM/Trip/beach.jpg", "Movies/clip.mp4", "Docs/notes.txt",
				"Docs/Old/plan.txt");
		// Destroys the home and choose screens, the two oldest, before the hotspot is checked.
		screens.remove(0).destroy();
		screens.remove(0).destroy();
		assertFalse("leaving turns the hotspot off",
				((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiApEnabled());
	}

	@Test
	public void tapsAndSelectAllFollowEachTabAndAFolderSelectsItsTree() throws Exception {
		final WIFISendActivity choose = choose();
		ViewPager pager = (ViewPager) choose.findViewById(R.id.pager);
		View share = choose.findViewById(R.id.shareBtnLayout);
		View selectAll = choose.findViewById(R.id.rightTextView);
		// Tapping the same entry twice unticks it, and with nothing chosen Share is hidden.
		tap(grid(choose, 0), 2);
		assertEquals("( 1 )", count(choose));
		assertEquals(View.VISIBLE, share.getVisibility());
		tap(grid(choose, 0), 2);
		assertEquals(View.GONE, share.getVisibility());
		selectAll.performClick();
		// The Apps tab has two apps and a store tile; select all takes only the apps.
		assertEquals("the apps, not the store tile", "( 2 )", count(choose));
		pager.setCurrentItem(1);
		// The Music tab adds its one song, giving 3.
		selectAll.performClick();
		assertEquals("( 3 )", count(choose));
		pager.setCurrentItem(0);
		// Select all on a tab that is already fully chosen clears only that tab: 3 - 2 = 1.
		selectAll.performClick();
		assertEquals("a second select all clears the tab", "( 1 )", count(choose));
		pager.setCurrentItem(2);
		tap(grid(choose, 2), 1);
		tap(album(choose), 1);
		assertEquals("( 2 )", count(choose));
		// The Trip album holds beach and hill, so select all adds the other picture: 2 + 1 = 3.
		selectAll.performClick();
		assertEquals("( 3 )", count(choose));
		choose.onBackPressed();
		assertEquals("back leaves the album first", View.VISIBLE, grid(choose, 2).getVisibility());
		pager.setCurrentItem(3);
		// The clip makes 4 before the folder is ticked.
		tap(grid(choose, 3), 0);
		pager.setCurrentItem(4);
		View docs = item(grid(choose, 4), "Docs");
		docs.findViewById(R.id.fileCheckBoxView).performClick();
		// Docs adds notes.txt and Old/plan.txt: 4 + 2 = 6.
		assertEquals("a folder's files, the folders not counted", "( 6 )", count(choose));
		docs.findViewById(R.id.fileCheckBoxView).performClick();
		assertEquals("( 4 )", count(choose));
		// Tapping the folder outside its tick box opens it rather than choosing it.
		tap(grid(choose, 4), grid(choose, 4).indexOfChild(docs));
		until(new Wait() {
			boolean done() {
				return text(choose, R.id.current_path_view).endsWith("/Docs") && grid(choose, 4).getCount() == 2
						&& grid(choose, 4).getChildCount() == 2;
			}
		});
		TextView size = (TextView) item(grid(choose, 4), "notes.txt").findViewById(R.id.fileNumTextView);
		assertEquals("a file in the folder shows its size", "700 B", size.getVisibility() == View.VISIBLE ? size.getText().toString() : "");
		// Select all inside Docs chooses notes.txt and the Old folder's file, which gives 6 again.
		selectAll.performClick();
		until(new Wait() {
			boolean done() {
				return "( 6 )".equals(count(choose));
			}
		});
		choose.onBackPressed();
		until(new Wait() {
			boolean done() {
				// Back returns to the storage root, labelled SD card.
				return text(choose, R.id.current_path_view).equals("SD card");
			}
		});
		assertFalse("back leaves the folder first", choose.isFinishing());
	}

	@Test
	public void everyAlbumTickedOneByOneIsAllSelected() throws Exception {
		WIFISendActivity choose = choose();
		((ViewPager) choose.findViewById(R.id.pager)).setCurrentItem(2);
		// Ticking Trip chooses both of its pictures.
		item(grid(choose, 2), "Trip").findViewById(R.id.fileCheckBoxView).performClick();
		assertEquals("( 2 )", count(choose));
		choose.findViewById(R.id.rightTextView).performClick();
		// Ticking every album one by one counts as all chosen, so select all clears them.
		assertEquals("the only album is ticked, so select all clears it", 0, ShareList.getShareCount());
	}

	@Test
	public void aTabWhoseViewIsMadeAgainListsItsFilesOnce() throws Exception {
		WIFISendActivity choose = choose();
		// as a pager does with a far page: the same fragment gets a new view
		FragmentManager manager = choose.getSupportFragmentManager();
		// FragmentPagerAdapter tags page fragments as android:switcher:<pager id>:<position>;
		// position 1 is Music.
		Fragment music = manager.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// Detach and then attach give the same fragment a new view.
		manager.beginTransaction().detach(music).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(music).commit();
		manager.executePendingTransactions();
		final GridView grid = (GridView) music.getView().findViewById(R.id.gridView);
		until(new Wait() {
			boolean done() {
				return grid.getAdapter() != null;
			}
		});
		// A second listing would show 4 items instead of the store tile and the song.
		assertEquals("the store tile and the song", 2, grid.getCount());
	}

	@Test
	public void aPictureOfTheMediaStoreWithNoPathIsLeftOutOfItsAlbum() throws Exception {
		// A media store row with a name and album but no _data path.
		ContentValues row = new ContentValues();
		row.put("_display_name", "pending.jpg");
		row.put("bucket_display_name", "Trip");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		WIFISendActivity choose = choose();
		tap(grid(choose, 2), 1);
		// The row without a path is left out, so the album shows its back tile plus beach and
		// hill.
		assertEquals("the back tile and the two pictures", 3, album(choose).getCount());
	}

	@Test
	public void anAlbumScrolledIntoTheGuideTilesViewKeepsItsTickBox() throws Exception {
		// Forty more albums, Album10 to Album49, make the album grid long enough to scroll.
		for (int i = 10; i < 50; i++) {
			file("DCIM/Album" + i + "/p.jpg", 100);
		}
		WIFISendActivity choose = choose();
		((ViewPager) choose.findViewById(R.id.pager)).setCurrentItem(2);
		final GridView albums = grid(choose, 2);
		// Jumps to the last album so other views are reused for the rows shown.
		albums.setSelection(albums.getCount() - 1);
		until(new Wait() {
			boolean done() {
				return albums.getFirstVisiblePosition() > 0;
			}
		});
		for (int i = 0; i < albums.getChildCount(); i++) {
			// Every album row on screen, including reused ones, must show its tick box.
			assertEquals(View.VISIBLE, albums.getChildAt(i).findViewById(R.id.check_layout).getVisibility());
		}
	}

	@Test
	public void withAutoTransferOffFilesGoOnATapOfTheReceiversHead() throws Exception {
		Utils.setTransferIsAuto(app, false);
		WIFISendActivity choose = choose();
		tap(grid(choose, 3), 0);
		final Activity progress = share(choose);
		join(Utils.getUserInfo(app));
		final View head = ((ViewGroup) progress.findViewById(R.id.sendViewLayout)).getChildAt(1);
		until(new Wait() {
			boolean done() {
				return head.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(Utils.getUserInfo(app).userName, ((TextView) head.findViewById(R.id.head_text)).getText().toString());
		assertEquals(app.getString(R.string.wait_transfer_text), status(progress));
		// The sender's attachment for the only channel records how many bytes were sent to that
		// receiver.
		ClientAttacheObject receiver = (ClientAttacheObject) ServerChannelGroup.getUserChannels().iterator().next()
				.getAttachment();
		assertEquals("nothing sent before the tap", 0, receiver.sumLength);
		head.findViewById(R.id.head_view).performClick();
		// The tap sends at once: sumLength is the clip's 5000 bytes right after the click.
		assertEquals(5000, receiver.sumLength);
		next(SendCompleteActivity.class);
		received("Movies/clip.mp4");
	}

	@Test
	public void aReceiverLeavingMidTransferFreesItsSeatForTheNext() throws Exception {
		WIFISendActivity choose = choose();
		tap(grid(choose, 3), 0);
		final Activity progress = share(choose);
		final View head = ((ViewGroup) progress.findViewById(R.id.sendViewLayout)).getChildAt(1);
		// The latch is released in finally, so the blocking tasks end even if a wait fails.
		CountDownLatch slow = new CountDownLatch(1);
		try {
			for (int i = 0; i < 2; i++) {
				// Two tasks that block on slow are queued on FileReceiveClient.RECEIVE_EXECUTOR
				// ahead of anything this join submits.
				FileReceiveClient.RECEIVE_EXECUTOR.execute(await(slow));
			}
			final List<FileInfo> heads = join(Utils.getUserInfo(app));
			// File heads have arrived, so the transfer has begun.
			until(new Wait() {
				boolean done() {
					return !heads.isEmpty();
				}
			});
			assertEquals(app.getString(R.string.transfer_text), status(progress));
			// The receiver leaves mid-transfer by closing its client and every receive client.
			client.close();
			FileReceiveClient.closeAllClient();
			until(new Wait() {
				boolean done() {
					// The seat's head is hidden once the receiver is gone.
					return head.getVisibility() != View.VISIBLE;
				}
			});
		} finally {
			slow.countDown();
		}
		assertEquals(app.getString(R.string.search_text), status(progress));
		// No summary screen may start while a transfer has not finished.
		assertNull("no summary", shadowOf(app).peekNextStartedActivity());
		// A second receiver takes the freed seat and gets the whole clip.
		join(Utils.getUserInfo(app));
		next(SendCompleteActivity.class);
		received("Movies/clip.mp4");
	}

	private static Runnable await(final CountDownLatch latch) {
		return new Runnable() {
			public void run() {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Sets the interrupt flag again, because catching InterruptedException clears
					// it.
					Thread.currentThread().interrupt();
				}
			}
		};
	}

	@Test
	public void anOlderReceiverAlsoGetsThisAppsApk() throws Exception {
		WIFISendActivity choose = choose();
		tap(grid(choose, 3), 0);
		share(choose);
		MsgUserInfo older = Utils.getUserInfo(app);
		// A version one below this app's marks the receiver as older, so the sender adds its own
		// apk.
		older.versionCode = IxvaTiaApplication.sVersionCode - 1;
		join(older);
		next(SendCompleteActivity.class);
		File apk = new File(app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).sourceDir);
		// The apk arrives under its file name from sourceDir.
		final File got = new File(Constant.APPFOLDER, apk.getName());
		received("Movies/clip.mp4");
		until(new Wait() {
			boolean done() {
				return got.length() > 0;
			}
		});
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void olderReceiversOnTheRadarAndTheMorePageGetThisAppsApkOnce() throws Exception {
		WIFISendActivity choose = choose();
		tap(grid(choose, 3), 0);
		Activity progress = share(choose);
		MsgUserInfo older = Utils.getUserInfo(app);
		older.versionCode = IxvaTiaApplication.sVersionCode - 1;
		List<List<FileInfo>> sent = four(progress, older);
		// Seat 1 on the radar and seat 3, the first on the more page, must each get the clip and
		// the apk once, for two heads in all.
		for (final List<FileInfo> later : Arrays.asList(sent.get(1), sent.get(3))) {
			until(new Wait() {
				boolean done() {
					return !later.isEmpty();
				}
			});
			assertEquals("the clip and the apk", 2, later.size());
		}
	}

	@Test
	public void onTheMorePageAHeadTappedTwiceIsSentToOnce() throws Exception {
		Activity progress = fourByHand();
		// rightTextView opens the more page, where the fourth receiver sits.
		progress.findViewById(R.id.rightTextView).performClick();
		View fourth = heads(progress).get(3).findViewById(R.id.first_head_view);
		// A second tap on the same head must not start a second send.
		fourth.performClick();
		fourth.performClick();
		leave();
		// receive_num counts one receiver, not two sends.
		assertEquals(1, next(SendCompleteActivity.class).getIntent().getIntExtra("receive_num", 0));
	}

	@Test
	public void theMorePagesSummaryTimesTheRadarsSend() throws Exception {
		Activity progress = fourByHand();
		// The radar head is sent first; the summary's time must still fit the seconds format after
		// the more page is opened.
		heads(progress).get(0).findViewById(R.id.head_view).performClick();
		progress.findViewById(R.id.rightTextView).performClick();
		leave();
		SendCompleteActivity summary = next(SendCompleteActivity.class);
		assertTrue(text(summary, R.id.transfer_time).matches("-?\\d+\\.\\d\\d "));
	}

	@Test
	public void filesSharedFromAnotherAppGoOutFromTheSameProgressPage() throws Exception {
		// A single send pointing at a file that does not exist.
		Intent missing = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sd, "gone.txt")));
		ActivityController<WIFISendIntentActivity> nothing = Robolectric.buildActivity(WIFISendIntentActivity.class,
				missing).create();
		// With nothing usable to send, the screen finishes during create.
		assertTrue("nothing usable closes it", nothing.get().isFinishing());
		nothing.destroy();
		// the other app gives a file and a picture of the media store
		Cursor beach = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, "_data=?", new String[] { new File(sd, "DCIM/Trip/beach.jpg").getPath() }, null);
		assertTrue(beach.moveToFirst());
		// One file URI and one content URI, as another app would share them.
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
				Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(new File(sd, "Music/song.mp3")),
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach.getLong(0)))));
		assertEquals(WIFISendIntentActivity.class.getName(),
				app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		launch(WIFISendIntentActivity.class, send).findViewById(R.id.btnNext).performClick();
		join(Utils.getUserInfo(app));
		SendCompleteActivity summary = next(SendCompleteActivity.class);
		// Both shared items are counted.
		assertEquals("2", text(summary, R.id.file_num));
		received("Music/song.mp3", "DCIM/Trip/beach.jpg");
	}

	/** Back on a progress page, then Cancel in the exit dialog: the page stays with its one file. */
	private static void backThenCancel(Activity page) {
		// Back opens the exit dialog, and its negative button cancels.
		page.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertFalse(page.isFinishing());
		// Cancelling must keep the share list, or the receiver that joins next would get nothing.
		assertEquals("its file is still to send", 1, ShareList.getShareCount());
	}

	@Test
	public void backThenCancelOnTheProgressPageStillSendsTheFiles() throws Exception {
		WIFISendActivity choose = choose();
		tap(grid(choose, 3), 0);
		// The clip's progress page, with back and then cancel pressed before any receiver joins.
		backThenCancel(share(choose));
		join(Utils.getUserInfo(app));
		next(SendCompleteActivity.class);
		received("Movies/clip.mp4");
	}

	@Test
	public void backThenCancelOnTheSharedFromAnotherAppPageStillSendsTheFiles() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sd, "Music/song.mp3")));
		Activity page = launch(WIFISendIntentActivity.class, send);
		// Next opens the hotspot page for the shared song before back is pressed.
		page.findViewById(R.id.btnNext).performClick();
		backThenCancel(page);
		join(Utils.getUserInfo(app));
		next(SendCompleteActivity.class);
		received("Music/song.mp3");
	}
}
