/*
 * Builds the purchase screen's swipeable pager of cards filtered by "MEMBER" and wires its two pay
 * buttons. init inflates the layout, looks up both buttons and then calls updateScreen.
 * updateScreen prepares either the checkout or the contactless layout, and then fills a new
 * PagerAdapterForMemberCard with one page fragment per card. After a successful sync,
 * returnFromSync refills the adapter from the contactless card list. destroy detaches the adapter
 * and empties the views of every card held by HCE. The fields viewPager, mPagerAdapter and
 * mainSwipeLayout are shared by these steps, so init must run before any other callback.
 */
package com.ralvavio.hce.screens.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.PageFragmentForMemberCard;
import com.ralvavio.hce.card_swipe_adapter.PagerAdapterForMemberCard;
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

public class PurchaseMemberScreen extends Screen {

    private static final String TAG = PurchaseMemberScreen.class.getSimpleName();
    private PagerAdapterForMemberCard mPagerAdapter;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Button payButton;
    private Button payButtonHCE;
    private ArrayList<WalletCard> memberCards;
    private SwipeRefreshLayout mainSwipeLayout;

    //Menu items
    @Override
    public boolean hideMenu() {
        // True only when purchase is available, its information is available, and the type is not
        // HCE_NFC; isCloseNavigation uses the same test.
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

    @Override
    public void init() {
        inflater = Manager.getInflater();
        // Inflated with no parent; the result becomes the app's main layout through
        // Manager.setMainLayout below.
        mainSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.purchase_screen_layout, null);
        setupSwipeLayout();
        // Must follow the inflation, because showLoading dereferences mainSwipeLayout.
        showLoading();
        Manager.setMainLayout(mainSwipeLayout);
        Manager.showTabs();
        Manager.showActionBar();
        viewPager = (ViewPager) mainSwipeLayout.findViewById(R.id.myviewpager);
        PurchaseUtil.state = PurchaseUtil.SCREEN_STARTED;
        PurchaseHelper.setShadowForLayouts(mainSwipeLayout);
        // The buttons are looked up before updateScreen because fillAdapter calls getUsingButton,
        // which reads payButtonHCE; running updateScreen first would hit a null field.
        buttonPay();
        buttonCheckoutPay();
        updateScreen();
        // Comes after updateScreen, since mPagerAdapter is only created inside it by setAdapter.
        PurchaseHelper.setupPager(viewPager, mPagerAdapter);
        PurchaseHelper.disableButtonIfItsNecesary(viewPager, getUsingButton());
        PurchaseHelper.showMessageIfCardListIsNull(viewPager, mainSwipeLayout);
    }

    @Override
    public void showLoading() {
        // Only switches the spinner on; returnFromSync switches it off.
        if (CardUtil.isCardsDownloading()) {
            mainSwipeLayout.setRefreshing(true);
        }
    }

    private void setupSwipeLayout() {
        SwipeHelper.setupSRL(mainSwipeLayout, false);
    }

    private void buttonCheckoutPay() {
        payButtonHCE = (Button) mainSwipeLayout.findViewById(R.id.pay_button_hce);
        payButtonHCE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Both buttons act the same way: the card is taken from the pager's current page
                // and passed to payButtonClick.
                WalletCard card = PurchaseHelper.getSelectedCard(viewPager, mPagerAdapter);
                PurchaseHelper.payButtonClick(card, inflater);
            }
        });
    }

    private void buttonPay() {
        payButton = (Button) mainSwipeLayout.findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                WalletCard card = PurchaseHelper.getSelectedCard(viewPager, mPagerAdapter);
                PurchaseHelper.payButtonClick(card, inflater);
            }
        });
    }

    private void setAdapter(ViewPager pager) {
        // Each call builds a fresh adapter and replaces the pager's adapter, so pages added
        // earlier are dropped with the old adapter.
        mPagerAdapter = new PagerAdapterForMemberCard(Manager.getActivity().getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
    }

    private void addItemsToAdapter(final PagerAdapterForMemberCard mPagerAdapter, final ArrayList<WalletCard> memberCards) {
        for (int i = 0; i < memberCards.size(); i++) {
            Fragment page = new PageFragmentForMemberCard();
            Bundle bundle = new Bundle();
            // Each page receives its card serialized as JSON under the key "Card", while the
            // adapter also keeps the card object itself.
            bundle.putString("Card", new Gson().toJson(memberCards.get(i)));
            page.setArguments(bundle);
            mPagerAdapter.addFragment(page, memberCards.get(i));
        }
    }

    public void updateScreen() {
        Manager.showMemberCardsTab();
        PurchaseHelper.showLoading();
        // Checkout layout needs four conditions. The card list chosen later by showCards checks
        // only availability and download.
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
        // Cards from the checkout response, filtered by "MEMBER"; a null or empty result leaves
        // the new adapter empty and hides the circle indicators.
        final ArrayList<WalletCard> memberCards = PurchaseHelper.getCardsForCheckout(PurchaseUtil.getRetrieveCheckoutDataResponse().getCards(), "MEMBER");
        setAdapter(viewPager);
        if (memberCards != null && memberCards.size() > 0) {
            fillAdapter(memberCards);
        } else {
            hideCircles();
        }
    }

    private void fillAdapter(final ArrayList<WalletCard> memberCards) {
        addItemsToAdapter(mPagerAdapter, memberCards);
        // getIndex chooses the page to show; the same index selects the pager item and the card
        // whose information is displayed.
        int index = PurchaseHelper.getIndex(memberCards);
        PurchaseHelper.setAppropriateItemIfItsNecesary(viewPager, index);
        PurchaseHelper.setCardInformation(memberCards, index);
        PurchaseHelper.setUpCardCircles(memberCards, viewPager, mainSwipeLayout);
        PurchaseHelper.enableButton(getUsingButton());
    }

    private void showContactactLessCards() {
        HCE.prepareCards();
        memberCards = PurchaseHelper.getCardsForContactLess("MEMBER");
        setAdapter(viewPager);
        if (memberCards != null && memberCards.size() > 0) {
            fillAdapter(memberCards);
        }else{
            hideCircles();
        }
    }

    @Override
    public void nfcTagAction() {
        Log.i(TAG, "Got nfc scanned");
    }

    @Override
    public void destroy() {
        Log.i(TAG, "Destroyed called");
        // The action bar is shown again unless the screen now current is AddCardScreen; a null
        // current screen also shows it.
        if ((Manager.getCurrentScreen() == null) || ((Manager.getCurrentScreen() != null) && (Manager.getCurrentScreen().getClass() != AddCardScreen.class))) {
            Manager.showActionBar();
        }

        if (viewPager != null) {
            // Detaching the adapter lets the pager let go of its page fragments.
            viewPager.setAdapter(null);
        }

        // Every card held by HCE loses its image drawable and child views; each card's root layout
        // is dereferenced directly, so all of them must have one by now.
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
        // While isMasterpassStarted is set, back closes the checkout; otherwise it finishes the
        // activity.
        if (MainActivity.isMasterpassStarted) {
            Manager.closeCheckout();
        } else {
            Manager.getActivity().finish();
        }
    }

    @Override
    public void returnFromSync(boolean suc, int err) {
        super.returnFromSync(suc, err);
        // The spinner stops whether or not the sync succeeded; only success rebuilds the cards.
        mainSwipeLayout.setRefreshing(false);
        if (suc) {
            updateAdapter();
        }
    }

    private Button getUsingButton() {
        // The visible pay button counts as active; if payButtonHCE is not VISIBLE, payButton is
        // returned.
        return payButtonHCE.getVisibility() == View.VISIBLE ? payButtonHCE : payButton;
    }

    private void updateAdapter() {
        // Always reloads from the contactless list, whichever mode the screen started in.
        mPagerAdapter.resetData();
        memberCards = PurchaseHelper.getCardsForContactLess("MEMBER");
        if (memberCards != null && memberCards.size() > 0) {
            // The pager can have no adapter after an earlier empty refresh cleared it; setAdapter
            // then creates and attaches a new adapter, which fillAdapter fills.
            if (viewPager.getAdapter() == null) {
                setAdapter(viewPager);
            }
            fillAdapter(memberCards);
        } else {
            // Notifying the emptied adapter before detaching it makes the pager drop its stale
            // pages.
            mPagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(null);
            hideCircles();
            Manager.hideCardExtraInformation();
        }
        PurchaseHelper.disableButtonIfItsNecesary(viewPager, getUsingButton());
        PurchaseHelper.showMessageIfCardListIsNull(viewPager, mainSwipeLayout);
    }

    /**
     * Hides the row of circle indicators, used whenever there are no cards to page through.
     */
    private void hideCircles() {
        ((LinearLayout) mainSwipeLayout.findViewById(R.id
                .purchase_screen_circles_linear_layout)).setVisibility(View.GONE);
    }
}
