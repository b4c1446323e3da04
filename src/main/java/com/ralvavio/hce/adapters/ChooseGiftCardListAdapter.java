/*
 * Shows AppGiftCardType items as rows of the choose_card_item layout, with the type's name and an
 * image from its CDN URL. getView inflates a row only when none can be recycled and caches the
 * row's views in a ViewHolder kept as its tag. While the image downloads the row shows the
 * hourglass drawable, and if the load fails it shows status_error.
 */
package com.ralvavio.hce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.AppGiftCardType;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Gift card type adapter.
 * Here all the gift cards are displayed with cards images and names.
 */

public class ChooseGiftCardListAdapter extends ArrayAdapter<AppGiftCardType> {

    public ChooseGiftCardListAdapter(Context context, int resource, List<AppGiftCardType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        AppGiftCardType cardType = getItem(position);

        // With no recycled row, the layout is inflated and its views are looked up once. A
        // recycled row gives back its holder through getTag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_card_item, parent, false);

            viewHolder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
            viewHolder.ivCardImage = (ImageView) convertView.findViewById(R.id.iv_card_thumbnail);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Loading into the same ImageView again replaces a pending Picasso load, so a recycled row
        // ends up with the image of its current item.
        Picasso.with(Manager.getActivity())
                .load(cardType.getCdnUrl())
                .placeholder(R.drawable.hourglass)
                .error(R.drawable.status_error)
                .into(viewHolder.ivCardImage);
        viewHolder.tvCardName.setText(cardType.getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView tvCardName;
        ImageView ivCardImage;
    }
}
