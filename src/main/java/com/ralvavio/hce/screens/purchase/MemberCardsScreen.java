/*
 * Lists the wallet's cards filtered as "MEMBER", with pull-to-refresh, a floating button for
 * adding card types and an empty-state panel. init builds the views and refresh handling, sets up
 * the button, shows the spinner while a download runs, and fills the adapter from
 * HCE.getAllCards(). A refresh calls CardUtil.getCardsFromServer. The result arrives through
 * returnFromSync, which stops the spinner and, on success, refilters the cards and rebuilds the
 * adapter. When CardUtil flags new graphics, returnFromSync also starts GetAllCardGraphics, whose
 * success callback refreshes the adapter again.
 */
package com.ralvavio.hce.screens.purchase;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.response_listeners.GetAllCardGraphicsListener;
import com.ralvavio.hce.card_swipe_adapter.CardListViewAdapter;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.GetAllCardGraphics;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.List;

public class MemberCardsScreen extends Screen implements GetAllCardGraphicsListener {
    private static final String TAG = MemberCardsScreen.class.getSimpleName();
    private LinearLayout mainLayout;
    private LayoutInflater inflater;
    private ListView listView;
    private FloatingActionButton fab;
    private ArrayList<WalletCard> memberCards;
    private CardListViewAdapter cardListViewAdapter;
    /**
     * Assigned in swipeRefreshLayout(), which must run before showLoading and returnFromSync use
     * it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public String title() {
        return Manager.getText(R.string.menu_my_payment_methods);
    }

    @Override
    public void init() {
        // Order matters: setupViews assigns mainLayout, listView and fab, swipeRefreshLayout()
        // needs mainLayout, showLoading needs the refresh layout, and setAdapter fills memberCards
        // before showNoCardsMessage reads it.
        setupViews();
        swipeRefreshLayout();
        setupFabButton();
        showLoading();
        setAdapter();
        showNoCardsMessage(memberCards);
        setRecyclerListener();
    }

    /**
     * Only turns the spinner on; returnFromSync turns it off.
     */
    @Override
    public void showLoading() {
        if (CardUtil.isCardsDownloading()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * When a row is scrapped, drops its card image and resets the pan view's tag to false, so a
     * reused row starts without the old image or tag.
     */
    private void setRecyclerListener() {
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ImageView cardBackground = (ImageView) view.findViewById(R.id.card_image);
                if (cardBackground != null) {
                    cardBackground.setImageDrawable(null);
                    TextView panHolderTextView = (TextView) view.findViewById(R.id.pan);
                    if (panHolderTextView != null) {
                        panHolderTextView.setTag(false);
                    }

                } else {
                    Log.i(TAG, "Background is null");
                }
            }
        });
    }

    private void setAdapter() {
        memberCards = CardUtil.getCardsByType("MEMBER", HCE.getAllCards());
        cardListViewAdapter = new CardListViewAdapter(Manager.getActivity(), memberCards);
        listView.setAdapter(cardListViewAdapter);
    }

    private void setupViews() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.member_card_screen, null);
        // The floating button is found through Manager in the activity, not in this screen's
        // layout, so it outlives the screen.
        fab = (FloatingActionButton) Manager.findViewById(R.id.fab);
        listView = (ListView) mainLayout.findViewById(R.id.member_card_list_view);
        Manager.showActionBar();
        Manager.showTabs();
        Manager.showActionBar();
        Manager.setMainLayout(mainLayout);
    }

    private void showNoCardsMessage(ArrayList<WalletCard> memberCards) {
        LinearLayout noCardsLayout = (LinearLayout) mainLayout.findViewById(R.id.llNoCards);
        // A null or empty list shows the empty-state panel; otherwise the panel is hidden.
        if (memberCards == null || memberCards.size() == 0) {
            noCardsLayout.setVisibility(View.VISIBLE);
        } else {
            noCardsLayout.setVisibility(View.GONE);
        }
    }

    private void swipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.srMemberCards);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCardsFromServer();

            }
        });
    }

    private void getCardsFromServer() {
        CardUtil.getCardsFromServer(null, false, null, false);
    }

    private void setupFabButton() {
        // The button is made visible only when at least one member card type can be applied;
        // otherwise its visibility is left as it was. The list is captured for the click handler.
        final List<CardType> cardsToApply = CardUtil.getCardsToApply("MEMBER");
        if (cardsToApply != null && cardsToApply.size() > 0) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Manager.startScreen(new ChooseMemberCardScreen(cardsToApply));
                }
            });
        }
    }

    /**
     * The floating button lives outside this layout, so it is hidden here or it would stay on the
     * next screen.
     */
    @Override
    public void destroy() {
        fab.setVisibility(View.GONE);
    }


    /**
     * On resume, only rechecks whether cards are downloading, to show the spinner.
     */
    @Override
    public void resume() {
        showLoading();
    }


    @Override
    public void back() {
        Manager.showAppropriateScreen();
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        super.returnFromSync(requestIsSuccessfull, errorCode);
        Manager.showActionBar();
        Manager.showTabs();
        // The spinner is stopped whether or not the request succeeded.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The list is refreshed only on success and only once the layout exists.
        if (requestIsSuccessfull && mainLayout != null) {
            updateItemInListView(HCE.getAllCards());
        }
    }

    private void updateItemInListView(ArrayList<WalletCard> allCards) {
        memberCards = CardUtil.getCardsByType("MEMBER", allCards);
        notifyAdapter(memberCards, cardListViewAdapter);
        // New graphics are fetched asynchronously; getAllCardGraphicsSuccess then redraws the same
        // memberCards.
        if (CardUtil.isNeededToFetchNewGraphics) {
            new GetAllCardGraphics(this).execute();
        }
        showNoCardsMessage(memberCards);
    }

    /**
     * Clears the adapter's saved layouts, builds layouts for the new list, then notifies the list
     * view. Building before clearing would mix old and new layouts.
     */
    private void notifyAdapter(ArrayList<WalletCard> cardList, CardListViewAdapter adapter) {
        adapter.clearAllSavedLayouts();
        adapter.setUpCostumizedLayouts(cardList);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void getAllCardGraphicsSuccess() {
        notifyAdapter(memberCards, cardListViewAdapter);
    }

}
