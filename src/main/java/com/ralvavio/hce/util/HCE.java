/*
 * Keeps the wallet's card lists in static fields and rebuilds them by merging cards saved in the
 * local database with the fresh cards that the HCE library reports. prepareCards links each saved
 * card to the fresh card whose token reference maps to its database id. It then publishes three
 * lists: cards holds the visible cards, while masterPassCards and allCards each hold every saved
 * card. getCurrentSelectedCard, getCardByTokenRef and getCardByDigitizedId read the cards list, so
 * they only see data once prepareCards or setCards has run. currentIndex is a one-based position
 * into cards.
 */
package com.ralvavio.hce.util;

import android.util.Log;

import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.ralvavio.hce.R;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.Card;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HCE {
    private static final String TAG = HCE.class.getSimpleName();
    /**
     * Visible cards from the last prepareCards or setCards call; null until the first one, which
     * getCards hides behind a new empty list.
     */
    private static ArrayList<WalletCard> cards;
    private static ArrayList<WalletCard> masterPassCards;
    private static ArrayList<WalletCard> allCards;
    private static WalletCard addCardWalletCard;
    private static boolean currentIndexSet = false;
    /**
     * One-based: getCurrentSelectedCard subtracts one before indexing cards.
     */
    private static int currentIndex = 1;


    public static ArrayList<WalletCard> getCards() {
        return cards != null ? cards : new ArrayList<>();
    }

    /**
     * Stores the given list itself rather than a copy, then asks Manager to refresh the pay page
     * if it is showing.
     */
    public static void setCards(ArrayList<WalletCard> cards) {
        HCE.cards = cards;
        Manager.notifyDataSetChangeIfPayPageIsActive();
        Log.i(TAG, "This is the count of cards: " + cards.size());
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int currentIndex) {
        HCE.currentIndex = currentIndex;
    }

    public static ArrayList<WalletCard> prepareCards() {
        return prepareCards(false);
    }

    public static ArrayList<WalletCard> prepareCards(boolean scanCard) {
        ArrayList<WalletCard> cardsToReturn = new ArrayList<>();
        ArrayList<WalletCard> masterPassCardsToReturn = new ArrayList<>();
        ArrayList<WalletCard> allCards = new ArrayList<>();
        List<WalletCard> savedWalletCards = new ArrayList<>();
        // The add-card placeholder is rebuilt on every call, with no backing card, zero expiry and
        // a masked number, and is kept out of all three lists.
        addCardWalletCard = new WalletCard();
        addCardWalletCard.setCard(null);

        String name = Manager.getText(R.string.singlecard_add_card_first_name) + " " + Manager.getText(R.string.singlecard_add_card_last_name);
        addCardWalletCard.setCardHolderName(name);
        addCardWalletCard.setExpMonth(0);
        addCardWalletCard.setExpYear(0);
        addCardWalletCard.setCardType(BinUtil.CardType.ADD_CARD);
        addCardWalletCard.setTruncatedCardNr("****************");
        addCardWalletCard.setAlias(Manager.getText(R.string.singlecard_add_card_alias));
        addCardWalletCard.createLayout(true);
        try {
            // A null result becomes an empty list, so no saved card finds a match and each one
            // with a token reference takes the no-token path below.
            ArrayList<Card> hceCards = HCELibrary.mDataManager.getFreshCards();
            if(hceCards == null){
                hceCards = new ArrayList<>();
            }
            CardDatabaseHelper cardDatabaseHelper = new CardDatabaseHelper(Manager.getActivity());
            savedWalletCards = cardDatabaseHelper.getAllWalletCards();

            // Sorting first puts preferred cards at the front of cardsToReturn.
            setPrefferedCardAsFirstCard(savedWalletCards);
            for (WalletCard savedCard : savedWalletCards) {
                Boolean cardFound = false;
                if(hceCards != null) {
                    for (Card hceCard : hceCards) {
                        String tokenUniRef = null;
                        try {
                            // If the lookup throws InvalidInput, tokenUniRef stays null and the
                            // database-id lookup below runs with a null key.
                            tokenUniRef = McbpInitializer.getInstance().getLdeRemoteManagementService().getTokenUniqueReferenceFromCardId(hceCard.getMcbpCard().getDigitizedCardId());
                        } catch (InvalidInput invalidInput) {
                            invalidInput.printStackTrace();
                        }
                        Integer dbId;
                        // dbId is the database id of the wallet card that this fresh card's token
                        // reference belongs to; a fresh card with no mapping is passed over.
                        if((dbId = CardDatabaseHelper.getMcbpWalletCardIDs().get(tokenUniRef)) != null){
                            int index = 0;
                            boolean cardIsAlreadyAdded = false;
                            // Finds this saved card's place, by id, in the list from the previous
                            // run, so that entry can be replaced with the newly linked object
                            // before the whole list is swapped at the end.
                            for(WalletCard walletCardAdded : getCards()){
                                if(walletCardAdded.getId().equals(savedCard.getId())){
                                    cardIsAlreadyAdded = true;
                                    index = getCards().indexOf(walletCardAdded);
                                }
                            }
                            // Links only when the mapped id equals this saved card's id and its
                            // token's status is absent or exactly "ACTIVE"; with any other status
                            // this fresh card is not linked.
                            if (savedCard.getId().longValue() == dbId && savedCard.getToken() != null &&
                                    (savedCard.getToken() != null &&
                                            (savedCard.getToken().getStatus() == null || (savedCard.getToken().getStatus() != null && savedCard.getToken().getStatus().equals("ACTIVE"))))) {
                                Log.i(TAG, "Adding card with token [" + savedCard.getToken().getTokenUniqueReference() + "] with status " + savedCard.getToken().getStatus() + " in list");
                                savedCard.setMdesTokenReceived(true);
                                savedCard.setCard(hceCard);
                                savedCard.setDigitizedCardId(hceCard.getMcbpCard().getDigitizedCardId());
                                savedCard.createLayout(false);
                                if (cardIsAlreadyAdded) {
                                    getCards().set(index, savedCard);
                                }
                                // Hidden cards are still linked to their fresh card but kept out
                                // of the visible list.
                                if (!savedCard.isHidden()) cardsToReturn.add(savedCard);
                                cardFound = true;
                            }
                        }
                    }
                    // A saved card with a token reference but no matching fresh card is still
                    // shown unless hidden, flagged as having no token received.
                    if (!cardFound && savedCard.getToken() != null && savedCard.getToken().getTokenUniqueReference() != null) {
                        savedCard.setMdesTokenReceived(false);
                        savedCard.createLayout(false);
                        if (!savedCard.isHidden()) cardsToReturn.add(savedCard);
                    }
                }

                // Every saved card, matched or not, hidden or not, goes into both of these lists.
                masterPassCardsToReturn.add(savedCard);
                allCards.add(savedCard);
            }
            // setCards also notifies the pay page, so it runs only after the visible list is
            // complete.
            setCards(cardsToReturn);
            setMasterPassCards(masterPassCardsToReturn);
            setAllCards(allCards);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "HceCards : " + getCards().size());
        Log.i(TAG, "savedWalletCards : " + getAllCards().size());

        return cardsToReturn;
    }

    /**
     * Sorts the given list in place with preferred cards first; Collections.sort is stable, so [A,
     * B (preferred), C] becomes [B, A, C].
     */
    private static void setPrefferedCardAsFirstCard(List<WalletCard> savedWalletCards) {
        if (savedWalletCards != null && savedWalletCards.size() > 0) {
            Collections.sort(savedWalletCards, new Comparator<WalletCard>() {
                @Override
                public int compare(WalletCard o1, WalletCard o2) {
                    return Boolean.compare(o2.isPreferred(), o1.isPreferred());
                }
            });
        }
    }

    /**
     * A null position yields null; otherwise the position must lie within cards, which must
     * already be set.
     */
    public static WalletCard getCardByPosition(Integer position) {
        // get card
        WalletCard SelectedCard = null;
        if (position != null) SelectedCard = cards.get(position);

        return SelectedCard;
    }

    public static WalletCard getAddCardCard() {
        return addCardWalletCard;
    }

    public static void setAddCardCard(WalletCard addCardCardToAdd) {
        addCardWalletCard = addCardCardToAdd;
    }

    /**
     * Converts the one-based currentIndex to a position and clamps it: with three cards, an index
     * of 5 gives position 2 (the last card), while an index of 0 gives -1 and the method returns
     * null.
     */
    public static WalletCard getCurrentSelectedCard() {
        WalletCard SelectedCard = null;
        Integer pos = null;
        int currentIndexPosition = getCurrentIndex() - 1;
        if (cards != null) {
            if (currentIndexPosition >= cards.size()) {
                currentIndexPosition = cards.size() - 1;
            }

            if (cards.size() != 0) {
                // get card
                SelectedCard = getCardByPosition(currentIndexPosition >= 0 ? Integer.valueOf(currentIndexPosition) : pos);
            }
        }
        return SelectedCard;
    }

    public static ArrayList<WalletCard> getMasterPassCards() {
        return masterPassCards != null ? masterPassCards : new ArrayList<>();
    }

    public static void setMasterPassCards(ArrayList<WalletCard> masterPassCards) {
        HCE.masterPassCards = masterPassCards;
    }

    public static ArrayList<WalletCard> getAllCards() {
        return allCards != null ? allCards : new ArrayList<>();
    }

    public static void setAllCards(ArrayList<WalletCard> allCards) {
        Log.i(TAG, "Setting all the Cards: " + allCards);
        HCE.allCards = allCards;
    }

    /**
     * Appends without touching cards or masterPassCards, creating the list on first use.
     */
    public static void addCardToAllCards(WalletCard walletCard) {
        if(allCards == null){
            allCards = new ArrayList<>();
        }
        allCards.add(walletCard);
    }


    /**
     * Matches by suffix: returns the first visible card whose token reference ends with the
     * argument, or null; cards must be set and every card in it must have a token.
     */
    public static WalletCard getCardByTokenRef(String tokenUniRef) {
        WalletCard searchedCard = null;
        for (WalletCard walletCard : cards) {
            if (walletCard.getToken().getTokenUniqueReference().endsWith(tokenUniRef)) {
                searchedCard = walletCard;
                break;
            }
        }
        return searchedCard;
    }

    public static void setCurrentIndexSet(boolean set) {
        currentIndexSet = set;
    }

    public static boolean isCurrentIndexSet() {
        return currentIndexSet;
    }

    /**
     * Returns the first visible card whose digitized id equals digId, or null, including when
     * cards is unset and getCards yields an empty list.
     */
    public static WalletCard getCardByDigitizedId(String digId) {
        WalletCard foundCard = null;
        for(WalletCard walletCard : getCards()){
            if (walletCard.getDigitizedCardId().equals(digId)){
                Log.i(TAG, "Found card with id: " + digId);
                foundCard = walletCard;
                break;
            }
        }
        return foundCard;
    }
}
