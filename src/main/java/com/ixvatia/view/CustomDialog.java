/*
 * Builds the app's dialogs from one layout. Builder collects the texts, an optional body view and
 * two button settings. create then inflates the layout, hides whatever was not given and wires
 * each set button to its listener. Text given by resource id is read from the context at the time
 * the setter is called.
 */
package com.ixvatia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvatia.R;

/**
 * The app's message dialog: an optional title, a message or a body view, and up to two buttons.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A button is shown only once set; its listener gets (dialog, BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE) and dismisses the dialog itself.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		/**
		 * String resource ids; 0 means that button is not shown.
		 */
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		/** A body shown in place of the message. */
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated without a parent, so the layout's own root sizes are dropped;
			// setContentView gives it full width and wrapped height instead.
			View layout = LayoutInflater.from(context).inflate(R.layout.ixvatia_custom_dialog_layout, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// When no title is set, the whole title bar is hidden, not just its text.
			if (title == null) {
				layout.findViewById(R.id.title_layout).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			// A body view first empties the content area, so whatever the layout put there gives
			// way to it, and the message is not set.
			if (contentView != null) {
				ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
				content.removeAllViews();
				content.addView(contentView);
			} else {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			// Both buttons are bound the same way; which tells a shared listener which button was
			// pressed.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Text id 0 is the default until setPositiveButton or setNegativeButton runs, and it
			// hides the button.
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the click does nothing, so the dialog stays open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
