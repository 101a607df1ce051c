package com.rentevel.crowdpark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Loads one text row per entry into the list view: school names, or structure lines such as
 * "Lot A - 3 floor(s)".
 */
public class SchoolListViewAdapter extends BaseAdapter {

    /**
     * Row texts, indexed by list position. Null when the load could not finish, which shows no rows.
     */
    String[] result;
    Context context;

    /**
     * Static: each new adapter replaces it, and all adapters use the last one's context.
     */
    private static LayoutInflater inflater = null;

    public SchoolListViewAdapter(Context activity, String[] list) {
        result = list;
        context = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return result == null ? 0 : result.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the row text; callers read result themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no row is recycled.
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(result[position]);
        return rowView;
    }
}
