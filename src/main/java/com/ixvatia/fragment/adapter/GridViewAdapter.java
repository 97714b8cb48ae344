/*
 * Binds FileInfo items to tiles inflated from a caller-chosen layout. Each view stores its holder,
 * built by Utils.installViewHolder, under R.id.tag_view and its current item under R.id.tag_info,
 * and the checkbox also carries the item. Position 0 of an Albums, Music or Apk list becomes a
 * fixed header tile; the Albums and Music headers show guide text. Picture-back tiles show only a
 * text label. Other tiles get category-specific extra text and then go to Utils.setupFileItem with
 * the FileViewHub. The column count is only stored for callers.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.StringUtils;
import com.ixvatia.tools.Utils;

import java.util.List;

public class GridViewAdapter extends ArrayAdapter<FileInfo>
{
	private Context mContext;
	private LayoutInflater mInflater;
	private FileViewHub mViewHub;
	private int layoutId;
	/**
	 * Set by the caller and attached to each row's checkbox when non-null. The checkbox's tag
	 * identifies the item.
	 */
	public CompoundButton.OnCheckedChangeListener onCheckChangeListener;
	private int mColumnCount;

	public GridViewAdapter(List<FileInfo> fileInfos, int layoutId, Context c, FileViewHub fileViewHub, FileCategory fileCategory)
	{
		// layoutId serves both as the ArrayAdapter resource and as the layout getView inflates.
		super(c, layoutId, fileInfos);
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.layoutId = layoutId;
		mViewHub = fileViewHub;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		FileInfo lFileInfo = getItem(position);
		ViewHolder mViewHolder;
		if (convertView != null)
		{
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag(R.id.tag_view);
		} else
		{
			view = mInflater.inflate(layoutId, parent, false);
			mViewHolder = Utils.installViewHolder(view);
			// These extra views are looked up once, from the category of the item the view is
			// first inflated for, and the view keeps them when it is recycled.
			if (lFileInfo.fileType == FileCategory.Video)
			{
				mViewHolder.otherText1 = (TextView) view.findViewById(R.id.videoLengthText);
			} else if (lFileInfo.fileType == FileCategory.Apk)
			{
				mViewHolder.otherText1 = (TextView) view.findViewById(R.id.versionTextView);
			} else if (lFileInfo.fileType == FileCategory.Albums) {
				mViewHolder.checkBoxlayout = view.findViewById(R.id.check_layout);
			}
			view.setTag(R.id.tag_view, mViewHolder);
		}

		// The two tag keys are distinct, so the holder and the current item can sit on the same
		// view.
		view.setTag(R.id.tag_info, lFileInfo);
		mViewHolder.checkBoxView.setTag(lFileInfo);
		if (onCheckChangeListener != null) {
			mViewHolder.checkBoxView.setOnCheckedChangeListener(onCheckChangeListener);
		}

		// The first Albums tile is a guide with a fixed icon and texts. Its checkbox and the
		// checkbox's container are hidden, and setupFileItem is not called.
		if (lFileInfo.fileType == FileCategory.Albums && position == 0)
		{
			mViewHolder.imageView.setImageResource(R.drawable.mobogenie_pic_icon);
			mViewHolder.titleTextView.setText(mContext.getString(R.string.send_pic_guide_title));
			mViewHolder.numTextView.setText(mContext.getString(R.string.send_pic_guide_content));
			mViewHolder.checkBoxlayout.setVisibility(View.GONE);
			mViewHolder.checkBoxView.setVisibility(View.GONE);
		} else {
			if (lFileInfo.fileType == FileCategory.Albums || lFileInfo.fileType == FileCategory.FileDir) {
				Utils.increaseHitRectBy(300, mViewHolder.checkBoxView);
			}
			// The first Music tile is a guide in the same way, but only its checkbox is hidden.
			if (lFileInfo.fileType == FileCategory.Music && position == 0)
			{
				mViewHolder.imageView.setImageResource(R.drawable.mobogenie_music_icon);
				mViewHolder.titleTextView.setText(mContext.getString(R.string.ixvatia_tab_music));
				mViewHolder.numTextView.setText(mContext.getString(R.string.send_music_guide));
				mViewHolder.checkBoxView.setVisibility(View.GONE);
			} else {
				// Picture-back tiles take a grey background and show only the back text.
				// otherText1 is pointed at that text view, so the else branch hides it if the view
				// is later reused.
				if (lFileInfo.fileType == FileCategory.PicBack) {
					view.setBackgroundColor(0xFFAEAEAE);
					mViewHolder.otherText1 = (TextView) view.findViewById(R.id.backText);
					mViewHolder.checkBoxView.setVisibility(View.GONE);
					mViewHolder.imageView.setVisibility(View.GONE);
					mViewHolder.otherText1.setVisibility(View.VISIBLE);
				} else {
					if (lFileInfo.fileType == FileCategory.Picture) {
						view.setBackgroundResource(R.drawable.ixvatia_pic_frame);
					}
					mViewHolder.imageView.setVisibility(View.VISIBLE);
					mViewHolder.checkBoxView.setVisibility(View.VISIBLE);
					// An album view may have been the guide tile, which hides the whole container.
					if (mViewHolder.checkBoxlayout != null) {
						mViewHolder.checkBoxlayout.setVisibility(View.VISIBLE);
					}
					
					if (mViewHolder.otherText1 != null) {
						mViewHolder.otherText1.setVisibility(View.GONE);
					}
				}

				if (lFileInfo.fileType == FileCategory.Video)
				{

					// StringUtils.toTime formats the stored duration.
					mViewHolder.otherText1.setText(StringUtils.toTime(lFileInfo.duration));
					mViewHolder.otherText1.setVisibility(View.VISIBLE);
				}

				if (lFileInfo.fileType == FileCategory.Apk)
				{
					// The first APK tile shows only its name, with no checkbox, and returns before
					// setupFileItem.
					if (position == 0)
					{
						mViewHolder.imageView.setImageResource(R.drawable.mobogenie_lite_icon);
						mViewHolder.titleTextView.setText(lFileInfo.fileName);
						mViewHolder.checkBoxView.setVisibility(View.GONE);
						return view;
					}
					mViewHolder.otherText1.setText("V" + lFileInfo.versionName);
					mViewHolder.otherText1.setVisibility(View.VISIBLE);
				}
				Utils.setupFileItem(lFileInfo, mViewHolder, mViewHub);
			}
		}

		return view;
	}

	/**
	 * getView never reads this value; it is only kept for callers.
	 */
	public int getColumnCount()
	{
		return mColumnCount;
	}

	public void setColumnCount(int mColumnCount)
	{
		this.mColumnCount = mColumnCount;
	}

}
