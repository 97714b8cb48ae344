package com.ixvatia;

import android.os.Message;

import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.FileFragment;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.netty.CUserClient;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.server.ClientConnection;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.server.ShareList;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.DBUtils;
import com.ixvatia.tools.FileTree;
import com.ixvatia.tools.FileUtil;
import com.ixvatia.tools.MsgTools;
import com.ixvatia.tools.Storage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.Channel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the send, receive and history jobs rest on: history rows, file requests, folder paths, netty and file sockets. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransferRulesTest implements ClientConnection.IClientConnectionListener {
	/**
	 * Channels from what-11 messages, filled from the EventBus delivery and taken by login with a
	 * 30 s timeout.
	 */
	private final BlockingQueue<Channel> logins = new LinkedBlockingQueue<Channel>();
	/**
	 * Each file list the client reports, in arrival order; tests poll it with a 30 s timeout.
	 */
	private final BlockingQueue<List<FileInfo>> lists = new LinkedBlockingQueue<List<FileInfo>>();
	private CUserServer server;
	private CUserClient client;

	@Before
	public void setUp() {
		AppStart.startApplication();
		ShareList.clearFiles();
	}

	@After
	public void tearDown() {
		// client and server are set only by login, so they stay null in tests that never log in.
		if (client != null) {
			client.close();
		}
		FileReceiveClient.closeAllClient();
		if (server != null) {
			server.close();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		ShareList.clearFiles();
	}

	@Test
	public void historyRowIsSavedOnceAndFoundByTheHistoryQuery() {
		FileInfo info = new FileInfo();
		info.fileName = "Bob's song.mp3";
		info.filePath = Storage.DIRECTORY + "/" + info.fileName;
		info.fileType = FileCategory.Music;
		info.fileSize = 9;
		info.batchTime = 1000;
		// a logout runs CUserServer.getResult once or twice: the same batch and path give one row
		DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info, 1));
		DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info, 1));
		// A new batchTime gives a second row. history(1) orders by batchTime DESC, so 2000 comes
		// before 1000, and type 0 has no rows.
		info.batchTime = 2000;
		DBUtils.saveFileHistoryInfo(DBUtils.buildShareFileHistroyObj(info, 1));

		List<ShareFileHistroyObj> sent = history(1);
		assertEquals(2, sent.size());
		assertEquals(2000, sent.get(0).getBatchTime());
		assertEquals(1000, sent.get(1).getBatchTime());
		assertEquals(info.filePath, sent.get(0).getPath());
		assertEquals(info.fileName, sent.get(0).getName());
		assertEquals(FileCategory.Music.toString(), sent.get(0).getFileType());
		assertEquals(9, sent.get(0).getSize());
		assertTrue(history(0).isEmpty());
	}

	@Test
	public void fileRequestSurvivesMsgTools() throws Exception {
		FileInfo info = new FileInfo();
		info.fileName = "a'b 歌.mp3";
		info.filePath = Storage.DIRECTORY + "/音乐/" + info.fileName;
		info.fileType = FileCategory.Music;
		info.relativePath = "音乐";
		info.batchTime = 42;
		info.fileSize = 5L << 32;

		FileInfo copy = MsgTools.readFileObj(MsgTools.write(info));
		assertEquals(info.filePath, copy.filePath);
		assertEquals(info.fileName, copy.fileName);
		assertEquals(5L << 32, copy.fileSize);
		assertEquals(FileCategory.Music, copy.fileType);
		assertEquals("音乐", copy.relativePath);
		assertEquals(42, copy.batchTime);
	}

	@Test
	public void selectedFolderGivesItsFilesAndFoldersTheirRelativePaths() throws Exception {
		File docs = new File(Storage.DIRECTORY, "Docs");
		write(new File(docs, "A/a.txt"), bytes(3));
		write(new File(docs, "A/S/b.txt"), bytes(4));
		assertTrue(new File(docs, "A/S/T").mkdirs());
		write(new File(docs, "other.txt"), bytes(5));
		FileFragment fragment = new FileFragment();
		FileTree trunk = tree(fragment);
		FileInfo folder = trunk.search(FileUtil.getFileInfo(new File(docs, "A")));

		folder.setSelect(FileInfo.STATE_FULL_SELECTED);
		trunk.visitTree(folder, fragment);
		Map<String, String> shared = new TreeMap<String, String>();
		for (FileInfo info : ShareList.getShareInfos()) {
			// The key is the path below Docs: the Docs path and its separator are cut off.
			shared.put(info.filePath.substring(docs.getPath().length() + 1), info.relativePath);
		}
		assertEquals("{A=A, A/S=A/S, A/S/T=A/S/T, A/S/b.txt=A/S, A/a.txt=A}", shared.toString());

		folder.setSelect(FileInfo.STATE_NONE_SELECTED);
		trunk.visitTree(folder, fragment);
		assertTrue(ShareList.getShareInfos().isEmpty());
	}

	@Test
	public void fileListOfThousandsCrossesThePipelinesWhole() throws Exception {
		// Kept so the finally block puts the real executor back.
		ExecutorService receiveExecutor = FileReceiveClient.RECEIVE_EXECUTOR;
		// these files don't exist: the receiver's fetches are dropped, the hand-off of the list is checked
		ThreadPoolExecutor drop = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
		// Shut down before any use, the pool rejects every fetch and DiscardPolicy drops it
		// silently, so only the list's hand-off is tested.
		drop.shutdown();
		FileReceiveClient.RECEIVE_EXECUTOR = drop;
		try {
			List<FileInfo> files = new ArrayList<FileInfo>();
			// 4000 entries with non-ASCII names make a large message; size, order, paths and sizes
			// must all arrive intact.
			for (int i = 0; i < 4000; i++) {
				FileInfo info = new FileInfo();
				info.fileName = "歌曲 " + i + ".mp3";
				info.filePath = Storage.DIRECTORY + "/Music/" + info.fileName;
				info.fileSize = i;
				info.fileType = FileCategory.Music;
				files.add(info);
			}
			CUserServer.sendMessage(login(), fileHead(files));

			// poll returns null after 30 s, which the next assert reports.
			List<FileInfo> received = lists.poll(30, TimeUnit.SECONDS);
			assertNotNull("no file list reached the receiver", received);
			assertEquals(4000, received.size());
			for (int i = 0; i < 4000; i++) {
				assertEquals(files.get(i).filePath, received.get(i).filePath);
				assertEquals(i, received.get(i).fileSize);
			}
		} finally {
			FileReceiveClient.RECEIVE_EXECUTOR = receiveExecutor;
		}
	}

	@Test
	public void fileAndFolderArriveByteForByteOnceTheLoginRegistersTheChannel() throws Exception {
		// A 200000-byte file and folder A, holding 70000 and 5 bytes, must be written under
		// Constant.APPFOLDER with A/ and A/S/ kept; a single 30 s deadline covers the transfer and
		// both history checks.
		File dir = new File(Storage.DIRECTORY, "Send");
		byte[] top = bytes(200000), a = bytes(70000), b = bytes(5);
		File topFile = write(new File(dir, "top.bin"), top);
		write(new File(dir, "A/a.bin"), a);
		write(new File(dir, "A/S/b.bin"), b);
		FileFragment fragment = new FileFragment();
		FileTree trunk = tree(fragment);
		FileInfo file = trunk.search(FileUtil.getFileInfo(topFile));
		file.setSelect(FileInfo.STATE_FULL_SELECTED);
		ShareList.addShareInfo(file);
		FileInfo folder = trunk.search(FileUtil.getFileInfo(new File(dir, "A")));
		folder.setSelect(FileInfo.STATE_FULL_SELECTED);
		trunk.visitTree(folder, fragment);
		Collection<FileInfo> shared = ShareList.getShareInfos();
		// One batchTime for every shared entry, as one send batch.
		long batchTime = System.currentTimeMillis();
		for (FileInfo info : shared) {
			info.batchTime = batchTime;
		}

		CUserServer.sendMessage(login(), fileHead(shared));
		File[] got = { new File(Constant.APPFOLDER, "top.bin"), new File(Constant.APPFOLDER, "A/a.bin"),
				new File(Constant.APPFOLDER, "A/S/b.bin") };
		long end = System.currentTimeMillis() + 30000;
		// Polls every 50 ms until all three files match and the receiver's type-0 history has two
		// rows (the folder A and top.bin, with no rows for the files inside A) or the deadline
		// passes.
		while (!(same(got[0], top) && same(got[1], a) && same(got[2], b) && names(0).size() == 2)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertArrayEquals(top, read(got[0]));
		assertArrayEquals(a, read(got[1]));
		assertArrayEquals(b, read(got[2]));
		assertEquals(Arrays.asList("A", "top.bin"), names(0));

		// the sender writes its history when the receiver leaves
		client.close();
		// The same deadline is reused, so the sender's history must appear within what remains of
		// it.
		while (names(1).size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList("A", "top.bin"), names(1));
	}

	@Test
	public void aFolderWhosePathClimbsOutOfTheAppFolderIsRefused() throws Exception {
		FileInfo folder = new FileInfo();
		folder.fileName = "Out";
		folder.filePath = Storage.DIRECTORY + "/Out";
		folder.fileType = FileCategory.FileDir;
		folder.IsDir = true;
		folder.relativePath = "../Out";

		CUserServer.sendMessage(login(), fileHead(Arrays.asList(folder)));
		final FileInfo received = lists.poll(30, TimeUnit.SECONDS).get(0);
		final File outside = new File(Constant.APPFOLDER, "../Out");
		Wait.until(new Wait() {
			boolean done() {
				return received.canceled || outside.exists();
			}
		});
		assertFalse(outside.exists());
	}

	@Test
	public void aListedFileDeletedOnTheSenderBeforeItsFetchIsNotReceived() throws Exception {
		File gone = write(new File(Storage.DIRECTORY, "gone.bin"), bytes(5000));
		FileInfo file = tree(new FileFragment()).search(FileUtil.getFileInfo(gone));
		ShareList.addShareInfo(file);
		assertTrue(gone.delete());

		CUserServer.sendMessage(login(), fileHead(Arrays.asList(file)));
		final FileInfo received = lists.poll(30, TimeUnit.SECONDS).get(0);
		Wait.until(new Wait() {
			boolean done() {
				return received.canceled || !names(0).isEmpty();
			}
		});
		assertTrue(names(0).isEmpty());
	}

	/** Login as the receiver does it; the sender hears of it through EventBus (what 11). */
	private Channel login() throws Exception {
		// Registered before the client connects, so the what-11 message cannot be posted before
		// anyone listens.
		EventBus.getDefault().register(this);
		server = new CUserServer(12301);
		server.run();
		client = new CUserClient(IxvaTiaApplication.info, "127.0.0.1");
		client.setConnectionListener(this);
		// The client connects to the same port the server was started on.
		client.connect(12301);
		Channel channel = logins.poll(30, TimeUnit.SECONDS);
		assertNotNull("the sender never heard of the login", channel);
		return channel;
	}

	/**
	 * EventBus delivers every posted Message here; only what 11 is kept.
	 */
	public void onEvent(Message msg) {
		if (msg.what == 11) {
			logins.add((Channel) msg.obj);
		}
	}

	@Override
	public void onReceiveFiles(List<FileInfo> fileInfo) {
		lists.add(fileInfo);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onServerReady() {
	}

	/** The file list as SendScanView.sendFile builds it. */
	private static MsgFileHead fileHead(Collection<FileInfo> files) {
		MsgFileHead head = new MsgFileHead();
		head.fileInfo.addAll(files);
		for (FileInfo info : head.fileInfo) {
			if (info.IsDir) {
				info.setChilds(null);
			} else {
				head.sumLength += info.fileSize;
			}
		}
		return head;
	}

	/** The storage tree as FileFragment's ListFilesTask builds it. */
	private static FileTree tree(FileFragment fragment) {
		// Builds the whole tree from Storage.DIRECTORY, so files written beforehand are found by
		// search.
		FileInfo root = FileUtil.getFileInfo(new File(Storage.DIRECTORY));
		FileTree trunk = new FileTree(root);
		trunk.buildTree(root, fragment);
		return trunk;
	}

	/** HistoryFragment's query. */
	private static List<ShareFileHistroyObj> history(int type) {
		// type is joined into the where clause; 1 marks rows the sender writes and 0 the
		// receiver's.
		return IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = " + type, "batchTime DESC");
	}

	private static List<String> names(int type) {
		List<String> names = new ArrayList<String>();
		for (ShareFileHistroyObj row : history(type)) {
			names.add(row.getName());
		}
		// Sorted so assertions do not depend on the rows' batchTime order.
		Collections.sort(names);
		return names;
	}

	private static byte[] bytes(int length) {
		byte[] bytes = new byte[length];
		// Seeded with the length, so a given length always yields the same bytes.
		new Random(length).nextBytes(bytes);
		return bytes;
	}

	private static File write(File file, byte[] bytes) throws Exception {
		// Creates the parent folders first; the result of mkdirs is not checked.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	private static byte[] read(File file) throws Exception {
		// A missing file reads as empty, so same can be polled before the file exists.
		return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private static boolean same(File file, byte[] bytes) throws Exception {
		return Arrays.equals(bytes, read(file));
	}
}
