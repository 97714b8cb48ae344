/*
 * Collects user feedback and posts it to a server. Two text watchers keep the character counter
 * and the email label's colour in step with what is typed, and a dialog picks the feedback type
 * and remembers its position. The send button validates content and email before an AsyncTask
 * fills in device details from AnalysisDataModule, posts the form and shows the outcome. The
 * activity finishes as soon as the task starts, so the result message appears after this screen
 * has closed.
 */
package com.ixvatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.MoboHttpClient;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.FeedBackDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText contentText;

	private EditText emailText;

	private EditText typeText;

	private TextView sendText;

	private ImageButton leftButton;
	/**
	 * Position last chosen in the type dialog, 0 until a choice is made; it is passed back to the
	 * dialog builder each time the dialog opens.
	 */
	private int feedbackPosition;

	private TextView mEmailStartTv, mCountTv;// 字数统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_feedback);
		String feedback_required = getString(R.string.ixvatia_feedback_required);

		SpannableStringBuilder style = new SpannableStringBuilder(
				feedback_required);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
				feedback_required.indexOf("[") + 1,
				feedback_required.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		this.contentText = (EditText) findViewById(R.id.suggest_content);
		emailText = (EditText) findViewById(R.id.email);
		typeText = (EditText) findViewById(R.id.feed_back_type_text);
		sendText = (TextView) findViewById(R.id.titleRightBtn);
		leftButton = (ImageButton) findViewById(R.id.titleBackBtn);

		mEmailStartTv = (TextView) findViewById(R.id.feedback_email_start);
		mCountTv = (TextView) findViewById(R.id.feedback_content_count);

		contentText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();

				if (str.length() > 0) {
					// Shows the length against the 500 limit, e.g. 12 typed characters give
					// 12/500; counting uses the raw text, spaces included.
					mCountTv.setText(str.length() + "/500");
					mCountTv.setTextColor(getResources().getColor(
							R.color.title_color));
					initSendState();
				} else {
					// Emptying the field restores the initial 0/500 look with the red zero.
					initCountStyle();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		emailText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The email label turns black once anything is typed and goes back to its own
				// colour when the field is cleared.
				if (s.length() > 0) {
					mEmailStartTv
							.setTextColor(getResources().getColor(R.color.black));
					initSendState();
				} else {
					mEmailStartTv.setTextColor(getResources().getColor(
							R.color.feedback_email_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		typeText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		initCountStyle();
	}

	@Override
	public void onPause() {
		super.onPause();
		UMengAnalysisUtil.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		UMengAnalysisUtil.getInstance().onResume();

		// Checked on each resume, so the user is warned about missing network before writing, not
		// only when sending.
		if (!Utils.isNetworkConnected(this)) {

			UIUtil.showMessage(this, R.string.ixvatia_feedback_error, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titleBackBtn:
			onBackPressed();
			break;

		case R.id.titleRightBtn:

			sendContent();

			break;
		case R.id.feed_back_type_text: {
			FeedBackDialog.Builder builder = new FeedBackDialog.Builder(this,
					feedbackPosition);
			builder.setNegativeButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});
			builder.setPositiveButton(new FeedBackDialog.OnFeedBackListener() {
				
				@Override
				public void onPositiveClick(DialogInterface dialog,String content,int position) {
					dialog.cancel();
					feedbackPosition = position;
					if(!TextUtils.isEmpty(content)){
						typeText.setText(content);
						typeText.setTextColor(getResources().getColor(R.color.black));
					}
				}
			});

			builder.create().show();
		}
			break;

		default:
			break;
		}

	}

	private void sendContent() {

		final HashMap<String, String> params = new HashMap<String, String>();

		String content = null;
		if (this.contentText.getText() != null) {
			content = contentText.getText().toString();
		}

		if (TextUtils.isEmpty(content)) {
			UIUtil.showMessage(this, R.string.ixvatia_content_not_null, null);
			return;
		}
		String email = null;
		if (this.emailText.getText() != null) {
			email = emailText.getText().toString();
		}

		// Validation stops at the first failing field, so only one message shows per tap; nothing
		// is sent and the screen stays open.
		if (TextUtils.isEmpty(email) || !Utils.checkEmail(email)) {
			UIUtil.showMessage(this, R.string.ixvatia_email_format_is_incorrect);
			return;
		}
		// The map is captured by the task and filled further in onPreExecute, which runs on the UI
		// thread before doInBackground reads it as params[0].
		params.put("mail", email);

		new AsyncTask<HashMap<String, String>, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				params.put("Feedback_content", contentText.getText().toString());
				
				// Type is sent only for a nonzero position and as a 1-based number, e.g. position
				// 2 goes out as 3.
				if(feedbackPosition!=0){
				params.put("Feedback_type", String.valueOf(feedbackPosition+1));
				}

				// Device and app fields are copied by key from the shared AnalysisDataModule map,
				// with detail_type sent as Phone_device.
				params.put(
						"uuid",
						AnalysisDataModule.getInstance().paramsAll
								.get("uuid"));
				params.put(
						"phone_app_id",
						AnalysisDataModule.getInstance().paramsAll
								.get("phone_app_id"));
				params.put(
						"channel_id",
						AnalysisDataModule.getInstance().paramsAll
								.get("channel_id"));
				params.put(
						"mac_addr",
						AnalysisDataModule.getInstance().paramsAll
								.get("mac_addr"));
				params.put(
						"os_version",
						AnalysisDataModule.getInstance().paramsAll
								.get("os_version"));
				params.put(
						"versionName",
						AnalysisDataModule.getInstance().paramsAll
								.get("versionName"));
				params.put(
						"Phone_device",
						AnalysisDataModule.getInstance().paramsAll
								.get("detail_type"));
			}

			@Override
			protected Integer doInBackground(HashMap<String, String>... params) {

				// Stays 0 unless the reply carries data.code; any failure, including an unparsable
				// or incomplete reply, ends in the outer catch with 0.
				int result = 0;

				try {

					String resultStr = MoboHttpClient
							.getInstance()
							.executePostHttp(
									"http://server.feedback.example/android/userFeedback.htm",
									params[0]);

					if (!TextUtils.isEmpty(resultStr)) {

						JSONObject json = null;
						try {
							json = new JSONObject(resultStr);
						} catch (Exception e) {
						}
						result = json.optJSONObject("data").optInt("code");
					}

				} catch (Exception e) {
				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {

				// 0 means failure and 100 success; any other code shows nothing.
				switch (result) {

				case 0:
					UIUtil.showMessage(FeedBackActivity.this,
							R.string.ixvatia_feedback_error, null);
					break;

				case 100:
					UIUtil.showMessage(FeedBackActivity.this,
							R.string.ixvatia_thanks_for_feedback, null);
					break;

				default:
					break;
				}
			}

		}.execute(params);

		// Finishing right after execute closes the form at once; the task still holds this
		// activity for its messages.
		finish();

	}

	// 初始化字数统计条件的效果
	private void initCountStyle() {
		// Baseline counter text with the leading 0 coloured red, shown at start and whenever the
		// content becomes empty.
		String countStr = "0/500";
		SpannableStringBuilder style = new SpannableStringBuilder(countStr);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0,
				1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		mCountTv.setText(style);
	}

	private void initSendState() {
		String content = contentText.getText().toString();
		String email = emailText.getText().toString();

		if (!TextUtils.isEmpty(content) && content.trim().length() <= 500
				&& !TextUtils.isEmpty(email) && !Utils.checkEmail(email)) {
		}
	}

}
