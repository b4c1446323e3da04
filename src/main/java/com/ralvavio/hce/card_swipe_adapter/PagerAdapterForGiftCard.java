/*
 * Feeds gift card pages to a ViewPager. Each page is a new PageFragmentForGiftCard that receives
 * its card as JSON under the CARD key. The list passed to the constructor decides the page count.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.ralvavio.hce.communication.model.AppGiftCard;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapterForGiftCard extends FragmentStatePagerAdapter{

    public static final String CARD = "Card";
    private static final String TAG = PagerAdapterForGiftCard.class.getSimpleName();

    private List<AppGiftCard> cards;

    public PagerAdapterForGiftCard(FragmentManager fm, ArrayList<AppGiftCard> cards) {
        super(fm);
        this.cards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, and the card travels as a JSON string in the
        // arguments so the page can rebuild it when the fragment is recreated.
        Fragment fragment = new PageFragmentForGiftCard();
        Bundle bundle = new Bundle();
        bundle.putString(CARD, new Gson().toJson(cards.get(position)));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return cards != null ? cards.size() : 0;
    }

    public AppGiftCard getCardByPosition(int position) {
        return cards.get(position);
    }

}
