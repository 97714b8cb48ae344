/*
 * Binds FileInfo items to list rows inflated from the layout id given at construction, reusing
 * rows through a holder kept under a view tag. Each row shows the file name, a formatted size for
 * anything that is not a directory, and an icon chosen from the item's fileType, with Doc and
 * Other taking a MIME-based icon. The row also carries its FileInfo under a second tag, so
 * handlers can read the item back from the view. The column count and the check-change listener
 * are only stored for callers.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;

import java.util.List;

/**
 * Adapter that renders FileInfo rows. The hub and fileCategory constructor arguments are
 * accepted but not stored.
 */
public class FileAdapter extends ArrayAdapter<FileInfo> {

    /**
     * The row's views are looked up once, when it is inflated; a layout without one of these ids
     * leaves that field null.
     */
    public class FileViewHolder {
        public ImageView       imageView;
        public TextView        titleTextView;
        public TextView        numTextView;
        public ImageView       imageViewFrame;
    }

    private LayoutInflater mInflater;
    private int layoutId;
    public FileAdapter(List<FileInfo> objects, int layoutId, Context context,
                        FileViewHub hub, FileCategory fileCategory) {
        // The superclass keeps the objects list, and getItem reads from it.
        super(context, layoutId, objects);
        this.mInflater = LayoutInflater.from(context);
        this.layoutId =layoutId;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
         FileInfo info = getItem(position);
        View view;
        FileViewHolder holder;
        if (convertView != null) {
            view = convertView;
            // The holder comes from the tag that was set when this row was first inflated below.
            holder = (FileViewHolder) view.getTag(R.id.tag_view);
        } else {
            view = mInflater.inflate(layoutId,parent,false);
            holder = new FileViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.fileImageView);
            holder.titleTextView = (TextView) view.findViewById(R.id.fileTitleTextView);
            holder.numTextView = (TextView) view.findViewById(R.id.fileNumTextView);
            holder.imageViewFrame = (ImageView) view.findViewById(R.id.fileImageViewFrame);
            view.setTag(R.id.tag_view, holder);
        }
        // This tag is refreshed on every bind, including reused rows, so it always matches the
        // current position.
        view.setTag(R.id.tag_info, info);
         if (holder.titleTextView != null) {
             if (!TextUtils.isEmpty(info.fileName)) {
                 holder.titleTextView.setText(info.fileName);
             } else {
                 // The text is cleared explicitly so a reused row does not keep the previous
                 // item's name.
                 holder.titleTextView.setText(null);
             }
         }
         if (holder.numTextView!= null){
             // Directories hide the size with GONE, which also removes the space it would take.
             if (info.IsDir){
                 holder.numTextView.setVisibility(View.GONE);
             }else {
                 holder.numTextView.setVisibility(View.VISIBLE);
                 holder.numTextView.setText(Utils.convertStorage(info.fileSize));
             }
         }
        // Doc takes its icon from the mime as Other does, and PicBack that of a picture.
        int iconId = -1;
        switch (info.fileType){
            case Music:
                iconId = R.drawable.ixvatia_music_icon;
                break;
            case FileDir:
                iconId = R.drawable.ixvatia_file_ic_file;
                break;
            case Video:
                iconId = R.drawable.ixvatia_default_video;
                break;
            case Albums:
            case Picture:
            case PicBack:
                iconId = R.drawable.ixvatia_default_pic;
                break;
            case Apk:
                iconId = R.drawable.ixvatia_icon_apk;
                break;
            case Doc:
            case Other:
                iconId = Utils.getDefaultImageResourceByMIME(info.mime);
                break;
        }
        holder.imageView.setImageResource(iconId);

        return view;
     }

    /**
     * The column count is only stored here; getView does not read it.
     */
    private int mColumnCount;
    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public CompoundButton.OnCheckedChangeListener onCheckChangeListener;

}
