/*
 * Drives the settings, user-name, About and feedback screens through Robolectric the way a user
 * reaches them from the home screen. setUp clears AudioModule's static instance field, starts the
 * application, starts an UpdateFeedbackServer that writes what it receives into feedback.txt in
 * the cache folder, and builds the home activity. Each screen opened through open or menu is added
 * to started so tearDown can shut it down after stopping the server. Feedback tests wait on the
 * latest toast, because the answer toast is not yet shown when the send button's click returns.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvatia.module.AudioModule;
import com.ixvatia.standin.UpdateFeedbackServer;
import com.ixvatia.start.AppStart;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: settings, user name, About and feedback, run from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsFeedbackTest {
	/**
	 * The application from AppStart, used for its shadow's started intents and popup windows, its
	 * cache folder and its default preferences.
	 */
	private Application app;
	private ActivityController<WIFIMainActivity> home;
	private UpdateFeedbackServer server;
	/**
	 * Where the server keeps received feedback; tests read it, or check that it does not exist, to
	 * tell whether anything was posted.
	 */
	private File store;
	/**
	 * Every controller built by this test, home first; tearDown pauses, stops and destroys them in
	 * that order.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Sets AudioModule's static sInstance to null by reflection before the application starts;
		// tearDown does the same, so an instance is not carried over from one test to the next.
		audio("sInstance").set(null, null);
		app = AppStart.startApplication();
		store = new File(app.getCacheDir(), "feedback.txt");
		// The started server is kept so tearDown, and the no-answer test partway through, can stop
		// it.
		server = new UpdateFeedbackServer(IxvaTiaApplication.sVersionCode, IxvaTiaApplication.sVersionName, "",
				false, new File("target/resources.ap_"), store).start();
		home = Robolectric.buildActivity(WIFIMainActivity.class).setup();
		started.add(home);
	}

	@After
	public void tearDown() throws Exception {
		// The server is stopped before the screens are destroyed.
		server.stop();
		for (ActivityController<?> screen : started) {
			screen.pause().stop().destroy();
		}
		// onStop is called on the module before its singleton field is cleared again.
		AudioModule.getInstance(app).onStop();
		audio("sInstance").set(null, null);
	}

	/** Opens a screen from a row of another screen, as Android launches it. */
	private <T extends Activity> T open(View row, Class<T> type) {
		// The row's click must start an activity: getNextStartedActivity takes that intent from
		// the application's queue, and if nothing was started it returns null and getComponent
		// throws a NullPointerException.
		row.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the same intent gives the new screen whatever extras the row put in it.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		started.add(screen);
		return screen.get();
	}

	/** Opens a screen from the home screen's menu. */
	private <T extends Activity> T menu(int item, Class<T> type) {
		// The more button opens a popup window; item must be an id inside that popup's content
		// view, or findViewById returns null and the click fails.
		home.get().findViewById(R.id.more).performClick();
		return open(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item), type);
	}

	private static Field audio(String name) throws Exception {
		Field field = AudioModule.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Reads the private mPlayer field of the current module instance; a null player counts as not
	 * playing.
	 */
	private boolean playing() throws Exception {
		MediaPlayer player = (MediaPlayer) audio("mPlayer").get(AudioModule.getInstance(app));
		return player != null && player.isPlaying();
	}

	/**
	 * Returns the resource id the background drawable was created from, so a toggle's state is
	 * checked through the selector it shows.
	 */
	private static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Text of the latest toast since the last ShadowToast.reset, or null if none has been shown.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void autoTransferToggleDecidesWhatTheSenderReads() {
		SettingActivity settings = menu(R.id.setting_text, SettingActivity.class);
		View button = settings.findViewById(R.id.transfer_button);
		assertEquals(R.drawable.auto_transfer_open_selector, drawn(button));
		button.performClick();
		assertEquals(settings.getString(R.string.auto_transfer_close), toast());
		assertEquals(R.drawable.auto_transfer_close_selector, drawn(button));
		assertFalse(Utils.getTransferIsAuto(home.get()));
		settings = menu(R.id.setting_text, SettingActivity.class);
		button = settings.findViewById(R.id.transfer_button);
		assertEquals(R.drawable.auto_transfer_close_selector, drawn(button));
		button.performClick();
		assertEquals(settings.getString(R.string.auto_transfer_open), toast());
		assertEquals(R.drawable.auto_transfer_open_selector, drawn(button));
		assertTrue(Utils.getTransferIsAuto(home.get()));
	}

	@Test
	public void soundToggleDecidesWhetherSoundsPlay() throws Exception {
		SettingActivity settings = menu(R.id.setting_text, SettingActivity.class);
		View button = settings.findViewById(R.id.sound_button);
		assertEquals(R.drawable.auto_transfer_close_selector, drawn(button));
		Utils.playAudio(settings, "user_coming.mp3", false);
		assertFalse(playing());
		button.performClick();
		assertEquals(settings.getString(R.string.settings_sound_on), toast());
		assertEquals(R.drawable.auto_transfer_open_selector, drawn(button));
		Utils.playAudio(settings, "user_coming.mp3", false);
		assertTrue(playing());
		Utils.playAudio(settings, null, false);
		button.performClick();
		assertEquals(settings.getString(R.string.settings_sound_off), toast());
		assertEquals(R.drawable.auto_transfer_close_selector, drawn(button));
		Utils.playAudio(settings, "radar_scan.mp3", true);
		assertFalse(playing());
	}

	@Test
	public void trackingPreferenceChangedLaterOptsOutAndBackIn() {
		System.gc();
		// ShadowLog is cleared after the preference is first set, so only log entries from the two
		// history clicks are counted; exactly one under the GAV3 tag is expected.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("trackingPreference", true).commit();
		ShadowLog.clear();
		home.get().findViewById(R.id.history_ll).performClick();
		prefs.edit().putBoolean("trackingPreference", false).commit();
		home.get().findViewById(R.id.history_ll).performClick();
		assertEquals("only the hit after opting back in", 1, ShadowLog.getLogsForTag("GAV3").size());
	}

	@Test
	public void newUserNameIsSavedShownAndNamesTheHotspot() {
		SettingActivity settings = menu(R.id.setting_text, SettingActivity.class);
		UserInfoActivity info = open(settings.findViewById(R.id.setting_site_ll1), UserInfoActivity.class);
		EditText name = (EditText) info.findViewById(R.id.editName);
		// An empty name must leave UserInfoActivity open; a non-empty name finishes it.
		name.setText("");
		info.findViewById(R.id.titleRightBtn).performClick();
		assertFalse(info.isFinishing());
		name.setText("Alice");
		info.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(info.isFinishing());
		// Cycling home through restart and resume makes it read and show the user name again.
		home.pause().stop().restart().start().resume();
		assertEquals("Alice", ((TextView) home.get().findViewById(R.id.user_name)).getText().toString());
		assertEquals("Alice", Utils.getUserInfo(app).userName);
		// The hotspot name is the prefix, then the saved name, then a further part after the
		// underscore.
		assertTrue(Utils.getSoftAPName().startsWith("IxvaTia_Alice_"));
	}

	@Test
	public void aboutShowsVersionAndContact() throws Exception {
		SettingActivity settings = menu(R.id.setting_text, SettingActivity.class);
		AboutUsActivity about = open(settings.findViewById(R.id.setting_site_ll2), AboutUsActivity.class);
		// The version shown must equal versionName from the package manager, and the email line
		// must be the label and the address joined by a no-break space.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				((TextView) about.findViewById(R.id.aboutus_version_tv)).getText().toString());
		assertEquals(about.getString(R.string.ixvatia_aboutus_email) + "\u00a0" + about.getString(R.string.ixvatia_email),
				((TextView) about.findViewById(R.id.aboutus_email_tv)).getText().toString());
	}

	/**
	 * Opens the feedback screen from the menu and fills its content and mail fields.
	 */
	private FeedBackActivity feedback(String content, String mail) {
		FeedBackActivity feedback = menu(R.id.feedback_text, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.suggest_content)).setText(content);
		((EditText) feedback.findViewById(R.id.email)).setText(mail);
		return feedback;
	}

	private void send(FeedBackActivity feedback, int answer) throws Exception {
		// Resetting first stops a toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		feedback.findViewById(R.id.titleRightBtn).performClick();
		// A form that passes the checks finishes the activity at once, before any answer arrives.
		assertTrue(feedback.isFinishing());
		String expected = feedback.getString(answer);
		// Settles 50 ms at a time for up to ten seconds; the final assert reports the last toast
		// if the expected one never came.
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(toast()) && System.currentTimeMillis() < end) {
			AppStart.settle(50);
		}
		assertEquals(expected, toast());
	}

	@Test
	public void feedbackIsPostedAndKeptByTheServer() throws Exception {
		FeedBackActivity feedback = feedback("", "");
		// Choosing type 3 in the dialog closes it and shows the type's label. "Cannot join" is 11
		// characters, so the counter reads 11/500, and the server's stored JSON must hold the
		// content, the mail and type "3".
		feedback.findViewById(R.id.feed_back_type_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.feed_back_type3).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(feedback.getString(R.string.ixvatia_feed_back_type_3),
				((TextView) feedback.findViewById(R.id.feed_back_type_text)).getText().toString());
		((EditText) feedback.findViewById(R.id.suggest_content)).setText("Cannot join");
		assertEquals("11/500", ((TextView) feedback.findViewById(R.id.feedback_content_count)).getText().toString());
		((EditText) feedback.findViewById(R.id.email)).setText("me@mail.example");
		send(feedback, R.string.ixvatia_thanks_for_feedback);
		String kept = new String(Files.readAllBytes(store.toPath()), "UTF-8");
		assertTrue(kept, kept.contains("\"Feedback_content\":\"Cannot join\"") && kept.contains("\"mail\":\"me@mail.example\"")
				&& kept.contains("\"Feedback_type\":\"3\""));
	}

	@Test
	public void emptyContentOrBadMailShowsItsToastAndSendsNothing() throws Exception {
		// Empty content is checked with a valid mail and gives the content toast; an empty or
		// malformed mail with content gives the format toast and keeps the screen open. The 200 ms
		// settle leaves time for any stray post before store is checked.
		FeedBackActivity feedback = feedback("", "me@mail.example");
		feedback.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(feedback.getString(R.string.ixvatia_content_not_null), toast());
		for (String mail : new String[] { "", "me@mail" }) {
			feedback = feedback("Hello", mail);
			feedback.findViewById(R.id.titleRightBtn).performClick();
			assertEquals(feedback.getString(R.string.ixvatia_email_format_is_incorrect), toast());
			assertFalse(feedback.isFinishing());
		}
		AppStart.settle(200);
		assertFalse(store.exists());
	}

	@Test
	public void answerCodeZeroOrNoAnswerShowsTheErrorToast() throws Exception {
		// Content of three spaces passes the form, yet only the error toast comes back and nothing
		// is stored; with the server stopped, the send gets the same error toast.
		send(feedback("   ", "me@mail.example"), R.string.ixvatia_feedback_error);
		assertFalse(store.exists());
		server.stop();
		send(feedback("Hello", "me@mail.example"), R.string.ixvatia_feedback_error);
	}
}
