/*
 * Shows a themed dialog where the user picks one of six feedback types as radio buttons.
 * Builder.create inflates the layout, preselects the button at the given index and wires two
 * handlers: a change in the radio group reports the option's string and index to the
 * OnFeedBackListener, and the negative button reports BUTTON_NEGATIVE to its click listener. Both
 * listener fields live on the Builder and are read when the event fires, so a dialog from create()
 * uses whatever listeners that Builder holds at that moment.
 */
package com.ixvatia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvatia.R;

public class FeedBackDialog extends Dialog {
	 public FeedBackDialog(Context context, int theme) {
		super(context, theme);
	}

	public FeedBackDialog(Context context) {
		super(context);
	}

	/**
	 * Collects the listeners and the initial selection; each create() call builds a fresh dialog
	 * and layout and reassigns the radio fields to that layout's buttons.
	 */
	public static class Builder {
	        Context context;

			/**
			 * When null, selection changes report nothing.
			 */
			OnFeedBackListener positiveButtonClickListener;

			android.content.DialogInterface.OnClickListener negativeButtonClickListener;

	        private RadioButton radioButton1;
	        private RadioButton radioButton2;
	        private RadioButton radioButton3;
	        private RadioButton radioButton4;
	        private RadioButton radioButton5;
	        private RadioButton radioButton6;
			private RadioGroup radioGroup;
			/**
			 * Zero-based index 0 to 5 of the button to preselect; any other value leaves no button
			 * checked.
			 */
			private int feedbackPosition;

	        public Builder(Context context, int feedbackPosition) {
	            this.context = context;
	            this.feedbackPosition = feedbackPosition;
	        }

			/**
			 * These setters return the builder without storing anything, so title, message and
			 * content view have no effect on the dialog that create() builds.
			 */
			public Builder setMessage(String message) {
	            return this;
	        }

	        public Builder setMessage(int message) {
	            return this;
	        }

	        public Builder setTitle(int title) {
	            return this;
	        }

	        public Builder setTitle(String title) {
	            return this;
	        }

	        public Builder setContentView(View v) {
	            return this;
	        }



			public Builder setPositiveButton(OnFeedBackListener listener) {
	            positiveButtonClickListener = listener;
	            return this;
	        }

	        public Builder setNegativeButton(
	                android.content.DialogInterface.OnClickListener listener) {
	            negativeButtonClickListener = listener;
	            return this;
	        }

	        public FeedBackDialog create() {
	            LayoutInflater inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // instantiate the dialog with the custom Theme
	            final FeedBackDialog dialog = new FeedBackDialog(context, R.style.Dialog);
	            View layout = inflater.inflate(R.layout.ixvatia_feedback_dialog_layout, null);
	            dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            dialog.setContentView(layout);

	            radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
	            radioButton1 = (RadioButton) layout.findViewById(R.id.feed_back_type1);
	            radioButton1.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            radioButton2 = (RadioButton) layout.findViewById(R.id.feed_back_type2);
	            radioButton2.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            radioButton3 = (RadioButton) layout.findViewById(R.id.feed_back_type3);
	            radioButton3.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            radioButton4 = (RadioButton) layout.findViewById(R.id.feed_back_type4);
	            radioButton4.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            radioButton5 = (RadioButton) layout.findViewById(R.id.feed_back_type5);
	            radioButton5.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            radioButton6 = (RadioButton) layout.findViewById(R.id.feed_back_type6);
	            radioButton6.setButtonDrawable(R.drawable.ixvatia_style_button_subject);
	            Button negativeButton = ((Button) layout.findViewById(R.id.negativeButton));
	            // Passes the dialog and BUTTON_NEGATIVE to the negative listener; the handler
	            // itself does not dismiss, so the dialog stays shown unless the listener closes
	            // it.
	            negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != negativeButtonClickListener) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}

					}
				});
	            // Preselection runs before the change listener is attached below, so it does not
	            // call onPositiveClick; attaching the listener first would report the initial
	            // position as if the user had chosen it.
	            switch (feedbackPosition) {
				case 0:
					radioButton1.setChecked(true);
					break;
				case 1:
					radioButton2.setChecked(true);
					break;
				case 2:
					radioButton3.setChecked(true);
					break;
				case 3:
					radioButton4.setChecked(true);
					break;
				case 4:
					radioButton5.setChecked(true);
					break;
				case 5:
					radioButton6.setChecked(true);
					break;
				default:
					break;
				}
	            // Maps the checked id to its option string and the same zero-based index the
	            // switch uses: tapping feed_back_type3 reports ixvatia_feed_back_type_3 with
	            // position 2, so passing that position into a new Builder preselects the same
	            // button.
	            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						if(radioButtonId == R.id.feed_back_type1){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_1);
								positiveButtonClickListener.onPositiveClick(dialog,value,0);
							}
						}else if(radioButtonId == R.id.feed_back_type2){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_2);
								positiveButtonClickListener.onPositiveClick(dialog,value,1);
							}
						}else if(radioButtonId == R.id.feed_back_type3){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_3);
								positiveButtonClickListener.onPositiveClick(dialog,value,2);
							}
						}else if(radioButtonId == R.id.feed_back_type4){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_4);
								positiveButtonClickListener.onPositiveClick(dialog,value,3);
							}
						}else if(radioButtonId == R.id.feed_back_type5){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_5);
								positiveButtonClickListener.onPositiveClick(dialog,value,4);
							}
						}else if(radioButtonId == R.id.feed_back_type6){
							if(null != positiveButtonClickListener){
								String value = context.getResources().getString(R.string.ixvatia_feed_back_type_6);
								positiveButtonClickListener.onPositiveClick(dialog,value,5);
							}
						}
					}
				});
	            return dialog;
	        }
	    }

	    /**
	     * Receives the dialog, the chosen option's string resource value and its index 0 to 5.
	     */
	    public interface OnFeedBackListener {
	        void onPositiveClick(DialogInterface dialog,String feedBackType,int position);
	    }
}
