/*
 * Static helpers for the purchase screens: they set up the card pager, fill and toggle the
 * payment, delivery and accepted-card panels, and run the pay action. A caller prepares either a
 * contactless flow (prepareContactLess) or a checkout flow (prepareCheckout), and reads the chosen
 * card back from the pager through the adapter. State is not held here but read from and written
 * to static PurchaseUtil, Manager, HCELibrary and DataManager calls, so results depend on what
 * earlier steps stored there. payButtonClick splits by purchase type: MASTERPASS types go straight
 * to PurchaseDoneScreen, while other types prepare and start a contactless transaction on the card
 * and show a result dialog when it completes.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.mcbp.api.McbpWalletApi;
import com.sylatix.mcbp.card.BusinessLogicTransactionInformation;
import com.sylatix.mcbp.card.cvm.PinListener;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mcbp.userinterface.DisplayStatus;
import com.sylatix.mcbp.userinterface.DisplayTransactionInfo;
import com.ralvavio.hce.R;
import com.ralvavio.hce.libs.DataManager;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChooseDeliveryAddressScreen;
import com.ralvavio.hce.screens.purchase.EnterPin;
import com.ralvavio.hce.screens.purchase.PurchaseAccountScreen;
import com.ralvavio.hce.screens.purchase.PurchaseDoneHCEScreen;
import com.ralvavio.hce.screens.purchase.PurchaseDoneScreen;
import com.ralvavio.hce.screens.purchase.PurchaseMemberScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.PaymentContext;
import com.ralvavio.hce.vo.ScalePageTransformer;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletShippingAddress;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state; every member is static and works on views passed in or found by id in the
 * given layout.
 */
public class PurchaseHelper {

    /**
     * On API levels below 21 (LOLLIPOP), the card and payment panels get the shadow drawable as
     * background; on newer levels nothing changes.
     */
    public static void setShadowForLayouts(SwipeRefreshLayout mainLayout) {
        RelativeLayout card_relative_layout = (RelativeLayout) mainLayout.findViewById(R.id.card_relative_layout);
        RelativeLayout payment_information = (RelativeLayout) mainLayout.findViewById(R.id.payment_information);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            card_relative_layout.setBackgroundResource(R.drawable.shadow);
            payment_information.setBackgroundResource(R.drawable.shadow);
        }
    }

    /**
     * Sets a negative page margin so neighbouring cards overlap the current one. For example, with
     * a 1080 px wide device and 3 px per dp, the card is 906 px, the gap is 174 px and 70% of it
     * is 121 px, so the margin is -121. Two pages are kept off screen on each side, and the
     * adapter also listens for page changes.
     */
    public static void setupPager(ViewPager pager, PagerAdapterForMemberCard mPagerAdapter) {
        int cardPixelWidth = DeviceUtil.getDensityPixels(302);
        int distanceBetweenPagerPages = DeviceUtil.getDeviceWidth() - cardPixelWidth;
        int distance = (int)(distanceBetweenPagerPages * 0.7);
        pager.setPageMargin(-distance);
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(mPagerAdapter);
        pager.setPageTransformer(true, new ScalePageTransformer());
    }

    /**
     * Disables the button when the pager has no adapter or an empty one; it never re-enables it,
     * so callers use enableButton for that.
     */
    public static void disableButtonIfItsNecesary(ViewPager viewPager, Button button) {
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            disableButton(button);
        }
    }

    /**
     * The enabled state and the text colour change together so the button looks inactive; the
     * colour is resolved against the current activity from Manager.
     */
    public static void disableButton(Button button) {
        button.setEnabled(false);
        int buttonTextColor = R.color.disabledText;
        button.setTextColor(ContextCompat.getColor(Manager.getActivity(), buttonTextColor));
    }

    /**
     * Reverses disableButton, setting white text on the enabled button.
     */
    public static void enableButton(Button button) {
        button.setEnabled(true);
        int buttonTextColor = R.color.white;
        button.setTextColor(ContextCompat.getColor(Manager.getActivity(), buttonTextColor));
    }

    /**
     * Shows the no-cards message under the same rule as disableButtonIfItsNecesary, a null adapter
     * or a count of zero, and hides it otherwise.
     */
    public static void showMessageIfCardListIsNull(ViewPager viewPager, SwipeRefreshLayout mainLayout) {
        TextView tvPurchaseNoCards = (TextView) mainLayout.findViewById(R.id.tv_purchase_no_cards);
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            tvPurchaseNoCards.setVisibility(View.VISIBLE);
        } else {
            tvPurchaseNoCards.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the pager's current position to a card through the adapter, so the pager and adapter
     * passed in must be the pair set up together.
     */
    public static WalletCard getSelectedCard(ViewPager viewPager, PagerAdapterForMemberCard mPagerAdapter) {
        int position = viewPager.getCurrentItem();
        return mPagerAdapter.getCardByPosition(position);
    }

    /**
     * Shows the loading indicator only while a purchase is available, its information is not yet
     * downloaded, and the type is MASTERPASS or MASTERPASS_ON_PHONE; other cases leave the
     * indicator as it is.
     */
    public static void showLoading() {
        if (PurchaseUtil.isPurchaseAvailable() && !PurchaseUtil.isPurchaseInformationDownloaded()) {
            if (PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS) || PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE))
                Manager.showLoading();
        }
    }

    /**
     * Contactless mode hides the accepted-card list, shows the contactless pay button and shows
     * the activity menu.
     */
    public static void prepareContactLess(SwipeRefreshLayout mainLayout) {
        RelativeLayout accepted_cards_relative_layout = (RelativeLayout) mainLayout.findViewById(R.id.accepted_cards_relative_layout);
        accepted_cards_relative_layout.setVisibility(View.GONE);
        Button pay_button_hce = (Button) mainLayout.findViewById(R.id.pay_button_hce);
        pay_button_hce.setVisibility(View.VISIBLE);
        Manager.getActivity().showMenu();
    }

    /**
     * Checkout mode hides the contactless pay button, then fills the cancel, payment and delivery
     * panels and hides the menu as the screen asks.
     */
    public static void prepareCheckout(SwipeRefreshLayout mainLayout, Screen screen, ViewPager viewPager) {
        Button pay_button_hce = (Button) mainLayout.findViewById(R.id.pay_button_hce);
        pay_button_hce.setVisibility(View.GONE);
        // This check runs before the next line sets the added-card id to null, and shows a dialog
        // when the card is not accepted.
        if (!PurchaseUtil.checkIfCardAddedIsAcceptable(null)) {
            Manager.showDialog(Manager.getText(R.string.added_card_not_accepted));
        }
        PurchaseUtil.setCardIdAddedBeforeRetrieveCheckout(null);
        imageViewCancel(viewPager, mainLayout);
        showPaymentInformation(mainLayout);
        showDeliveryInformation(mainLayout, screen);
        Manager.getActivity().hideMenu(screen.isCloseNavigation());
    }

    /**
     * Tints the cancel icon and attaches the action that abandons the checkout.
     */
    private static void imageViewCancel(final ViewPager viewPager, SwipeRefreshLayout mainLayout) {
        ImageView cancel = (ImageView) mainLayout.findViewById(R.id.cancel_masterpass);
        cancel.setColorFilter(Manager.getColor(R.color.actionbarIconColor), PorterDuff.Mode.SRC_ATOP);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // Clearing the adapter empties the pager before the screen goes back home.
                    viewPager.setAdapter(null);
                }
                Manager.updateTitle();
                // The cancel operation is sent in the background only while a purchase is
                // available and a checkout response exists, and both checks run before
                // resetPurchase.
                if (PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
                    new PurchaseUtil.CancelCheckoutOperation().execute("");
                }
                PurchaseUtil.resetPurchase();
                Manager.goBackHome();
                Manager.showActionBar();

            }
        });
    }

    /**
     * Updates the amount panel, then rebuilds the row of accepted card logos from the checkout
     * response's card types; when the response, its type list or the list entries are missing, the
     * row stays visible but is left unchanged.
     */
    private static void showPaymentInformation(SwipeRefreshLayout mainLayout) {
        updatePaymentInformation(mainLayout);
        RelativeLayout acceptedCardsRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.accepted_cards_relative_layout);
        acceptedCardsRelativeLayout.setVisibility(View.VISIBLE);

        if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null
                && PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes() != null
                && PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes().size() > 0) {
            LinearLayout acceptedCardsListLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.accepted_cards_list_linear_layout);
            // Old logos are removed first so that calling this again does not add them twice.
            acceptedCardsListLinearLayout.removeAllViews();

            for (BinUtil.CardType cardType : PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes()) {
                // Each known card type maps to one logo drawable; OTHER, and any type not listed,
                // keeps 0 and adds no view.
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
                } else if (cardType.equals(BinUtil.CardType.OTHER)) {
                    imageResource = 0;
                }
                if (imageResource > 0) {
                    final ImageView imageView = new ImageView(Manager.getActivity());
                    // Each logo is 34 by 22 dp with 3 dp on the start and end sides.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtil.getDensityPixels(34), DeviceUtil.getDensityPixels(22));
                    layoutParams.setMarginStart(DeviceUtil.getDensityPixels(3));
                    layoutParams.setMarginEnd(DeviceUtil.getDensityPixels(3));
                    imageView.setLayoutParams(layoutParams);
                    ViewTreeObserver obs = imageView.getViewTreeObserver();
                    final int finalImageResource = imageResource;
                    // The Boolean tag marks whether the logo was already loaded, so a pre-draw
                    // that fires again before the listener is removed does not load it a second
                    // time.
                    imageView.setTag(false);
                    // Loads the logo through Picasso once, on the first pre-draw. The listener
                    // then removes itself and returns true, so drawing is never cancelled.
                    obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if ((boolean)imageView.getTag() == false) {
                                Picasso.with(Manager.getActivity()).load(finalImageResource).into(imageView);
                                imageView.setTag(true);
                                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                    acceptedCardsListLinearLayout.addView(imageView);
                }
            }
        }

    }

    /**
     * Works out which shipping address to show, writes its label, and opens the address picker on
     * tap.
     */
    private static void showDeliveryInformation(SwipeRefreshLayout mainLayout, final Screen screen) {
        TextView deliveryAddress = (TextView) mainLayout.findViewById(R.id.delivery_address);
        WalletShippingAddress selectedWalletShippingAddress;
        // Starts from the response's selected address, then replaces it with any address whose id
        // equals the id chosen in PurchaseUtil; if several match, the last one wins.
        selectedWalletShippingAddress = PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress();
        if (PurchaseUtil.getSelectedShippingAddressID() != null) {
            for (WalletShippingAddress walletShippingAddress : PurchaseUtil.getRetrieveCheckoutDataResponse().getShippingAddresses()) {
                if (walletShippingAddress.getId() != null && PurchaseUtil.getSelectedShippingAddressID().equals(walletShippingAddress.getId())) {
                    selectedWalletShippingAddress = walletShippingAddress;
                }
            }
        }

        RelativeLayout deliveryInformation = (RelativeLayout) mainLayout.findViewById(R.id.delivery_information);
        if (selectedWalletShippingAddress != null) {
            // The label is the display name, or the recipient name when the display name is null
            // or empty, followed by a comma and the street, for example "Home, Main St 1".
            deliveryAddress.setText((selectedWalletShippingAddress.getDisplayName() != null &&
                    !selectedWalletShippingAddress.getDisplayName().isEmpty() ?
                            selectedWalletShippingAddress.getDisplayName() :
                            selectedWalletShippingAddress.getRecipientName()) + ", " +
                                    selectedWalletShippingAddress.getAddress().getStreet());
        } else {
            deliveryAddress.setText(Manager.getText(R.string.shipping_addresses_default_no_default_choosen));
        }

        deliveryInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets this screen so it can come back to it.
                Manager.startScreen(new ChooseDeliveryAddressScreen(null, true, screen));
            }
        });

        RelativeLayout paymentInformation = (RelativeLayout) mainLayout.findViewById(R.id.payment_information);
        // When the response suppresses shipping, the delivery panel is hidden and the payment
        // panel is set to 171 dp high to take its place.
        if (PurchaseUtil.getRetrieveCheckoutDataResponse().isSuppressShippingAddress()) {
            deliveryInformation.setVisibility(View.GONE);
            paymentInformation.getLayoutParams().height = DeviceUtil.getDensityPixels(171);
        } else {
            deliveryInformation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the amount with its currency, then picks between the HCE panel and the store panel
     * by purchase type.
     */
    private static void updatePaymentInformation(SwipeRefreshLayout mainLayout) {
        RelativeLayout paymentInformation = (RelativeLayout) mainLayout.findViewById(R.id.payment_information);
        String amount = CurrencyConverter.amountWithCurrency(PurchaseUtil.getAmount(),PurchaseUtil.getCurrencyCode());
        // For HCE_NFC, the store panel and the delivery panel are hidden and the amount goes into
        // the separate HCE panel.
        if(PurchaseUtil.isPurchaseType(PurchaseUtil.HCE_NFC)) {
            paymentInformation.setVisibility(View.GONE);
            RelativeLayout purchase_hce_information = (RelativeLayout) mainLayout.findViewById(R.id.purchase_hce_information);
            purchase_hce_information.setVisibility(View.VISIBLE);
            TextView paymentDescription = (TextView) mainLayout.findViewById(R.id.payment_amount_hce);
            paymentDescription.setVisibility(View.VISIBLE);
            String purchaseAmount;
            purchaseAmount = amount;
            paymentDescription.setText(purchaseAmount);
            RelativeLayout deliveryInformation = (RelativeLayout) mainLayout.findViewById(R.id.delivery_information);
            deliveryInformation.setVisibility(View.GONE);
        } else {
            // For other types, the store name and amount fill the regular payment panel.
            TextView paymentStore = (TextView) paymentInformation.findViewById(R.id.payment_store);
            paymentStore.setText(PurchaseUtil.getStore());
            paymentInformation.setVisibility(View.VISIBLE);
            TextView paymentDescription = (TextView) paymentInformation.findViewById(R.id.payment_amount);
            paymentDescription.setText(amount);
        }
    }

    /**
     * Returns the position of the last card marked preferred, or 0 when no card is preferred or
     * the list is empty; with preferred cards at 1 and 3 the result is 3.
     */
    public static int getIndex(ArrayList<WalletCard> memberCards) {
        int index = 0;
        for (int i = 0; i < memberCards.size(); i++) {
            WalletCard walletCard = memberCards.get(i);
            if (walletCard.isPreferred()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Changes the page only when it differs, which avoids a page change, and its listener
     * callbacks, to the same item.
     */
    public static void setAppropriateItemIfItsNecesary(ViewPager viewPager, int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Passes the card at the index to Manager only when the list is not empty; a non-empty list
     * still needs an index within range.
     */
    public static void setCardInformation(ArrayList<WalletCard> memberCards, int index) {
        if (memberCards.size() > 0) {
            Manager.setCardExtraInformation(memberCards.get(index));
        }
    }

    /**
     * Rebuilds the page-indicator dots, one per card, marking only the pager's current item as
     * selected; the dots do not follow later page changes unless this is called again.
     */
    public static void setUpCardCircles(ArrayList<WalletCard> memberCards, ViewPager viewPager, SwipeRefreshLayout mainLayout) {
        LinearLayout circleLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.purchase_screen_circles_linear_layout);
        circleLinearLayout.setVisibility(View.VISIBLE);
        circleLinearLayout.removeAllViews();
        for (int i = 0; i < memberCards.size(); i++) {
            ImageView circleImage = new ImageView(Manager.getActivity());
            if (i == viewPager.getCurrentItem()) {
                circleImage.setBackgroundResource(R.drawable.purchase_selected_circle);
            } else {
                circleImage.setBackgroundResource(R.drawable.unselected_circle);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The dots are spaced 5 dp apart on both horizontal sides.
            layoutParams.setMargins(DeviceUtil.getDensityPixels(5), 0, DeviceUtil.getDensityPixels(5), 0);
            circleImage.setLayoutParams(layoutParams);

            circleLinearLayout.addView(circleImage);
        }
    }

    /**
     * Finds the position of the card whose id equals the given id; a null id, no match or an empty
     * list gives 0, and with several matches the last wins.
     */
    public static int getIndexFromResponse(ArrayList<WalletCard> filteredCards, Long idCardFromResponse) {
        int index = 0;
        if (idCardFromResponse != null) {
            for (int i = 0; i < filteredCards.size(); i++) {
                WalletCard card = filteredCards.get(i);
                if (idCardFromResponse.equals(card.getId())) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Returns the id of the response's selected card, or null when no card is selected or it has
     * no id, so getIndexFromResponse then falls back to 0.
     */
    public static Long getIdFromResponse() {
        WalletCard selectedCard = PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedCard();
        return selectedCard != null && selectedCard.getId() != null ? selectedCard.getId() : null;
    }

    /**
     * Filters the HCE card list down to the given type through CardUtil.
     */
    public static ArrayList<WalletCard> getCardsForContactLess(String type) {
        return CardUtil.getCardsByType(type, HCE.getCards());
    }

    /**
     * Opens the purchase screen that matches the user's wallet category; category 1 and any
     * unknown value both go to PurchaseAccountScreen, 2 to PurchaseScreen and 3 to
     * PurchaseMemberScreen.
     */
    public static void dismissPurchase() {
        switch (CardUtil.getWalletUserCategorized()) {
            case 1:
                Manager.startScreen(new PurchaseAccountScreen());
                break;
            case 2:
                Manager.startScreen(new PurchaseScreen());
                break;
            case 3:
                Manager.startScreen(new PurchaseMemberScreen());
                break;
            default:
                Manager.startScreen(new PurchaseAccountScreen());
                break;
        }
    }

    /**
     * Runs the pay action for the selected card. For types other than MASTERPASS and
     * MASTERPASS_ON_PHONE, it checks that the card can pay, stores it as the selected HCE card and
     * current wallet card, registers the contactless listener, and then starts the transaction.
     * MASTERPASS types only store the card id and open PurchaseDoneScreen.
     */
    public static void payButtonClick(final WalletCard selectedCard, final LayoutInflater inflater) {
        if(!PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS) && !PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE)) {
            if(isCardAllowToPay(selectedCard)) {
                PurchaseUtil.setSelectedHCECard(selectedCard);
                // The wallet API's current card is set before contactless is prepared and started
                // on that card.
                McbpWalletApi.setCurrentCard(selectedCard.getMcbpCard());
                selectedCard.getCard().prepareContactless(new ProcessContactlessListener() {
                    @Override
                    public void onContactlessReady() {
                        // When the card is ready, the screen that waits for the tap to the reader
                        // is shown.
                        Manager.startScreen(new PurchaseDoneHCEScreen());
                    }

                    @Override
                    public void onContactlessPaymentCompleted(DisplayTransactionInfo displayTransactionInfo) {
                        final RelativeLayout dialogMainLayout;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
                        // Status values are compared with FAILED's value to pick the failure or
                        // the success dialog layout; every status other than FAILED counts as
                        // success.
                        if (displayTransactionInfo.getStatus().getValue() == DisplayStatus.FAILED.getValue()) {
                            dialogMainLayout = (RelativeLayout) inflater.inflate(R.layout.complete_purchase_dialog_fail, null);
                        } else {
                            dialogMainLayout = (RelativeLayout) inflater.inflate(R.layout.complete_purchase_dialog_succes, null);
                        }
                        builder.setView(dialogMainLayout);
                        final AlertDialog alertDialog = builder.create();
                        // Dismissing the dialog in any way resets the purchase, returns to the
                        // purchase screen for the user's category, and drops the dialog from the
                        // open-alert list.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PurchaseUtil.resetPurchase();
                                PurchaseHelper.dismissPurchase();
                                if(UserUtil.getOpenAlerts().contains(alertDialog)){
                                    UserUtil.getOpenAlerts().remove(alertDialog);
                                }
                            }
                        });
                        alertDialog.show();
                        // The dialog is recorded in the shared open-alert list after it is shown;
                        // the dismiss listener and the retry button remove it.
                        UserUtil.getOpenAlerts().add(alertDialog);

                        if (displayTransactionInfo.getStatus().getValue() == DisplayStatus.FAILED.getValue()) {
                            Button cancelButton = (Button) dialogMainLayout.findViewById(R.id.complete_purchase_failed_cancel_button);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            // Retry removes the dialog from the open-alert list and runs the whole
                            // pay action again with the same card and inflater; the dialog itself
                            // is not dismissed here.
                            Button tryButton = (Button) dialogMainLayout.findViewById(R.id.complete_purchase_try_again_button);
                            tryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (UserUtil.getOpenAlerts().contains(alertDialog)) {
                                        UserUtil.getOpenAlerts().remove(alertDialog);
                                    }
                                    payButtonClick(selectedCard, inflater);
                                }
                            });
                        } else {
                            Button doneButton = (Button) dialogMainLayout.findViewById(R.id.complete_purchase_dialog_done_button);
                            doneButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Done asks CardUtil to fetch cards from the server again,
                                    // then dismisses the dialog, which triggers the reset and
                                    // navigation above.
                                    CardUtil.getCardsFromServer(null, false, null, false);
                                    alertDialog.dismiss();
                                }
                            });
                        }
                        // Clears the payment context whatever the result, so a later payment reads
                        // no stale contactless amount.
                        DataManager.INSTANCE.setPaymentContext(null);
                    }

                    @Override
                    public void onContactlessPaymentAborted(DisplayTransactionInfo displayTransactionInfo) {
                    }

                    @Override
                    public void onPinRequired(PinListener pinListener) {
                        // The PIN screen gets the PIN listener and this contactless listener.
                        Manager.startScreen(new EnterPin(pinListener, this));
                    }
                });
                BusinessLogicTransactionInformation transactionInfo;
                if (HCELibrary.mDataManager.getPaymentContext() == PaymentContext.CONTACTLESS) {
                    // Use the amount and currency passed along with the contactless payment context
                    Bundle paymentContextPayload = HCELibrary.mDataManager.getPaymentContextPayload();
                    // The amount is read with getInt and widened to long; a missing key gives 0
                    // for both amount and currency.
                    long amount = paymentContextPayload.getInt("amount", 0);
                    int currency = paymentContextPayload.getInt("currency", 0);
                    transactionInfo = new BusinessLogicTransactionInformation(amount, currency, true);
                }else {
                    // With any other payment context, the transaction carries no amount or
                    // currency.
                    transactionInfo = new BusinessLogicTransactionInformation();
                }
                try {
                    // An IllegalStateException thrown by startContactless is caught and ignored,
                    // so this method then returns with no dialog or screen change.
                    selectedCard.getCard().startContactless(transactionInfo);
                }catch (java.lang.IllegalStateException e){}
            } else {
                // Shown when the card fails isCardAllowToPay, including a card with no payments
                // left.
                Manager.showDialog(Manager.getText(R.string.hce_not_enough_suks));
            }
        } else {
            // Checkout types only record the card id; the done screen carries on from there.
            PurchaseUtil.setSelectedCardID(selectedCard.getId());
            Manager.startScreen(new PurchaseDoneScreen());
        }
    }

    /**
     * A card can pay only when it exists, has credit information, has both card objects, and has
     * at least one payment left; a null card gives false without an exception.
     */
    private static boolean isCardAllowToPay(WalletCard selectedCard) {
        return selectedCard != null
                && selectedCard.getCreditAvailable() != null
                && selectedCard.getCard() != null
                && selectedCard.getMcbpCard() != null
                && selectedCard.getMcbpCard().numberPaymentsLeft() > 0;
    }

    /**
     * Filters the given list by type through CardUtil for the checkout pager.
     */
    public static ArrayList<WalletCard> getCardsForCheckout(List<WalletCard> cards, String type) {
        return CardUtil.getFilteredCardByTypeFromList(type, cards);
    }
}
