/*
 * Lists the gift card types the user can add and opens AddGiftCardScreen for the tapped one. The
 * list passed to the constructor goes to the adapter and is also indexed by the click handler.
 * Pull-to-refresh fetches the chains again. On success that same list object is cleared and
 * refilled in place, sorted by name, and the adapter is then notified. On failure only the spinner
 * stops and the previous list stays.
 */
package com.ralvavio.hce.screens.giftCards;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.ChooseGiftCardListAdapter;
import com.ralvavio.hce.async_tasks.GetGiftCardsChains;
import com.ralvavio.hce.async_tasks.response_listeners.GiftCardsChainsListener;
import com.ralvavio.hce.communication.model.AppGiftCardType;
import com.ralvavio.hce.communication.objects.ResponseGiftCardsChains;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChoosePayCardScreen;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;

public class ChooseGiftCardScreen extends Screen implements GiftCardsChainsListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChoosePayCardScreen.class.getSimpleName();
    private LinearLayout mainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChooseGiftCardListAdapter adapter;
    private ArrayList<AppGiftCardType> cardsToApply;
    private ListView lvCardsToChoose;


    public ChooseGiftCardScreen(ArrayList<AppGiftCardType> cardsToApply) {
        this.cardsToApply = cardsToApply;
    }
    @Override
    public String title() {
        return Manager.getText(R.string.choose_gift_card_title);
    }

    @Override
    public void init() {
        // setupView must run first, since the later steps use the swipe layout and list view it
        // looks up.
        setupView();
        setupSwipeLayout(swipeRefreshLayout);
        setAdapter();
        setOnItemClickListener();
    }

    private void setupSwipeLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // All three spinner colours are the same primary colour, so the refresh indicator shows a
        // single colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void setOnItemClickListener() {
        lvCardsToChoose.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes cardsToApply directly, which stays valid because refreshes
                // update this same list before the adapter is notified.
                AppGiftCardType cardType = cardsToApply.get(position);
                Manager.startScreen(new AddGiftCardScreen(cardType));
            }
        });
    }

    private void setAdapter() {
        adapter = new ChooseGiftCardListAdapter(Manager.getActivity(), R.layout.choose_card_item, cardsToApply);
        lvCardsToChoose.setAdapter(adapter);
    }

    private void setupView() {
        mainLayout = (LinearLayout)Manager.getInflater().inflate(R.layout.choose_card,null);

        lvCardsToChoose = (ListView) mainLayout.findViewById(R.id.lv_cards_to_choose);
        swipeRefreshLayout = (SwipeRefreshLayout)mainLayout.findViewById(R.id.srlChooseGiftCards);

        Manager.showActionBar();

        Manager.setMainLayout(mainLayout, null);
    }


    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void back() {
        // Back always opens a new GiftCardsScreen rather than calling Manager.goBack.
        Manager.startScreen(new GiftCardsScreen());
    }


    @Override
    public void onRefresh() {
        fetchTypes();
    }

    private void fetchTypes() {
        // The spinner is turned on here as well as by the swipe gesture; both response callbacks
        // turn it off.
        swipeRefreshLayout.setRefreshing(true);
        new GetGiftCardsChains(this, true).execute();
    }

    @Override
    public void giftCardsChainsResponseSuccess(ResponseGiftCardsChains response) {
        swipeRefreshLayout.setRefreshing(false);
        ArrayList<AppGiftCardType> newCardsToApply = response.getGiftCardChains();
        // A null list in the response is treated as empty, which clears the shown list.
        if(newCardsToApply == null) {
            newCardsToApply = new ArrayList<AppGiftCardType>();
        }
        // Only a non-empty list is sorted; an empty one goes straight to the adapter update.
        if(newCardsToApply.size() > 0) {
            GiftCardsScreen.sortAlphabeticallByName(newCardsToApply);
        }
        notifyAdapter(newCardsToApply, cardsToApply);
    }

    private void notifyAdapter(ArrayList<AppGiftCardType> newCardsToApply, ArrayList<AppGiftCardType> cardsToApply) {
        // Cleared and refilled in place so the list object given to the adapter and read by the
        // click handler stays the same instance.
        cardsToApply.clear();
        cardsToApply.addAll(newCardsToApply);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void giftCardsChainsResponseFail(Integer statusCode) {
        swipeRefreshLayout.setRefreshing(false);
    }
}
