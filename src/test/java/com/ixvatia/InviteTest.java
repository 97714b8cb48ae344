/*
 * Robolectric tests of the invite screens, driven through real clicks from the home and send
 * pages. launch() stops the previous top screen before building the next, so the screens list
 * mirrors an Android back stack, and tearDown stops the top one and destroys them all in reverse.
 * The Wi-Fi invite is checked over HTTP on port 12303 through serves() and stops(), and its QR
 * image is decoded with ZXing. The Bluetooth invite is driven through sendByBluetooth, which
 * answers the discoverability request. setUp clears the WifiHotspotManager singleton, which as a
 * static field would otherwise outlive a test in the same JVM.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/** Job 11: the Wi-Fi invite serves this app on a hotspot at a shown address and QR code; the Bluetooth invite hands it to Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteTest {
	private Application app;
	/**
	 * Controllers in launch order; tests take screens by index, so index 0 is the first screen
	 * launched.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = AppStart.startApplication();
		Field hotspot = WifiHotspotManager.class.getDeclaredField("sInstance");
		hotspot.setAccessible(true);
		hotspot.set(null, null);
	}

	@After
	public void tearDown() {
		// Only the last screen is still resumed; the others were already stopped when a newer one
		// launched.
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (i == screens.size() - 1) {
				screens.get(i).pause().stop();
			}
			screens.get(i).destroy();
		}
	}

	/** Launches a screen as Android does, leaving the last one stopped. */
	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		// The old top is paused and stopped first, as Android does before showing a new screen.
		if (!screens.isEmpty()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		screens.add(screen);
		return screen.setup().get();
	}

	/** Launches the screen the last one started. */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		// Uses the intent Wait.started gives for that type.
		return launch(type, Wait.started(app, type));
	}

	/** The invite page's row, clicked: the screen it opens. */
	private <T extends Activity> T invite(int row, Class<T> type) throws Exception {
		launch(InviteActivity.class, null).findViewById(row).performClick();
		return next(type);
	}

	private byte[] apk() throws Exception {
		// The package code path is the APK the app runs from, so its bytes are what the invites
		// must hand out.
		return Files.readAllBytes(new File(app.getPackageCodePath()).toPath());
	}

	/** An HTTP GET of the invite address from this machine: the app's package, or false when refused. */
	private boolean serves() throws Exception {
		InputStream in;
		try {
			in = new URL("http://127.0.0.1:12303/").openStream();
		} catch (SocketException e) {
			return false;
		}
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			got.write(buf, 0, n);
		}
		in.close();
		// A served body that differs from the APK fails the test instead of returning false.
		assertArrayEquals(apk(), got.toByteArray());
		return true;
	}

	/** The server stops: a request that meets ServerSocket.close() still in the accept may yet be answered, then none. */
	private void stops(String why) throws Exception {
		// Loops while requests are still answered and fails with why after 10 seconds; it ends at
		// the first refused connection.
		for (long end = System.currentTimeMillis() + 10000; serves(); ) {
			assertTrue(why, System.currentTimeMillis() < end);
		}
	}

	/** The QR code as the white page shows it (its light modules are transparent), read back. */
	private static String qr(ImageView image) throws Exception {
		Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = code.getWidth();
		int h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Transparent pixels are 0, which would read as black; -1 is opaque white 0xFFFFFFFF,
			// so light modules read as light.
			pixels[i] = pixels[i] == 0 ? -1 : pixels[i];
		}
		// HybridBinarizer turns the luminance into black and white for QRCodeReader, which throws
		// if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Send by Bluetooth, and Android's answer to the discoverability request: the seconds asked, or RESULT_CANCELED. */
	private Intent sendByBluetooth(boolean allow) throws Exception {
		BluetoothShareActivity page = invite(R.id.invite_blue_layout, BluetoothShareActivity.class);
		page.findViewById(R.id.bluetoothSend).performClick();
		// The first thing the page starts must be the discoverability request.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
		// Allowing answers with the duration the request asked for, 0 if it asked none; refusing
		// answers RESULT_CANCELED.
		shadowOf(page).receiveResult(ask,
				allow ? ask.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0) : Activity.RESULT_CANCELED, null);
		// Null when the page started nothing after the answer.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeMenusInviteOpensTheWifiAndBluetoothInvites() throws Exception {
		launch(WIFIMainActivity.class, null).findViewById(R.id.more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.invite_text).performClick();
		InviteActivity invite = next(InviteActivity.class);
		// Both rows are checked by their started intents only, without launching the targets.
		invite.findViewById(R.id.invite_otherway_layout).performClick();
		assertEquals(HttpFileShareActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		invite.findViewById(R.id.invite_blue_layout).performClick();
		assertEquals(BluetoothShareActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wifiInviteServesThisAppOnTheHotspotAtTheShownAddressAndQrCode() throws Exception {
		HttpFileShareActivity page = invite(R.id.invite_otherway_layout, HttpFileShareActivity.class);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ixvatia_invite_enable_ap), shadowOf((ProgressDialog) wait).getMessage());
		// The hotspot is already on when setup returns, so the wait dialog is already closed.
		assertFalse("the hotspot is on: the wait dialog closes", wait.isShowing());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The SSID is "IxvaTia_" followed by the user name, and the first scan result must carry
		// it.
		String ssid = "IxvaTia_" + IxvaTiaApplication.info.userName;
		assertEquals(ssid, wifi.getScanResults().get(0).SSID);
		assertEquals(app.getString(R.string.ixvatia_invitation_wifi_name) + ssid, text(page, R.id.softAPName));
		// The shown text must hold an http URL with a dotted address and port 12303; find extracts
		// it.
		Matcher url = Pattern.compile("http://[0-9.]+:12303").matcher(text(page, R.id.textView5));
		assertTrue(url.find());
		assertEquals(url.group(), qr((ImageView) page.findViewById(R.id.zxImage)));
		assertTrue(serves());
		// Index 1 is the share page after the invite page; removing it from the list keeps
		// tearDown from destroying it again.
		screens.remove(1).pause().stop().destroy();
		stops("leaving stops the server");
		assertFalse("and the hotspot", wifi.isWifiApEnabled());
	}

	@Test
	public void bluetoothInviteHandsThisAppToBluetoothOnceDiscoverable() throws Exception {
		// A one-byte stale copy is written first, so the test proves it is overwritten with the
		// full APK.
		File copy = new File(Constant.APPFOLDER, "IxvaTia.apk");
		copy.getParentFile().mkdirs();
		Files.write(copy.toPath(), new byte[] { 1 });
		Intent send = sendByBluetooth(true);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.android.bluetooth", send.getComponent().getPackageName());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals("an older copy is replaced", apk(), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void wifiInviteServerStopsOnEachLeaveAndServesOnEachReturn() throws Exception {
		invite(R.id.invite_otherway_layout, HttpFileShareActivity.class);
		// The share page is driven directly through two leave-and-return cycles.
		ActivityController<?> page = screens.get(1);
		for (int i = 1; i <= 2; i++) {
			page.pause().stop();
			stops("left " + i);
			page.restart().resume();
			// Idling runs the main-thread work queued on resume before the server is probed.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("back " + i, serves());
		}
	}

	@Test
	public void fromTheSendPagesInviteRowWithItsHotspotOnTheWifiInviteServesUntilLeft() throws Exception {
		launch(WIFIMainActivity.class, null).findViewById(R.id.btnSend).performClick();
		final WIFISendActivity choose = next(WIFISendActivity.class);
		// Waits until the first pager page's grid has more than one child, so there are items to
		// pick.
		until(new Wait() {
			boolean done() {
				View page = ((ViewGroup) choose.findViewById(R.id.pager)).getChildAt(0);
				return ((ViewGroup) page.findViewById(R.id.gridView)).getChildCount() > 1;
			}
		});
		choose.findViewById(R.id.rightTextView).performClick();
		// The share button must open the send progress page that next() launches.
		choose.findViewById(R.id.shareBtnLayout).performClick();
		next(WIFISendProgressActivity.class).findViewById(R.id.invite_layout).performClick();
		next(InviteActivity.class).findViewById(R.id.invite_otherway_layout).performClick();
		next(HttpFileShareActivity.class);
		assertTrue(serves());
		// Index 4 is the share page: home, send, progress and invite come before it.
		screens.remove(4).pause().stop().destroy();
		stops("leaving stops the server");
	}

	@Test
	public void aRefusedDiscoverabilitySendsNothing() throws Exception {
		// With discoverability refused, the page starts nothing.
		assertNull(sendByBluetooth(false));
	}
}
