/*
 * Shows one member card page built from a WalletCard passed as JSON under the "Card" argument. The
 * card's own root layout becomes the page view. In onViewCreated, a page whose alias equals the
 * add-card alias string opens the add card screen when tapped.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

public class PageFragmentForMemberCard extends Fragment {

    private WalletCard card;
    private RelativeLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String cardString = getArguments().getString("Card");

        card = new Gson().fromJson(cardString, WalletCard.class);
        rootView = card.getRootLayout();

        // Reuses the layout the card already holds; otherwise createLayout(false) builds one and
        // its new root is returned.
        if (rootView != null) {
            return rootView;
        } else {
            card.createLayout(false);
            return card.getRootLayout();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String cardAlias = card.getAlias();
        String cardToAddNewCardsAlias = Manager.getActivity().getString(R.string.singlecard_add_card_alias);
        // Only the card carrying the add-card alias gets a click action; a null alias is skipped.
        if (cardAlias != null && cardAlias.equals(cardToAddNewCardsAlias)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Manager.startScreen(new AddCardScreen(new PurchaseScreen()));
                }
            });
        }
    }
}
