/*
 * Account screen that shows the available credit of the wallet's loyo card, with a pay button,
 * inside a swipe-refresh layout. init depends on its call order: the layout is inflated before
 * showLoading touches it, and the view fields are looked up in initializeData before
 * setupCardAndViews uses them. Without a loyo card, a message replaces the amount and the pay
 * button is disabled. With one, the formatted credit is shown and the button starts a purchase
 * through PurchaseHelper. A successful sync reruns the card setup, and every sync return stops the
 * refresh spinner.
 */
package com.ralvavio.hce.screens.purchase;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.SwipeHelper;
import com.ralvavio.hce.vo.WalletCard;

public class PurchaseAccountScreen extends Screen {
    private static final String TAG = PurchaseAccountScreen.class.getSimpleName();

    private LayoutInflater inflater;
    private WalletCard loyoCard;
    private TextView amountText;
    private TextView noLoyoText;
    private TextView availabilityText;
    private SwipeRefreshLayout mainSwipeLayout;
    private Button payButton;

    @Override
    public void init() {
        inflater = Manager.getInflater();
        // Must run first, because showLoading and initializeData both dereference mainSwipeLayout.
        setupMainSwipeLayout();
        showLoading();
        Manager.showAccountTab();
        Manager.setMainLayout(mainSwipeLayout, null);
        personalizeActionBar();
        // Must come before setupCardAndViews, which uses these view fields without null checks.
        initializeData();
        setupCardAndViews();
    }

    private void setupMainSwipeLayout(){
        mainSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.purchase_account, null);
        SwipeHelper.setupSRL(mainSwipeLayout, false);
    }


    private void setupCardAndViews(){
        // The loyo card is looked up again on each call, so a later sync can move the screen
        // between the two states.
        loyoCard = CardUtil.getHCELoyoCard();
        if (loyoCard != null) {
            setupIfUserHasLoyo();
        } else {
            setupIfLoyoIsNull();
        }
    }

    @Override
    public void resume(){
        showLoading();
    }

    @Override
    public void showLoading() {
        // The spinner starts only while cards are downloading. returnFromSync turns it off.
        if(CardUtil.isCardsDownloading()) {
            mainSwipeLayout.setRefreshing(true);
        }
    }

    private void setupIfLoyoIsNull() {
        noLoyoText.setVisibility(View.VISIBLE);
        amountText.setVisibility(View.GONE);
        availabilityText.setVisibility(View.GONE);
        disableButton(payButton);
    }

    private void setupIfUserHasLoyo() {
        amountText.setVisibility(View.VISIBLE);
        noLoyoText.setVisibility(View.GONE);
        availabilityText.setVisibility(View.VISIBLE);
        // The text combines the card's available credit with its currency code.
        String amount = CurrencyConverter.amountWithCurrency(loyoCard.getCreditAvailable(), loyoCard.getCreditCurrencyCode());
        String purchaseAmount = amount;
        amountText.setText(purchaseAmount);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseHelper purchaseHelper = new PurchaseHelper();
                // The click reads the loyoCard field at click time, so it uses whatever card the
                // most recent setup stored.
                purchaseHelper.payButtonClick(loyoCard, inflater);
            }
        });
    }

    private void initializeData() {
        payButton = (Button) mainSwipeLayout.findViewById(R.id.hce_pay_button);
        amountText = (TextView) mainSwipeLayout.findViewById(R.id.loyo_hce_available_amount);
        noLoyoText = (TextView) mainSwipeLayout.findViewById(R.id.no_loyo);
        availabilityText = (TextView) mainSwipeLayout.findViewById(R.id.text_availability);
    }

    private void personalizeActionBar() {
        Manager.showActionBar();
        Manager.showTabs();
        Manager.showAccountTab();
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
        int buttonTextColor = R.color.disabledText;
            // ContextCompat.getColor resolves the color resource id into a color int for the
            // current activity.
            button.setTextColor(ContextCompat.getColor(Manager.getActivity(), buttonTextColor));

    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        super.returnFromSync(requestIsSuccessfull, errorCode);
        if (requestIsSuccessfull) {
            setupCardAndViews();
        }
        // Refreshing is stopped whether or not the sync succeeded.
        mainSwipeLayout.setRefreshing(false);
    }

    @Override
    public void back(){
        // Back closes the whole activity instead of moving to another screen.
        Manager.getActivity().finish();
    }
}
