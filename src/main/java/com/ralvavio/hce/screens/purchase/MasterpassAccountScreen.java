/*
 * Builds a checkout screen from the checkout data held in PurchaseUtil. The screen shows the
 * purchase amount, the store, the delivery address, the accepted card logos and the balance of the
 * first card filtered as "LOYO". init inflates the layout and installs it. Only when a checkout
 * data response exists does it pick the card, switch between the card and no-card layouts, fill
 * the texts, wire the pay button to PurchaseHelper and the address row to
 * ChooseDeliveryAddressScreen, and add one logo per accepted card type. Every helper reads view
 * fields that setupViews assigns, so setupViews must run first. Back closes the whole checkout.
 */
package com.ralvavio.hce.screens.purchase;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletShippingAddress;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MasterpassAccountScreen extends Screen {

    private static final String TAG = PurchaseAccountScreen.class.getSimpleName();
    /**
     * Logo size in density-independent units, converted through DeviceUtil.getDensityPixels for
     * each logo's layout params in showAcceptedCards.
     */
    private static final int DENSITY_PIXEL_WIDTH = 34;
    private static final int DENSITY_PIXEL_HEIGHT = 22;
    private TextView amountText;
    private TextView deliveryAddress;
    private Button payButton;
    /**
     * First card returned by the "LOYO" filter, or null when the response has none. A null value
     * selects the no-card layout and disables the pay button.
     */
    private WalletCard loyoCard;
    private LayoutInflater inflater;
    private ScrollView mainLayout;
    private RelativeLayout deliveryInformation;
    /**
     * Formatted amount string, set in setAmountToPay and shown in amountText.
     */
    private String purchaseAmount;
    private TextView availableAmountTextView;
    private TextView messageView;
    private TextView errorView;
    private RelativeLayout rlLoyoImage;
    private LinearLayout llNoLoyoImage;

    @Override
    public void init() {
        // Must come first: every later step reads the view fields assigned here, and mainLayout
        // must exist before Manager installs it.
        setupViews();
        Manager.setMainLayout(mainLayout, null);
        Manager.showTabs();
        Manager.showActionBar();
        // Without a checkout data response none of the steps below run, so the inflated layout
        // stays unfilled and has no click listeners.
        if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
            ArrayList<WalletCard> loyoCards = PurchaseHelper.getCardsForCheckout(PurchaseUtil.getRetrieveCheckoutDataResponse().getCards(), "LOYO");
            // Only the first matching card is used. With a null or empty list, loyoCard keeps its
            // current value.
            if (loyoCards != null && loyoCards.size() > 0) {
                loyoCard = loyoCards.get(0);
            }
            if (loyoCard == null) {
                showNoCardsLayout();
            } else {
                showCardsLayout();
                setAvailableAmount(loyoCard);
            }

            setAmountToPay();
            setStore();
            // Disabling happens before the listener is attached. A disabled Android button
            // receives no clicks, so the listener does not run for a null card.
            disableButtonIfIsNeccesary(payButton, loyoCard);
            setOnClickOnButton(payButton, loyoCard);

            setAddress();
            setOnClickOnShippingAddress();

            showAcceptedCards();
        }
    }

    /**
     * Formats the card's available credit with the card's own currency code. It is called only
     * when a card was found, because it dereferences loyoCard.
     */
    private void setAvailableAmount(WalletCard loyoCard) {
        Long creditAvailable = loyoCard.getCreditAvailable();
        String currencyCode = loyoCard.getCreditCurrencyCode();
        String availableAmount = CurrencyConverter.amountWithCurrency(creditAvailable, currencyCode);
        availableAmountTextView.setText(availableAmount);
    }

    /**
     * Mirror of showNoCardsLayout: each view shown here is hidden there and the reverse.
     */
    private void showCardsLayout() {
        errorView.setVisibility(View.GONE);
        availableAmountTextView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        rlLoyoImage.setVisibility(View.VISIBLE);
        llNoLoyoImage.setVisibility(View.GONE);
    }

    private void showNoCardsLayout() {
        errorView.setVisibility(View.VISIBLE);
        availableAmountTextView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        rlLoyoImage.setVisibility(View.GONE);
        llNoLoyoImage.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates purchase_masterpass_account with no parent and looks up every view by id inside
     * that ScrollView.
     */
    private void setupViews() {
        inflater = Manager.getInflater();
        mainLayout = (ScrollView) inflater.inflate(R.layout.purchase_masterpass_account, null);
        amountText = (TextView) mainLayout.findViewById(R.id.payment_amount);
        payButton = (Button) mainLayout.findViewById(R.id.pay_button_mp);
        deliveryAddress = (TextView) mainLayout.findViewById(R.id.delivery_address);
        availableAmountTextView = (TextView) mainLayout.findViewById(R.id.availible_amount_text_view);
        errorView = (TextView) mainLayout.findViewById(R.id.no_loyo_mp);
        messageView = (TextView) mainLayout.findViewById(R.id.text_primary);
        deliveryInformation = (RelativeLayout) mainLayout.findViewById(R.id.delivery_information);
        rlLoyoImage = (RelativeLayout) mainLayout.findViewById(R.id.rlLoyoImage);
        llNoLoyoImage = (LinearLayout) mainLayout.findViewById(R.id.llNoLoyoImage);
    }

    /**
     * Rebuilds the accepted-cards row with one ImageView per card type that has a logo. A
     * NullPointerException anywhere in the method is caught and shown as a server-error toast.
     */
    private void showAcceptedCards() {
        try {
            if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null &&
                    PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes() != null &&
                    PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes().size() > 0) {
                LinearLayout acceptedCardsListLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.accepted_cards_list_linear_layout);
                // Clears the row first so that calling this again does not append a second set of
                // logos.
                acceptedCardsListLinearLayout.removeAllViews();
                for (BinUtil.CardType cardType : PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes()) {

                    Log.i(TAG, "This is the current accepted card type: " + cardType);
                    // 0 means no logo is mapped. A card type outside the seven listed keeps 0, and
                    // the check below skips it, so it adds no view.
                    int imageResource = 0;
                    if (cardType.equals(BinUtil.CardType.VISA)) {
                        imageResource = R.drawable.visa_logo;
                    } else if (cardType.equals(BinUtil.CardType.AMEX)) {
                        imageResource = R.drawable.amex_logo;
                    } else if (cardType.equals(BinUtil.CardType.DINERS)) {
                        imageResource = R.drawable.diners_logo;
                    } else if (cardType.equals(BinUtil.CardType.JCB)) {
                        imageResource = R.drawable.jcb_logo;
                    } else if (cardType.equals(BinUtil.CardType.DISCOVER)) {
                        imageResource = R.drawable.discover_logo;
                    } else if (cardType.equals(BinUtil.CardType.MAESTRO)) {
                        imageResource = R.drawable.maestro_logo;
                    } else if (cardType.equals(BinUtil.CardType.MASTERCARD)) {
                        imageResource = R.drawable.mastercard_logo_dark;
                    }
                    if (imageResource > 0) {
                        final ImageView imageView = new ImageView(Manager.getActivity());
                        // Each logo is 34 by 22 density units, with a 3-unit margin at the start
                        // and at the end.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtil.getDensityPixels(DENSITY_PIXEL_WIDTH), DeviceUtil.getDensityPixels(DENSITY_PIXEL_HEIGHT));
                        layoutParams.setMarginStart(DeviceUtil.getDensityPixels(3));
                        layoutParams.setMarginEnd(DeviceUtil.getDensityPixels(3));
                        imageView.setLayoutParams(layoutParams);
                        ViewTreeObserver obs = imageView.getViewTreeObserver();
                        // false marks the logo as not yet loaded. The pre-draw listener flips it
                        // to true after starting the Picasso load, so the load runs at most once
                        // even if onPreDraw fires again before the removal takes effect.
                        imageView.setTag(false);
                        final int finalImageResource = imageResource;
                        // Load the logo only once, on the first draw pass
                        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                if (!(boolean) imageView.getTag()) {
                                    Log.i(TAG, "Drawing");
                                    Picasso.with(Manager.getActivity()).load(finalImageResource).into(imageView);
                                    imageView.setTag(true);
                                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                // Returning true lets the draw go ahead. The listener removes
                                // itself once the image is loaded.
                                return true;
                            }
                        });
                        acceptedCardsListLinearLayout.addView(imageView);
                    }
                }
            }
        } catch (NullPointerException e) {
            Manager.showToast(Manager.getText(R.string.server_error));
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Opens the address chooser and passes this screen to it.
     */
    private void setOnClickOnShippingAddress() {
        deliveryInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.startScreen(new ChooseDeliveryAddressScreen(null, true, MasterpassAccountScreen.this));
            }
        });
    }

    /**
     * Falls back to the "no default chosen" text when no address resolves, including when there is
     * no checkout data.
     */
    private void setAddress() {
        WalletShippingAddress shippingAddress = getSelectedShippingAddress();
        if (shippingAddress != null) {
            String address = getAddress(shippingAddress);
            deliveryAddress.setText(address);
        } else {
            deliveryAddress.setText(Manager.getText(R.string.shipping_addresses_default_no_default_choosen));
        }

    }

    /**
     * Joins the display name and the street with ", ". When the display name is null or empty, the
     * recipient name is used instead, e.g. display name "" with recipient "R" and street "Main 1"
     * gives "R, Main 1".
     */
    private String getAddress(WalletShippingAddress shippingAddress) {
        String displayName = shippingAddress.getDisplayName();
        String street = shippingAddress.getAddress().getStreet();
        displayName = (displayName != null && !displayName.isEmpty()) ? displayName : shippingAddress.getRecipientName();
        return displayName + ", " + street;
    }

    /**
     * Starts from the response's own selected address. When PurchaseUtil holds a selected ID, a
     * shipping address with that id replaces it. With duplicate ids the last match wins. With no
     * match, the response's address is kept.
     */
    private WalletShippingAddress getSelectedShippingAddress() {
        WalletShippingAddress selectedShippingAddress = null;
        if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
            selectedShippingAddress = PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress();
            if (PurchaseUtil.getSelectedShippingAddressID() != null) {
                for (WalletShippingAddress shippingAddress : PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses()) {
                    if (shippingAddress.getId() != null && PurchaseUtil.getSelectedShippingAddressID().equals(shippingAddress.getId())) {
                        selectedShippingAddress = shippingAddress;
                    }
                }
            }
        }
        return selectedShippingAddress;
    }

    /**
     * Each click creates a new PurchaseHelper and passes it the card captured when the listener
     * was set, plus the screen's inflater.
     */
    private void setOnClickOnButton(Button button, final WalletCard walletCard) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseHelper purchaseHelper = new PurchaseHelper();
                purchaseHelper.payButtonClick(walletCard, inflater);
            }
        });

    }

    /**
     * Only ever disables the button. When a card exists, the button keeps its state from the
     * layout.
     */
    private void disableButtonIfIsNeccesary(Button button, WalletCard walletCard) {
        if (walletCard == null) {
            button.setEnabled(false);
            int buttonTextColor = R.color.disabledText;
            button.setTextColor(ContextCompat.getColor(Manager.getActivity(), buttonTextColor));
        }
    }

    /**
     * The store text view is looked up inside the payment_information container, then filled from
     * PurchaseUtil.getStore().
     */
    private void setStore() {
        RelativeLayout paymentInformation = (RelativeLayout) mainLayout.findViewById(R.id.payment_information);
        TextView paymentStore = (TextView) paymentInformation.findViewById(R.id.payment_store);
        paymentStore.setText(PurchaseUtil.getStore());

    }

    private void setAmountToPay() {
        // Uses the purchase amount and currency code from PurchaseUtil, not the card's currency.
        purchaseAmount = CurrencyConverter.amountWithCurrency(PurchaseUtil.getAmount(), PurchaseUtil.getCurrencyCode());
        amountText.setText(purchaseAmount);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public boolean isCloseNavigation() {
        return true;
    }

    /**
     * After the base handling, shows the tabs again.
     */
    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        super.returnFromSync(requestIsSuccessfull, errorCode);
        Manager.showTabs();
    }

    /**
     * Back ends the whole checkout instead of returning to an earlier screen.
     */
    @Override
    public void back() {
        Manager.closeCheckout();
    }
}
