/*
 * Adapter that shows found senders, decoding each cell's name and head image from the ScanResult's
 * SSID through Utils.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.tools.Utils;

import java.util.List;

/**
 * One cell per sender found in the scan: the name and head image encoded in its SSID.
 */
public class ShareUserAdapter extends ArrayAdapter<ScanResult> {
	private int mLayoutId;

	public ShareUserAdapter(Context context, int layoutId, List<ScanResult> senders) {
		super(context, layoutId, senders);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when one is given. Otherwise the layout from the constructor
		// is inflated without attaching it, since the adapter view adds it itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
		// SSIDs are expected in the IxvaTia_<user>_<head> form that the sender's hotspot uses.
		String ssid = getItem(position).SSID;
		((TextView) view.findViewById(R.id.shareUserNameText)).setText(Utils.getSenderName(ssid));
		((ImageView) view.findViewById(R.id.shareUserHeadImage)).setImageResource(Utils.getSenderImage(ssid));
		return view;
	}
}
