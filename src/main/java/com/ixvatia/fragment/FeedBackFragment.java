/*
 * Lets the user send feedback text, an optional email and an optional type picked from a dialog.
 * On send, the fields are validated, then posted in a background task together with device values
 * from the shared analytics parameters. The host activity finishes at once, so the toast with the
 * outcome is shown through the application context taken in onCreate. The chosen type index lives
 * in a field that the dialog both starts from and updates.
 */
package com.ixvatia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.MoboHttpClient;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.FeedBackDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackFragment extends Fragment implements View.OnClickListener {

	private EditText contentText;
	private EditText emailText;
	private EditText typeText;
	private TextView sendText;
	/**
	 * Index last confirmed in the type dialog; 0 is both the default and a choice that sends no
	 * type.
	 */
	private int feedbackPosition;
	private TextView suggestText;
	/**
	 * Application context kept so toasts can still be shown after the host activity has finished.
	 */
	private Context mAppContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feed_back, null);
		suggestText = (TextView) view.findViewById(R.id.feed_back_suggest);
		String feedback_required = getString(R.string.feedback_required);
		SpannableStringBuilder style = new SpannableStringBuilder(feedback_required);
		// Colors red from just after the first '[' up to, but not including, the last character;
		// for "Note [required]" that is "required". With no '[', indexOf gives -1 and the span
		// starts at 0.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), feedback_required.indexOf("[") + 1, feedback_required.length() - 1,SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		suggestText.setText(style);
		
		contentText = (EditText) view.findViewById(R.id.suggest_content);
		emailText = (EditText) view.findViewById(R.id.email);
		typeText = (EditText) view.findViewById(R.id.feed_back_type_text);
		sendText = (TextView) view.findViewById(R.id.app_install);
		typeText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		return view;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Warns on each resume when no network is connected; sending is still allowed.
        if (!Utils.isNetworkConnected(getActivity())) {
            UIUtil.showMessage(getActivity(), R.string.feedback_error, null);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_type_text:
		    // The dialog opens on the previously chosen index. Confirming stores the new index
		    // even when the returned text is empty, and in that case the field keeps its old text.
		    FeedBackDialog.Builder builder = new FeedBackDialog.Builder(getActivity(),feedbackPosition);
            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(new FeedBackDialog.OnFeedBackListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog,
                        String content,int position) {
                    dialog.cancel();
                    feedbackPosition = position;
                    if (!TextUtils.isEmpty(content)) {
                        typeText.setText(content);
                        typeText.setTextColor(getResources()
                                .getColor(R.color.black));
                    }
                }
            });
            builder.create().show();
			break;
		case R.id.app_install:
			sendContent();
			break;
		default:
			break;
		}

	}

	private void sendContent() {
		final HashMap<String, String> params = new HashMap<String, String>();
		String content = null;
		if (contentText.getText() != null) {
			content = contentText.getText().toString();
		}
		// Empty content stops the send with a toast; an email is optional, but when one is given
		// it must pass checkEmail or the send also stops.
		if (TextUtils.isEmpty(content)) {
			UIUtil.showMessage(getActivity(), R.string.content_not_null, null);
			return;
		}
		String email = null;
		if (emailText.getText() != null) {
			email = emailText.getText().toString();
		}
		if (!TextUtils.isEmpty(email)) {
			if (!Utils.checkEmail(email)) {
				UIUtil.showMessage(getActivity(), R.string.email_format_is_incorrect);
				return;
			}
			params.put("mail", email);
		}

		new AsyncTask<HashMap<String, String>, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				params.put("Feedback_content", contentText.getText()
						.toString());
				// Position 0 sends no type; other positions are sent one-based, so position 2
				// becomes "3".
				if (feedbackPosition != 0) {
					params.put("Feedback_type",
							String.valueOf(feedbackPosition + 1));
				}
				// Device fields are copied from the shared analytics map; a missing key puts null
				// in as the value.
				params.put("uuid", AnalysisDataModule.getInstance().paramsAll
						.get("uuid"));
				params.put("phone_app_id", AnalysisDataModule
						.getInstance().paramsAll.get("phone_app_id"));
				params.put("channel_id", AnalysisDataModule
						.getInstance().paramsAll.get("channel_id"));
				params.put("mac_addr", AnalysisDataModule.getInstance().paramsAll
						.get("mac_addr"));
				params.put("os_version", AnalysisDataModule
						.getInstance().paramsAll.get("os_version"));
				params.put("versionName", AnalysisDataModule
						.getInstance().paramsAll.get("versionName"));
				params.put("Phone_device", AnalysisDataModule
						.getInstance().paramsAll.get("detail_type"));
			}

			@Override
			protected Integer doInBackground(HashMap<String, String>... params) {
				String result = null;
				JSONObject jsonObject = null;
				int code = 0;
				// Any exception, including one from a reply without a data object, leaves code at
				// 0, which onPostExecute shows as an error.
				try {
					result = MoboHttpClient.getInstance().executePostHttp(
							"http://server.updates.example/android/userFeedback.htm", params[0]);
					if (!TextUtils.isEmpty(result)) {
							try {
								jsonObject = new JSONObject(result);
							} catch (Exception e) {
							}
							JSONObject data = jsonObject.optJSONObject("data");
							code = data.optInt("code");
					}
					
				} catch (Exception e) {
				}
				return code;
			}

			@Override
			protected void onPostExecute(Integer result) {
			    // Only 0 and 100 produce a toast; any other code is silent.
			    switch (result) {
                case 0:
                    UIUtil.showMessage(mAppContext,R.string.feedback_error, null);
                    break;
                case 100:
                    UIUtil.showMessage(mAppContext, R.string.thanks_for_feedback, null);
                default:
                    break;
                }
			}
		}.execute(params);

		// Runs right after execute rather than after the reply, so the task outlives the screen
		// and reports through mAppContext.
		getActivity().finish();
	}
}
