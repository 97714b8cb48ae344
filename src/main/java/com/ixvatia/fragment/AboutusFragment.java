/*
 * Shows an about screen. The layout's OK button finishes the host activity, one text view shows
 * the version name held by IxvaTiaApplication, and another shows the email label followed by the
 * colored address, rendered from HTML.
 */
package com.ixvatia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;

public class AboutusFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView=inflater.inflate(R.layout.ixvatia_about_us_layout, null);
		View okButton=fragmentView.findViewById(R.id.aboutus_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView verisonTv=(TextView) fragmentView.findViewById(R.id.aboutus_version_tv);
		TextView emailTv=(TextView) fragmentView.findViewById(R.id.aboutus_email_tv);
		verisonTv.setText(IxvaTiaApplication.sVersionName);
		String emailLabel=getResources().getString(R.string.ixvatia_aboutus_email);
		// The address is wrapped in a font tag so that Html.fromHtml colors only the address and
		// not the label.
		String emailAddress="<font color=\"#21aac6\">"+getResources().getString(R.string.ixvatia_email)+"<font>";
		// Once parsed, &nbsp; separates the label and the address with a single non-breaking
		// space.
		emailTv.setText(Html.fromHtml(emailLabel+"&nbsp;"+emailAddress));
		return fragmentView;
	}
	
	
	
}
