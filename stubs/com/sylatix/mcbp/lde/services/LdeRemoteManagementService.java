/* Stand-in for the payment SDK (not served by any registry): the card store's lookups between token unique reference and digitized card id. */
package com.sylatix.mcbp.lde.services;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.card.credentials.SingleUseKey;
import com.sylatix.mcbp.card.profile.DigitizedCardProfile;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeNotInitialized;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.DuplicateMcbpCard;
import com.sylatix.mobile_api.bytes.ByteArray;

public class LdeRemoteManagementService {

    public String getCardIdFromTokenUniqueReference(String tokenUniqueReference) throws InvalidInput {
        McbpCard card = McbpInitializer.getInstance().getCardByTokenUniqueReference(tokenUniqueReference);
        if (card != null) {
            return card.getDigitizedCardId();
        }
        throw new InvalidInput("No card with token unique reference " + tokenUniqueReference);
    }

    public String getTokenUniqueReferenceFromCardId(String digitizedCardId) throws InvalidInput {
        McbpCard card = McbpInitializer.getInstance().getCard(digitizedCardId);
        if (card == null) {
            throw new InvalidInput("No card with id " + digitizedCardId);
        }
        return card.getTokenUniqueReference();
    }

    // Provisioning as the in-tree demo code (DemoUtils) does it: a profile waits for its token
    // unique reference, then becomes an inactive card with no payments; keys are stored like
    // MpaManagementApi.register stores them.
    private final java.util.Map<String, DigitizedCardProfile> pendingProfiles = new java.util.HashMap<>();

    public void provisionDigitizedCardProfile(DigitizedCardProfile profile) throws InvalidInput, LdeNotInitialized, McbpCryptoException {
        if (!McbpApi.isInitialized()) {
            throw new LdeNotInitialized("The wallet is not initialised");
        }
        if (McbpInitializer.getInstance().getCard(profile.getCardId()) != null) {
            throw new DuplicateMcbpCard("Card " + profile.getCardId() + " is already in the wallet");
        }
        pendingProfiles.put(profile.getCardId(), profile);
    }

    public void insertTokenUniqueReference(String tokenUniqueReference, String digitizedCardId) throws InvalidInput {
        DigitizedCardProfile profile = pendingProfiles.remove(digitizedCardId);
        if (profile == null) {
            throw new InvalidInput("No provisioned profile " + digitizedCardId);
        }
        McbpInitializer sdk = McbpInitializer.getInstance();
        synchronized (sdk.cards) {
            sdk.cards.put(digitizedCardId, new McbpCard(tokenUniqueReference, digitizedCardId, profile.getPan(),
                    profile.getExpiry(), "", profile.getCardMetadata(), 0, 40000));
        }
        sdk.saveCards();
    }

    public void activateProfile(String digitizedCardId) throws InvalidInput {
        McbpCard card = McbpInitializer.getInstance().getCard(digitizedCardId);
        if (card == null) {
            throw new InvalidInput("No card with id " + digitizedCardId);
        }
        card.setState(McbpCard.ACTIVE);
        McbpInitializer.getInstance().saveCards();
    }

    public void insertMobileKeySetId(String mobileKeySetId) throws InvalidInput {
        McbpInitializer.getInstance().getPreferences().edit().putString("mobileKeysetId", mobileKeySetId).apply();
    }

    public void insertConfidentialityKey(ByteArray key) throws McbpCryptoException, InvalidInput {
        storeKey("confidentialityKey", key);
    }

    public void insertDataEncryptionKey(ByteArray key) throws McbpCryptoException, InvalidInput {
        storeKey("dataEncryptionKey", key);
    }

    public void insertMacKey(ByteArray key) throws McbpCryptoException, InvalidInput {
        storeKey("macKey", key);
    }

    public void insertTransportKey(ByteArray key) throws McbpCryptoException, InvalidInput {
        storeKey("transportKey", key);
    }

    private static void storeKey(String name, ByteArray key) throws InvalidInput {
        if (key.getLength() != 16) {
            throw new InvalidInput("A " + name + " has 16 bytes");
        }
        McbpInitializer.getInstance().getPreferences().edit().putString(name, key.toHexString()).apply();
    }

    /** Adds one payment to the key's card. */
    public void provisionSingleUseKey(SingleUseKey singleUseKey) throws McbpCheckedException {
        McbpCard card = McbpInitializer.getInstance().getCard(singleUseKey.getDigitizedCardId());
        if (card == null) {
            throw new InvalidInput("No card with id " + singleUseKey.getDigitizedCardId());
        }
        card.addPayments(1);
        McbpInitializer.getInstance().saveCards();
    }
}
