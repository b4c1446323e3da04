/*
 * Shows the pager of cards filtered by "PAY". A placeholder add-card entry is always inserted at
 * index 0, so the list is never empty. The screen registers itself with each new adapter as the
 * PurchaseButtonStateListener, and changeButtonState disables the active pay button while position
 * 0 is showing. init finds both buttons, builds the pager through updateScreen, and then attaches
 * the click listeners. returnFromSync refills the existing adapter from the contactless list. An
 * optional animation passed to the constructor is handed to Manager.setMainLayout.
 */
package com.ralvavio.hce.screens.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.PageFragmentForMemberCard;
import com.ralvavio.hce.card_swipe_adapter.PagerAdapterForMemberCard;
import com.ralvavio.hce.card_swipe_adapter.PurchaseButtonStateListener;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.SwipeHelper;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;

public class PurchaseScreen extends Screen implements PurchaseButtonStateListener {

    private static final String TAG = PurchaseScreen.class.getSimpleName();
    /**
     * Display values for the placeholder add-card entry that getCardToAddNewCards builds.
     */
    private static String TRUNCATED_CARD_NR = "**** **** **** ****";
    private static String CARD_HOLDER_NAME = "F\u00f6rnamn Efternamn";
    private static final int FIRST_INDEX_IN_LIST = 0;
    private static String CARD_ALIAS = "Skapa nytt kort";
    private PagerAdapterForMemberCard mPagerAdapter;
    private ViewPager viewPager;
    private Button payButton;
    private LayoutInflater inflater;
    private Button payButtonHCE;
    private ArrayList<WalletCard> payCards;
    private SwipeRefreshLayout mainSwipeLayout;
    /**
     * Null means the main layout is set without an animation.
     */
    private Integer animation;

    //Menu items
    @Override
    public boolean hideMenu() {
        return PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationAvailable() && !PurchaseUtil.isPurchaseType(PurchaseUtil.HCE_NFC);
    }

    @Override
    public boolean isCloseNavigation() {
        return PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationAvailable() && !PurchaseUtil.isPurchaseType(PurchaseUtil.HCE_NFC);
    }

    @Override
    public String title() {
        return Manager.getText(R.string.app_name);
    }

    public PurchaseScreen() {
    }

    public PurchaseScreen(final Integer animation) {
        this.animation = animation;
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.purchase_screen_layout, null);
        // Looked up before updateScreen, because showCheckoutCards and showContactactLessCards
        // call getUsingButton, which reads payButtonHCE.
        payButtonHCE = (Button) mainSwipeLayout.findViewById(R.id.pay_button_hce);
        payButton = (Button) mainSwipeLayout.findViewById(R.id.pay_button);
        setupSwipeLayout();
        showLoading();
        if(animation != null) {
            Manager.setMainLayout(mainSwipeLayout, animation);
        }else{
            Manager.setMainLayout(mainSwipeLayout);
        }
        Manager.showActionBar();
        Manager.showTabs();
        viewPager = (ViewPager) mainSwipeLayout.findViewById(R.id.myviewpager);
        PurchaseUtil.state = PurchaseUtil.SCREEN_STARTED;
        PurchaseHelper.setShadowForLayouts(mainSwipeLayout);
        updateScreen();
        // Needs the mPagerAdapter created inside updateScreen.
        PurchaseHelper.setupPager(viewPager, mPagerAdapter);
        // The listeners can be attached after the pager is built because they read viewPager and
        // mPagerAdapter only when clicked.
        buttonPay();
        buttonCheckoutPay();
        PurchaseHelper.disableButtonIfItsNecesary(viewPager, getUsingButton());
        PurchaseHelper.showMessageIfCardListIsNull(viewPager, mainSwipeLayout);
    }

    private void setupSwipeLayout() {
        SwipeHelper.setupSRL(mainSwipeLayout, false);
    }

    @Override
    public void showLoading() {
        if (CardUtil.isCardsDownloading()) {
            mainSwipeLayout.setRefreshing(true);
        }
    }

    private void buttonCheckoutPay() {
        payButtonHCE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                WalletCard card = PurchaseHelper.getSelectedCard(viewPager, mPagerAdapter);
                PurchaseHelper.payButtonClick(card, inflater);
            }
        });
    }

    private void buttonPay() {
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                WalletCard card = PurchaseHelper.getSelectedCard(viewPager, mPagerAdapter);
                PurchaseHelper.payButtonClick(card, inflater);
            }
        });
    }

    private void setAdapter(final ViewPager pager, final ArrayList<WalletCard> cards) {
        // Registers this screen as the adapter's button-state listener, then adds the pages once
        // the adapter is attached.
        mPagerAdapter = new PagerAdapterForMemberCard(Manager.getActivity().getSupportFragmentManager(), this);
        pager.setAdapter(mPagerAdapter);
        addItemsToAdapter(mPagerAdapter, cards);
    }

    private void addItemsToAdapter(final PagerAdapterForMemberCard mPagerAdapter, final ArrayList<WalletCard> memberCards) {
        for (int i = 0; i < memberCards.size(); i++) {
            Fragment page = new PageFragmentForMemberCard();
            Bundle bundle = new Bundle();
            // The card travels to its page as JSON under the key "Card".
            bundle.putString("Card", new Gson().toJson(memberCards.get(i)));
            page.setArguments(bundle);
            mPagerAdapter.addFragment(page, memberCards.get(i));
        }
    }

    public void updateScreen() {
        Manager.showPaymentCardTab();
        PurchaseHelper.showLoading();
        // The checkout layout needs the information to be available and a type other than HCE_NFC;
        // showCards picks the card source from availability and download alone.
        if (PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationDownloaded() && PurchaseUtil.isPurchaseInformationAvailable() && !PurchaseUtil.isPurchaseType(PurchaseUtil.HCE_NFC)) {
            PurchaseHelper.prepareCheckout(mainSwipeLayout, this, viewPager);
        } else {
            PurchaseHelper.prepareContactLess(mainSwipeLayout);
        }
        showCards();
    }

    private void showCards() {
        if (PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationDownloaded()) {
            showCheckoutCards();
        } else {
            showContactactLessCards();
        }
    }

    private void showCheckoutCards() {
        // This list is used without a null check, so getCardsForCheckout must return a list here.
        // Inserting at index 0 shifts every real card up by one: two cards A and B become
        // [add-card, A, B].
        final ArrayList<WalletCard> payCards = PurchaseHelper.getCardsForCheckout(PurchaseUtil.getRetrieveCheckoutDataResponse().getCards(), "PAY");
        payCards.add(FIRST_INDEX_IN_LIST, getCardToAddNewCards());
        setAdapter(viewPager, payCards);
        int index = PurchaseHelper.getIndex(payCards);
        // Index 0 is the add-card placeholder, so the pay button starts disabled when getIndex
        // picks it.
        if(index == 0){
            PurchaseHelper.disableButton(getUsingButton());
        }
        PurchaseHelper.setAppropriateItemIfItsNecesary(viewPager, index);
        PurchaseHelper.setCardInformation(payCards, index);
        PurchaseHelper.setUpCardCircles(payCards, viewPager, mainSwipeLayout);
    }

    private void showContactactLessCards() {
        HCE.prepareCards();
        payCards = PurchaseHelper.getCardsForContactLess("PAY");
        // A null list becomes empty, so the pager still has the single placeholder page.
        if(payCards == null) payCards = new ArrayList<>();
        payCards.add(FIRST_INDEX_IN_LIST, getCardToAddNewCards());
        setAdapter(viewPager, payCards);
        int index = PurchaseHelper.getIndex(payCards);
        if(index == 0){
            PurchaseHelper.disableButton(getUsingButton());
        }
        PurchaseHelper.setAppropriateItemIfItsNecesary(viewPager, index);
        PurchaseHelper.setCardInformation(payCards, index);
        PurchaseHelper.setUpCardCircles(payCards, viewPager, mainSwipeLayout);
    }

    private WalletCard getCardToAddNewCards() {
        WalletCard card;
        // The cached placeholder is reused only if its layout still exists; otherwise a new one
        // with zero expiry and placeholder texts is built, given a layout, and cached in HCE.
        if ((HCE.getAddCardCard() != null) && (HCE.getAddCardCard().getRootLayout() != null)) {
            card = HCE.getAddCardCard();
        } else {
            card = new WalletCard();
            card.setCard(null);
            card.setCardHolderName(CARD_HOLDER_NAME);
            card.setExpMonth(0);
            card.setExpYear(0);
            card.setTruncatedCardNr(TRUNCATED_CARD_NR);
            card.setAlias(CARD_ALIAS);
            card.createLayout(true);
            HCE.setAddCardCard(card);
        }

        return card;
    }

    @Override
    public void nfcTagAction() {
        Log.i(TAG, "Got nfc scanned");
    }

    @Override
    public void destroy() {
        Log.i(TAG, "Destroyed called");
        if ((Manager.getCurrentScreen() == null) || ((Manager.getCurrentScreen() != null) && (Manager.getCurrentScreen().getClass() != AddCardScreen.class))) {
            Manager.showActionBar();
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        // Each card held by HCE has its image and child views cleared, so every card must already
        // have a root layout.
        for (final WalletCard card : HCE.getCards()) {
            final RelativeLayout layout = card.getRootLayout();
            ImageView imageView = (ImageView) layout.findViewById(R.id.card_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            layout.removeAllViews();
        }
        System.gc();
    }

    @Override
    public void resume() {
        showLoading();
    }

    @Override
    public void back() {
        // With isMasterpassStarted set, back closes the checkout; otherwise it ends the activity.
        if (MainActivity.isMasterpassStarted) {
            Manager.closeCheckout();
        } else {
            Manager.getActivity().finish();
        }
    }

    @Override
    public void changeButtonState(int position) {
        Button button = getUsingButton();
        // Acts only on a change: moving onto 0 while enabled disables the button, and leaving 0
        // while disabled enables it. Repeated calls for the same side do nothing.
        if (position == 0 && button.isEnabled()) {
            PurchaseHelper.disableButton(button);
        } else if(position != 0 && !button.isEnabled()){
            enableButton(button);
        }
    }

    private Button getUsingButton() {
        return payButtonHCE.getVisibility() == View.VISIBLE ? payButtonHCE : payButton;
    }

    /**
     * Enables the button and sets its text color to white.
     */
    private void enableButton(final Button button) {
        button.setEnabled(true);
        int colorId = R.color.white;
        button.setTextColor(ContextCompat.getColor(Manager.getActivity(), colorId));
    }

    @Override
    public void returnFromSync(boolean suc, int err) {
        super.returnFromSync(suc, err);
        // The spinner stops on both outcomes; only a successful sync refreshes the cards.
        mainSwipeLayout.setRefreshing(false);
        if (suc) {
            updateAdapter();
        }
    }

    private void updateAdapter() {
        // The existing adapter is emptied and refilled in place rather than replaced, so it stays
        // attached to the pager.
        mPagerAdapter.resetData();
        payCards = PurchaseHelper.getCardsForContactLess("PAY");
        if(payCards == null) payCards = new ArrayList<>();
        // The placeholder is re-inserted at the front of the reloaded list, keeping index 0 as the
        // add-card entry.
        payCards.add(FIRST_INDEX_IN_LIST, getCardToAddNewCards());
        addItemsToAdapter(mPagerAdapter, payCards);
        int index = PurchaseHelper.getIndex(payCards);
        // The button is only ever enabled here; when the index is 0, its current state is left as
        // it is.
        if(index != 0){
            PurchaseHelper.enableButton(getUsingButton());
        }
        PurchaseHelper.setAppropriateItemIfItsNecesary(viewPager, index);
        PurchaseHelper.setCardInformation(payCards, index);
        PurchaseHelper.setUpCardCircles(payCards, viewPager, mainSwipeLayout);
        PurchaseHelper.showMessageIfCardListIsNull(viewPager, mainSwipeLayout);
    }
}
