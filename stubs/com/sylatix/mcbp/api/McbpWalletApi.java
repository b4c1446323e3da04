/* Stand-in for the payment SDK (not served by any registry): the wallet's cards, its current card and its event listeners. */
package com.sylatix.mcbp.api;

import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedWalletEventListener;

import java.util.ArrayList;
import java.util.List;

public class McbpWalletApi {

    public static ArrayList<McbpCard> getCards() {
        return McbpInitializer.getInstance().getCards();
    }

    /** The card table is always current here, so a fresh read is the same as getCards(). */
    public static ArrayList<McbpCard> getCards(boolean fresh) {
        return getCards();
    }

    public static void setCurrentCard(McbpCard card) {
        McbpInitializer.getInstance().currentCard = card;
    }

    public static void addWalletEventListener(MdesCmsDedicatedWalletEventListener listener) {
        McbpInitializer.getInstance().walletListeners.addIfAbsent(listener);
    }

    public static void removeWalletEventListener(MdesCmsDedicatedWalletEventListener listener) {
        McbpInitializer.getInstance().walletListeners.remove(listener);
    }

    public static List<MdesCmsDedicatedWalletEventListener> getWalletEventListeners() {
        return new ArrayList<>(McbpInitializer.getInstance().walletListeners);
    }

    /** Removes every card and its log, and the default and current cards; registration stays. */
    public static boolean wipeWallet() {
        McbpInitializer sdk = McbpInitializer.getInstance();
        synchronized (sdk.cards) {
            sdk.cards.clear();
        }
        sdk.currentCard = null;
        sdk.preparedCard = null;
        sdk.getPreferences().edit().remove("defaultCl").remove("defaultRp").apply();
        sdk.saveCards();
        return true;
    }
}
