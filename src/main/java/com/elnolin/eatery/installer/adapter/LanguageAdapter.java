/*
 * Adapts a list of selectable items to a list widget, reusing row views and showing a check mark
 * on rows marked selected. setItems replaces the whole list and does not notify the widget, so the
 * caller must ask for a redraw after changing items or selection.
 */
package com.elnolin.eatery.installer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.vo.SelectItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the language list: the name, and a check mark on the selected one.
 */
public class LanguageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before setItems is called.
     */
    private List<SelectItemVo> items = new ArrayList<>();

    public LanguageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so changes made through it show at the next redraw.
     */
    public List<SelectItemVo> getItems() {
        return items;
    }

    public void setItems(List<SelectItemVo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered; a reused row has both its
            // name and check reset below.
            convertView = inflater.inflate(R.layout.language_item, parent, false);
        }
        SelectItemVo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(item.getName());
        // INVISIBLE rather than GONE keeps the check's space, so names stay aligned across rows.
        convertView.findViewById(R.id.img_check).setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
