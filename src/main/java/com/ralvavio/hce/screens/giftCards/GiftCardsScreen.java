/*
 * Shows the user's gift cards as a swipeable carousel with page-indicator dots. From it the user
 * can open a chosen card's barcode screen, or use the floating button to open a screen for
 * choosing among the available chains. init builds the views and, when isRefreshNeeded is set,
 * starts two background requests; it then renders whatever card list is already held in static
 * fields. The request callbacks later redraw the carousel and enable or disable the main button.
 * The card list, chain types, refresh flag and pager position are static, so they outlive one
 * screen instance and are reused by the next, and pull-to-refresh reruns the same fetch.
 */
package com.ralvavio.hce.screens.giftCards;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.GetGiftCards;
import com.ralvavio.hce.async_tasks.GetGiftCardsChains;
import com.ralvavio.hce.async_tasks.response_listeners.GiftCardsChainsListener;
import com.ralvavio.hce.async_tasks.response_listeners.GiftCardsListener;
import com.ralvavio.hce.card_swipe_adapter.PagerAdapterForGiftCard;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.communication.model.AppGiftCardType;
import com.ralvavio.hce.communication.objects.ResponseGiftCards;
import com.ralvavio.hce.communication.objects.ResponseGiftCardsChains;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.ScalePageTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GiftCardsScreen extends Screen implements GiftCardsListener, GiftCardsChainsListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These sizes are in density-independent units; CARD_WIDTH and CARD_HEIGHT are their pixel
     * equivalents, computed once when the class loads.
     */
    public static int PADDING_WIDTH = 302;
    public static int PADDING_HEIGHT = 190;
    public static int CARD_WIDTH = DeviceUtil.getDensityPixels(PADDING_WIDTH);
    public static int CARD_HEIGHT = DeviceUtil.getDensityPixels(PADDING_HEIGHT);
    /**
     * The pager page that init restores; fetchCards resets it to 0, so a refreshed list starts at
     * the first card.
     */
    public static  int viewPagerPosition;
    /**
     * Starts true so the first init fetches; it is set false after a successful card response,
     * after which init reuses the static list and only pull-to-refresh fetches again.
     */
    public static boolean isRefreshNeeded = true;
    private SwipeRefreshLayout mainSwipeLayout;
	private Button btnGiftCards;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private RelativeLayout rlGiftCards;
    private RelativeLayout noCardLayout;
    private PagerAdapterForGiftCard adapter;
    /**
     * The fraction of the spare horizontal width beside one card that neighbouring pages overlap;
     * see setupPager.
     */
    private static double DISTANCE_BETWEEN_PAGES = 0.7;
    /**
     * Filled by the chains response and sorted by name; it is null until then and is replaced by
     * an empty list when the response has none.
     */
    private static ArrayList<AppGiftCardType> cardTypesToApply;
    public static ArrayList<AppGiftCard> giftCardList;
    public static AppGiftCard choosenGiftCard;

    @Override
    public String title() {
        return Manager.getText(R.string.gift_cards_title);
    }

    @Override
    public void init() {
        // setupViews must run first because every later step uses the views it looks up.
        setupViews();
        setupSwipeLayouts();
        // The requests are asynchronous, so the code below renders the list held from an earlier
        // response, or shows the no-cards message, and the callbacks redraw when data arrives.
        if(isRefreshNeeded)
            fetchCards();
        if(giftCardList != null && giftCardList.size() > 0){
            setupLayouts(giftCardList);
        } else {
            showMessageNoCards();
        }
        if(cardTypesToApply != null && cardTypesToApply.size() > 0){
            setupFab();
        }
        addOnClickToButton();
        setViewPagerPosition(viewPager, viewPagerPosition);
    }

    private void setViewPagerPosition(ViewPager viewPager, int viewPagerPosition) {
        if(viewPager.getCurrentItem() != viewPagerPosition){
            viewPager.setCurrentItem(viewPagerPosition);
        }
    }

    private void setupSwipeLayouts() {
        mainSwipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary);
        mainSwipeLayout.setOnRefreshListener(this);
    }

    private void addOnClickToButton() {
        btnGiftCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the chains response arrives the button does nothing, since a card's type
                // cannot be looked up yet.
                if(cardTypesToApply != null){
                    choosenGiftCard = getChoosenCard();
                    AppGiftCardType choosenGiftCardType = getTypeFromCard(choosenGiftCard);
                    Manager.startScreen(new QrCodeGiftCardScreen(choosenGiftCardType, choosenGiftCard));
                }
            }
        });
    }

    /**
     * Searches the types in order, matching the card's chain id against each type's, and returns
     * the first match or null when none matches; a null chain id on the card throws
     * NullPointerException.
     */
    private AppGiftCardType getTypeFromCard(AppGiftCard choosenCard) {
        AppGiftCardType choosenType = null;
        String chainId = choosenCard.getChainId();
        for(AppGiftCardType cardType : cardTypesToApply){
            String chainIdCard = cardType.getChainId();
            if(chainId.equals(chainIdCard)){
                choosenType = cardType;
                break;
            }
        }
        return choosenType;
    }

    private AppGiftCard getChoosenCard() {
        int position = viewPager.getCurrentItem();
        return adapter.getCardByPosition(position);
    }

    private void showMessageNoCards() {
        rlGiftCards.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);
    }

    private void setupFab() {
        // Callbacks from fetchCards can arrive after the user has moved on, so the floating button
        // (looked up through Manager, not this screen's layout) is only shown while this exact
        // class is the current screen.
        if(isScreenVisible()) {
            fab = (FloatingActionButton)Manager.findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            setOnClickListener(fab);
        }
    }

    private boolean isScreenVisible() {
        // Uses exact class comparison, so a subclass of GiftCardsScreen would not count as
        // visible.
        return Manager.getCurrentScreen().getClass() == GiftCardsScreen.class;
    }

    private void setOnClickListener(FloatingActionButton fab) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Screen screen = new ChooseGiftCardScreen(cardTypesToApply);
                Manager.startScreen(screen);
            }
        });
    }

    private void fetchCards() {
        // Only the chains callbacks turn this spinner off; the card callbacks leave it as is.
        mainSwipeLayout.setRefreshing(true);
        String countryCode = Manager.getCountryCodeFromLocale();
        viewPagerPosition = 0;
        // These are two independent requests whose callbacks can return in either order, and each
        // callback updates only its own part of the screen.
        new GetGiftCards(countryCode, this).execute();
        new GetGiftCardsChains(this, false).execute();
    }

    private void setupViews() {
        LayoutInflater inflater = Manager.getInflater();
        // Inflated without a parent; Manager.setMainLayout below attaches it.
        mainSwipeLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.gift_cards,null);
        noCardLayout = (RelativeLayout) mainSwipeLayout.findViewById(R.id.rlNoCards);
        rlGiftCards = (RelativeLayout) mainSwipeLayout.findViewById(R.id.rlGiftCards);
        btnGiftCards = (Button) mainSwipeLayout.findViewById(R.id.btnGiftCards);
        viewPager = (ViewPager) mainSwipeLayout.findViewById(R.id.vpGiftCards);
		Manager.getActivity().showMenu();
		Manager.hideTabs();
        Manager.setMainLayout(mainSwipeLayout, null);
    }

    private void setupLayouts(ArrayList<AppGiftCard> giftCardList) {
        showLayoutForCards();
        setAdapter(viewPager, giftCardList);
        setupPager(viewPager, adapter);
        setUpCardCircles(giftCardList, viewPager, mainSwipeLayout);
    }

    private void setUpCardCircles(ArrayList<AppGiftCard> cards, ViewPager viewPager,
                                  SwipeRefreshLayout mainLayout) {
        LinearLayout circleLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.purchase_screen_circles_linear_layout);
        circleLinearLayout.setVisibility(View.VISIBLE);
        // Cleared first so that a redraw after refresh does not append a second row of dots.
        circleLinearLayout.removeAllViews();
        // Adds one dot per card, using the selected drawable for the pager's current item; for
        // example, three cards with item 1 current give unselected, selected, unselected.
        for(int i = 0; i < cards.size(); i++){
            ImageView circleImage = new ImageView(Manager.getActivity());
            if(i == viewPager.getCurrentItem()){
                circleImage.setBackgroundResource(R.drawable.purchase_selected_circle);
            } else {
                circleImage.setBackgroundResource(R.drawable.unselected_circle);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DeviceUtil.getDensityPixels(5), 0, DeviceUtil.getDensityPixels(5), 0);
            circleImage.setLayoutParams(layoutParams);
            circleLinearLayout.addView(circleImage);
        }
    }

    private void setupPager(ViewPager pager, PagerAdapterForGiftCard adapter) {
        // Worked example: on a 1080 px wide device where the card is 906 px, the spare width is
        // 174, 174 * 0.7 = 121.8 truncates to 121, and the page margin becomes -121 px.
        int cardPixelWidth = DeviceUtil.getDensityPixels(PADDING_WIDTH);
        int distanceBetweenPagerPages = DeviceUtil.getDeviceWidth() - cardPixelWidth ;
        int distance = (int) (distanceBetweenPagerPages * DISTANCE_BETWEEN_PAGES);
        // negative margin lets neighbouring cards peek in from the sides
        pager.setPageMargin(-distance);
        // Keeps two pages on each side alive, so the overlapping neighbours stay drawn while
        // swiping.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new OnPageChangeListener(mainSwipeLayout));
        pager.setPageTransformer(true, new ScalePageTransformer());
    }

    private void setAdapter(ViewPager viewPager, ArrayList<AppGiftCard> cards) {
        adapter = new PagerAdapterForGiftCard(Manager.getActivity().getSupportFragmentManager(), cards);
        viewPager.setAdapter(adapter);
    }

    private void showLayoutForCards() {
        noCardLayout.setVisibility(View.GONE);
        rlGiftCards.setVisibility(View.VISIBLE);
        btnGiftCards.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // fab is only assigned when setupFab ran while this screen was current, so it may still be
        // null here.
        if(fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void giftCardsChainsResponseSuccess(ResponseGiftCardsChains response) {
        cardTypesToApply = response.getGiftCardChains();
        if(cardTypesToApply != null && cardTypesToApply.size() > 0) {
            // Sorted in place, so ChooseGiftCardScreen receives the chains in this order.
            sortAlphabeticallByName(cardTypesToApply);
            PurchaseHelper.enableButton(btnGiftCards);
            setupFab();
        } else {
            // An empty list makes the click handler treat the chains as loaded, while the button
            // itself is disabled.
            cardTypesToApply = new ArrayList<>();
            PurchaseHelper.disableButton(btnGiftCards);
        }
        mainSwipeLayout.setRefreshing(false);
    }

    public static void sortAlphabeticallByName(ArrayList<AppGiftCardType> cardTypesToApply) {
        Collections.sort(cardTypesToApply, new Comparator<AppGiftCardType>() {
            @Override
            public int compare(AppGiftCardType lh, AppGiftCardType rh) {
                // The comparison ignores case, so "apple" sorts before "Banana"; a null name
                // throws NullPointerException.
                return lh.getName().compareToIgnoreCase(rh.getName());
            }
        });
    }

    @Override
    public void giftCardsChainsResponseFail(Integer statusCode) {
        mainSwipeLayout.setRefreshing(false);
        showErrorMessage(statusCode);
    }

    @Override
    public void giftCardsResponseSuccess(ResponseGiftCards response) {
        // The flag is cleared on success only, so after a failed response the next init fetches
        // again.
        isRefreshNeeded = false;
        giftCardList = response.getGiftCards();
        if(giftCardList != null && giftCardList.size() > 0){
            setupLayouts(giftCardList);
        } else {
            // Stored as an empty list, so the next init shows the no-cards message.
            giftCardList = new ArrayList<AppGiftCard>();
            showMessageNoCards();
        }
    }

    @Override
    public void giftCardsResponseFail(Integer statusCode) {
        showErrorMessage(statusCode);
    }

    private void showErrorMessage(Integer statusCode){
        int tempStatusCode;
        // A null status code is mapped to 0 before the message lookup.
        if(statusCode == null){
            tempStatusCode = 0;
        } else{
            tempStatusCode = statusCode;
        }
        String errorMessage = CommunicationHelper.getMessageFromStatusCode(tempStatusCode);
        Manager.showToast(errorMessage);
    }

    @Override
    public void back(){
        Manager.showAppropriateScreen();
    }

    @Override
    public void onRefresh() {
        fetchCards();
    }
}
