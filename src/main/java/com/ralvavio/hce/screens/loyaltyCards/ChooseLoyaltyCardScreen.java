/*
 * Shows the loyalty card types the user can add and opens AddLoyaltyCardScreen for the tapped one.
 * The list it shows is the one passed to the constructor. A pull to refresh runs
 * GetLoyaltyCardTypes, and a successful reply replaces that list's contents in place, sorted by
 * name, before the adapter is told to redraw. Back starts a new LoyaltyCardsScreen.
 */
package com.ralvavio.hce.screens.loyaltyCards;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.ChooseLoyaltyCardListAdapter;
import com.ralvavio.hce.async_tasks.GetLoyaltyCardTypes;
import com.ralvavio.hce.async_tasks.response_listeners.LoyaltyCardTypesListener;
import com.ralvavio.hce.communication.model.AppLoyaltyCardType;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCardTypes;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;

public class ChooseLoyaltyCardScreen extends Screen implements LoyaltyCardTypesListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChooseLoyaltyCardScreen.class.getSimpleName();
    private ArrayList<AppLoyaltyCardType> cardsToApply;
    private ChooseLoyaltyCardListAdapter adapter;
    private LinearLayout mainLayout;
    private ListView lvCardsToChoose;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The list is kept by reference, so changes made here also show in the caller's list;
     * LoyaltyCardsScreen passes its static type list.
     */
    public ChooseLoyaltyCardScreen(ArrayList<AppLoyaltyCardType> cardsToApply) {
        this.cardsToApply = cardsToApply;
    }

    @Override
    public String title() {
        return Manager.getText(R.string.choose_loyalty_card_title);
    }

    @Override
    public void init() {
        // The list view and swipe layout found in setupView are needed by every step after it.
        setupView();
        setupSwipeLayout(swipeRefreshLayout);
        setAdapter();
        setOnItemClickListener();
    }

    private void setupSwipeLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void setOnItemClickListener() {
        lvCardsToChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position picks the type from cardsToApply, the same list that was
                // given to the adapter.
                AppLoyaltyCardType choosenCard = cardsToApply.get(position);
                Manager.startScreen(new AddLoyaltyCardScreen(choosenCard));
            }
        });
    }

    private void setAdapter() {
        adapter = new ChooseLoyaltyCardListAdapter(Manager.getActivity(), R.layout.choose_card_item, cardsToApply);
        lvCardsToChoose.setAdapter(adapter);
    }

    private void setupView() {
        mainLayout = (LinearLayout) Manager.getInflater().inflate(R.layout.choose_card, null);
        lvCardsToChoose = (ListView) mainLayout.findViewById(R.id.lv_cards_to_choose);
        swipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.srlChooseGiftCards);

        Manager.showActionBar();
        Manager.setMainLayout(mainLayout, null);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void back() {
        Manager.startScreen(new LoyaltyCardsScreen());
    }

    @Override
    public void onRefresh() {
        fetchTypes();
    }

    private void fetchTypes() {
        new GetLoyaltyCardTypes(this).execute();
    }

    @Override
    public void loyaltyCardTypesResponseSuccess(ResponseLoyaltyCardTypes response) {
        // The spinner stops on both success and failure, so a pull never leaves it spinning.
        swipeRefreshLayout.setRefreshing(false);
        ArrayList<AppLoyaltyCardType> newCardsToApply = response.getLoyaltyCardTypes();
        // A null list is treated as empty, so the screen clears to no rows instead of failing.
        if (newCardsToApply == null) {
            newCardsToApply = new ArrayList<>();
        }
        if (newCardsToApply.size() > 0) {
            LoyaltyCardsScreen.sortAlphabeticallByName(newCardsToApply);
        }
        notifyAdapter(newCardsToApply, cardsToApply);
    }

    private void notifyAdapter(ArrayList<AppLoyaltyCardType> newCardsToApply, ArrayList<AppLoyaltyCardType> cardsToApply) {
        // Clearing and refilling the existing list, instead of assigning a new one, keeps the
        // object given to the adapter and held by LoyaltyCardsScreen as the one with the new
        // contents.
        cardsToApply.clear();
        cardsToApply.addAll(newCardsToApply);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loyaltyCardTypesResponseFail(Integer statusCode) {
        // On failure the old list stays as it was; only the spinner is stopped.
        swipeRefreshLayout.setRefreshing(false);
    }
}
