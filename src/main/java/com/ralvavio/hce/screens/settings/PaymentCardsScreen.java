/*
 * Shows the wallet's PAY-type cards in a list inside a pull-to-refresh layout, with an optional
 * floating button whose popup offers applying for a card or adding one by hand. init must build
 * the views before anything reads mainLayout, fab, noCards or swipeRefreshLayout. A server sync
 * can be started from init or by pulling to refresh, and its result comes back through
 * returnFromSync, which rebuilds the list from HCE.getAllCards via updateItemInListView and
 * updateAdapter. updateAdapter may start a graphics download whose success callback rebuilds the
 * row layouts again. destroy releases the card images and nulls mainLayout, and later sync results
 * then skip the list update.
 */
package com.ralvavio.hce.screens.settings;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.response_listeners.GetAllCardGraphicsListener;
import com.ralvavio.hce.card_swipe_adapter.CardListViewAdapter;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChoosePayCardScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.GetAllCardGraphics;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for GetAllCardGraphics, so a finished graphics download reaches
 * getAllCardGraphicsSuccess on this screen.
 */
public class PaymentCardsScreen extends Screen implements GetAllCardGraphicsListener {

    private static final String TAG = PaymentCardsScreen.class.getSimpleName();
    private LinearLayout cardsLayout = null;
    private LayoutInflater inflater;
    private LinearLayout mainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CardListViewAdapter cardListViewAdapter;
    /**
     * When true, setupViews passes 3 to Manager.setMainLayout; when false it passes null. The
     * no-arg constructor sets this to false.
     */
    private boolean animate = true;
    private boolean pageLoaded = false;
    private FloatingActionButton fab;
    private PopupMenu popup;
    /**
     * This label and applyForCard are both popup item titles and the values the click handler
     * compares titles against.
     */
    private String manuallyAddCard;
    private String applyForCard;
    /**
     * A snackbar message shown once after the next successful sync and then cleared. Only the
     * three-argument constructor with a String sets it.
     */
    private String communicationMethod = null;
    /**
     * Only the constructor that takes a String sets this. When it is true, init starts a server
     * fetch.
     */
    private boolean isSyncNeeded;
    private List<CardType> cardTypes;
    private ArrayList<WalletCard> payCards;
    private boolean waitForSync;
    private TextView noCards;

    /**
     * Compared by exact, case-sensitive equals with a skinning string resource, so any other text
     * leaves the button hidden and no popup is created.
     */
    private static final String SHOW_ADD_CARD_BUTTON = "true";

    /**
     * AddCardScreen receives a screen built this way as its return target: it does not animate and
     * does not sync.
     */
    public PaymentCardsScreen() {
        this.animate = false;
        this.communicationMethod = null;

    }

    public PaymentCardsScreen(String communicationMethod, boolean animate, boolean isSyncNeeded) {
        this.communicationMethod = communicationMethod;
        this.animate = animate;
        this.isSyncNeeded = isSyncNeeded;
    }

    public PaymentCardsScreen(boolean animate) {
        this.animate = animate;
        this.communicationMethod = null;
    }

    public PaymentCardsScreen(boolean animate, boolean waitForSync) {
        this.animate = animate;
        this.waitForSync = waitForSync;
        this.communicationMethod = null;
    }

    /**
     * Passing true turns on Manager's perform-sync flag. Passing false leaves that flag as it was
     * rather than clearing it, and communicationMethod keeps its null default.
     */
    public PaymentCardsScreen(boolean animate, boolean waitForSync, boolean sync) {
        this.animate = animate;
        this.waitForSync = waitForSync;
        if(sync){
            Manager.setPerformSync(sync);
        }
    }

    @Override
    public String title() {
        return Manager.getText(R.string.menu_my_payment_methods);
    }

    @Override
    public void init() {
        // Must run first, because every later step reads mainLayout, fab or noCards, which this
        // sets.
        setupViews();
        /*
         * Fetch active cards
         */
        fetchCards();
        Manager.showPaymentCardTab();
        // Must come before showLoading, which uses the swipeRefreshLayout field that this sets.
        swipeRefreshLayout();
        showLoading();
        listView();
        fab();
        showNoCardsMessage();
    }

    private void fab() {
        // If the resource does not match, popup stays null. hideFabPopup allows for that.
        if (Manager.getText(R.string.skinning_show_add_card_button).equals(SHOW_ADD_CARD_BUTTON)) {
            /* Show the FAB that will allow the user to add cards manually or through applying */
            fab.setVisibility(View.VISIBLE);
            setUpFloatingActionButton();
        }
    }

    private void listView() {
        final ListView listView = (ListView) mainLayout.findViewById(R.id.card_list_view);
        // Keeps only the "PAY" cards out of every stored card. updateAdapter repeats the same
        // filter on refresh.
        payCards = CardUtil.getCardsByType("PAY", HCE.getAllCards());
        cardListViewAdapter = new CardListViewAdapter(Manager.getActivity(), payCards);
        listView.setAdapter(cardListViewAdapter);
        // Clears the card image of a row that leaves the screen so its drawable is released. A row
        // without a card image only logs, and its PAN tag is left as it is.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override public void onMovedToScrapHeap(View view) {
                ImageView cardBackground = (ImageView) view.findViewById(R.id.card_image);
                if (cardBackground != null) {
                    cardBackground.setImageDrawable(null);
                    TextView panHolderTextView = (TextView) view.findViewById(R.id.pan);
                    if (panHolderTextView != null) {
                        // Reset the flag for having the full PAN shown
                        panHolderTextView.setTag(false);
                    }
                } else {
                    Log.i(TAG, "Background is null");
                }
            }
        });
    }

    private void setupViews() {
        inflater = Manager.getInflater();
        // Inflated with no parent. Manager.setMainLayout attaches it below.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.my_cards, null);
        noCards = (TextView) mainLayout.findViewById(R.id.no_cards);
        // The button is looked up through Manager rather than inside mainLayout, so it lives
        // outside this screen's layout. That is why destroy hides it.
        fab = ((FloatingActionButton) ((Manager.findViewById(R.id.fab))));
        applyForCard = Manager.getActivity().getString(R.string.payment_screen_apply_for_card);
        manuallyAddCard = Manager.getActivity().getString(R.string.payment_screen_manually_add_card);
        Manager.showActionBar();
        Manager.showTabs();
        Manager.showActionBar();
        Manager.setMainLayout(mainLayout, animate ? Integer.valueOf(3) : null);
    }

    private void fetchCards() {
        // With isSyncNeeded false, the screen shows only the cards already stored.
        if (isSyncNeeded) {
            getCardsFromServer();
        }
    }

        /**
         * Only ever turns the spinner on, and only while a download is running. The spinner is
         * turned off in updateItemInListView, updateAdapter and the failed branch of
         * returnFromSync.
         */
        @Override
    public void showLoading() {
            if(CardUtil.isCardsDownloading()){
                swipeRefreshLayout.setRefreshing(true);
            }
    }

    private void swipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout)mainLayout.findViewById(R.id.swipe_refresh_layout_my_cards);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts the same server fetch as init. The spinner stops when
                // returnFromSync reports the result.
                getCardsFromServer();
            }
        });
    }

    private void getCardsFromServer() {
        CardUtil.getCardsFromServer(null, false, null, false);
    }

    /**
     * Rebuilds the popup on each button tap. The LinkedHashSet keeps insertion order and drops a
     * repeated label, so "apply" always comes before "manually add". If there are no cards to
     * apply for, the sort is skipped and only the manual item is added.
     */
    private void createMenuWithCardToAdd() {
        Set<String> menuCards = new LinkedHashSet<String>();
        ArrayList<CardType> cardsToApply = CardUtil.getCardsToApply("PAY");
        if(cardsToApply!=null)
            sortAlpabeticallByDisplayName(cardsToApply);
        addCardsToMenu(cardsToApply, menuCards);
        addOnClickListener(cardsToApply);
    }

    /**
     * Sorts in place, ignoring case, so "amex" comes before "Visa". The same sorted list is later
     * handed to ChoosePayCardScreen.
     */
    private void sortAlpabeticallByDisplayName(List<CardType> cardTypes) {
        Collections.sort(cardTypes, new Comparator<CardType>() {
            @Override
            public int compare(CardType cardType, CardType t1) {
                return cardType.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
            }
        });
    }

    /**
     * Items are matched by their title text. Any title other than applyForCard opens AddCardScreen
     * with a fresh PaymentCardsScreen as its return target. The apply item is added only when
     * cardsToApply is non-empty, so ChoosePayCardScreen never gets an empty list from this menu.
     */
    private void addOnClickListener(final ArrayList<CardType> cardsToApply) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals(applyForCard)) {
                    Manager.startScreen(new ChoosePayCardScreen(cardsToApply), R.anim.move_up);
                } else {
                    Manager.startScreen(new AddCardScreen(new PaymentCardsScreen()), Integer.valueOf(R.anim.move_up));
                }
                return true;
            }
        });
        // Runs after addCardsToMenu, so the popup opens with its items already in place.
        popup.show(); //showing popup menu
    }

    private void addCardsToMenu(ArrayList<CardType> cardsToApply, Set<String> menuCards) {
        // A null or empty list adds only the manual-add item.
        if (cardsToApply != null && cardsToApply.size() > 0) {
            menuCards.add(applyForCard);
        }
        menuCards.add(manuallyAddCard);

        for (String menuCard : menuCards) {
            // Null labels are skipped rather than added as menu items.
            if (menuCard != null)
                popup.getMenu().add(menuCard);
        }
    }


    @Override
    public void destroy() {
        Log.i(TAG, "MyCards onDestroy");
        // Hidden even when mainLayout is already null, because the button belongs to the activity.
        fab.setVisibility(View.GONE);
        // A null mainLayout means destroy has already run, so everything else is skipped. When it
        // is non-null, cardListViewAdapter is dereferenced directly, and listView() set it during
        // init.
        if (mainLayout != null)
        {
            /*
             * This is to release the memory for the payscreen
             */
            for (int i = 0; i < cardListViewAdapter.getCount(); i++) {
                Log.i(TAG, "Setting the layout of the WalletCard");
                WalletCard walletCard = cardListViewAdapter.getItem(i);
                // A WalletCard can keep its row view. Clearing the image and then the root layout
                // stops the card object from holding on to the view and its bitmap.
                RelativeLayout walletCardRelativeLayout = walletCard.getRootLayout();
                if (walletCardRelativeLayout != null) {
                    ImageView cardBackground = (ImageView) walletCardRelativeLayout.findViewById(R.id.card_image);
                    if (cardBackground != null) {
                        Log.i(TAG, "Background is not null");
                        cardBackground.getDrawable();
                        cardBackground.setImageDrawable(null);
                    } else {
                        Log.i(TAG, "Background is null");
                    }
                }
                walletCard.setRootLayout(null);
            }
            cardListViewAdapter.clearAllSavedLayouts();
            cardListViewAdapter = null;
            ListView listView = (ListView) mainLayout.findViewById(R.id.card_list_view);
            listView.setAdapter(null);
            mainLayout.setVisibility(View.GONE);
            mainLayout.removeAllViews();
            // Once this is null, returnFromSync no longer updates the list and the footer step in
            // the pre-draw listener does nothing.
            mainLayout = null;
            inflater = null;
            hideFabPopup();
        }
    }

    private void hideFabPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void setUpFloatingActionButton() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the menu first so that repeated taps do not pile up duplicate items.
                popup.getMenu().clear();
                createMenuWithCardToAdd();
            }
        });

        //Creating the PopupMenu
        popup = new PopupMenu(Manager.getActivity(), fab);

        ViewTreeObserver obs = fab.getViewTreeObserver();
        // Runs once, when the button is about to be drawn and its height is known. It adds an
        // unselectable footer as tall as the button plus its top and bottom margins, so the last
        // card can scroll clear of the button. For example, a height of 56 with margins of 16 and
        // 16 gives an 88 px footer.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.i(TAG, "This is the height of the fab: " + String.valueOf(fab.getHeight()) + " " + String.valueOf((int) fab.getX()) + String.valueOf(DeviceUtil.getDeviceHeight()));
                int fabBottomMargin = fab.getHeight();
                CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                View footerView = new View(Manager.getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, fabBottomMargin + fabLayoutParams.topMargin + fabLayoutParams.bottomMargin);
                footerView.setLayoutParams(params);
                if (mainLayout != null) {
                    final ListView listView = ((ListView) mainLayout.findViewById(R.id.card_list_view));
                    listView.addFooterView(footerView, null, false);
                }
                // Removing the listener keeps the footer from being added again on each redraw.
                // Returning true lets the current draw go ahead.
                fab.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

    }

    @Override
    public void back() {
        // If the adapter has an expanded, animated card, back first animates that card closed
        // instead of leaving the screen.
        Boolean animateBack = cardListViewAdapter != null && cardListViewAdapter.getAnimatedView() != null ? true : false;
        if (animateBack) {
            cardListViewAdapter.animateBack();
        } else {
            Manager.showAppropriateScreen();
        }
    }

    public void updateScreen() {
        // Handled as a successful sync with error code 0, so the list is rebuilt from the stored
        // cards.
        returnFromSync(true, 0);
    }

    /**
     * Requires mainLayout to be non-null, since it is dereferenced right away. With cards and an
     * adapter, a normal sync rebuilds the whole list, while a push updates only the rows now on
     * screen in place. With no cards, the adapter is rebuilt from storage. With no adapter, one is
     * created from the given cards. In every path the spinner is stopped and the empty message is
     * refreshed.
     */
    public void updateItemInListView(ArrayList<WalletCard> walletCards, boolean fromMDESPush) {
        Log.i(TAG, "Are we coming here?");
        ListView listView = (ListView) mainLayout.findViewById(R.id.card_list_view);
        Log.i(TAG, "Is the allCards list not empty? " + String.valueOf(HCE.getAllCards().size() > 0) + " is the cardListViewAdapter null? " + String.valueOf(cardListViewAdapter == null));
        if (walletCards.size() > 0 && cardListViewAdapter != null) {
            if (!fromMDESPush) {
                updateAdapter();
            } else {
                Log.i(TAG, "Case: fromMDESPush");
                for (WalletCard walletCard : walletCards) {
                    // Rows are tagged with their card id. A card with no row currently shown gets
                    // null and is skipped. The check is for exact RelativeLayout class, so
                    // subclasses are skipped as well.
                    View view = listView.findViewWithTag(walletCard.getId());
                    if (view != null && walletCard != null && view.getClass() == RelativeLayout.class) {
                        ImageView cardBackground = (ImageView) view.findViewById(R.id.card_image);
                        if (cardBackground == null) {
                            // The row has no card image to draw on, so the list is rebuilt from
                            // the stored cards instead.
                            updateAdapter();
                            // The full rebuild already covers every card, so there is nothing left
                            // for the loop to do.
                            break;
                        }
                        CardUtil cardUtil = new CardUtil();
                        cardUtil.customizeCard((RelativeLayout) view, walletCard, false);
                        view.invalidate();
                    }
                }
            }
        } else if (cardListViewAdapter != null) {
            updateAdapter();
        } else if (cardListViewAdapter == null) {
            // Filters the passed cards rather than HCE.getAllCards, unlike updateAdapter.
            payCards = CardUtil.getCardsByType("PAY", walletCards);
            cardListViewAdapter = new CardListViewAdapter(Manager.getActivity(), payCards);
            listView.setAdapter(cardListViewAdapter);
            cardListViewAdapter.notifyDataSetChanged();

        }
        swipeRefreshLayout.setRefreshing(false);
        showNoCardsMessage();
    }

    private void showNoCardsMessage() {
        // Counts every stored card of any type, not only the PAY cards that the list shows.
        if(HCE.getAllCards().size()==0){
            noCards.setVisibility(View.VISIBLE);
        }else{
            noCards.setVisibility(View.GONE);
        }
    }

    /**
     * Re-filters the stored cards and rebuilds the row layouts. If CardUtil's flag asks for new
     * graphics, a download is started, and its success comes back to getAllCardGraphicsSuccess.
     */
    private void updateAdapter() {
        payCards = CardUtil.getCardsByType("PAY", HCE.getAllCards());
        notifyAdapter(payCards, cardListViewAdapter);

        //Check for the new card graphics
        if(CardUtil.isNeededToFetchNewGraphics){
            new GetAllCardGraphics(this).execute();
        }

        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Does nothing for a null adapter, such as after destroy. The saved layouts are cleared before
     * new ones are built, and only then is the list told to redraw.
     */
    private void notifyAdapter(ArrayList<WalletCard> payCards, CardListViewAdapter cardListViewAdapter) {
        if (cardListViewAdapter != null) {
            cardListViewAdapter.clearAllSavedLayouts();
            cardListViewAdapter.setUpCostumizedLayouts(payCards);
            cardListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getAllCardGraphicsSuccess() {
        // Reuses the payCards list from the last updateAdapter, rebuilding the layouts so the new
        // graphics are used without fetching the cards again.
        notifyAdapter(payCards, cardListViewAdapter);
    }

    @Override
    public void resume() {
        // Only turns the spinner back on if a download is still running.
        showLoading();
    }

    private class WalletCardRelativeLayout {

        private WalletCard walletCard;
        private RelativeLayout relativeLayout;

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

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        // The base class handles the result first. A failed sync only stops the spinner and keeps
        // communicationMethod for a later success.
        super.returnFromSync(requestIsSuccessfull, errorCode);
        if(!requestIsSuccessfull){
            swipeRefreshLayout.setRefreshing(false);
        } else {
            Log.i(TAG, "Returning from sync");
            // Skipped after destroy, when mainLayout is null.
            if (mainLayout != null && requestIsSuccessfull) {
                Log.i(TAG, "Done getting the cards, number of cards: " + HCE.getAllCards().size());
                updateItemInListView(HCE.getAllCards(), false);
            }
            if (communicationMethod != null) {
                // Cleared right after showing, so the message appears only once.
                Manager.showSnackBar(communicationMethod,false);
                communicationMethod = null;
            }
        }
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

}
