/*
 * Shows the user's loyalty cards in a grid and leads to viewing one card or adding another. Cards,
 * card types and the refresh flag are static, so they outlive each screen instance. init draws
 * whatever is cached and, when isRefreshCardsNeeded is set, also runs GetLoyaltyCards and
 * GetLoyaltyCardTypes, whose callbacks redraw the grid and show the add button. Other screens set
 * the flag after adding or editing a card, so the next init reloads. Tapping a card stores it in
 * choosenCard and opens QrCodeLoyaltyCardScreen; the add button opens ChooseLoyaltyCardScreen with
 * the cached types.
 */
package com.ralvavio.hce.screens.loyaltyCards;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.LoyaltyCardsAdapter;
import com.ralvavio.hce.async_tasks.GetLoyaltyCardTypes;
import com.ralvavio.hce.async_tasks.GetLoyaltyCards;
import com.ralvavio.hce.async_tasks.response_listeners.LoyaltyCardTypesListener;
import com.ralvavio.hce.async_tasks.response_listeners.LoyaltyCardsListener;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.communication.model.AppLoyaltyCardType;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCardTypes;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCards;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LoyaltyCardsScreen extends Screen implements LoyaltyCardsListener, LoyaltyCardTypesListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Starts true so the first init fetches; a successful cards reply clears it, and a failed one
     * leaves it set so the next init tries again.
     */
    public static boolean isRefreshCardsNeeded = true;
    private static ArrayList<AppLoyaltyCard> loyaltyCards;
    /**
     * This same list object is handed to ChooseLoyaltyCardScreen, which can refill it in place on
     * refresh.
     */
    private static ArrayList<AppLoyaltyCardType> loyaltyCardTypes;
    public static AppLoyaltyCard choosenCard;
    private LoyaltyCardsAdapter adapter;
    private RelativeLayout mainLayout;
    private TextView tvNoCards;
    private GridView gridView;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeForNoCards;

    @Override
    public String title() {
        return Manager.getText(R.string.loyalty_cards_title);
    }

    @Override
    public void init() {
        setupViews();
        setupSwipeLayouts();
        // The fetch is asynchronous, so the cached cards below are drawn at once and replaced when
        // the reply arrives.
        if (isRefreshCardsNeeded) {
            fetchCards();
        }

        if (loyaltyCards != null && loyaltyCards.size() > 0) {
            setupForCards(loyaltyCards, gridView);
        } else {
            showMessageNoCards();
        }

        // Without any known types the add button is not shown here;
        // loyaltyCardTypesResponseSuccess shows it later if the fetch returns some.
        if (loyaltyCardTypes != null && loyaltyCardTypes.size() > 0) {
            setupFab();
        }
    }

    private void setupSwipeLayouts() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeForNoCards.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeForNoCards.setOnRefreshListener(this);
    }

    private void showMessageNoCards() {
        gridView.setVisibility(View.GONE);
        tvNoCards.setVisibility(View.VISIBLE);
    }

    private void setupFab() {
        // The fab belongs to the activity, so only show it while this screen is current
        if (isScreenVisible()) {
            fab = (FloatingActionButton) Manager.findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            setOnClickListener(fab);
        }
    }

    private boolean isScreenVisible() {
        // A types reply can arrive after the user has moved on; comparing the current screen's
        // class keeps the button from appearing on another screen.
        return Manager.getCurrentScreen().getClass() == LoyaltyCardsScreen.class;
    }

    private void setOnClickListener(FloatingActionButton fab) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.startScreen(new ChooseLoyaltyCardScreen(loyaltyCardTypes));
            }
        });
    }

    private void fetchCards() {
        // Only the type callbacks stop the spinners, so the indicator stays on until the types
        // reply arrives, whatever happens with the cards request.
        swipeRefreshLayout.setRefreshing(true);
        new GetLoyaltyCards(this).execute();
        new GetLoyaltyCardTypes(this).execute();
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) Manager.getInflater().inflate(R.layout.loyalty_cards, null);
        tvNoCards = (TextView) mainLayout.findViewById(R.id.tvLoyaltyCardsNoCards);
        swipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.srlLoyaltyCards);
        swipeForNoCards = (SwipeRefreshLayout) mainLayout.findViewById(R.id.srlLoyaltyCardsForNoCards);
        gridView = (GridView) mainLayout.findViewById(R.id.gvLoyaltyCards);

        Manager.getActivity().showMenu();
        Manager.hideTabs();
        Manager.setMainLayout(mainLayout, null);
    }

    private void showLayoutForCards() {
        tvNoCards.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // fab is assigned only in setupFab, so it stays null when the button was never shown.
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void back() {
        Manager.showAppropriateScreen();
    }

    @Override
    public void onRefresh() {
        fetchCards();
    }

    @Override
    public void loyaltyCardsResponseSuccess(ResponseLoyaltyCards response) {
        isRefreshCardsNeeded = false;
        ArrayList<AppLoyaltyCard> cards;
        // A null or empty list is cached as an empty list, so a later init shows the no-cards
        // message instead of old cards.
        if (isResponseHasAnyCards(response)) {
            cards = response.getLoyaltyCards();
            loyaltyCards = cards;
            setupForCards(cards, gridView);
        } else {
            loyaltyCards = new ArrayList<>();
            showMessageNoCards();
        }
    }

    private void setupForCards(ArrayList<AppLoyaltyCard> loyaltyCards, GridView gridView) {
        setAdapter(loyaltyCards);
        showLayoutForCards();
        setOnClickForGridViewListener(gridView);
    }

    private void setOnClickForGridViewListener(GridView gridView) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The card is stored in the public static field as well as passed to the new
                // screen.
                choosenCard = adapter.getItem(position);
                Manager.startScreen(new QrCodeLoyaltyCardScreen(choosenCard));
            }
        });
    }

    private void setAdapter(ArrayList<AppLoyaltyCard> loyaltyCards) {
        adapter = new LoyaltyCardsAdapter(Manager.getActivity(), loyaltyCards);
        gridView.setAdapter(adapter);
    }

    private boolean isResponseHasAnyCards(ResponseLoyaltyCards response) {
        return response.getLoyaltyCards() != null && response.getLoyaltyCards().size() > 0;
    }

    @Override
    public void loyaltyCardsResponseFail(Integer statusCode) {
        showErrorMessage(statusCode);
    }

    private void showErrorMessage(Integer statusCode) {
        // A missing status code is looked up as 0.
        String errorMessage = CommunicationHelper.getMessageFromStatusCode(statusCode == null ? 0 : statusCode);
        Manager.showToast(errorMessage);
    }

    @Override
    public void loyaltyCardTypesResponseSuccess(ResponseLoyaltyCardTypes response) {
        // The cache is replaced even by a null or empty reply; nothing already shown is hidden,
        // but setupFab is skipped, and later inits will not show the add button.
        loyaltyCardTypes = response.getLoyaltyCardTypes();
        if (loyaltyCardTypes != null && loyaltyCardTypes.size() > 0) {
            sortAlphabeticallByName(loyaltyCardTypes);
            setupFab();
        }
        swipeRefreshLayout.setRefreshing(false);
        swipeForNoCards.setRefreshing(false);
    }

    public static void sortAlphabeticallByName(ArrayList<AppLoyaltyCardType> cardTypesToApply) {
        Collections.sort(cardTypesToApply, new Comparator<AppLoyaltyCardType>() {
            @Override
            public int compare(AppLoyaltyCardType cardType, AppLoyaltyCardType cardType1) {
                // Sorting ignores case, so for example "apple", "Banana" and "cherry" come out in
                // that order, where a plain compareTo would put "Banana" first.
                return cardType.getName().compareToIgnoreCase(cardType1.getName());
            }
        });
    }

    @Override
    public void loyaltyCardTypesResponseFail(Integer statusCode) {
        // Failure still stops both spinners and reports the error; the cached types are left as
        // they were.
        swipeRefreshLayout.setRefreshing(false);
        swipeForNoCards.setRefreshing(false);
        showErrorMessage(statusCode);
    }
}
