/*
 * Shows one gift card page. onCreateView rebuilds the AppGiftCard from the JSON string stored
 * under the "Card" argument and inflates the page layout. onViewCreated then finds the views and
 * fills them with the card image, the shade background, the name, the usable amount and the expiry
 * text. Picasso loads the image asynchronously, showing a placeholder meanwhile and an error
 * drawable if loading fails.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvavio.hce.R;
import com.ralvavio.hce.RoundedCornersTransformation;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.screens.giftCards.GiftCardsScreen;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

public class PageFragmentForGiftCard extends Fragment {

    /**
     * Images are resized to the card size defined by GiftCardsScreen, so every page matches that
     * screen's card dimensions.
     */
    private static int IMAGE_WIDTH = GiftCardsScreen.CARD_WIDTH;
    private static int IMAGE_HEIGHT = GiftCardsScreen.CARD_HEIGHT;
    private static String CURRENCY_SYMBOL = "SEK";

    private AppGiftCard card;
    private ImageView imageView;
    private TextView tvCardName;
    private TextView tvUsableAmount;
    private TextView tvExpiredDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "Card" key matches PagerAdapterForGiftCard.CARD, which stores the card there as
        // JSON.
        String cardString = getArguments().getString("Card");

        card = new Gson().fromJson(cardString, AppGiftCard.class);

        return inflater.inflate(R.layout.gift_cards_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because the setters that follow use the view fields it assigns.
        setupViews(view);

        setImage(imageView);

        setCardShade(imageView);

        setCardName(tvCardName);

        setUsableAmount(tvUsableAmount);

        setExpiredDat(tvExpiredDate);
    }

    private void setupViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivCard);
        tvCardName = (TextView) view.findViewById(R.id.tvCardName);
        tvUsableAmount = (TextView) view.findViewById(R.id.tvUsableAmount);
        tvExpiredDate = (TextView) view.findViewById(R.id.tvExpired);
    }

    private void setExpiredDat(TextView tvExpiredDate) {
        String expiredDate = card.getExpireDate();
        String valid = Manager.getText(R.string.gift_cards_valid, expiredDate);
        tvExpiredDate.setText(valid);
    }

    private void setUsableAmount(TextView availableAmount) {
        double usableAmount = card.getUsableAmount();

        // The double becomes a string by concatenation before formatting, so an amount of 150 is
        // passed as "150.0".
        String usableAmountFormatted = CurrencyConverter.getFormattedMajorCurrency("" + usableAmount);

        // The formatted amount and the fixed SEK symbol fill the placeholders of the
        // gift_cards_available string.
        String usableAmountStr = Manager.getText(R.string.gift_cards_available, usableAmountFormatted, CURRENCY_SYMBOL);
        availableAmount.setText(usableAmountStr);
    }

    private void setCardShade(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.card_shade);
    }

    private void setCardName(TextView cardName) {
        cardName.setText(card.getName());
    }

    private void setImage(ImageView imageView) {
        Picasso.with(Manager.getActivity())
                .load(card.getCdnUrl())
                .placeholder(R.drawable.hourglass)
                .error(R.drawable.status_error)
                .resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                .transform(new RoundedCornersTransformation())
                .into(imageView);
    }
}
