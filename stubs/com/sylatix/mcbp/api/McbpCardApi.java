/*
 * Stand-in for the payment SDK (not served by any registry): card operations (state, payments, default cards, transaction logs) and the
 * contactless payment: prepareContactless, then the terminal's commands that the HCE service
 * passes to processCommandApdu (see McbpCard for the answers), and onDeactivated at the end of
 * each tap. A replenish adds REPLENISH_PAYMENTS payments at once and reports them.
 */
package com.sylatix.mcbp.api;

import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.exceptions.AlreadyInProcessException;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.lde.TransactionLog;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mcbp.userinterface.DisplayStatus;
import com.sylatix.mcbp.userinterface.DisplayTransactionInfo;
import com.sylatix.mcbp.userinterface.MakeDefaultListener;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.InvalidCardStateException;

import java.util.ArrayList;
import java.util.List;

public class McbpCardApi {

    public static final int REPLENISH_PAYMENTS = 10;

    public static McbpCard getMcbpCard(String tokenUniqueReference) {
        return McbpInitializer.getInstance().getCardByTokenUniqueReference(tokenUniqueReference);
    }

    public static void activateCard(String tokenUniqueReference) {
        setState(tokenUniqueReference, McbpCard.ACTIVE);
    }

    public static void suspendCard(String tokenUniqueReference) {
        setState(tokenUniqueReference, McbpCard.SUSPENDED);
    }

    private static void setState(String tokenUniqueReference, String state) {
        McbpCard card = getMcbpCard(tokenUniqueReference);
        if (card != null) {
            card.setState(state);
            McbpInitializer.getInstance().saveCards();
        }
    }

    public static void replenishForCard(final String tokenUniqueReference) throws InvalidCardStateException, AlreadyInProcessException {
        final McbpInitializer sdk = McbpInitializer.getInstance();
        McbpCard card = sdk.getCardByTokenUniqueReference(tokenUniqueReference);
        if (card == null || !McbpCard.ACTIVE.equals(card.getState())) {
            throw new InvalidCardStateException("Card " + tokenUniqueReference + " is not active");
        }
        if (!sdk.replenishing.add(tokenUniqueReference)) {
            throw new AlreadyInProcessException("Replenish already running for " + tokenUniqueReference);
        }
        card.addPayments(REPLENISH_PAYMENTS);
        sdk.saveCards();
        sdk.postToMain(() -> sdk.replenishing.remove(tokenUniqueReference));
        sdk.notifyWallet(l -> l.onPaymentTokensReceived(tokenUniqueReference, REPLENISH_PAYMENTS));
    }

    public static void remoteWipeSuksForCardWithId(String digitizedCardId) {
        McbpCard card = McbpInitializer.getInstance().getCard(digitizedCardId);
        if (card != null) {
            card.addPayments(-card.numberPaymentsLeft());
            McbpInitializer.getInstance().saveCards();
        }
    }

    public static List<TransactionLog> getTransactionLogsForCard(String tokenUniqueReference) {
        McbpCard card = getMcbpCard(tokenUniqueReference);
        return card == null ? new ArrayList<TransactionLog>() : card.getTransactionLogs();
    }

    public static void setAsDefaultCardForContactlessPayment(McbpCard card, final MakeDefaultListener listener) {
        McbpInitializer sdk = McbpInitializer.getInstance();
        sdk.getPreferences().edit().putString("defaultCl", card.getDigitizedCardId()).apply();
        sdk.postToMain(listener::onSuccess);
    }

    public static void setAsDefaultCardForRemotePayment(McbpCard card) {
        McbpInitializer.getInstance().getPreferences().edit().putString("defaultRp", card.getDigitizedCardId()).apply();
    }

    public static boolean isDefaultCardForContactlessPayment(McbpCard card) {
        return card.getDigitizedCardId().equals(McbpInitializer.getInstance().getPreferences().getString("defaultCl", null));
    }

    public static boolean isDefaultCardForRemotePayment(McbpCard card) {
        return card.getDigitizedCardId().equals(McbpInitializer.getInstance().getPreferences().getString("defaultRp", null));
    }

    public static void unsetDefaultContactlessCard() {
        McbpInitializer.getInstance().getPreferences().edit().remove("defaultCl").apply();
    }

    public static void unsetDefaultRemoteCard() {
        McbpInitializer.getInstance().getPreferences().edit().remove("defaultRp").apply();
    }

    /** Ready when the card is active with payments left, otherwise aborted. */
    public static void prepareContactless(McbpCard card, final ProcessContactlessListener listener) {
        McbpInitializer sdk = McbpInitializer.getInstance();
        if (!McbpCard.ACTIVE.equals(card.getState()) || card.numberPaymentsLeft() == 0) {
            sdk.postToMain(() -> listener.onContactlessPaymentAborted(new DisplayTransactionInfo(DisplayStatus.ABORTED)));
            return;
        }
        sdk.preparedCard = card;
        sdk.currentCard = card;
        card.prepare(listener);
        sdk.postToMain(listener::onContactlessReady);
    }

    public static ProcessContactlessListener getProcessContactlessListener() {
        McbpCard card = McbpInitializer.getInstance().preparedCard;
        return card == null ? null : card.getProcessContactlessListener();
    }

    public static void unsetProcessContactlessListener() {
        McbpInitializer.getInstance().preparedCard = null;
    }

    /** For the HCE service: the answer to one command APDU; 6A82 when the wallet has no card. */
    public static byte[] processCommandApdu(byte[] apdu) {
        McbpCard card = tapCard();
        return card == null ? new byte[]{0x6A, (byte) 0x82} : card.processApdu(apdu);
    }

    /** For the HCE service: the terminal is gone, the tap is over. */
    public static void onDeactivated(int reason) {
        McbpCard card = tapCard();
        if (card != null) {
            card.endTap();
        }
    }

    /** The card a terminal talks to: the prepared one, else the current, the default or the first card. */
    private static McbpCard tapCard() {
        McbpInitializer sdk = McbpInitializer.getInstance();
        if (sdk.preparedCard != null) {
            return sdk.preparedCard;
        }
        if (sdk.currentCard != null) {
            return sdk.currentCard;
        }
        McbpCard byDefault = sdk.getCard(sdk.getPreferences().getString("defaultCl", null));
        if (byDefault != null) {
            return byDefault;
        }
        List<McbpCard> cards = sdk.getCards();
        return cards.isEmpty() ? null : cards.get(0);
    }
}
