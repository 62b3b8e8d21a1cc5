/*
 * Shows each tag color as an image in a spinner. getView inflates the rowId layout for a position
 * and sets its tag_color ImageView from that color's resource id. getDropDownView reuses getView,
 * so the closed and open spinner show the same rows.
 */
package com.jaltanex.apps.quickcopy.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jaltanex.apps.quickcopy.R;
import com.jaltanex.apps.quickcopy.data.TagColorData;

import java.util.ArrayList;

public class TagColorSpinnerAdapter extends ArrayAdapter<TagColorData> {

    Activity context;
    int rowId;
    ArrayList<TagColorData> tagColorDataList;
    LayoutInflater inflater;

    /**
     * rowId is the layout inflated for each row and must contain an ImageView with id tag_color.
     * textViewResourceId is only passed to the superclass.
     */
    public TagColorSpinnerAdapter(Activity context, int rowId, int textViewResourceId, ArrayList<TagColorData> tagColorDataList) {
        super(context, textViewResourceId, tagColorDataList);
        this.tagColorDataList=tagColorDataList;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowId=rowId;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
         // A fresh row is inflated on every call, and convertView is not reused.
         View row = inflater.inflate(rowId, parent, false);
        ImageView imageView = row.findViewById(R.id.tag_color);
        TagColorData tagColorData=tagColorDataList.get(position);
        imageView.setImageResource(tagColorData.getTagColorResourceID());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
