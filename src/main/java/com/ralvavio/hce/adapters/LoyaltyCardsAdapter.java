/*
 * Supplies grid cells for a list of AppLoyaltyCard objects, each cell showing only its card type's
 * image. getView inflates or recycles a cell through the ViewHolder tag, then setImage has Picasso
 * fetch the CDN URL. Picasso resizes the image to a size computed once from the device width. The
 * adapter reads the list it was given on every getCount and getItem, so it reflects changes to
 * that list once the view is told the data changed.
 */
package com.ralvavio.hce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Loyalty cards adapter class. Adapter that show loyalty cards in grid.
 */

public class LoyaltyCardsAdapter extends BaseAdapter {

    /**
     * These static sizes are computed when the class is first loaded, so a later change in the
     * width DeviceUtil reports is not picked up.
     */
    private static int HORIZONTAL_SPACING = DeviceUtil.getDensityPixels(10);
    private static int NUM_COLUMNS = 3;
    /**
     * The width is a third of the device width, minus 3, plus one spacing. For example, a width of
     * 1080 and a spacing of 30 px give 360 - 3 + 30 = 387.
     */
    private static int IMAGE_WIDTH =
            (DeviceUtil.getDeviceWidth() / 3) - (NUM_COLUMNS) + (HORIZONTAL_SPACING * (NUM_COLUMNS - 2));
    /**
     * The height keeps a 0.6 ratio to the width, so 387 gives 232.2, which becomes 232 when cast
     * for resize.
     */
    private static double IMAGE_HEIGHT = IMAGE_WIDTH * 0.6;

    private Context context;
    private List<AppLoyaltyCard> loyaltyCards;

    public LoyaltyCardsAdapter(Context context, List<AppLoyaltyCard> loyaltyCards) {
        this.context = context;
        this.loyaltyCards = loyaltyCards;
    }

    @Override
    public int getCount() {
        return loyaltyCards.size();
    }

    @Override
    public AppLoyaltyCard getItem(int position) {
        return loyaltyCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.loyalty_cards_adapter_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppLoyaltyCard loyaltyCard = getItem(position);
        // Only the card type's image URL is used. No field of the card itself is shown in the
        // cell.
        String urlToImage = loyaltyCard.getLoyaltyCardType().getCdnUrl();

        setImage(viewHolder.cardImage, urlToImage);

        return convertView;
    }

    /**
     * Download card image from given url.
     * When downloading image show placeholder until image is fully downloaded.
     * @param imageViewLogo image view where image will be shown
     * @param urlToImage url from where image is downloaded
     */
    private void setImage(ImageView imageViewLogo, String urlToImage) {
        // resize without a crop mode scales the image to exactly these pixels, so images with
        // another aspect ratio are stretched.
        Picasso.with(Manager.getActivity())
                .load(urlToImage)
                .resize(IMAGE_WIDTH, (int) IMAGE_HEIGHT)
                .placeholder(R.drawable.hourglass)
                .error(R.drawable.status_error)
                .into(imageViewLogo);
    }

    private class ViewHolder {
        ImageView cardImage;

        public ViewHolder(View view) {
            cardImage = (ImageView) view.findViewById(R.id.ivLoyaltyCardsItem);
        }
    }
}
