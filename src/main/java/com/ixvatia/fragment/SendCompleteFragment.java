/*
 * Shows the summary of a finished send, read from intent extras, with a rate-the-app row and a
 * done button. Tapping the rate row stores a flag through Utils that hides the row next time. It
 * then opens Google Play when that is installed, and another market otherwise. Done clears
 * ShareList and finishes the activity. Tearing down the view sends a ShareEnd event with the
 * receive count.
 */
package com.ixvatia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.GooglePlayUtil;
import com.ixvatia.tools.Utils;

/**
 * Fragment of send complete
 * 
 */
public class SendCompleteFragment extends Fragment implements View.OnClickListener {
    private String mSendFile;
    private String mSendSize;
    private String mSendUnit;
    private String mSendTime;
    private int mReceiveNum;

    private TextView mFileNumTv;
    private TextView mFileSizeTv;
    private TextView mFileUnitTv;
    private TextView mTransferTimeTv;
    private TextView mCompleteTv;
    private LinearLayout mRateStarLL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendFile = getActivity().getIntent().getStringExtra("send_file");
        mSendSize = getActivity().getIntent().getStringExtra("send_size");
        mSendUnit = getActivity().getIntent().getStringExtra("send_unit");
        mSendTime = getActivity().getIntent().getStringExtra("send_time");
        // 0 when the extra is absent.
        mReceiveNum = getActivity().getIntent().getIntExtra("receive_num", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ixvatia_send_complete_layout, null);
        mFileNumTv = (TextView) view.findViewById(R.id.file_num);
        mFileSizeTv = (TextView) view.findViewById(R.id.file_size);
        mFileUnitTv = (TextView) view.findViewById(R.id.file_unit);
        mTransferTimeTv = (TextView) view.findViewById(R.id.transfer_time);
        mCompleteTv = (TextView) view.findViewById(R.id.complete_tx);
        mRateStarLL = (LinearLayout) view.findViewById(R.id.rate_star_ll);

        mFileNumTv.setText(mSendFile);
        mFileSizeTv.setText(mSendSize);
        mFileUnitTv.setText(mSendUnit);
        mTransferTimeTv.setText(mSendTime);
        // Both branches set the same background, so only the rate row's visibility depends on the
        // stored flag.
        if (Utils.getRateStarDisplay(getActivity())) {
            mRateStarLL.setVisibility(View.VISIBLE);
            mCompleteTv.setBackgroundResource(R.drawable.ixvatia_complete_selector);
        }
        else {
            mRateStarLL.setVisibility(View.GONE);
            mCompleteTv.setBackgroundResource(R.drawable.ixvatia_complete_selector);
        }

        // The listener is set even when the row is GONE; a view that is gone takes no clicks.
        mRateStarLL.setOnClickListener(this);
        mCompleteTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rate_star_ll:
            // Cleared before leaving for the store, so the row stays hidden whether or not the
            // user rates.
            Utils.setRateStarDisplay(getActivity(), false);
            if (GooglePlayUtil.googlePlayIsInstalled(getActivity())) {
                GooglePlayUtil.startGooglePlay(getActivity(), getActivity().getPackageName());
            }
            else {
                GooglePlayUtil.startMarkets(getActivity(), getActivity().getPackageName());
            }
            break;
        case R.id.complete_tx:
            // Clears the shared selection before the activity closes.
            ShareList.clearFiles();
            getActivity().finish();
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on each view teardown, so a rebuilt view sends the event again.
        Utils.sendGoogleEvent(getActivity(), Utils.GoogleEvent.ShareEnd, mReceiveNum);
    }
}
