/*
 * Shows the wallet's cards in a swipe-to-refresh list and redraws them whenever a server card sync
 * reports back. init, onRefresh and one constructor start CardUtil.getCardsFromServer with this
 * screen as the callback. The result arrives in returnFromSync, which passes HCE.getAllCards() to
 * updateItemInListView. On the UI thread that method either rebuilds every saved row layout or
 * repaints matching rows in place, then toggles the empty-list label and relabels each row's
 * options text. mainLayout is set by init and nulled by destroy, and late callbacks use that null
 * to skip all view work.
 */
package com.ralvavio.hce.screens.settings;

import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.CardListViewAdapter;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;

public class DefaultCardChooser extends Screen implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = DefaultCardChooser.class.getSimpleName();
    private LinearLayout mainLayout;
    private LayoutInflater inflater;
    private CardListViewAdapter cardListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout cardsLayout = null;
    /**
     * Decides whether init passes a transition value to Manager.setMainLayout or passes null.
     */
    private boolean animate = true;
    private boolean pageLoaded = false;
    /**
     * Shown once as a snackbar after the next sync returns, then cleared.
     */
    private String communicationMethod = null;
    /**
     * When true, init creates no adapter; updateItemInListView creates it the first time it finds
     * the adapter null.
     */
    private boolean waitForSync;

    public DefaultCardChooser(String communicationMethod, boolean animate, boolean waitForSync) {
        this.animate = animate;
        this.communicationMethod = communicationMethod;
        this.waitForSync = waitForSync;
    }

    public DefaultCardChooser(boolean animate, boolean waitForSync) {
        this.animate = animate;
        this.communicationMethod = null;
        this.waitForSync = waitForSync;
    }

    /**
     * waitForSync keeps its default of false here, so init creates the adapter right away.
     */
    public DefaultCardChooser(boolean animate) {
        this.animate = animate;
        this.communicationMethod = null;
    }

    public DefaultCardChooser() {
        this.animate = true;
        this.communicationMethod = null;
    }

    /**
     * With sync set, the fetch starts before init has built mainLayout, so a reply that comes back
     * first only runs the snackbar and error steps of returnFromSync.
     */
    public DefaultCardChooser(boolean animate, boolean waitForSync, boolean sync) {
        this.animate = animate;
        this.waitForSync = waitForSync;
        if (sync) {
            CardUtil.getCardsFromServer(null, false, this, false);
        }
    }

    @Override
    public String title() {
        return Manager.getText(R.string.cards_title);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.my_cards, null);
        Manager.setMainLayout(mainLayout, animate ? Integer.valueOf(3) : null);

        swipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.swipe_refresh_layout_my_cards);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        ListView listView = (ListView) mainLayout.findViewById(R.id.card_list_view);

        // The adapter is bound here only when no sync needs to finish first.
        if (!waitForSync) {
            cardListViewAdapter = new CardListViewAdapter(Manager.getActivity());
            listView.setAdapter(cardListViewAdapter);
        }

        // A cleared Manager flag makes this init skip one fetch; re-arming the flag means the next
        // init fetches again.
        if (Manager.isPerformSync()) {
            Log.i(TAG, "Getting the cards");
            CardUtil.getCardsFromServer(null, false, this, false);
        } else {
            Manager.setPerformSync(true);
        }
    }

    /**
     * Reports a successful sync with code 0, so the list and any pending snackbar update and no
     * error dialog appears.
     */
    public void updateScreen() {
        returnFromSync(true, 0);
    }

    /**
     * walletCards drives only the in-place repaint and the relabel loop; the rebuild branch and
     * the empty check read HCE.getAllCards() directly.
     */
    public void updateItemInListView(final ArrayList<WalletCard> walletCards, final boolean fromMDESPush) {
        Log.i(TAG, "Are we coming here?");
        // Sync replies can arrive off the main thread, and the list, adapter and labels must be
        // touched on the UI thread.
        Manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // destroy may run before this runnable does; with mainLayout null nothing is left
                // to update.
                if (mainLayout == null) {
                    return;
                }
                ListView listView = (ListView) mainLayout.findViewById(R.id.card_list_view);
                Log.i(TAG, "Trying to update the listView");
                Log.i(TAG, "Is the allCards list not empty? " + String.valueOf(com.ralvavio.hce.util.HCE.getAllCards().size() > 0) + " is the cardListViewAdapter null? " + String.valueOf(cardListViewAdapter == null));
                // Rebuilding is needed only when cards exist and an adapter is already bound; with
                // no cards and an adapter, neither branch runs.
                if (com.ralvavio.hce.util.HCE.getAllCards().size() > 0 && cardListViewAdapter != null) {
                    if (!fromMDESPush) {
                        Log.i(TAG, "Case: not fromMDESPush");
                        cardListViewAdapter.clearAllSavedLayouts();
                        cardListViewAdapter.setUpCostumizedLayouts();
                        cardListViewAdapter.notifyDataSetChanged();
                    } else {
                        Log.i(TAG, "Case: fromMDESPush");
                        for (WalletCard walletCard : walletCards) {
                            // A row is found by the tag that equals the card id, so only rows
                            // currently in the list can match; only RelativeLayout rows are
                            // repainted in place.
                            View v = listView.findViewWithTag(walletCard.getId());
                            if (v != null && walletCard != null && v.getClass() == RelativeLayout.class) {
                                ImageView backgroundImage = (ImageView) v.findViewById(R.id.card_image);
                                if (backgroundImage == null) {
                                    // The row has no card image to draw on, so the saved layouts
                                    // are rebuilt instead.
                                    cardListViewAdapter.clearAllSavedLayouts();
                                    cardListViewAdapter.setUpCostumizedLayouts();
                                    cardListViewAdapter.notifyDataSetChanged();
                                    break;
                                }
                                CardUtil cu = new CardUtil();
                                cu.customizeCard((RelativeLayout) v, walletCard, false);
                                v.invalidate();
                            }
                        }
                    }
                }
                else if (cardListViewAdapter == null) {
                    cardListViewAdapter = new CardListViewAdapter(Manager.getActivity());
                    listView.setAdapter(cardListViewAdapter);
                    cardListViewAdapter.notifyDataSetChanged();
                }

                // Stops the spinner that onRefresh turned on, whether or not the list changed.
                swipeRefreshLayout.setRefreshing(false);
                TextView noCards = (TextView) mainLayout.findViewById(R.id.no_cards);

                if (com.ralvavio.hce.util.HCE.getAllCards().size() == 0) {
                    noCards.setVisibility(View.VISIBLE);
                } else {
                    noCards.setVisibility(View.GONE);
                }

                // For each index of walletCards, the adapter's view at that position gets the "Set
                // as default" options label.
                for (int i = 0; i < walletCards.size(); i++) {

                    View list = cardListViewAdapter.getView(i, null, listView);
                    Log.i(TAG, "Root layout is null : " + list + " For card : " + walletCards.get(i).getAlias());

                    if (list != null) {
                        String moreOptions;
                        TextView moreOptionText = (TextView) list.findViewById(R.id.card_more_options_text_view);
                        moreOptions = "Set as default";
                        moreOptionText.setText(moreOptions);
                        Log.i(TAG, "More option text: " + moreOptionText.getText());
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner at once; updateItemInListView clears it when the sync reply arrives.
        swipeRefreshLayout.setRefreshing(true);
        CardUtil.getCardsFromServer(null, false, this, false);
    }

    @Override
    public void resume() {
        // Only the empty-list label is refreshed on resume; the list itself waits for a sync.
        TextView noCards = (TextView) mainLayout.findViewById(R.id.no_cards);

        if (com.ralvavio.hce.util.HCE.getAllCards().size() == 0) {
            noCards.setVisibility(View.VISIBLE);
        } else {
            noCards.setVisibility(View.GONE);
        }
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        Log.i(TAG, "Returning from sync");
        // mainLayout is null before init or after destroy, and in that case only the snackbar and
        // error steps run.
        if (mainLayout != null) {
            Log.i(TAG, "Done getting the cards, number of cards: " + com.ralvavio.hce.util.HCE.getAllCards().size());
            updateItemInListView(com.ralvavio.hce.util.HCE.getAllCards(), false);
        }

        // Nulling the value after the snackbar keeps later syncs from showing it again.
        if (communicationMethod != null) {
            Manager.showSnackBar(communicationMethod, false);
            communicationMethod = null;
        }

        if (!requestIsSuccessfull) {
            // The error code is turned into user text by CommunicationHelper; a failed sync still
            // updates the list above first.
            Manager.showDialog(CommunicationHelper.getMessageFromStatusCode(errorCode));
        }
    }

    @Override
    public void destroy() {
        Log.i(TAG, "DefaultCardChooser onDestroy");
        FloatingActionButton fab = (FloatingActionButton) Manager.findViewById(R.id.fab);
        // The floating button is shared by the activity, so it is hidden here when this screen is
        // left.
        fab.setVisibility(View.GONE);

        if (mainLayout != null) {

            // The adapter is only created once cards are available when waiting for a sync
            if (cardListViewAdapter != null) {
                for (int i = 0; i < cardListViewAdapter.getCount(); i++) {
                    Log.i(TAG, "Setting the layout of the WalletCard");
                    WalletCard walletCard = cardListViewAdapter.getItem(i);
                    // Each card's image drawable is cleared and its root layout detached, so the
                    // card objects no longer point at this screen's views.
                    RelativeLayout walletCardRelativeLayout = walletCard.getRootLayout();

                    if (walletCardRelativeLayout != null) {
                        ImageView backgroundImage = (ImageView) walletCardRelativeLayout.findViewById(R.id.card_image);
                        if (backgroundImage != null) {
                            Log.i(TAG, "Background is not null");
                            backgroundImage.getDrawable();
                            backgroundImage.setImageDrawable(null);
                        } else {
                            Log.i(TAG, "Background is null");
                        }
                    }
                    walletCard.setRootLayout(null);
                }
                cardListViewAdapter.clearAllSavedLayouts();
                cardListViewAdapter = null;
            }

            ListView list = (ListView) mainLayout.findViewById(R.id.card_list_view);
            // Unbinding the adapter happens after its rows have been released above.
            list.setAdapter(null);

            mainLayout.setVisibility(View.GONE);
            mainLayout.removeAllViews();
            // With mainLayout null, any queued update runnable or sync reply skips its view work.
            mainLayout = null;
            inflater = null;
        }
    }

    @Override
    public void back() {
        // An expanded card is collapsed first; only with no animated view does back leave the
        // screen.
        boolean animatedLayout = cardListViewAdapter != null && cardListViewAdapter.getAnimatedView() != null;
        if (animatedLayout) {
            cardListViewAdapter.animateBack();
        } else {
            // The NO_NFC storage flag chooses between opening the purchase screen and finishing
            // the activity.
            if (!Storage.getFlag("NO_NFC")) {
                Manager.startScreen(new PurchaseScreen(), Integer.valueOf(4));
            } else {
                Manager.getActivity().finish();
            }
        }
    }

    private class setUpMyCards extends AsyncTask<Integer, Integer, WalletCardRelativeLayout> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected WalletCardRelativeLayout doInBackground(Integer... params) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(WalletCardRelativeLayout wcrl) {


        }
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    private class WalletCardRelativeLayout {
        private RelativeLayout relativeLayout;
        private WalletCard walletCard;

        public WalletCard getWalletCard() {
            return walletCard;
        }

        public void setWalletCard(WalletCard walletCard) {
            this.walletCard = walletCard;
        }

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }

        public void setRelativeLayout(RelativeLayout relativeLayout) {
            this.relativeLayout = relativeLayout;
        }
    }
}
