/*
 * Shows a settings screen with two toggle buttons, one for automatic transfer and one for sound,
 * and two rows that open the user info and about-us screens. Each toggle's state is read through
 * Utils when the view is built, flipped in onClick with a short message, and then passed to a
 * helper that both sets the button background and writes the new value back through Utils. The
 * user name label is refreshed in onResume, which relies on onCreateView having already found that
 * label.
 */
package com.ixvatia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatia.AboutUsActivity;
import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.UserInfoActivity;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;

public class SettingFragment extends Fragment implements View.OnClickListener{

    private Button            transferBtn;
    /**
     * In-memory copy of the auto-transfer setting; onClick flips it and the helper saves each new
     * value.
     */
    private boolean           autoOpened;
    
    private Button            soundBtn;
    private boolean           soundOn;
    private LinearLayout setSiteLl;
    private LinearLayout setSiteL2;//关于我们
    
    private TextView          mEditName; //用户名
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
   

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.ixvatia_setting_layout, null);
        
        autoOpened = Utils.getTransferIsAuto(getActivity());
        
        mEditName = (TextView) view.findViewById(R.id.setting_site_title);

        transferBtn = (Button) view.findViewById(R.id.transfer_button);
        transferBtn.setOnClickListener(this);

        // Also runs at creation, so the value just read is written straight back through Utils.
        setTransferAutoBtnBg(transferBtn, autoOpened);
        
        soundOn = Utils.getSoundOn(getActivity());
        soundBtn = (Button) view.findViewById(R.id.sound_button);
        soundBtn.setOnClickListener(this);
        setSoundBtnBg(soundBtn, soundOn);
        setSiteLl=(LinearLayout) view.findViewById(R.id.setting_site_ll1);
        setSiteLl.setOnClickListener(this);
        setSiteL2=(LinearLayout) view.findViewById(R.id.setting_site_ll2);
        setSiteL2.setOnClickListener(this);
        
        return view;
    }
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so a user name changed while another screen was open shows on
    	// return.
    	mEditName.setText(IxvaTiaApplication.info.userName);
    }
    /**
     * Each branch sets the open or close drawable and stores the matching flag, keeping the
     * button's look and the saved setting in step.
     */
    private void setTransferAutoBtnBg(View v, boolean opened) {
        if (opened) {
            v.setBackgroundResource(R.drawable.auto_transfer_open_selector);
            Utils.setTransferIsAuto(getActivity(), true);
        } else {
            v.setBackgroundResource(R.drawable.auto_transfer_close_selector);
            Utils.setTransferIsAuto(getActivity(), false);
        }
    }
    
    /**
     * Same pattern as the transfer helper, and it reuses the transfer drawables for the sound
     * button.
     */
    private void setSoundBtnBg(View v, boolean opened) {
        if (opened) {
            v.setBackgroundResource(R.drawable.auto_transfer_open_selector);
            Utils.setSoundOn(getActivity(), true);
        } else {
            v.setBackgroundResource(R.drawable.auto_transfer_close_selector);
            Utils.setSoundOn(getActivity(), false);
        }
    }
    @Override
    public void onClick(View v) {
        
    	Intent intentToUserInfo;
    	Intent intentToAboutUs;
    	
    	switch (v.getId()) {
            case R.id.transfer_button: {
                        // Example: if autoOpened is true, a tap sets it to false, shows the close
                        // message, then saves false and applies the close background.
                        if (autoOpened) {
                            autoOpened = false;
                            UIUtil.showMessage(getActivity(), R.string.auto_transfer_close);
                        } else {
                            autoOpened = true;
                            UIUtil.showMessage(getActivity(), R.string.auto_transfer_open);
                        }
                        
                        setTransferAutoBtnBg(transferBtn, autoOpened);
                    }
                break;
            case R.id.sound_button: {
                // The sound toggle works like the transfer toggle, with its own on and off
                // messages.
                if (soundOn) {
                    soundOn = false;
                    UIUtil.showMessage(getActivity(), R.string.settings_sound_off);
                } else {
                    soundOn = true;
                    UIUtil.showMessage(getActivity(), R.string.settings_sound_on);
                }
                
                setSoundBtnBg(soundBtn, soundOn);
            }
                break;
                //跳转到用户资料
            case R.id.setting_site_ll1:
            	// Opens the user profile screen through the host activity.
            	intentToUserInfo = new Intent(getActivity(),UserInfoActivity.class);
            	getActivity().startActivity(intentToUserInfo);
            	break;
           //跳转到关于我们 
            case R.id.setting_site_ll2:
            	intentToAboutUs = new Intent(getActivity(),AboutUsActivity.class);
            	getActivity().startActivity(intentToAboutUs);
            	break;
            default:
            	break;
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
}
