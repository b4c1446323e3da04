/*
 * Wraps one payment card for the app, built either from a stored McbpCard or from the raw PAN, CVC
 * and expiry entered while the card is being digitized. Display fields come from a
 * semicolon-separated metadata string that parseMetadata reads and generateMetadata writes. When
 * that string is not exactly four fields, parseMetadata falls back to McbpCardData. Payment
 * actions (contactless start, prepare and stop, default-card handling) go to the McbpCard or
 * McbpCardApi, and only log when no McbpCard is held. The background name selects the asset list
 * from AssetManager, which getCardAsset searches by type.
 */
package com.ralvavio.hce.vo;

import android.util.Log;

import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.card.BusinessLogicTransactionInformation;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.data.McbpCardData;
import com.sylatix.mcbp.demo.CardContactlessMode;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mcbp.userinterface.MakeDefaultListener;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeNotInitialized;
import com.sylatix.mcbp.utils.exceptions.lde.SessionKeysNotAvailable;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.InvalidCardStateException;
import com.ralvavio.hce.util.AssetManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public abstract class CardBase {

    // Static members

    private static final String TAG = Card.class.getName();

    // Instance members

    private boolean mIsBeingDigitized;

    private String mCardPath; // Path to card image.
    private boolean mActivationRequired; // Specifies if this card needs to be activated or not.
    private CardContactlessMode mContactlessMode; // Specifies if this card supports M/Chip, magstripe or both
    private boolean mRemoteSupported; // If remote payment is supported
    private boolean mUsMaestroSupported; // If US Maestro payment is supported
    private String mCardholderName;
    private String mExpiryMonth;
    private String mExpiryYear;
    private String mBackgroundName;
    /**
     * Null for a card being digitized, and when the first constructor is given null; every payment
     * method checks it before use.
     */
    private McbpCard mMcbpCard;
    /**
     * Stays null only when the first constructor receives null; the PAN getters then return an
     * empty string and the token count returns zero.
     */
    private McbpCardData mMcbpCardData;
    /**
     * Asset list looked up by background name, or null when there is no card; getCardAsset returns
     * -1 for a null or empty list.
     */
    private ArrayList<CardAsset> mCardAssets;


    /**
     * For cards that exist in provisioned state
     *
     * @param mcbpCard The Card Object with card info.
     */
    public CardBase(McbpCard mcbpCard) {
        mMcbpCard = mcbpCard;
        // With a null card nothing is parsed and the assets stay null, so the name, expiry and
        // background fields keep their null defaults.
        if (mMcbpCard != null) {
            mMcbpCardData = new McbpCardData(mMcbpCard);
            // Must run before the asset lookup below, because it sets mBackgroundName, which
            // getCardBackgroundName reads.
            parseMetadata(mMcbpCardData.getMetadata());
            setCardAssets(AssetManager.getCardAssets(getCardBackgroundName()));
        } else {
            setCardAssets(null);
        }
    }

    /**
     * For cards that are being provisioned and not yet persisted
     *
     * @param pan                        PAN for card
     * @param cvc                        CVC code for card
     * @param expiration                 Expiry month
     * @param expiration_year            Expiry year
     * @param name                       Name on card
     * @param cardPath                   Path for card image
     * @param contactlessReferenceNumber 0 = M/Chip and magstripe, 1 = M/Chip only, 2 = magstripe only
     */
    public CardBase(String pan, String cvc, String expiration, String expiration_year, String name, String cardPath, int contactlessReferenceNumber,
                    boolean remoteSupported, boolean usMaestroSupported, boolean activationCodeRequired) {
        this.mIsBeingDigitized = true;

        this.mCardPath = cardPath;
        this.mActivationRequired = activationCodeRequired;
        this.mMcbpCardData = new McbpCardData(pan, cvc);
        this.mCardholderName = name;
        this.mExpiryMonth = expiration;
        this.mExpiryYear = expiration_year;
        this.mRemoteSupported = remoteSupported;
        this.mUsMaestroSupported = usMaestroSupported;
        // Starts empty, so the asset lookup below is keyed by an empty name; generateMetadata
        // later picks a real background.
        this.mBackgroundName = "";
        // Any value other than 0, 1 or 2 matches no case and leaves mContactlessMode null.
        switch (contactlessReferenceNumber) {
            case 0:
                this.mContactlessMode = CardContactlessMode.MCHIP_AND_MAGSTRIPE;
                break;
            case 1:
                this.mContactlessMode = CardContactlessMode.MCHIP_ONLY;
                break;
            case 2:
                this.mContactlessMode = CardContactlessMode.MAGSTRIPE_ONLY;
                break;
        }
        setCardAssets(AssetManager.getCardAssets(getCardBackgroundName()));
    }

    // Getters and setters

    public McbpCard getMcbpCard() {
        return mMcbpCard;
    }

    public McbpCardData getMcbpCardData() {
        return mMcbpCardData;
    }

    String getCardBackgroundName() {
        // Null maps to an empty string, so the asset lookup never gets null from here.
        if (mBackgroundName != null) {
            return mBackgroundName;
        }
        return "";
    }

    public void startContactless(BusinessLogicTransactionInformation businessLogicTransactionInformation) {
        if (mMcbpCard != null) {
            // The caught exceptions are only printed, so the caller gets no signal that
            // contactless failed to start.
            try {
                mMcbpCard.startContactless(businessLogicTransactionInformation);
            } catch (McbpCryptoException | InvalidInput | LdeNotInitialized | SessionKeysNotAvailable e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Empty mMcbpCard");
        }
    }

    public void prepareContactless(ProcessContactlessListener listener) {
        if (mMcbpCard != null) {
            McbpCardApi.prepareContactless(mMcbpCard, listener);
        } else {
            Log.d(TAG, "Empty mMcbpCard");
            if (listener != null) {
                // Reports an abort even without a card, so the listener's flow still ends; the
                // argument passed is null.
                listener.onContactlessPaymentAborted(null);
            }
        }
    }

    public void stopContactLess() {
        if (mMcbpCard != null) {
            try {
                mMcbpCard.stopContactLess();
            } catch (InvalidCardStateException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Empty mMcbpCard");
        }
    }

    public String getPAN() {
        if (mMcbpCardData != null) {
            return mMcbpCardData.getPan();
        } else {
            Log.d(TAG, "Empty mMcbpCardData");
        }
        return "";
    }

    public String getPANEnding() {
        if (mMcbpCardData != null) {
            // Takes the last four characters: a 16-digit PAN ending in 1234 gives "1234". A PAN
            // shorter than four characters makes substring throw StringIndexOutOfBoundsException.
            return mMcbpCardData.getPan().substring(mMcbpCardData.getPan().length() - 4);
        } else {
            Log.d(TAG, "Empty mMcbpCardData");
        }
        return "";
    }

    public String getPANBegin() {
        // Takes the first four characters, with the same shorter-than-four exception as
        // getPANEnding.
        if (mMcbpCardData != null) {
            return mMcbpCardData.getPan().substring(0, 4);
        } else {
            Log.d(TAG, "Empty mMcbpCardData");
        }
        return "";
    }

    public String getCardHolderName() {
        return mCardholderName;
    }

    private void parseMetadata(String metadata) {
        boolean useMetadataBackup = true;
        if (metadata != null) {
            // String.split drops trailing empty parts, so "NAME;04;27;" gives three parts and
            // falls back. A ';' inside the name gives five parts and also falls back. Only exactly
            // four parts, such as "NAME;04;27;tvk_5.png", are used.
            String[] splitStrings = metadata.split(";");
            if (splitStrings.length == 4) {
                useMetadataBackup = false;
                mCardholderName = splitStrings[0];
                mExpiryMonth = splitStrings[1];
                mExpiryYear = splitStrings[2];
                mBackgroundName = splitStrings[3];
            }
        }

        // Null or malformed metadata replaces all four fields from the card data. In the
        // constructor, mMcbpCardData is always set just before this runs.
        if (useMetadataBackup && mMcbpCardData != null) {

            mCardholderName = mMcbpCardData.getCardHolderName();
            mExpiryMonth = mMcbpCardData.getExpiryMonth();
            mExpiryYear = mMcbpCardData.getExpiryYear();
            mBackgroundName = mMcbpCardData.getCardBackgroundName();
        }
    }

    public String generateMetadata() {
        // Generates metadata for store / update card: cardholder name, expiry month, expiry year and background name
        // If metadata format changes, remember to change parseMetadata() to support it
        StringBuilder sb = new StringBuilder();
        // A null field is appended as the text "null", which parseMetadata would later read back
        // as a literal value.
        sb.append(mCardholderName);
        sb.append(";");
        sb.append(mExpiryMonth);
        sb.append(";");
        sb.append(mExpiryYear);
        sb.append(";");
        // The picked name is stored in the field, so repeated calls and getCardBackgroundName
        // return the same background.
        if (mBackgroundName == null || mBackgroundName.length() == 0) {
            String[] possibleBackgrounds = new String[]{CardColor.CARD_COLOR_TVK_2,
                    CardColor.CARD_COLOR_TVK_3,
                    CardColor.CARD_COLOR_TVK_4,
                    CardColor.CARD_COLOR_TVK_5,
                    CardColor.CARD_COLOR_TVK_6,
                    CardColor.CARD_COLOR_TVK_7,
                    CardColor.CARD_COLOR_TVK_8,
                    CardColor.CARD_COLOR_TVK_9};

            Random generator = new Random();
            // nextInt(8) yields 0 to 7, so each of the eight backgrounds is equally likely.
            int n = generator.nextInt(possibleBackgrounds.length);
            mBackgroundName = possibleBackgrounds[n];
        }
        sb.append(mBackgroundName);
        return sb.toString();
    }

    public void setCardPath(String cardPath) {
        this.mCardPath = cardPath;
    }

    public String getCardPath() {
        // A null path reports "Green" instead of null.
        if (mCardPath == null) {
            return "Green";
        }
        return mCardPath;
    }

    public boolean isActivationRequired() {
        return mActivationRequired;
    }

    public CardContactlessMode getContactlessMode() {
        return mContactlessMode;
    }

    public boolean getRemoteSupported() {
        return mRemoteSupported;
    }

    public boolean getUsMaestroSupported() {
        return mUsMaestroSupported;
    }

    public String getExpiryMonth() {
        return mExpiryMonth;
    }

    public String getExpiryYear() {
        return mExpiryYear;
    }

    public int getNumberOfPaymentTokens() {
        int payTokensRemaining = 0;
        // Zero is also returned when there is no card data, so callers cannot tell that case from
        // no tokens remaining.
        if (mMcbpCardData != null) {
            payTokensRemaining = mMcbpCardData.getPaymentTokensRemaining();
        } else {
            Log.d(TAG, "Empty mMcbpCardData");
        }
        return payTokensRemaining;
    }

    /**
     * Unlike isPaymentSupported, NONE is false here when no McbpCard is held, and a null or
     * unmatched type returns false.
     */
    public boolean isPaymentContextSupported(PaymentContext type) {
        if (mMcbpCard != null) {
            if (type == PaymentContext.REMOTE) {
                return mMcbpCard.isRpSupported();
            } else if (type == PaymentContext.CONTACTLESS) {
                return mMcbpCard.isClSupported();
            } else if (type == PaymentContext.NONE) {
                return true;
            }
        } else {
            Log.d(TAG, "Empty mMCBPCard");
        }
        return false;
    }

    public boolean isPaymentSupported(PaymentContext type) {
        boolean supported = true;
        // NONE is true once card data exists, even with no McbpCard, so a card being digitized
        // supports only NONE. With an McbpCard held, NONE matches no switch case and stays true. A
        // null type reaches the switch, which throws NullPointerException.
        if (type == PaymentContext.NONE && mMcbpCardData != null) {
            // NONE is always supported once card data exists
        } else {
            if (mMcbpCard != null) {
                switch (type) {
                    case CONTACTLESS:
                        supported = mMcbpCard.isClSupported();
                        break;
                    case REMOTE:
                        supported = mMcbpCard.isRpSupported();
                        break;
                }
            } else {
                Log.d(TAG, "Empty mMCBPCard");
                supported = false;
            }
        }
        return supported;
    }

    public ArrayList<CardAsset> getCardAssets() {
        return mCardAssets;
    }

    void setCardAssets(ArrayList<CardAsset> cardAssets) {
        mCardAssets = cardAssets;
    }

    public void unsetDefaultCard(PaymentContext type) {
        // NONE passes this check but has no branch, so the call does nothing.
        if (isPaymentSupported(type)) {
            if (type == PaymentContext.CONTACTLESS) {
                McbpCardApi.unsetDefaultContactlessCard();
            } else if (type == PaymentContext.REMOTE) {
                McbpCardApi.unsetDefaultRemoteCard();
            }
        }
    }

    public void setDefaultCard(PaymentContext type) {
        // For CONTACTLESS and REMOTE, passing the check implies mMcbpCard is non-null, because
        // isPaymentSupported returns false for them without one.
        if (isPaymentSupported(type)) {
            if (type == PaymentContext.CONTACTLESS) {
                // The listener only logs, so the caller never learns whether making the card
                // default succeeded.
                McbpCardApi.setAsDefaultCardForContactlessPayment(mMcbpCard, new MakeDefaultListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "setAsDefaultCardForContactlessPayment success");
                    }

                    @Override
                    public void onAbort() {
                        Log.d(TAG, "setAsDefaultCardForContactlessPayment abort");
                    }
                });
            }
            if (type == PaymentContext.REMOTE) {
                McbpCardApi.setAsDefaultCardForRemotePayment(mMcbpCard);
            }
        } else {
            Log.d(TAG, "Can't set card as default one for payment type (" + type + ") that it does not support");
        }
    }

    public boolean isDefault(PaymentContext type) {
        // Stays false without a card and for NONE.
        boolean retval = false;
        if (mMcbpCard != null) {
            if (type == PaymentContext.CONTACTLESS) {
                retval = McbpCardApi.isDefaultCardForContactlessPayment(mMcbpCard);
            } else if (type == PaymentContext.REMOTE) {
                retval = McbpCardApi.isDefaultCardForRemotePayment(mMcbpCard);
            }
        }
        return retval;
    }

    public int getCardAsset(String assetType) {
        int retval = -1;
        // Returns the image of the first asset whose type matches ignoring case; for example,
        // asking for "FRONT" matches an asset typed "front". Returns -1 when the list is null or
        // empty or nothing matches.
        if (mCardAssets != null && mCardAssets.size() > 0) {
            Log.d(TAG, "Card asset count: " + mCardAssets.size());
            Iterator<CardAsset> iterator = mCardAssets.iterator();
            while (iterator.hasNext()) {
                CardAsset asset = iterator.next();
                Log.d(TAG, "Card asset type: " + asset.mType);
                if (asset.mType.equalsIgnoreCase(assetType)) {
                    retval = asset.mImage;
                    break;
                }
            }
        }
        return retval;
    }

    public boolean isBeingDigitized() {
        return mIsBeingDigitized;
    }

}
