/*
 * Holds the widget references of one list row, so an adapter can reuse them instead of looking
 * them up again.
 */
package com.ixvatia.fragment.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public TextView titleTextView;
    public TextView numTextView;
    public TextView otherText1;
    public TextView otherText2;
    public ImageView imageView;
    public ImageView imageViewFrame;
    public CheckBox checkBoxView;
    public View checkBoxlayout;
}
