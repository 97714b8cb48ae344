/*
 * Lets the user edit the display name kept in IxvaTiaApplication.info. On creation the field is
 * filled from that shared object, and the save button is enabled only while the field holds text.
 * Saving writes the new name back into info, persists it through Utils.saveUserInfo and then
 * leaves the screen. Touches on any non-input view in the window hide the soft keyboard. Helpers
 * for avatar selection and an avatar list adapter are declared as well.
 */
package com.ixvatia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料页
 *
 */
public class UserInfoActivity extends Activity {

	private ImageView mImageHead;
	String headImageName;
	private EditText mEditName;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private List<ImageView> mSelecteImage1=new ArrayList<ImageView>();
	private List<ImageView> mSelecteImage2=new ArrayList<ImageView>();
	private String[] avatarsName;
	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalysisUtil.getInstance().onPause();
	}
	/**
	 * Hides the keyboard for whichever view holds focus, and does nothing if no view does.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 点击任意空白的地方，也能隐藏输入法
	 */
	public void setupUI(View view) {
		// 非输入框隐藏输入法
		if(!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					// Returning false leaves the touch unconsumed, so clicks and scrolling on the
					// view still work.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recurses into every child, so the whole tree under the decor view is covered, nested
			// containers included; containers get the listener themselves too.
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				View innerView = ((ViewGroup)view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixvatia_activity_userinfo);
		// Hide the soft keyboard when touching outside input fields
		setupUI(getWindow().getDecorView());

		mEditName=(EditText) findViewById(R.id.editName);
		leftButton=(ImageButton) findViewById(R.id.titleBackBtn);
		rightButton=(ImageButton) findViewById(R.id.titleRightBtn);
		mEditName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the save button only while the name is non-empty; clearing the field
				// disables it again.
				if (null != s) {
					if (s.length() > 0) {
						rightButton.setEnabled(true);
						rightButton.setClickable(true);
					}else{
						rightButton.setEnabled(false);
						rightButton.setClickable(false);
					}
				}
			}

		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the text again, so an empty name is never saved even if the button
				// receives a click.
				if (mEditName.getText().toString().length() > 0) {
					// Writes into the shared info object and then persists it; the back press then
					// closes the screen.
					IxvaTiaApplication.info.userName=mEditName.getText().toString();
					Utils.saveUserInfo(UserInfoActivity.this, IxvaTiaApplication.info);
					onBackPressed();
				}
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		avatarsName=Utils.headNames;
		// setText fires the watcher above, so the save button starts enabled exactly when the
		// stored name is non-empty.
		mEditName.setText(IxvaTiaApplication.info.userName);
		try {
			// Puts the caret at the end of the name, capped at index 12: a 15-character name gets
			// the caret at 12 and a 5-character one at 5. setSelection throws
			// IndexOutOfBoundsException when the index passes the field's text, and the catch
			// absorbs it.
			if (IxvaTiaApplication.info.userName.length() > 12) {
				mEditName.setSelection(12);
			} else {
				mEditName.setSelection(IxvaTiaApplication.info.userName.length());
			}
		} catch (IndexOutOfBoundsException exection) {
			exection.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalysisUtil.getInstance().onResume();
	}
	/**
	 * 代码备用
	 */
	private void onClickItem(int i){
		if(avatarsName!=null){
			headImageName=avatarsName[i];
			mImageHead.setImageResource(Utils.getHeadImage(headImageName));
			changeSelectItem(i);
		}
	}
	private void changeSelectItem(int i){
		// Expects both lists to hold at least six views; it shows the pair of markers at index i
		// and hides the other five.
		for(int n=0;n<6;n++){
			if(n==i){
				mSelecteImage1.get(n).setVisibility(View.VISIBLE);
				mSelecteImage2.get(n).setVisibility(View.VISIBLE);
			}else{
				mSelecteImage1.get(n).setVisibility(View.GONE);
				mSelecteImage2.get(n).setVisibility(View.GONE);
			}
		}
	}
	class AvatarsAdapter extends ArrayAdapter<String>{
		private LayoutInflater mInflater;
		public AvatarsAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			mInflater=LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView=mInflater.inflate(R.layout.ixvatia_avatar_item, null);
			ImageView view=(ImageView) convertView.findViewById(R.id.avatarImage);
			ImageView avatarSelectedImage=(ImageView) convertView.findViewById(R.id.avatarSelectedImage);
			ImageView avatarSelected2Image=(ImageView) convertView.findViewById(R.id.avatarSelected2Image);
			String headName=getItem(position);
			if(headName.equals(IxvaTiaApplication.info.headImage)){
				avatarSelectedImage.setVisibility(View.VISIBLE);
				avatarSelected2Image.setVisibility(View.VISIBLE);
			}else{
				avatarSelectedImage.setVisibility(View.GONE);
				avatarSelected2Image.setVisibility(View.GONE);
			}
			view.setImageResource(Utils.getHeadImage(headName));
			return convertView;
		}
	}
}
