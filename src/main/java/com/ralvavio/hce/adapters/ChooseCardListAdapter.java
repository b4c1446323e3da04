/*
 * Shows CardType items as rows of the choose_card_item layout, each with the type's display name
 * and a thumbnail loaded from its graphic URL. getView inflates a row only when nothing can be
 * recycled. It keeps the row's two child views in a ViewHolder stored as the row's tag, and reuses
 * that holder when the list passes back a recycled row.
 */
package com.ralvavio.hce.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseCardListAdapter extends ArrayAdapter<CardType> {

    /**
     * Starts with no items, so rows only appear after items are added through the inherited
     * ArrayAdapter methods.
     */
    public ChooseCardListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ChooseCardListAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ChooseCardListAdapter(@NonNull Context context, int resource, @NonNull List<CardType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        CardType cardType = getItem(position);

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once. Otherwise the holder kept in the tag spares repeated
        // findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_card_item, parent, false);

            viewHolder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
            viewHolder.ivCardImage = (ImageView) convertView.findViewById(R.id.iv_card_thumbnail);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Picasso is bound to the activity from Manager rather than the adapter's context. No
        // placeholder or error drawable is set here.
        Picasso.with(Manager.getActivity())
                .load(cardType.getGraphic().getUrl())
                .into(viewHolder.ivCardImage);
        viewHolder.tvCardName.setText(cardType.getDisplayName());

        return convertView;
    }

    private static class ViewHolder {
        TextView tvCardName;
        ImageView ivCardImage;
    }
}
