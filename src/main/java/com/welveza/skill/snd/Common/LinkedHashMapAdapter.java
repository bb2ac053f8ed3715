package com.welveza.skill.snd.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Spinner adapter over a LinkedHashMap: one row per entry in the map's order, showing the value.
 * The item of a row is its Map.Entry, so the selection gives both key (id) and value (name). The
 * map is read again on notifyDataSetChanged, so it can be refilled in place.
 */
public class LinkedHashMapAdapter<K, V> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final LinkedHashMap<K, V> mapData;
    private final int resource;
    private int dropDownResource;
    private ArrayList<Map.Entry<K, V>> entries;

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> data) {
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.dropDownResource = resource;
        this.mapData = data;
        this.entries = new ArrayList<>(data.entrySet());
    }

    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    @Override
    public void notifyDataSetChanged() {
        entries = new ArrayList<>(mapData.entrySet());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Map.Entry<K, V> getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, dropDownResource);
    }

    private View createView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        TextView textView = view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(String.valueOf(getItem(position).getValue()));
        }
        return view;
    }
}
