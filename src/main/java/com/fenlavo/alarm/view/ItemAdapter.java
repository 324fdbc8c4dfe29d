/*
 * Adapter for the form's dropdowns: serves a list of ListItem entries by position and renders each
 * as a TextView from the dropdown item layout, showing the item's title. Its filter returns
 * nothing and publishes nothing, so typing in an AutoCompleteTextView never narrows the list.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;

public class ItemAdapter extends BaseAdapter implements Filterable {
    private List<com.fenlavo.alarm.model.ListItem> items = new ArrayList<>();
    private int textColor = Color.WHITE;

    public ItemAdapter(List<com.fenlavo.alarm.model.ListItem> items, final int textColor) {
        // The list is kept as passed, not copied, and getItems returns that same list.
        this.items = items;
        this.textColor = textColor;
    }

    public int getCount() {
        return items.size();
    }

    public com.fenlavo.alarm.model.ListItem getItem(int position) {
        return items.get(position);
    }

    public List<com.fenlavo.alarm.model.ListItem> getItems() {
        return items;
    }


    public long getItemId(int position) {
        // Ids are positions, so they follow list order.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.dropDownItem, parent, false);
        }

        // The item layout's root must be a TextView for this cast.
        TextView textView = (TextView) convertView;
        textView.setText(getItem(position).getTitle());

        // -1 keeps the layout's own text colour; any other value overrides it.
        if (textColor != -1) {
            textView.setTextColor(textColor);
        }

        return convertView;
    }
}
