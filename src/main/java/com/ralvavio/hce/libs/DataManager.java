/*
 * Holds app-wide wallet state as an enum singleton: the selected card, a payment context taken
 * from the launching intent, and three in-memory lock flags. It also persists data in private
 * SharedPreferences files: the pending digitized card's details, Base64 PINs per card id, the
 * payment app ids, and the set-PIN state. Card lists come from McbpWalletApi and are wrapped in
 * Card objects, and selecting a card also makes it McbpWalletApi's current card. setPaymentContext
 * stores the intent extras and, for a URI with a data parameter, merges the parsed remote-payment
 * fields into the payload that getDisplayableAmount and isInAppPayment read. clearAllWalletAppData
 * wipes the wallet and then resets this state.
 */
package com.ralvavio.hce.libs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.api.McbpWalletApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.demo.DemoUtils;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.keymanagement.CmsKeyAcquirer;
import com.sylatix.mcbp.utils.AndroidRemotePaymentInput;
import com.sylatix.mcbp.utils.RemotePaymentInput;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.Card;
import com.ralvavio.hce.vo.PaymentContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public enum DataManager {

    /**
     * The only instance; the enum form means exactly one exists per class loader.
     */
    INSTANCE;

    private static final String TAG = "DataManager";

    /**
     * Preference file names: WALLET holds the payment app ids, DIGITIZATION holds the pending
     * card's fields plus the delete-received flag.
     */
    private static final String PREFERENCE_WALLET = "WALLET";
    private static final String PREFERENCE_DIGITIZATION = "DIGITIZATION";
    private static final String KEY_PAYMENT_APP_INSTANCE_ID = "paymentAppInstanceId";
    private static final String KEY_PAYMENT_APP_PROVIDER_ID = "paymentAppProviderId";
    private static final String KEY_RESET_MOBILE_PIN = "RESET_MOBILE_PIN";

    /**
     * Preference file keyed by card id, each value being that card's PIN bytes in Base64.
     */
    private static final String DEMO_PREFERENCE_PIN = "DEMO_PREFERENCE_PIN";

    /**
     * Keys inside the DIGITIZATION file, all written together by setDigitizedCardDetails and read
     * back by getDigitizedCardDetails.
     */
    private static final String KEY_PAN = "pan";
    private static final String KEY_CVC = "cvc";
    private static final String KEY_EXPIRY_MONTH = "month";
    private static final String KEY_EXPIRY_YEAR = "year";
    private static final String KEY_CARDHOLDER_NAME = "cardholder_name";
    private static final String KEY_CARD_PATH = "cardPath";
    private static final String KEY_ACTIVATION_REQUIRED = "activationRequired";
    private static final String KEY_REQUEST_SENT = "request_sent";
    private static final String KEY_CONTACTLESS_MODE = "contactlessMode";
    private static final String KEY_REMOTE_ENABLED = "remoteEnabled";
    private static final String KEY_US_MAESTRO_ENABLED = "usMaestroEnabled";
    private static final String KEY_CARD_DELETE_RECEIVED = "cardDeleteReceived";

    /**
     * For remote payments
     */
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_MERCHANT = "merchant";
    public static final String KEY_MERCHANT_LOGO = "merchantLogo";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_CALLBACK_URI = "callback";
    public static final String KEY_DATA = "data";
    public static final String KEY_IN_APP = "inApp";

    /**
     * Five of the remote-payment payload keys; KEY_DATA and KEY_IN_APP are not in this array.
     */
    private static final String[] KEYS = {KEY_AMOUNT, KEY_MERCHANT, KEY_MERCHANT_LOGO, KEY_CURRENCY, KEY_CALLBACK_URI};

    /**
     * Null means no card is selected; change it through setSelectedCard so McbpWalletApi's current
     * card stays in step.
     */
    private Card mSelectedCard = null;
    private PaymentContext mPaymentContext;

    /**
     * Only ever cleared here, together with the payload, when setPaymentContext receives null.
     */
    private RemotePaymentInput mRemotePaymentInput;
    /**
     * Extras of the launching intent, extended with parsed remote-payment fields when the intent
     * URI carries valid data.
     */
    private Bundle mPaymentContextPayload;

    /**
     * Plain boolean flags with no synchronisation; each is raised by its set method and lowered by
     * its release method or by clearAllWalletAppData.
     */
    private boolean mAddingCardGoingOnLock;
    private boolean mPaymentGoingOnLock;
    private boolean mCardManagementLock;

    /**
     * Starts with no payment context and all three locks released.
     */
    private DataManager() {
        mPaymentContext = PaymentContext.NONE;
        mPaymentGoingOnLock = false;
        mAddingCardGoingOnLock = false;
        mCardManagementLock = false;
    }

    public Card getSelectedCard() {
        return mSelectedCard;
    }

    public void setSelectedCard(Card selectedCard) {
        mSelectedCard = selectedCard;
        // Passing null clears McbpWalletApi's current card as well as the local field.
        if (mSelectedCard != null) {
            McbpWalletApi.setCurrentCard(mSelectedCard.getMcbpCard());
        } else {
            McbpWalletApi.setCurrentCard(null);
        }
    }

    /**
     * Builds a new Card wrapper for each McbpCard on every call, so the returned objects are not
     * shared with earlier calls.
     */
    public ArrayList<Card> getFreshCards() {

        Log.d(TAG, "getFreshCards");

        ArrayList<McbpCard> mbcpCardsList = null;
        try {
            mbcpCardsList = McbpWalletApi.getCards(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mbcpCardsList == null) {
            return null;
        }

        ArrayList<Card> cardsList = new ArrayList<>();

        for (McbpCard mbcpCard : mbcpCardsList) {
            Card card = new Card(mbcpCard);
            cardsList.add(card);
        }

        return cardsList;
    }

    public byte[] getPIN(String cardId) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(DEMO_PREFERENCE_PIN, Context.MODE_PRIVATE);
        // A card id with no stored PIN falls back to the default value, which is then passed to
        // Base64.decode rather than returning null.
        String temporaryPin = preference.getString(cardId, "");

        if (temporaryPin == null){
            return null;
        } else{
            return Base64.decode(temporaryPin, Base64.DEFAULT);
        }

    }

    public Card getDigitizedCardDetails(boolean isRequestSent) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);

        String pan = preference.getString(KEY_PAN, null);
        // With no PAN stored, no digitized card exists and null is returned, whatever the other
        // keys hold.
        if (pan == null) {
            return null;
        }

        boolean requestSent = preference.getBoolean(KEY_REQUEST_SENT, false);

        // With isRequestSent true, a card saved with requestSent false is hidden; for example,
        // after saving with requestSent false, the call with true returns null and the call with
        // false returns the card.
        if (isRequestSent && !requestSent) {
            return null;
        }

        String cvc = preference.getString(KEY_CVC, null);
        String month = preference.getString(KEY_EXPIRY_MONTH, null);
        String year = preference.getString(KEY_EXPIRY_YEAR, null);
        String cardholderName = preference.getString(KEY_CARDHOLDER_NAME, null);
        String cardPath = preference.getString(KEY_CARD_PATH, null);
        // Keys that were never written read as 0 or false.
        int contactlessMode = preference.getInt(KEY_CONTACTLESS_MODE, 0);
        boolean remoteEnabled = preference.getBoolean(KEY_REMOTE_ENABLED, false);
        boolean usMaestroEnabled = preference.getBoolean(KEY_US_MAESTRO_ENABLED, false);
        boolean activationRequired = preference.getBoolean(KEY_ACTIVATION_REQUIRED, false);

        return new Card(pan, cvc, month, year, cardholderName, cardPath, contactlessMode, remoteEnabled, usMaestroEnabled, activationRequired);
    }

    /**
     * Clean completely the application data
     */
    public boolean clearAllWalletAppData() {

        // Local state is reset only if the wallet wipe succeeds; on failure everything here is
        // left untouched and false is returned.
        boolean success = McbpWalletApi.wipeWallet();
        if (success) {
            DemoUtils.wipeWallet();
            // Installs a new CmsKeyAcquirer in McbpInitializer after the wipe.
            McbpInitializer.getInstance().setKeyAcquirer(new CmsKeyAcquirer());

            setSelectedCard(null);
            // Passing null clears the payload and remote input and sets the context back to NONE.
            this.setPaymentContext(null);
            releaseAddingCardGoingOnLock();
            releaseCardManagementGoingOnLock();
            releasePaymentGoingOnLock();
            clearDigitizedCardDetails();
            clearAllPinData();
            // Clears the set-PIN file by its literal name, including the isWalletPinSet flag; the
            // WALLET file holding the payment app ids is not cleared here.
            Manager.getActivity().getSharedPreferences("PreferenceSetPinState", Context.MODE_PRIVATE).edit().clear().commit();
        }
        return success;
    }

    /**
     * The release methods lower the flag unconditionally, without checking which caller raised it.
     */
    public void releaseAddingCardGoingOnLock() {
        mAddingCardGoingOnLock = false;
    }

    public void releaseCardManagementGoingOnLock(){
        mCardManagementLock = false;
    }

    public void releasePaymentGoingOnLock() {
        mPaymentGoingOnLock = false;
    }

    public void clearDigitizedCardDetails() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is ignored here and in the other setters
        // that use it.
        preference.edit().clear().commit();
    }

    public void clearAllPinData() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(DEMO_PREFERENCE_PIN, Context.MODE_PRIVATE);
        preference.edit().clear().commit();
    }

    private void setPaymentContextType(PaymentContext paymentContext) {
        mPaymentContext = paymentContext;
    }

    public void setPIN(String cardId, byte[] pin) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(DEMO_PREFERENCE_PIN, Context.MODE_PRIVATE);
        // The PIN is encoded with the same Base64 flags that getPIN decodes with, so reading it
        // back returns the same bytes.
        preference.edit().putString(cardId, Base64.encodeToString(pin, Base64.DEFAULT)).commit();
    }

    public void setDigitizedCardDetails(final String pan,
                                        final String cvc,
                                        final String month,
                                        final String year,
                                        final String cardholderName,
                                        final String cardPath,
                                        final int contactlessMode,
                                        final boolean remoteEnabled,
                                        final boolean usMaestroEnabled,
                                        final boolean activationRequired,
                                        final boolean requestSent) {

        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);
        // All eleven values go into one editor and one commit, so they replace the previous card's
        // values in a single step; KEY_CARD_DELETE_RECEIVED is not touched.
        preference.edit()
                .putString(KEY_PAN, pan)
                .putString(KEY_CVC, cvc)
                .putString(KEY_EXPIRY_MONTH, month)
                .putString(KEY_EXPIRY_YEAR, year)
                .putString(KEY_CARDHOLDER_NAME, cardholderName)
                .putString(KEY_CARD_PATH, cardPath)
                .putInt(KEY_CONTACTLESS_MODE, contactlessMode)
                .putBoolean(KEY_REMOTE_ENABLED, remoteEnabled)
                .putBoolean(KEY_US_MAESTRO_ENABLED, usMaestroEnabled)
                .putBoolean(KEY_ACTIVATION_REQUIRED, activationRequired)
                .putBoolean(KEY_REQUEST_SENT, requestSent)
                .commit();
    }

    public String getDigitizedCardPath() {
        // Reads through getDigitizedCardDetails(false), so the result is null when no PAN is
        // stored, even if a path key exists.
        Card card = getDigitizedCardDetails(false);
        return card != null ? card.getCardPath() : null;
    }

    public boolean isActivationRequiredForDigitizedCard() {
        Card card = getDigitizedCardDetails(false);
        // Returns false when no digitized card is stored.
        return card != null ? card.isActivationRequired() : false;
    }

    public void setActivationRequiredForDigitizedCard(final boolean activationRequired) {

        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);
        // Rewrites only the activation flag and leaves the other card fields as they are.
        preference.edit().putBoolean(KEY_ACTIVATION_REQUIRED, activationRequired).commit();
    }

    public void setDeleteReceived(boolean deleteReceived) {
        SharedPreferences preferences = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CARD_DELETE_RECEIVED, deleteReceived);
        // Unlike the other setters this uses apply, which updates the in-memory values at once and
        // writes to disk asynchronously.
        editor.apply();

    }

    public boolean hasAnyCardBeenDeleted() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_DIGITIZATION, Context.MODE_PRIVATE);
        // Returns false if the flag was never written, as well as when it was stored false.
        return preference.contains(KEY_CARD_DELETE_RECEIVED) ? preference.getBoolean(KEY_CARD_DELETE_RECEIVED, false) : false;
    }

    public PaymentContext getPaymentContext() {
        return mPaymentContext;
    }

    public void setPaymentContext(Intent paymentContextIntent) {
        if (paymentContextIntent != null) {
            setPaymentContextPayload(paymentContextIntent);
            final String action = paymentContextIntent.getAction();

            // Matching is case-insensitive: an empty action or MAIN gives NONE, VIEW gives REMOTE,
            // firstTap gives CONTACTLESS; any other action replaces the payload but keeps the
            // previous context type.
            if (TextUtils.isEmpty(action) || action.equalsIgnoreCase("android.intent.action.MAIN")) {
                setPaymentContextType(PaymentContext.NONE);
            } else if (action.equalsIgnoreCase("android.intent.action.VIEW")) {
                setPaymentContextType(PaymentContext.REMOTE);
            } else if (action.equalsIgnoreCase("firstTap")) {
                setPaymentContextType(PaymentContext.CONTACTLESS);
            }
        } else {
            mPaymentContextPayload = null;
            mRemotePaymentInput = null;
            setPaymentContextType(PaymentContext.NONE);
        }
    }

    public Bundle getPaymentContextPayload() {
        return mPaymentContextPayload;
    }

    private void setPaymentContextPayload(Intent paymentContextIntent) {
        // The payload starts as the intent's extras, which can be null; it is created only if
        // parsed fields need somewhere to go.
        mPaymentContextPayload = paymentContextIntent.getExtras();

        if (paymentContextIntent.getData() != null) {
            Uri payload = paymentContextIntent.getData();
            try {
                // Only a URI with a data query parameter is parsed; that parameter's value is the
                // JSON text handed to AndroidRemotePaymentInput.
                if (payload.getQueryParameterNames().contains(KEY_DATA)) {
                    String jsonInputData = payload.getQueryParameter(KEY_DATA);
                    Log.d(TAG, "Received json input data: " + jsonInputData);

                    RemotePaymentInput inputData = new AndroidRemotePaymentInput(jsonInputData);

                    // Input that fails validation is skipped silently, so the payload stays as the
                    // plain extras.
                    if (inputData.isValidInput()) {
                        if (mPaymentContextPayload == null) {
                            mPaymentContextPayload = new Bundle();
                        }
                        // Amount and currency are stored as strings by concatenation with an empty
                        // string, and getDisplayableAmount reads them back as strings.
                        mPaymentContextPayload.putString(KEY_AMOUNT, "" + inputData.getAmount());
                        mPaymentContextPayload.putString(KEY_MERCHANT, inputData.getMerchant());
                        mPaymentContextPayload.putString(KEY_MERCHANT_LOGO, inputData.getMerchantLogo());
                        mPaymentContextPayload.putString(KEY_CURRENCY, "" + inputData.getCurrency());
                        mPaymentContextPayload.putString(KEY_CALLBACK_URI, inputData.getCallback());
                        mPaymentContextPayload.putBoolean(KEY_IN_APP, inputData.isInApp());
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged, and the payload keeps whatever had been stored
                // before the exception.
                e.printStackTrace();
                Log.d(TAG, "Received some intent data but failed to parse it");
            }
        }
    }


    public String getDisplayableAmount() {
        // Returns null unless the payload has an amount or a currency; if only one of them is
        // present, the other is passed to McbpApi as null.
        if (mPaymentContextPayload != null && (mPaymentContextPayload.containsKey(KEY_AMOUNT) || mPaymentContextPayload.containsKey(KEY_CURRENCY))) {
            String amount = mPaymentContextPayload.getString(KEY_AMOUNT);
            String currency = mPaymentContextPayload.getString(KEY_CURRENCY);
            return McbpApi.getDisplayableAmountAndCurrency(amount, currency);
        }
        return null;
    }

    public boolean isInAppPayment() {
        // True only when the key is present and its stored value is true; a missing key or a null
        // payload gives false.
        return mPaymentContextPayload != null && mPaymentContextPayload.containsKey(KEY_IN_APP) && (mPaymentContextPayload.getBoolean(KEY_IN_APP));
    }

    public boolean isPaymentGoingOnLock() {
        return mPaymentGoingOnLock;
    }

    /**
     * Raises the flag without checking it first; isPaymentGoingOnLock is the read side, and the
     * two calls are separate.
     */
    public void setPaymentGoingOnLock() {
        mPaymentGoingOnLock = true;
    }

    public boolean isAddingCardGoingOnLock() {
        return mAddingCardGoingOnLock;
    }

    public void setAddingCardGoingOnLock() {
        mAddingCardGoingOnLock = true;
    }

    public boolean isCardManagementGoingOnLock() {
        return mCardManagementLock;
    }

    public void setCardManagementGoingOnLock(){
        mCardManagementLock = true;
    }

    public String getPaymentAppInstanceId() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_WALLET, Context.MODE_PRIVATE);
        // Returns null until setPaymentAppInstanceId has stored a value.
        return preference.getString(KEY_PAYMENT_APP_INSTANCE_ID, null);
    }

    public void setPaymentAppInstanceId(String paymentAppInstanceId) {

        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_WALLET, Context.MODE_PRIVATE);
        preference.edit().putString(KEY_PAYMENT_APP_INSTANCE_ID, paymentAppInstanceId).commit();
    }

    public String getPaymentAppProviderId() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_WALLET, Context.MODE_PRIVATE);
        return preference.getString(KEY_PAYMENT_APP_PROVIDER_ID, null);
    }

    public void setPaymentAppProviderId(String paymentAppProviderId) {

        SharedPreferences preference = Manager.getActivity().getSharedPreferences(PREFERENCE_WALLET, Context.MODE_PRIVATE);
        preference.edit().putString(KEY_PAYMENT_APP_PROVIDER_ID, paymentAppProviderId).commit();
    }

    public void saveSetPinState(String digitizedCardId) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences("PreferenceSetPinState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The set under "digitizedCardId" lists the card ids that have set-PIN state; for example,
        // stored {A} plus B gives {A, B}, and adding A again leaves it unchanged.
        Set<String> storedCardIds = preference.getStringSet("digitizedCardId", null);
        // The stored set must not be modified in place, so work on a copy
        Set<String> cardIds = storedCardIds == null ? new HashSet<String>() : new HashSet<>(storedCardIds);
        cardIds.add(digitizedCardId);
        editor.putStringSet("digitizedCardId", cardIds);
        editor.commit();
    }

    public void saveSetPinStateFromTokenUniqueReference(String tokenUniqueReference) {
        try {
            // Maps the token reference to a card id through the remote-management service; on
            // InvalidInput the trace is printed and nothing is saved.
            String cardId = McbpInitializer.getInstance().getLdeRemoteManagementService().getCardIdFromTokenUniqueReference(tokenUniqueReference);
            saveSetPinState(cardId);
        } catch (InvalidInput invalidInput) {
            invalidInput.printStackTrace();
        }

    }

    public void removeSetPinState(String digitizedCardId) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences("PreferenceSetPinState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        Set<String> cardIds = preference.getStringSet("digitizedCardId", null);
        // If nothing is stored, an empty set is written; removing an id that is absent writes back
        // the same members.
        Set<String> newSet = cardIds == null ? new HashSet<String>() : new HashSet<>(cardIds);
        newSet.remove(digitizedCardId);
        editor.putStringSet("digitizedCardId", newSet);
        editor.commit();
    }

    public void removeSetPinStateByTokenUniqueReference(String tokenUniqueReference) {
        try {
            // Uses the same lookup as saveSetPinStateFromTokenUniqueReference; on InvalidInput
            // nothing is removed.
            String cardId = McbpInitializer.getInstance().getLdeRemoteManagementService().getCardIdFromTokenUniqueReference(tokenUniqueReference);
            removeSetPinState(cardId);
        } catch (InvalidInput invalidInput) {
            invalidInput.printStackTrace();
        }
    }

    public void setWalletPin(boolean isWalletPinSet) {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences("PreferenceSetPinState", Context.MODE_PRIVATE);
        // Stored in the same file as the card-id set, so clearAllWalletAppData resets it as well.
        preference.edit().putBoolean("isWalletPinSet", isWalletPinSet).commit();
    }

    public boolean isWalletPinSet() {
        SharedPreferences preference = Manager.getActivity().getSharedPreferences("PreferenceSetPinState", Context.MODE_PRIVATE);
        // Defaults to false when no value has been stored.
        return preference.getBoolean("isWalletPinSet", false);
    }
}
