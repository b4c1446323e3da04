/*
 * Renders a mixed list of section-header cells and card cells. For each cell it picks one of two
 * row layouts and fills that row's single text view with the cell's name.
 */
package com.ralvavio.hce.screens.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavio.hce.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    /**
     * getView inflates its own layouts, so the 0 resource passed to the superclass is not used to
     * build the list rows.
     */
    public ListAdapter(Context context, List<ListCell> monthList) {
        super(context, 0, monthList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListCell cell = (ListCell) getItem(position);
        // Headers get a fresh, non-clickable header row. convertView is replaced rather than
        // reused, so each call inflates a new view for both kinds of cell.
        if (cell.isSectionHeader()){
            convertView = inflater.inflate(R.layout.item_transactions_header, null);
            convertView.setClickable(false);
            TextView header = (TextView) convertView.findViewById(R.id.tv_transaction_header);
            header.setText(cell.getName());
        } else {
            convertView = inflater.inflate(R.layout.item_transactions_details, null);
            TextView name = (TextView) convertView.findViewById(R.id.tv_transaction_detail);
            name.setText(cell.getName());
        }
        return convertView;
    }
}
