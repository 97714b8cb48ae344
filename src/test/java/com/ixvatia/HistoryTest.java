/*
 * Robolectric tests of the history screen and the picture viewer, run against real files and the
 * history rows a transfer would save for them. setUp starts the app through
 * AppStart.startApplication, writes received files under Constant.APPFOLDER and one sent picture
 * under DCIM, and saves a row for each. Each test launches activities through launch, which
 * records them so tearDown can close them. Loading runs in AsyncTasks, so tests call drain or
 * until, which run the main looper until the work comes back, before reading the lists through
 * shown and shownRow.
 */
package com.ixvatia;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.HistoryChildItem;
import com.ixvatia.obj.HistoryParent;
import com.ixvatia.standin.Wallpaper;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.DBUtils;
import com.ixvatia.tools.FileUtil;
import com.ixvatia.tools.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History (job 7) and the picture viewer (job 8), from the rows transfers save for real files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryTest {
	private Application app;
	/**
	 * Every MediaPlayer created during the test, in creation order, so index 0 is the one
	 * PlayerService made at start.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * The files setUp writes: received ones under the app folder, plus sent, which lives under
	 * DCIM.
	 */
	private File in, song, a, b, notes, game, album, sent;
	/**
	 * Saved so tearDown can undo the time zone that the grouping test changes.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// the players as the phone makes them: the first is that of PlayerService, which the start runs
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		app = AppStart.startApplication();
		// a transfer saves each file as it lands; these landed this minute and a year ago
		Calendar calendar = Calendar.getInstance();
		// Floors to a whole minute, e.g. 90,500 ms becomes 60,000, so the later +1 to +4 ms
		// offsets stay inside the same minute and only set the newest-first order.
		long now = calendar.getTimeInMillis() / 60000 * 60000;
		// old is taken after now was floored and is not rounded; b.jpg at old + 1 therefore sorts
		// ahead of Album at old.
		calendar.add(Calendar.YEAR, -1);
		long old = calendar.getTimeInMillis();
		in = new File(Constant.APPFOLDER);
		album = new File(in, "Album");
		file(new File(album, "x.txt"), "x");
		// Type 0 rows are received files and fill tab 0; type 1 rows are sent files and fill tab
		// 1.
		row(album, FileCategory.FileDir, 0, old, null);
		row(b = picture(new File(in, "b.jpg")), FileCategory.Picture, 0, old + 1, null);
		row(song = file(new File(in, "song.mp3"), "ID3"), FileCategory.Music, 0, now, null);
		row(a = picture(new File(in, "a.png")), FileCategory.Picture, 0, now + 1, null);
		row(notes = file(new File(in, "notes.txt"), "hello"), FileCategory.Other, 0, now + 2, null);
		row(game = file(new File(in, "game.apk"), "PK"), FileCategory.Apk, 0, now + 3, "com.example.game");
		// the app's own apk, as a sender shares it
		Files.copy(new File(app.getPackageCodePath()).toPath(), new File(in, "ixvatia.apk").toPath());
		row(new File(in, "ixvatia.apk"), FileCategory.Apk, 0, now + 4, app.getPackageName());
		// The only sent row: the picture sits outside the app folder, as the user's own photo
		// would.
		row(sent = picture(new File(Storage.DIRECTORY, "DCIM/c.jpg")), FileCategory.Picture, 1, now, null);
		// Robolectric's native graphics finish setting up on their first decode, which crashes or
		// hangs the test JVM when two threads make it at once, as the tab's two picture loaders can
		BitmapFactory.decodeFile(a.getPath());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			// Closes every activity launched in the test so none carries over into the next one.
			c.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	static File file(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
		return f;
	}

	static File picture(File f) throws Exception {
		boolean png = f.getName().endsWith("png");
		// PNGs are 40x30 red and JPEGs 30x40 blue. The viewer test relies on these sizes: the
		// widths add to 70, and b.jpg's height is 40.
		Bitmap bitmap = Bitmap.createBitmap(png ? 40 : 30, png ? 30 : 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(png ? Color.RED : Color.BLUE);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The history row a transfer saves for a file it moved. */
	static void row(File f, FileCategory category, int type, long batchTime, String packageName) {
		FileInfo info = FileUtil.getFileInfo(f);
		info.fileType = category;
		info.batchTime = batchTime;
		info.applicationName = packageName;
		// A folder row carries its own name as relativePath, the same value visitTree gives the
		// folder it starts from.
		if (info.IsDir) {
			info.relativePath = info.fileName;
		}
		DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info, type));
	}

	static List<ShareFileHistroyObj> rows(int type) {
		// Reads the saved rows of one type straight from the database, so assertions see what was
		// really deleted.
		return IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = " + type);
	}

	<T extends android.app.Activity> T launch(Class<T> c, Intent intent) {
		// setup runs create, start and resume; the controller is kept for tearDown.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		started.add(controller);
		return controller.get();
	}

	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			// Fails once 20 s have passed; each retry runs the main looper for about 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppStart.settle(20);
		}
	}

	/** Waits for the AsyncTasks started so far (the history loaders) to come back. */
	static void drain() throws Exception {
		final boolean[] done = { false };
		// execute runs AsyncTasks one at a time in order, so this empty task ends only after the
		// earlier loaders' background work. Their results were posted to the main looper ahead of
		// this task's onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	HistoryActivity history() throws Exception {
		HistoryActivity history = launch(HistoryActivity.class, null);
		drain();
		return history;
	}

	static ListView list(HistoryActivity history, int tab) {
		// Tab pages are found by their index among the pager's children, so 0 is the received tab
		// and 1 the sent tab.
		return (ListView) ((ViewPager) history.findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.historyList);
	}

	static View blank(ListView list) {
		// The blank view sits beside the list, two levels up in the tab's page.
		return ((View) list.getParent().getParent()).findViewById(R.id.blankView);
	}

	/** What a tab lists: "#" and a group's time, then its files' names. */
	static String shown(ListView list) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// For example "#Just now,a.png," means one group header followed by one file.
			s.append(o instanceof HistoryParent ? "#" + ((HistoryParent) o).timeLine : ((HistoryChildItem) o).item.getName()).append(',');
		}
		return s.toString();
	}

	/** The shown row of the file with that name. */
	static View shownRow(ListView list, String name) {
		// Lays the list out at a fixed size so its visible rows exist as child views that can be
		// searched.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 3000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView title = (TextView) v.findViewById(R.id.fileTitleTextView);
			if (title != null && name.equals(title.getText().toString())) {
				return v;
			}
		}
		// Fails the test when no laid-out row carries that title.
		throw new AssertionError(name + " not shown");
	}

	static void tap(ListView list, String name) {
		shownRow(list, name).findViewById(R.id.historyPicD).performClick();
	}

	static void delete(ListView list, String name) {
		shownRow(list, name).findViewById(R.id.historyDeleteItemImage).performClick();
	}

	static Dialog confirm(boolean withFile) {
		// Takes the newest dialog, sets its box (whether the file is deleted too) and presses the
		// positive button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.deletefileBoxView)).setChecked(withFile);
		dialog.findViewById(R.id.positiveButton).performClick();
		return dialog;
	}

	@Test
	public void homeHistoryRowShowsTabsGroupedByTime() throws Exception {
		// the phone's clock reads a minute past the hour; a file landed two minutes ago, before the hour
		long clock = System.currentTimeMillis();
		// Offset in minutes is (61 - m) % 60 for the current UTC minute m, so local time reads
		// minute 1. For example, m = 45 gives offset 16, and 45 + 16 = 61 reads as minute 1; m = 0
		// gives offset 1. A file from two minutes ago then falls at minute 59 of the previous
		// hour.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (61 - clock / 60000 % 60) % 60)));
		row(file(new File(in, "late.txt"), "late"), FileCategory.Other, 0, clock - 120000, null);
		// The home screen's history entry must start HistoryActivity; its intent is then launched
		// by hand.
		launch(WIFIMainActivity.class, null).findViewById(R.id.history_ll).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		HistoryActivity history = launch(HistoryActivity.class, intent);
		drain();
		// newest group first, newest file first in each
		assertEquals("#Just now,ixvatia.apk,game.apk,notes.txt,a.png,song.mp3,late.txt,#1 year ago,b.jpg,Album,",
				shown(list(history, 0)));
		// The sent tab lists only the type 1 row.
		assertEquals("#Just now,c.jpg,", shown(list(history, 1)));
	}

	@Test
	public void tapOpensEachKind() throws Exception {
		HistoryActivity history = history();
		ListView received = list(history, 0);
		tap(received, "b.jpg");
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// The picture list holds the tab's two pictures newest first, a.png then b.jpg, so b.jpg
		// is at position 1.
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(2, viewer.getParcelableArrayListExtra("imageList").size());
		tap(received, "Album");
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(album.getPath(), browse.getStringExtra("path"));
		FileBrowseActivity browser = launch(FileBrowseActivity.class, browse);
		drain();
		// The browser opened on the folder's path lists the one file written inside it.
		assertEquals("x.txt", ((FileInfo) ((AdapterView<?>) browser.findViewById(R.id.gridView)).getItemAtPosition(0)).fileName);
		tap(received, "game.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(game.getPath(), install.getData().getPath());
		// the app's own apk, installed and no newer: the app opens
		tap(received, "ixvatia.apk");
		assertEquals(WIFIMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(received, "notes.txt");
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals("text/plain", text.getType());
		assertEquals(notes.getPath(), text.getData().getPath());
	}

	@Test
	public void musicPlaysInPlaceAndPausesOnSecondTap() throws Exception {
		ListView received = list(history(), 0);
		MediaPlayer player = players.get(0);
		// Grabbed before the taps so the same view can be checked after the song stops.
		View disk = shownRow(received, "song.mp3").findViewById(R.id.play_action_img);
		tap(received, "song.mp3");
		// Lets the player's prepared event run on the main looper, after which playback starts.
		AppStart.settle(50);
		assertTrue(player.isPlaying());
		assertEquals(View.VISIBLE, disk.getVisibility());
		tap(received, "song.mp3");
		// A second tap on the playing song pauses it, and a third resumes it.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		tap(received, "song.mp3");
		assertTrue(player.isPlaying());
		// deleting a row stops the music: the song's row shows it stopped and a tap plays it again
		delete(received, "notes.txt");
		confirm(false);
		assertFalse(player.isPlaying());
		assertEquals(View.INVISIBLE, disk.getVisibility());
		tap(received, "song.mp3");
		AppStart.settle(50);
		assertTrue(player.isPlaying());
	}

	@Test
	public void deleteOneAsksAndDeletesTheFileOnlyWhenBoxed() throws Exception {
		HistoryActivity history = history();
		ListView received = list(history, 0);
		delete(received, "notes.txt");
		// The row is still there while the dialog waits for confirmation: seven received rows.
		assertEquals(7, rows(0).size());
		confirm(false);
		delete(received, "a.png");
		confirm(true);
		assertEquals("#Just now,ixvatia.apk,game.apk,song.mp3,#1 year ago,b.jpg,Album,", shown(received));
		assertEquals(5, rows(0).size());
		// With the box unticked only the row goes; with it ticked the file is deleted as well.
		assertTrue(notes.exists());
		assertFalse(a.exists());
		// the last file of a group takes its header along
		delete(received, "b.jpg");
		confirm(false);
		delete(received, "Album");
		confirm(false);
		assertEquals("#Just now,ixvatia.apk,game.apk,song.mp3,", shown(received));
		// a sent file is the user's own: no box
		delete(list(history, 1), "c.jpg");
		// The box is hidden for sent files, so even a ticked box leaves the file on disk.
		assertEquals(View.GONE, confirm(true).findViewById(R.id.deletefileBoxView).getVisibility());
		assertTrue(sent.exists());
		assertEquals(0, rows(1).size());
	}

	@Test
	public void deleteAllAsksAndEmptiesTheTab() throws Exception {
		final HistoryActivity history = history();
		// Clear acts on the pager's current tab, tab 0 here.
		history.findViewById(R.id.clear).performClick();
		confirm(true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list(history, 0).getAdapter().isEmpty();
			}
		});
		assertEquals(0, rows(0).size());
		// Ticked, so clearing the received tab deletes those files from disk too.
		assertFalse(a.exists() || b.exists() || song.exists() || notes.exists());
		assertEquals(View.VISIBLE, blank(list(history, 0)).getVisibility());
		assertEquals("#Just now,c.jpg,", shown(list(history, 1)));
		((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
		history.findViewById(R.id.clear).performClick();
		confirm(false);
		assertEquals("", shown(list(history, 1)));
		assertTrue(sent.exists());
		assertEquals(0, rows(1).size());
	}

	@Test
	public void aTabPausedWhileLoadingOrMadeAgainShowsItsHistory() throws Exception {
		// the phone is slow: the history loads only after the screen was left and come back to
		final CountDownLatch busy = new CountDownLatch(1);
		// Holds the one-at-a-time AsyncTask queue, so the history loaders wait behind this task
		// until the latch opens after pause.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		started.add(controller);
		controller.pause();
		busy.countDown();
		controller.resume();
		drain();
		HistoryActivity history = controller.get();
		String all = "#Just now,ixvatia.apk,game.apk,notes.txt,a.png,song.mp3,#1 year ago,b.jpg,Album,";
		assertEquals(all, shown(list(history, 0)));
		// a pager makes a far tab's view again on the same fragment: the tab loads again, its total unchanged
		Fragment tab = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		String total = ((TextView) tab.getView().findViewById(R.id.saveSumText)).getText().toString();
		// Detaching and attaching makes the tab's view again on the same fragment, as a pager does
		// for a far tab.
		history.getSupportFragmentManager().beginTransaction().detach(tab).commit();
		history.getSupportFragmentManager().executePendingTransactions();
		history.getSupportFragmentManager().beginTransaction().attach(tab).commit();
		history.getSupportFragmentManager().executePendingTransactions();
		drain();
		assertEquals(all, shown((ListView) tab.getView().findViewById(R.id.historyList)));
		// The reload must not add the files to the saved total a second time.
		assertEquals(total, ((TextView) tab.getView().findViewById(R.id.saveSumText)).getText().toString());
	}

	PictureDetailActivity viewer(ListView received, String name) {
		tap(received, name);
		return launch(PictureDetailActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void viewerSwipesTapsBarsAndSetsWallpaper() throws Exception {
		PictureDetailActivity viewer = viewer(list(history(), 0), "a.png");
		TextView title = (TextView) viewer.findViewById(R.id.pager_title_tv);
		// a.png is the newest picture, so it opens as the first of two.
		assertEquals("1/2", title.getText().toString());
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each page's loading view goes once its picture has been decoded and set.
				return pager.findViewById(R.id.picture_detail_loading).getVisibility() == View.GONE
						&& pager.getChildAt(1).findViewById(R.id.picture_detail_loading).getVisibility() == View.GONE;
			}
		});
		// both pictures decoded into their pages
		assertEquals(70, ((ImageView) pager.getChildAt(0).findViewById(R.id.picture_detail_iv)).getDrawable().getIntrinsicWidth()
				+ ((ImageView) pager.getChildAt(1).findViewById(R.id.picture_detail_iv)).getDrawable().getIntrinsicWidth());
		pager.setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());
		View bars = viewer.findViewById(R.id.pic_bottom_layout), photo = pager.findViewById(R.id.picture_detail_iv);
		// The bars start hidden; each single tap toggles them, first showing and then hiding them.
		assertEquals(View.GONE, bars.getVisibility());
		for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
			// A down and an up at the same spot 10 ms apart make a single tap that PhotoView
			// reports.
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(visibility, bars.getVisibility());
			assertEquals(visibility, viewer.findViewById(R.id.pager_title_layout).getVisibility());
		}
		// Page 2 is b.jpg, 30x40, so the wallpaper set from it is 40 high.
		viewer.findViewById(R.id.file_setwall_relativeLayout).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
		assertEquals(40, Wallpaper.shown().getHeight());
	}

	@Test
	public void deletingInTheViewerRemovesFileAndRow() throws Exception {
		HistoryActivity history = history();
		ListView received = list(history, 0);
		PictureDetailActivity viewer = viewer(received, "b.jpg");
		viewer.findViewById(R.id.pic_detail_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppStart.settle(0);
		// With b.jpg gone only a.png is left, so the title reads 1 of 1.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.pager_title_tv)).getText().toString());
		assertFalse(b.exists());
		assertEquals(6, rows(0).size());
		assertEquals("#Just now,ixvatia.apk,game.apk,notes.txt,a.png,song.mp3,#1 year ago,Album,", shown(received));
		// a sent picture is the user's own: only its row goes, and the emptied tab says so
		viewer = viewer(list(history, 1), "c.jpg");
		viewer.findViewById(R.id.pic_detail_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppStart.settle(0);
		// The sent picture was the viewer's only one, so the viewer closes; only its row goes and
		// the file stays.
		assertTrue(viewer.isFinishing() && sent.exists());
		assertEquals(0, rows(1).size());
		assertEquals(View.VISIBLE, blank(list(history, 1)).getVisibility());
	}
}
