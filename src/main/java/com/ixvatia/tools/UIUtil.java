/*
 * Shows short toasts for plain text, string resources or exception messages, and hides or shows
 * the soft keyboard for an activity. The Throwable overload drops IOExceptions and blank messages,
 * then passes the text to the String overload. The overloads that take a list add each toast they
 * create to it before showing it, so the caller keeps a handle on every toast it showed. Both
 * keyboard helpers fetch the input method service from the given activity.
 */
package com.ixvatia.tools;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public final class UIUtil {
	/**
	 * IOExceptions and exceptions whose message is null or empty show nothing. Any other
	 * exception's message goes through the String overload, so it is recorded in mToasts the same
	 * way.
	 */
	public static void showMessage(final Context context,
			final Throwable exception, List<Toast> mToasts) {
		if (exception instanceof IOException) {
			return;
		}

		if (exception.getMessage() == null
				|| "".equals(exception.getMessage())) {
			return;
		}

		showMessage(context, exception.getMessage(), mToasts);
	}

	public static void showMessage(final Context context,
			final String message, List<Toast> mToasts) {
		// Unlike the two-argument String overload, this one shows nothing for a null or empty
		// message. A null mToasts only skips the recording.
		if (context == null || message == null || "".equals(message)) {
			return;
		}
		final Toast toast = Toast.makeText(context, message,
				Toast.LENGTH_SHORT);

		if (mToasts != null) {
			mToasts.add(toast);
		}

		toast.show();
	}

	public static void showMessage(final Context context, final int resId, List<Toast> mToasts) {
		if (context == null) {
			return;
		}
		// The resource is read again through getString only to decide whether the toast joins the
		// list. The toast is shown either way.
		final Toast toast = Toast.makeText(context, resId,
				Toast.LENGTH_SHORT);
		
		//空字符串的 toast 不加入列表
		if (mToasts != null && !"".equals(context.getString(resId))) {
			mToasts.add(toast);
		}

		toast.show();
	}

	/**
	 * Same as the list overload, but nothing is recorded.
	 */
	public static void showMessage(final Context context, final int resId) {
		if (context == null) {
			return;
		}
		final Toast toast = Toast.makeText(context, resId,
				Toast.LENGTH_SHORT);

		toast.show();
	}
	
	/**
	 * Only a null context is filtered here: the message is handed to Toast.makeText unchecked.
	 */
	public static void showMessage(final Context context, final String message) {
		if (context == null) {
			return;
		}
		final Toast toast = Toast.makeText(context, message,
				Toast.LENGTH_SHORT);

		toast.show();
	}
	

	/** Private Constructor */
	private UIUtil() {
	}

	public static void hideSoftKeyboardNotAlways(final Activity activity) {
		// When no view in the activity has focus, the window's own token is used.
		final View focus = activity.getCurrentFocus();
		// The decor view's token stands in when nothing has focus, so a window token is still
		// available to hide the keyboard.
		final IBinder iBinder = (focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken();
		hideSoftKeyboardNotAlways(activity, iBinder);
	}

	public static void hideSoftKeyboardNotAlways(final Activity activity,
			final IBinder iBinder) {
		final InputMethodManager inputMgr = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
		inputMgr.hideSoftInputFromWindow(iBinder,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The view is made focusable, including in touch mode, and focused before showSoftInput is
	 * called, because the input method attaches to the focused view. Flags 0 requests a plain
	 * show.
	 */
	public static void showSoftKeyboard(Activity activity, View focuseView) {
		focuseView.setFocusable(true);
		focuseView.setFocusableInTouchMode(true);
		focuseView.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focuseView, 0);
	}
}
