/*
 * Shows AppLoyaltyCardType items as rows of the shared choose_card_item layout, with the type's
 * name and an image from its CDN URL. getView inflates or recycles a row through the ViewHolder
 * tag. Picasso shows hourglass while loading and status_error if the load fails.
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
import com.ralvavio.hce.communication.model.AppLoyaltyCardType;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseLoyaltyCardListAdapter extends ArrayAdapter<AppLoyaltyCardType> {

    public ChooseLoyaltyCardListAdapter(Context context, int resource, List<AppLoyaltyCardType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        AppLoyaltyCardType cardType = getItem(position);

        // A new row is inflated and its views are cached only when the list offers no row to
        // recycle.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_card_item, parent, false);

            viewHolder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
            viewHolder.ivCardImage = (ImageView) convertView.findViewById(R.id.iv_card_thumbnail);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Picasso is bound to the activity from Manager, not the adapter's own context.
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
