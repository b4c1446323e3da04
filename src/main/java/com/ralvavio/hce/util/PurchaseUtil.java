/*
 * Holds the state of one purchase in static fields and drives the checkout sequence for the
 * MASTERPASS and MASTERPASS_ON_PHONE purchase types. handlePayment is the entry point and is meant
 * to be called repeatedly. Each call reads bankIdDone, purchaseInformationDownloaded and the
 * session flags, then starts the next AsyncTask, whose onPostExecute updates those flags and
 * either chains the following task or opens a screen. The sequence runs identification
 * (IdentifyRequestOperation or a redirect authenticate), then AuthenticateCheckoutOperation,
 * RetrieveCheckoutDataOperation, the card-selection screens, and finally CheckoutOperation through
 * completePurchase. The identification reference passes between tasks through the Storage key
 * BANKID_REFERENCE_FOR_CHECKOUT, and static helpers for formatting amounts and dates sit
 * alongside.
 */
package com.ralvavio.hce.util;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.CheckoutRequestWs;
import com.ralvavio.hce.communication.objects.RequestAuthenticate;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.communication.objects.RetrieveCheckoutDataResponse;
import com.ralvavio.hce.gcm.GcmIntentService;
import com.ralvavio.hce.libs.BankID;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.screens.purchase.MasterpassAccountScreen;
import com.ralvavio.hce.screens.purchase.PurchaseDoneScreen;
import com.ralvavio.hce.screens.purchase.PurchaseMemberScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.registration.ConnectScreenRedirect;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.screens.settings.AddDeliveryAddressScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.User;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletShippingAddress;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PurchaseUtil {

    private static final String TAG = PurchaseUtil.class.getSimpleName();

    /**
     * Selected flow, compared against HCE_NFC, MASTERPASS, APP_TO_APP and MASTERPASS_ON_PHONE. The
     * value 0 matches none of them and is what resetPurchase restores, and only the two MASTERPASS
     * values let handlePayment act.
     */
    public static int purchaseType = 0;
    public static int HCE_NFC = 1;
    public static int MASTERPASS = 2;
    public static int APP_TO_APP = 3;
    public static int MASTERPASS_ON_PHONE = 4;

    private static User user;
    /**
     * Progress marker drawn from the READY to PURCHASE_DONE values below. In this class it is set
     * to READY by resetPurchase, to BANK_ID_STARTED when identification launches and to
     * PURCHASE_DONE after a successful checkout; the other values are not assigned here.
     */
    public static Integer state = 0;
    public static int READY = 0;
    public static int SCREEN_STARTED = 1;
    public static int BANK_ID_STARTED = 2;
    public static int BANK_ID_DONE = 3;
    public static int NFC_STARTING = 4;
    public static int PIN_SHOWING = 5;
    public static int PIN_ENTERED = 6;
    public static int PURCHASE_DONE = 7;

    /**
     * Gate for handlePayment: while false, a handlePayment call does nothing but log.
     */
    private static boolean purchaseAvailable = false;

    /**
     * Information about the purchase
     **/
    private static Long amount = null;
    private static String pin = null;
    private static String currencyCode;
    private static String store;
    private static WalletCard selectedHCECard;
    private static Long selectedCardID = null;
    private static Long selectedShippingAddressID = null;
    private static WalletShippingAddress shippingAddressAddedCheckForValid;

    /**
     * Together with bankIdDone, these flags choose the branch handlePayment takes;
     * purchaseInformationDownloaded becomes true only after a successful checkout-data download.
     */
    private static boolean purchaseInformationDownloaded;
    private static boolean bankIdDone;
    private static RetrieveCheckoutDataResponse retrieveCheckoutDataResponse;
    private static String cardIdAddedBeforeRetrieveCheckout;
    /**
     * Stops identification from being launched twice in one session. resetPurchase does not clear
     * it, so it outlives a purchase until something sets it false, as the REDIRECT branch does.
     */
    private static boolean bankIDStartedThisSession = false;
    /**
     * Set once AuthenticateCheckoutOperation gets an accepted status, so later handlePayment calls
     * skip straight to retrieving checkout data.
     */
    private static boolean authenticationIsDone = false;
    private static boolean signAndAuthenticateInProgress = false;

    //Store if we are currently identifying a redirect
    private static boolean isRedirectIdentifying = false;
    /**
     * Incremented each time REDIRECT identification starts and zeroed by resetPurchase and by the
     * redirect authentication; within this class it is only logged.
     */
    private static int counter = 0;


    public static void startPurchase(long amountOfPurchase, String storeName, String currency) {
        // The reset must come first because resetPurchase nulls amount and store; assigning them
        // afterwards keeps the new values.
        resetPurchase();
        purchaseAvailable = true;
        amount = amountOfPurchase;
        store = storeName;
        currencyCode = currency;
    }

    /**
     * Opens a purchase with no amount or store. resetPurchase leaves currencyCode untouched, so
     * the previous purchase's currency survives until setRetrieveCheckoutDataResponse or
     * setCurrencyCode replaces it.
     */
    public static void startPurchase() {
        resetPurchase();
        purchaseAvailable = true;
    }

    public static int getPurchaseType() {
        return purchaseType;
    }

    public static void setPurchaseType(int purchaseType) {
        PurchaseUtil.purchaseType = purchaseType;
    }

    /**
     * Clears per-purchase selection and progress so the next purchase starts from READY. It does
     * not clear pin, currencyCode, selectedHCECard, the stored checkout response,
     * cardIdAddedBeforeRetrieveCheckout, shippingAddressAddedCheckForValid,
     * bankIDStartedThisSession, signAndAuthenticateInProgress or the user.
     */
    public static void resetPurchase() {
        Log.i(TAG, "Resetting Purchase");
        amount = null;
        store = null;
        purchaseType = 0;
        purchaseAvailable = false;
        selectedCardID = null;
        selectedShippingAddressID = null;
        purchaseInformationDownloaded = false;
        purchaseAvailable = false;
        bankIdDone = false;
        // The HCE card list is prepared again unless the NO_NFC flag is set, in which case it is
        // replaced by an empty list.
        if (!Storage.getFlag("NO_NFC")) {
            HCE.prepareCards();
        } else {
            HCE.setCards(new ArrayList<>());
        }
        state = READY;
        Manager.setPushPurchaseStarted(false);
        authenticationIsDone = false;
        HCE.setCurrentIndexSet(false);
        isRedirectIdentifying = false;
        counter = 0;
    }

    /**
     * Returns 0 when no amount is set; isPurchaseInformationAvailable tells an unset amount apart
     * from a real zero.
     */
    public static long getAmount() {
        return amount != null ? amount : 0;
    }

    public static void setAmount(long amount) {
        PurchaseUtil.amount = amount;
    }

    public static String getStore() {
        return store;
    }

    public static void setStore(String store) {
        PurchaseUtil.store = store;
    }

    public static boolean isPurchaseAvailable() {
        return purchaseAvailable;
    }

    public static void setPurchaseAvailable(boolean purchaseAvailable) {
        PurchaseUtil.purchaseAvailable = purchaseAvailable;
    }

    public static void setSelectedHCECard(WalletCard selectedHCECard) {
        PurchaseUtil.selectedHCECard = selectedHCECard;
    }

    public static WalletCard getSelectedHCECard() {
        return selectedHCECard;
    }

    public static boolean isPurchaseType(int type) {
        return purchaseType == type;
    }

    /**
     * Never returns null: a missing user, including one cleared through setUser(null), is replaced
     * by a fresh empty User on the next call.
     */
    public static User getUser() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public static void setUser(User user) {
        PurchaseUtil.user = user;
    }

    public static void setPin(String pin) {
        PurchaseUtil.pin = pin;
    }

    public static String getPin() {
        return pin;
    }

    public static boolean isPurchaseInformationDownloaded() {
        return purchaseInformationDownloaded;
    }

    public static void setPurchaseInformationDownloaded(boolean purchaseInformationDownloaded) {
        PurchaseUtil.purchaseInformationDownloaded = purchaseInformationDownloaded;
    }

    /**
     * Besides storing the response, this overwrites amount, store and currencyCode with the
     * server's values, replacing anything passed to startPurchase. The argument must not be null,
     * since its getters are called right away.
     */
    public static void setRetrieveCheckoutDataResponse(RetrieveCheckoutDataResponse retrieveCheckoutDataResponse) {
        PurchaseUtil.retrieveCheckoutDataResponse = retrieveCheckoutDataResponse;

        amount = retrieveCheckoutDataResponse.getAmount();
        store = retrieveCheckoutDataResponse.getMerchantName();

        Log.i(TAG, "Setting amount to : " + amount + " and store to: " + store);

        currencyCode = retrieveCheckoutDataResponse.getCurrency();
    }

    public static RetrieveCheckoutDataResponse getRetrieveCheckoutDataResponse() {
        return retrieveCheckoutDataResponse;
    }

    public static boolean isBankIdDone() {
        return bankIdDone;
    }

    public static void setBankIdDone(boolean bankIdDone) {
        PurchaseUtil.bankIdDone = bankIdDone;
    }

    public static String getCurrencyCode() {
        return currencyCode;
    }

    public static void setCurrencyCode(String currencyCode) {
        PurchaseUtil.currencyCode = currencyCode;
    }

    /**
     * Advances the checkout by one stage per call. Without bankIdDone it starts identification
     * once per session. With bankIdDone and downloaded data it opens the checkout screens. With
     * bankIdDone but no data it shows loading and either authenticates or downloads directly.
     */
    public static void handlePayment() {
        Log.i(TAG, "handlePayment is called with type of purchase: " + getPurchaseType() + " And purchase available: "+ isPurchaseAvailable());
        if (isPurchaseAvailable() && (getPurchaseType() == MASTERPASS || getPurchaseType() == MASTERPASS_ON_PHONE)) {
            if (!isBankIdDone()) {
                if (!isBankIDStartedThisSession()) {
                    // Set before any request so that a repeated call while identification is
                    // pending does not start a second one.
                    setBankIDStartedThisSession(true);
                    HCE.setCurrentIndex(9999);
                    HCE.setCurrentIndexSet(false);
                    Log.i(TAG, "Starting bankID");

                    // REDIRECT mode hands identification to ConnectScreenRedirect and clears the
                    // session guard again, so a later call can re-enter this branch while
                    // bankIdDone is still false. Otherwise IdentifyRequestOperation obtains a
                    // reference and launches BankID.
                    if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){

                        Log.i(TAG,"1What is the value of the counter? " + String.valueOf(counter));
                        setBankIDStartedThisSession(false);

                        isRedirectIdentifying = true;
                        counter++;
                        setBankIDStartedThisSession(false);
                        Log.i(TAG,"Sending the identify request from the PurchaseUtil");
                        ConnectScreenRedirect connectScreenRedirect = new ConnectScreenRedirect(true,"IDENTIFY");
                        // The third argument is true only when the current phone number is
                        // non-null and non-empty.
                        connectScreenRedirect.authenticate(GcmIntentService.getCurrentSSN(), GcmIntentService.getCurrentPhoneNr(), GcmIntentService.getCurrentPhoneNr() == null || GcmIntentService.getCurrentPhoneNr().isEmpty() ? false:true);
                    }else{
                        new IdentifyRequestOperation().execute("");

                    }

                }
            } else if (isPurchaseInformationDownloaded()) {
                if (!MainActivity.isMasterpassStarted) {
                    startMasterpassCheckout();
                }
            } else {
                Manager.showLoading();
                Manager.hideActionBar();
                Log.i(TAG, "isBankIDStartedThisSession? " + String.valueOf(isBankIDStartedThisSession()) + " authenticationIsDone? " + String.valueOf(authenticationIsDone));
                // Authenticates first unless identification was started this session or
                // authentication already succeeded. The authenticate task chains the retrieve task
                // itself, so both paths end in RetrieveCheckoutDataOperation.
                if (!isBankIDStartedThisSession() && !authenticationIsDone) {
                    new AuthenticateCheckoutOperation().execute("");
                } else {
                    new RetrieveCheckoutDataOperation().execute("");
                }
            }
        }
    }

    /**
     * Marks checkout as started, which also keeps handlePayment from reopening it, and clears the
     * contactless flag. It then picks the first screen by the user's cards: a loyo card comes
     * first, then payment cards, then store cards, and with none the account screen opens. The
     * negated checks in later branches repeat what earlier branches already ruled out.
     */
    private static void startMasterpassCheckout() {
        MainActivity.isSessionRequired = false;
        MainActivity.isMasterpassStarted = true;

        Storage.clearFlag(MainActivity.IN_CONTACTLESS_FLOW);
        if (CardUtil.hasUserLoyoCard()) {
            Manager.startScreen(new MasterpassAccountScreen());
            Manager.showAccountTab();
        } else if (!CardUtil.hasUserLoyoCard() && CardUtil.hasUserPaymentCards()) {
            Manager.startScreen(new PurchaseScreen());
            Manager.showPaymentCardTab();
        } else if (!CardUtil.hasUserLoyoCard() && !CardUtil.hasUserPaymentCards() && CardUtil.hasUserStoreCards()) {
            Manager.startScreen(new PurchaseMemberScreen());
            Manager.showMemberCardsTab();
        } else {
            Manager.startScreen(new MasterpassAccountScreen());
            Manager.showAccountTab();
        }
    }




    /**
     * True only when both amount and store are non-null, whether they came from startPurchase, the
     * setters or the checkout response.
     */
    public static boolean isPurchaseInformationAvailable() {
        return amount != null && store != null;
    }

    public static void completePurchase() {
        Log.i(TAG, "Time to send checkout operation");
        new CheckoutOperation().execute("");
    }

    public static void setCardIdAddedBeforeRetrieveCheckout(String cardIdAddedBeforeRetrieveCheckout) {
        PurchaseUtil.cardIdAddedBeforeRetrieveCheckout = cardIdAddedBeforeRetrieveCheckout;
    }

    public static String getCardIdAddedBeforeRetrieveCheckout() {
        return cardIdAddedBeforeRetrieveCheckout;
    }


    /**
     * Accepts any card unless both a card id added before retrieval and a checkout response exist.
     * In that case a non-null type name must match one of the response's available card types.
     * With a null name, the response card whose id equals the stored id must have an available
     * type; for example, stored id "42" with response cards 17 and 42, where card 42's type is
     * listed, gives true.
     */
    public static boolean checkIfCardAddedIsAcceptable(String cardTypeToCheckIfAcceptable) {
        boolean isAcceptable;
        if (getCardIdAddedBeforeRetrieveCheckout() != null && getRetrieveCheckoutDataResponse() != null) {
            isAcceptable = false;
            if (cardTypeToCheckIfAcceptable != null) {
                for (BinUtil.CardType cardType : PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes()) {
                    // A type name with no matching CardType constant makes valueOf throw
                    // IllegalArgumentException, which is not caught here.
                    if (cardType == BinUtil.CardType.valueOf(cardTypeToCheckIfAcceptable)) {
                        isAcceptable = true;
                    }
                }
            } else {
                if (PurchaseUtil.getRetrieveCheckoutDataResponse().getCards() != null) {
                    for (WalletCard card : PurchaseUtil.getRetrieveCheckoutDataResponse().getCards()) {
                        try {
                            if (card.getId() == Long.parseLong(PurchaseUtil.getCardIdAddedBeforeRetrieveCheckout())) {
                                for (BinUtil.CardType cardType : PurchaseUtil.getRetrieveCheckoutDataResponse().getAvailableCardTypes()) {
                                    if (cardType == card.getCardType()) {
                                        isAcceptable = true;
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            isAcceptable = true;
        }
        return isAcceptable;
    }

    public static void setShippingAddressAddedCheckForValid(WalletShippingAddress shippingAddressAddedCheckForValid) {
        PurchaseUtil.shippingAddressAddedCheckForValid = shippingAddressAddedCheckForValid;
    }

    public static WalletShippingAddress getShippingAddressAddedCheckForValid() {
        return shippingAddressAddedCheckForValid;
    }

    /**
     * Formats the bare number with the default locale's grouping and caps fraction digits at the
     * currency's default, such as 2 for EUR or 0 for JPY. Because amount is a long, no fraction
     * appears: in an English locale 1234567 becomes 1,234,567. Currency.getInstance throws
     * IllegalArgumentException for a code that is not an ISO 4217 code.
     */
    public static String getAmountAndCurrencyString(String currencyCode, long amount) {
        String stringToReturn;
        NumberFormat nFormat = NumberFormat.getInstance(Locale.getDefault());
        Currency currency = Currency.getInstance(currencyCode);
        nFormat.setCurrency(currency);
        nFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        stringToReturn = nFormat.format(amount);
        return stringToReturn;
    }

    public static Long getSelectedCardID() {
        return selectedCardID;
    }

    public static void setSelectedCardID(Long selectedCardID) {
        PurchaseUtil.selectedCardID = selectedCardID;
    }


    public static Long getSelectedShippingAddressID() {
        return selectedShippingAddressID;
    }

    public static void setSelectedShippingAddressID(Long selectedShippingAddressID) {
        PurchaseUtil.selectedShippingAddressID = selectedShippingAddressID;
    }


    public static boolean isBankIDStartedThisSession() {
        return bankIDStartedThisSession;
    }

    public static void setBankIDStartedThisSession(boolean bankIDStartedThisSession) {
        PurchaseUtil.bankIDStartedThisSession = bankIDStartedThisSession;
    }

    public static boolean isSignAndAuthenticateInProgress() {
        return signAndAuthenticateInProgress;
    }

    public static void setSignAndAuthenticateInProgress(boolean signAndAuthenticateInProgress) {
        PurchaseUtil.signAndAuthenticateInProgress = signAndAuthenticateInProgress;
    }

    /**
     * Sends the final checkout with the chosen card, the shipping address and the stored
     * identification reference, then clears the two stored BankID keys whatever the outcome.
     */
    private static class CheckoutOperation extends AsyncTask<String, Void, String> {

        private JsonResponse jsonResponse;
        private boolean success =false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Sending checkout data");

            final CheckoutRequestWs request = new CheckoutRequestWs();
            // A card chosen through setSelectedCardID wins; otherwise the card preselected in the
            // checkout response is used, so that response must be present when no card was chosen.
            final Long cardId = PurchaseUtil.getSelectedCardID() == null ? PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedCard().getId() : PurchaseUtil.getSelectedCardID();
            request.setSelectedCardId(cardId);
            // Same precedence for the address, with 0 sent when there is neither an app choice nor
            // a preselected address.
            final Long shippingAddressId = PurchaseUtil.getSelectedShippingAddressID() == null ? (PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress() != null ? PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress().getId() : 0) : PurchaseUtil.getSelectedShippingAddressID();
            request.setSelectedShippingAddressId(shippingAddressId);
            if (cardId != null && shippingAddressId != null) {
                Log.i(TAG, "CardID of selected card: " + cardId + " and the ShippingID of selected shipping address: " + shippingAddressId);
            }
            request.setAuthReference(Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT"));
            jsonResponse = Communication.checkout(request);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Purchase is done");

            // On success only the state changes and an already visible PurchaseDoneScreen is
            // refreshed; no screen is started here. On failure the error screen returns to
            // PurchaseScreen, with status 0 when the server gave none.
            if (jsonResponse.isSuccessfull()) {
                state = PURCHASE_DONE;
               if (Manager.getCurrentScreen().getClass() == PurchaseDoneScreen.class) {
                    PurchaseDoneScreen purchaseDoneScreen = (PurchaseDoneScreen) Manager.getCurrentScreen();
                    purchaseDoneScreen.updateScreen();
                }
            } else {
                Manager.startScreen(new ErrorMessageScreen(new PurchaseScreen(), jsonResponse != null && jsonResponse.getStatusCodeFromServer() != null ? jsonResponse.getStatusCodeFromServer() : 0));
            }

            // Cleared on both outcomes, so a new checkout needs a fresh identification reference.
            Storage.setKey("BANKID_REFERENCE_FOR_CHECKOUT", null);
            Storage.setKey("BANKID_STARTUP_SCREEN", null);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Downloads checkout data, stores it on the background thread, then navigates on the main
     * thread; the optional previousScreen overrides the default navigation.
     */
    public static class RetrieveCheckoutDataOperation extends AsyncTask<String, Void, String> {

        private Screen previousScreen;

        public RetrieveCheckoutDataOperation() {
        }

        public RetrieveCheckoutDataOperation(Screen previousScreen) {
            this.previousScreen = previousScreen;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Retrieve checkout data");
            // Runs off the main thread, so amount, store and currencyCode change before
            // onPostExecute runs.
            PurchaseUtil.setRetrieveCheckoutDataResponse(Communication.retrieveCheckoutData());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
                String informationString = "";
                if (PurchaseUtil.getRetrieveCheckoutDataResponse().getMerchantName() != null) {
                    informationString += "Got information: " + PurchaseUtil.getRetrieveCheckoutDataResponse().getMerchantName();
                }
                if (PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress() != null && PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress().getId() != null) {
                    informationString += " Address: " + PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedShippingAddress().getId();
                }
                if (PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedCard() != null) {
                    informationString += " Cards: " + PurchaseUtil.getRetrieveCheckoutDataResponse().getSelectedCard().getId();
                }
                Log.i(TAG, "Purchase information " + informationString);
            }

            Manager.hideLoading();

            if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null) {
                Log.i(TAG, "PurchaseUtil.getRetrieveCheckoutDataResponse() : " + PurchaseUtil.getRetrieveCheckoutDataResponse().toString());
                Log.i(TAG, "PurchaseUtil.getRetrieveCheckoutDataResponse() is successful: " + PurchaseUtil.getRetrieveCheckoutDataResponse().isSuccessfull());
            }

            if (PurchaseUtil.getRetrieveCheckoutDataResponse() != null && PurchaseUtil.getRetrieveCheckoutDataResponse().isSuccessfull()) {
                // With this flag set, the next handlePayment call goes to the checkout screens
                // instead of downloading again.
                PurchaseUtil.setPurchaseInformationDownloaded(true);
                Screen currentScreen = Manager.getCurrentScreen();
                Class currentClass = currentScreen.getClass();
                // Navigation order: an explicit previousScreen comes first. Next, if the user was
                // adding a delivery address during a started checkout, the add-card screen opens,
                // leading back to PurchaseScreen. Otherwise the normal checkout entry screen
                // opens.
                if (previousScreen != null) {
                    Manager.startScreen(previousScreen);
                } else if (currentClass == AddDeliveryAddressScreen.class && MainActivity.isMasterpassStarted) {
                    Manager.startScreen(new AddCardScreen(new PurchaseScreen()));
                } else {
                    startMasterpassCheckout();
                }

            } else {
                // Status 0 is shown when there is no response or it carries no server status.
                Manager.startScreen(new ErrorMessageScreen(new PurchaseScreen(), PurchaseUtil.getRetrieveCheckoutDataResponse() != null && PurchaseUtil.getRetrieveCheckoutDataResponse().getStatusCodeFromServer() != null ? PurchaseUtil.getRetrieveCheckoutDataResponse().getStatusCodeFromServer() : 0));
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Authenticates the checkout against the identification reference kept in Storage. Without a
     * reference no request is sent, and the null response sends onPostExecute down the failure
     * path.
     */
    private static class AuthenticateCheckoutOperation extends AsyncTask<String, Void, String> {

        private ResponseVerifyLoginOrRegister authenticateResponse;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String bankIdReference = null;
            if (Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT") != null) {
                bankIdReference = Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT");
            }

            if (bankIdReference != null) {
                String sin = "";
                RequestAuthenticate requestAuthenticate;
                // REDIRECT mode calls the redirect endpoint and ends redirect identification by
                // clearing isRedirectIdentifying and counter; both modes build the request with
                // the IDENTIFY type.
                if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
                    isRedirectIdentifying = false;
                    counter = 0;
                    requestAuthenticate = new RequestAuthenticate(bankIdReference,"IDENTIFY");
                    authenticateResponse = Communication.authenticateCheckoutRedirect(sin,requestAuthenticate);
                }else {
                    requestAuthenticate = new RequestAuthenticate(bankIdReference,"IDENTIFY");
                    authenticateResponse = Communication.authenticateCheckout(sin,requestAuthenticate);
                }

                Log.i(TAG, "Sending verify login or register request : " + authenticateResponse.toString());
            } else {
                Log.i(TAG, "Verify login or registered got called, without having SIN or bankID reference, handle this!");
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Accepted statuses are 200 through 399, plus 0: 302 passes and 404 fails. Success
            // records the time under KEY_LAST_TIME_CLICK and chains RetrieveCheckoutDataOperation.
            // Failure resets the whole purchase before showing the error, returning to
            // PaymentCardsScreen when NO_NFC is set and to PurchaseScreen otherwise.
            if (authenticateResponse != null && ((authenticateResponse.getStatusCodeFromServer() > 199 && authenticateResponse.getStatusCodeFromServer() < 400) || authenticateResponse.getStatusCodeFromServer() == 0)) {
                authenticationIsDone = true;
                Storage.putLong("KEY_LAST_TIME_CLICK", System.currentTimeMillis());
                new PurchaseUtil.RetrieveCheckoutDataOperation().execute("");
            } else {
                resetPurchase();
                Manager.hideLoading();
                ErrorMessageScreen errorMessageScreen = new ErrorMessageScreen(!Storage.getFlag("NO_NFC") ? new PurchaseScreen() : new PaymentCardsScreen(), authenticateResponse != null && authenticateResponse.getStatusCodeFromServer() != null ? authenticateResponse.getStatusCodeFromServer() : 0);
                Manager.startScreen(errorMessageScreen);
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Requests an identification reference and, when a non-empty one comes back, stores it with
     * the startup screen marker and launches BankID.
     */
    private static class IdentifyRequestOperation extends AsyncTask<String, Void, String> {

        ResponseIdentify response = null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String sin = "";
            response = Communication.identify(sin);
            Log.i(TAG, "Sending init login request");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (response != null && response.getReference() != null && !response.getReference().equals("")) {

                // The reference written here is what the authenticate, checkout and cancel tasks
                // read from Storage.
                Storage.setKey("BANKID_REFERENCE_FOR_CHECKOUT", response.getReference());
                Storage.setKey("BANKID_STARTUP_SCREEN", Manager.PURCHASE_SCREEN);

                Log.i(TAG, "Starting bankID");
                state = BANK_ID_STARTED;
                BankID.startBankID();

                // bankIdDone is set as soon as BankID is launched, not when it reports back, so
                // the next handlePayment call moves on to authentication with the stored
                // reference.
                PurchaseUtil.setBankIdDone(true);


            } else {
                // On failure the current screen becomes the error screen's return target, keeping
                // the user where they were.
                Manager.startScreen(new ErrorMessageScreen(Manager.getCurrentScreen(), response != null && response.getStatusCodeFromServer() != null ? response.getStatusCodeFromServer() : 0));
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Asks the server to cancel the checkout tied to the stored reference. It sends nothing when
     * no reference is stored, and its result has no effect on the UI.
     */
    public static class CancelCheckoutOperation extends AsyncTask<String, Void, String> {

        private JsonResponse cancelCheckoutResponse;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String bankIdReference = null;
            if (Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT") != null) {
                bankIdReference = Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT");
            }

            if (bankIdReference != null) {
                cancelCheckoutResponse = Communication.cancelCheckout(bankIdReference);
                Log.i(TAG, "Sending cancelCheckout request : " + cancelCheckoutResponse.toString());
            } else {
                Log.i(TAG, "CancelCheckout got called, without having BankID reference");
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


    /**
     * Each two-character pair is read with Integer.parseInt in base 10. The first pair is added to
     * 2000 as the year, the second is a month numbered from one, and the third is the day. The
     * string must be at least six characters long or substring throws, and the time of day stays
     * at the current time.
     */
    public static String getFormattedDateFromHexString(String hexString, String dateFormat) {

        Calendar calendar = Calendar.getInstance();

        int year = Integer.parseInt(hexString.substring(0, 2)) + 2000;
        int month = Integer.parseInt(hexString.substring(2, 4));
        int day = Integer.parseInt(hexString.substring(4, 6));
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at zero, so a month pair of 03 becomes Calendar.MONTH 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // The caller's pattern is applied in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        return formatter.format(calendar.getTime());
    }

    /**
     * Returns null when the input does not match the pattern. Otherwise the parsed UTC instant is
     * shown in the device's date and time formats, joined by a space.
     */
    public static String getFormattedDateFromFormatISO8601(String date) {
        String displayDate = null;
        // The Z is matched as a literal, so the parser's time zone is set to UTC explicitly.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date finalResult = sdf.parse(date);
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Manager.getActivity());
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Manager.getActivity());

            displayDate = dateFormat.format(finalResult) + " " + timeFormat.format(finalResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return displayDate;
    }

}
