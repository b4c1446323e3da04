/*
 * Confirmation screen after an HCE purchase, showing the selected card's available credit and a
 * card image. The screen hides the tabs and reports that the menu is hidden and navigation closes.
 * When no card is selected, the layout is shown without an amount or image. The loyo card shows a
 * fixed image, while any other card gets a card view customized by CardUtil and added to the
 * layout.
 */
package com.ralvavio.hce.screens.purchase;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.vo.WalletCard;

public class PurchaseDoneHCEScreen extends Screen {
    private static final String TAG = PurchaseDoneHCEScreen.class.getSimpleName();
    private LayoutInflater inflater;
    private RelativeLayout mainLayout;

    @Override
    public boolean hideMenu(){
        return true;
    }

    @Override
    public boolean isCloseNavigation(){
        return true;
    }

    /**
     *
     * @return if card is loyo card
     */
    private boolean isItLoyoCard() {
        // selectedCard is dereferenced without a check. init calls showCardImage, and through it
        // this method, only after confirming the selection is non-null.
        WalletCard selectedCard = PurchaseUtil.getSelectedHCECard();
        WalletCard loyoCard = CardUtil.getHCELoyoCard();
        // Cards are matched by id. The result is false when the wallet has no loyo card.
        return loyoCard != null && selectedCard.getId().equals(loyoCard.getId());
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.complete_purchase_hce, null);
        Manager.hideTabs();
        Manager.setMainLayout(mainLayout, 1);
        WalletCard selectedCard = PurchaseUtil.getSelectedHCECard();
        if (selectedCard != null){
            setAmount(selectedCard);
            showCardImage(selectedCard);
        }
    }

    private void showCardImage(WalletCard selectedCard) {
        RelativeLayout cardRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.rlCardLayout);
        ImageView ivLoyoImage = (ImageView) mainLayout.findViewById(R.id.ivLoyoImage);

        if (isItLoyoCard()) {
            ivLoyoImage.setVisibility(View.VISIBLE);
        } else {
            // A fresh card view is inflated and added on each call, so calling this repeatedly
            // would stack views in the container.
            RelativeLayout featureLayout = (RelativeLayout) View.inflate(Manager.getActivity(), R.layout.card, null);
            CardUtil cardUtil = new CardUtil();
            cardUtil.customizeCard(featureLayout, selectedCard);
            cardRelativeLayout.addView(featureLayout);
        }
    }

    private void setAmount(WalletCard selectedCard) {
        // Shows the card's available credit after the purchase, not the purchase amount.
        String amount = CurrencyConverter.amountWithCurrency(selectedCard.getCreditAvailable(), selectedCard.getCreditCurrencyCode());
        TextView txtAmount = (TextView)mainLayout.findViewById(R.id.available_amount);
        txtAmount.setText(amount);
    }

    @Override
    public void back() {
        Manager.startScreen(new PurchaseScreen(), 2);
    }

    @Override
    public void nfcTagAction(){
        // NFC scans on this screen are only logged.
        Log.i(TAG, "Got nfc scanned");
    }
}
