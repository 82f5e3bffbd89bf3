/*
 * Shows each Gson LinkedTreeMap in a list as one row holding its "title" value, with ArrayAdapter
 * doing the storage and counting.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.melvavio.htreader.R;

import java.util.ArrayList;

public class ExameAdapter extends ArrayAdapter<LinkedTreeMap> {
    public ExameAdapter(Context context, ArrayList<LinkedTreeMap> users) {
        // Resource id 0 is passed because getView inflates item_exame itself rather than letting
        // ArrayAdapter do it.
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkedTreeMap map = getItem(position);
        // Each map must hold a non-null "title"; its toString becomes the row text.
        String title = map.get("title").toString();
        // Recycled rows are reused, but without a holder the TextView is searched for on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exame, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.exam_title);
        name.setText(title);
        return convertView;
    }
}
