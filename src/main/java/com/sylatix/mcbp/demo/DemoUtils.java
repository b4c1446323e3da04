/*
 * Creates demo payment cards and their single-use keys, and records simulated contactless
 * transactions, all through the SDK singleton returned by McbpInitializer. Card and key data come
 * from ProfileBuilder and SingleUseKeysBuilder. The JSON they build is parsed into McbpV1 or MDES
 * objects, depending on the remote protocol the initializer reports. The result is then
 * provisioned through the LDE remote management service. activate initializes the LDE that the
 * other calls write to and installs a key acquirer. The static sUsedCards set tracks which PANs
 * already back a card; addCard, deleteCard, wipeWallet and restoreDemoCards keep it in step with
 * the wallet.
 */
package com.sylatix.mcbp.demo;

import android.content.Context;
import android.content.res.Resources;

import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.card.credentials.SingleUseKey;
import com.sylatix.mcbp.card.mobilekernel.DsrpInputData;
import com.sylatix.mcbp.card.mpplite.mcbpv1.output.ContactlessLog;
import com.sylatix.mcbp.card.mpplite.mcbpv1.output.TransactionSummary;
import com.sylatix.mcbp.card.profile.DigitizedCardProfile;
import com.sylatix.mcbp.core.AndroidMobileDeviceInfo;
import com.sylatix.mcbp.data.DsrpInputDataBuilder;
import com.sylatix.mcbp.demo.keymanagement.DemoKeyAcquirer;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.lde.LdeInitParams;
import com.sylatix.mcbp.lde.TransactionLog;
import com.sylatix.mcbp.lde.data.SessionKey;
import com.sylatix.mcbp.lde.services.LdeMcbpCardService;
import com.sylatix.mcbp.lde.services.LdeRemoteManagementService;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mcbp.provisioning.simulator.core.credentials.SingleUseKeysBuilder;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.output.mdes.credentials.MdesCmsDCredentialsTranscoder;
import com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile.MdesCardProfileTranscoder;
import com.sylatix.mcbp.provisioning.simulator.core.profile.ProfileBuilder;
import com.sylatix.mcbp.remotemanagement.mcbpV1.CmsActivationData;
import com.sylatix.mcbp.remotemanagement.mcbpV1.credentials.SingleUseKeyMcbpV1;
import com.sylatix.mcbp.remotemanagement.mcbpV1.profile.DigitizedCardProfileMcbpV1;
import com.sylatix.mcbp.remotemanagement.mdes.credentials.TransactionCredential;
import com.sylatix.mcbp.remotemanagement.mdes.credentials.TransactionCredentialContainer;
import com.sylatix.mcbp.remotemanagement.mdes.profile.DigitizedCardProfileMdes;
import com.sylatix.mcbp.remotemanagement.mdes.profile.DigitizedCardProfileMdesContainer;
import com.sylatix.mcbp.transactiondecisionmanager.terminal.TerminalTechnology;
import com.sylatix.mcbp.userinterface.DisplayTransactionInfo;
import com.sylatix.mcbp.userinterface.UserInterfaceMcbpHelper;
import com.sylatix.mcbp.utils.DateUtils;
import com.sylatix.mcbp.utils.PropertyStorageFactory;
import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeAlreadyInitialized;
import com.sylatix.mcbp.utils.exceptions.lde.LdeNotInitialized;
import com.sylatix.mcbp.utils.exceptions.lde.SessionKeysNotAvailable;
import com.sylatix.mcbp.utils.exceptions.lde.TransactionLoggingError;
import com.sylatix.mcbp.utils.exceptions.lde.TransactionStorageLimitReach;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.DuplicateMcbpCard;
import com.sylatix.mobile_api.bytes.ByteArray;
import com.sylatix.mobile_api.utils.Utils;
import com.sylatix.mobile_api.utils.json.JsonUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class DemoUtils {

    // Used by MDES integration
    private static final String DUMMY_DEK_KEY = "2AE441D0F6862DB34F04D58AEE79E8A4";

    /**
     * Holds the PAN of each provisioned card, taken from a card id as its first 20 characters with
     * every 'F' removed. For example, an id starting "5413330000001234FFFF" yields
     * "5413330000001234". That assumes every id is at least 20 characters long, since substring
     * throws otherwise.
     */
    private static final HashSet<String> sUsedCards = new HashSet<String>();

    /**
     * Checks only this in-memory set, so it knows nothing of cards added before a restart until
     * restoreDemoCards refills it.
     */
    public static boolean hasPanBeenUsed(String pan) {
        return sUsedCards.contains(pan);
    }

    /**
     * Builds a card with magstripe, M/Chip and remote payment always enabled, provisions it, and
     * returns its card id. It returns null when the protocol is neither McbpV1 nor Mdes or when
     * provisioning fails. A missing layout resource is caught here and also gives null.
     */
    public static String addCard(String pan, String expiryMonth, String expiryYear, String metadata) {
        String expiry = generateExpiryDate(expiryMonth, expiryYear);

        ProfileBuilder builder = new ProfileBuilder()
                .withPan(pan)
                .withoutTokenization()
                .withApplicationExpiryDate(expiry)
                .withPanSequenceNumber("00")
                .withCardLayoutDescription(getCld())
                .withCardMetadata(metadata)
                .withMagstripe()
                .withMChip()
                .withRemotePaymentSupport();

        String cardId = null;

        try {
            // The builder's output format must match the protocol, because the JSON is parsed
            // straight back into the protocol's own profile class.
            switch (McbpInitializer.getInstance().getRemoteProtocol()) {
                case McbpV1: {
                    builder.usingMcbpV1JsonFormat();
                    String json = builder.buildAsJson();
                    cardId = createDummyCardProfile(json);
                    break;
                }
                case Mdes: {
                    // In MDES mode the profile is encoded with DUMMY_DEK_KEY, and the container is
                    // built with the same key. The two must match so that toDigitizedCardProfile
                    // can read what the builder wrote.
                    builder.usingJsonFormat(MdesCardProfileTranscoder.usingCmsDedicatedOutputWithKek(DUMMY_DEK_KEY));
                    String json = builder.buildAsJson();
                    DigitizedCardProfileMdes mdesProfile = DigitizedCardProfileMdes.valueOf(json);
                    DigitizedCardProfileMdesContainer mdesContainer = new DigitizedCardProfileMdesContainer(mdesProfile, ByteArray.of(DUMMY_DEK_KEY));
                    cardId = createDummyCardProfile(mdesContainer.toDigitizedCardProfile());
                    break;
                }
            }

            // The PAN is recorded only after a successful provisioning, so hasPanBeenUsed stays
            // false for a card that failed to go in.
            if (cardId != null) {
                sUsedCards.add(cardId.substring(0, 20).replace("F", ""));
            }

            return cardId;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Random.nextInt(9) returns 0 to 8, and 0 falls through to the default, so cld_01 is chosen
     * with chance 2/9 and each other layout with 1/9. getString throws Resources.NotFoundException
     * if a resource is absent, which the addCard callers catch.
     */
    private static String getCld() {

        Context ctx = McbpInitializer.getInstance().getSdkContext().getApplicationContext();
        //Get random CLDs from the resources
        int rnd = new Random().nextInt(9);
        String cld;

        switch (rnd) {
            case 1: {
                cld = ctx.getString(R.string.cld_01);
                break;
            }
            case 2: {
                cld = ctx.getString(R.string.cld_02);
                break;
            }
            case 3: {
                cld = ctx.getString(R.string.cld_03);
                break;
            }
            case 4: {
                cld = ctx.getString(R.string.cld_04);
                break;
            }
            case 5: {
                cld = ctx.getString(R.string.cld_05);
                break;
            }
            case 6: {
                cld = ctx.getString(R.string.cld_06);
                break;
            }
            case 7: {
                cld = ctx.getString(R.string.cld_07);
                break;
            }
            case 8: {
                cld = ctx.getString(R.string.cld_08);
                break;
            }
            default: {
                cld = ctx.getString(R.string.cld_01);
                break;
            }
        }

        return cld;
    }

    /**
     * Returns year, month and the last day of that month, concatenated as YYYYMMDD. For example,
     * "2024" and "02" give a leap February, hence "20240229". The month string is appended as
     * given, so a caller passing "2" instead of "02" gets a shorter value.
     */
    private static String generateExpiryDate(String expiryMonth, String expiryYear) {
        String expiry = expiryYear + expiryMonth;

        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month. A current day of 31 would otherwise make a lenient
        // Calendar roll a 30-day or shorter month into the next one, giving the wrong maximum.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, Integer.parseInt(expiryYear));
        // Only DAY_OF_MONTH, YEAR and MONTH are set; the other fields keep the current date's values.
        cal.set(Calendar.MONTH, Integer.parseInt(expiryMonth) - 1); //Expiry month are starting from 1 so we need to subtract one to be used in calendar

        // Get last day of month
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        expiry += lastDay;
        return expiry;
    }

    /**
     * Provisions the profile, registers the card id as its own token unique reference, and
     * activates it, in that order. A null profile returns null without touching the LDE. If
     * provisioning itself throws one of the caught exceptions, cardId is still null and so is the
     * result.
     */
    private static String createDummyCardProfile(DigitizedCardProfile card) throws DuplicateMcbpCard {
        if (card == null) {
            return null;
        }

        // Once the profile is provisioned, its id is returned even if a later step fails
        String cardId = null;
        try {
            McbpInitializer.getInstance().getLdeRemoteManagementService().provisionDigitizedCardProfile(card);
            cardId = card.getCardId();
            McbpInitializer.getInstance().getLdeRemoteManagementService().insertTokenUniqueReference(cardId, cardId);
            cardId = card.getCardId();
            McbpInitializer.getInstance().getLdeRemoteManagementService().activateProfile(cardId);
        } catch (InvalidInput | LdeNotInitialized | McbpCryptoException e) {
            e.printStackTrace();
        }

        return cardId;
    }

    /**
     * Parses McbpV1 JSON, using the platform default charset for the bytes, then hands the
     * converted profile to the overload above.
     */
    private static String createDummyCardProfile(String json) {
        DigitizedCardProfileMcbpV1 profile = DigitizedCardProfileMcbpV1.valueOf(json.getBytes(Charset.defaultCharset()));
        DigitizedCardProfile card = profile.toDigitizedCardProfile();

        return createDummyCardProfile(card);
    }

    /**
     * Same flow as the simpler addCard, but the contactless mode, remote payment and US Maestro
     * are chosen by the caller. A contactlessMode matching none of the three branches adds neither
     * magstripe nor M/Chip.
     */
    public static String addCard(String pan, String expiryMonth, String expiryYear, String metadata, CardContactlessMode contactlessMode, boolean remotePaymentSupport, boolean usMaestroEnabled) throws DuplicateMcbpCard {
        String expiry = generateExpiryDate(expiryMonth, expiryYear);

        ProfileBuilder builder = new ProfileBuilder()
                .withPan(pan)
                .withoutTokenization()
                .withApplicationExpiryDate(expiry)
                .withPanSequenceNumber("00")
                .withCardLayoutDescription(getCld())
                .withCardMetadata(metadata);

        // The enum is compared by identity, so a null contactlessMode falls through every branch
        // without error.
        if (contactlessMode == CardContactlessMode.MCHIP_AND_MAGSTRIPE) {
            builder = builder.withMagstripe().withMChip();
        } else if (contactlessMode == CardContactlessMode.MAGSTRIPE_ONLY) {
            builder = builder.withMagstripe();
        } else if (contactlessMode == CardContactlessMode.MCHIP_ONLY) {
            builder = builder.withMChip();
        }

        if (remotePaymentSupport) {
            builder = builder.withRemotePaymentSupport();
        }

        if (usMaestroEnabled) {
            builder = builder.withUsMaestro();
        }

        String cardId = null;

        try {
            switch (McbpInitializer.getInstance().getRemoteProtocol()) {
                case McbpV1: {
                    builder.usingMcbpV1JsonFormat();
                    String json = builder.buildAsJson();
                    cardId = createDummyCardProfile(json);
                    break;
                }
                case Mdes: {
                    builder.usingJsonFormat(MdesCardProfileTranscoder.usingCmsDedicatedOutputWithKek(DUMMY_DEK_KEY));
                    String json = builder.buildAsJson();
                    DigitizedCardProfileMdes mdesProfile = DigitizedCardProfileMdes.valueOf(json);
                    DigitizedCardProfileMdesContainer mdesContainer = new DigitizedCardProfileMdesContainer(mdesProfile, ByteArray.of(DUMMY_DEK_KEY));
                    cardId = createDummyCardProfile(mdesContainer.toDigitizedCardProfile());
                    break;
                }
            }

            if (cardId != null) {
                sUsedCards.add(cardId.substring(0, 20).replace("F", ""));
            }

            return cardId;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Provisions an already built profile but does not record its PAN in sUsedCards, unlike the
     * other overloads.
     */
    public static String addCard(DigitizedCardProfile profileToAdd) throws DuplicateMcbpCard {
        return createDummyCardProfile(profileToAdd);
    }

    /**
     * Removes the entry using the same 20-character, 'F'-stripped key that addCard stored. The
     * address must therefore be a card id of at least 20 characters.
     */
    public static void deleteCard(String address) {
        sUsedCards.remove(address.substring(0, 20).replace("F", ""));
    }

    /**
     * Clears only the in-memory PAN set; cards already provisioned in the LDE are not touched
     * here.
     */
    public static void wipeWallet() {
        sUsedCards.clear();
    }

    /**
     * Uses a default of 10 keys.
     */
    public static void addTransactionCredentialsForCard(McbpCard card, byte[] mobilePin) {
        addSuksForCard(card, mobilePin, 10);
    }

    /**
     * A CryptoException from key generation is printed and swallowed, so the caller gets no sign
     * of failure.
     */
    public static void addSuksForCard(McbpCard card, byte[] mobilePin, int noSuks) {
        try {
            DemoUtils.addTransactionCredentialsForCardWithId(card.getDigitizedCardId(), mobilePin, noSuks);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes the card's existing single-use keys first, so the new batch replaces them instead of
     * adding to them. The PIN bytes are passed on as a hex string because the keys builder takes
     * the PIN in that form.
     */
    public static void addTransactionCredentialsForCardWithId(String digitizedCardId, byte[] mobilePin, int noSuks) throws CryptoException {

        McbpCardApi.remoteWipeSuksForCardWithId(digitizedCardId);

        String mobilePinAsHex = ByteArray.of(mobilePin).toHexString();

        createDummyTransactionCredentials(digitizedCardId, mobilePinAsHex, noSuks);
    }

    public static void addTransactionCredentialsFor(String digitizedCardId, String mobilePin, String issuerMasterKeyContactless, String issuerMasterKeyDsrp, String issuerMasterKeyIdn, int noSuks) {
    }

    /**
     * A count of zero passes the check and asks the builder for an empty range; only negative
     * counts are rejected.
     */
    private static void createDummyTransactionCredentials(String digitizedCardId, String mobilePin, int noCredentials) throws CryptoException {
        if (noCredentials < 0) {
            throw new IllegalArgumentException("Invalid number of SUKs: " + noCredentials);
        }

        SingleUseKeysBuilder builder = new SingleUseKeysBuilder();
        builder.forDigitizedCardId(digitizedCardId).forMobilePin(mobilePin);

        // The output format set here has to match the protocol, since
        // processTransactionCredentialsJson parses each entry back with that protocol's credential
        // class.
        switch (McbpInitializer.getInstance().getRemoteProtocol()) {
            case McbpV1: {
                builder.usingMcbpV1JsonOutput();
                break;
            }
            case Mdes: {
                builder.usingJsonFormat(MdesCmsDCredentialsTranscoder.usingDek(DUMMY_DEK_KEY));
                break;
            }
        }

        // The upper bound is noCredentials + 1 with a lower bound of 1. With the default of 10,
        // the range passed is 1 to 11.
        String allSuksJson = builder.buildRangeAsJson(1, noCredentials + 1);

        processTransactionCredentialsJson(digitizedCardId, allSuksJson, DUMMY_DEK_KEY);
    }

    /**
     * Splits the JSON array into one string per key and provisions the keys one by one. The
     * protocol is read again on each pass. In MDES mode each credential is wrapped with the card
     * id and the DEK before conversion.
     */
    private static void processTransactionCredentialsJson(String digitizedCardId, String allSuksJson, String dekKey) throws CryptoException {
        String[] deserializeStringArray = JsonUtils.deserializeStringArray(allSuksJson);

        for (String s : deserializeStringArray) {
            switch (McbpInitializer.getInstance().getRemoteProtocol()) {
                case McbpV1: {
                    SingleUseKeyMcbpV1 suk = SingleUseKeyMcbpV1.valueOf(s.getBytes(Charset.defaultCharset()));
                    addSuk(suk.toSingleUseKey());
                    break;
                }
                case Mdes: {
                    TransactionCredential mdesTransactionCredential = TransactionCredential.valueOf(s.getBytes(Charset.defaultCharset()));
                    TransactionCredentialContainer container = new TransactionCredentialContainer(mdesTransactionCredential, digitizedCardId, ByteArray.of(dekKey));
                    addSuk(container.toSingleUseKey());
                    break;
                }
            }
        }
    }

    /**
     * Any McbpCheckedException from provisioning is printed and swallowed, so the remaining keys
     * in a batch are still attempted.
     */
    public static void addSuk(SingleUseKey singleUseKey) throws CryptoException {
        try {
            McbpInitializer.getInstance().getLdeRemoteManagementService().provisionSingleUseKey(singleUseKey);
        } catch (McbpCheckedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a default of 10 keys.
     */
    public static void addTransactionCredentialsForCardWithId(String digitizedCardId, byte[] mobilePin) throws CryptoException {
        addTransactionCredentialsForCardWithId(digitizedCardId, mobilePin, 10);
    }

    /**
     * Rebuilds sUsedCards from cards already in the wallet. It then replaces the key acquirer with
     * one built from the given map, unlike activate, which uses the no-argument constructor.
     */
    public static void restoreDemoCards(ArrayList<McbpCard> mcbpCards, HashMap<String, byte[]> cards) {
        for (McbpCard card : mcbpCards) {
            sUsedCards.add(card.getDigitizedCardId().substring(0, 20).replace("F", ""));
        }

        McbpInitializer.getInstance().setKeyAcquirer(new DemoKeyAcquirer(cards));
    }

    public static void activate(Context context) {

        try {

            // Fixed activation data; the code reads only cmsMPAId and notificationUrl from it.
            String cmsActivationDataAsJson = "{\"issuerConfig\":[{\"name\":\"suk.generation.total\",\"value\":\"75\"},{\"name\":\"suk.paypass.active.timeout\",\"value\":\"60\"}],\"mConfKey\":\"D30AAADAEE9B69776897B3B42CE7C517\",\"mMacKey\":\"8AD62A6C163F40FFC4CF91D8C68D5D74\",\"notificationUrl\":\"http://203.0.113.10:8080/cms\",\"cmsMPAId\":\"DB8FD86838BC5E793646C5F4B4E9B4C719B08BC38DE5EE129D2FC81A749CF338\"}";

            String paymentAppInstanceId = "paymentAppInstanceId";
            String paymentAppProviderId = "paymentAppProviderId";
            // Both ids are saved in property storage under their own names before the LDE is set
            // up.
            PropertyStorageFactory.getInstance().putProperty("paymentAppInstanceId", paymentAppInstanceId);
            PropertyStorageFactory.getInstance().putProperty("paymentAppProviderId", paymentAppProviderId);

            CmsActivationData cmsAcivationData = CmsActivationData.valueOf(cmsActivationDataAsJson.getBytes(Charset.defaultCharset()));
            ByteArray mpaId = ByteArray.of(cmsAcivationData.getCmsMpaId());
            // The RNS id is fixed instead of coming from the activation data.
            ByteArray rnsId = ByteArray.of("0000");

            String notificationURL = cmsAcivationData.getNotificationUrl();

            try {
                LdeInitParams mLdeInitParams = new LdeInitParams(mpaId, new AndroidMobileDeviceInfo(context).calculateDeviceFingerPrint());

                mLdeInitParams.setUrlRemoteManagement(notificationURL);
                mLdeInitParams.setRnsMpaId(rnsId);

                // The key set id and all four keys are inserted before initializeLde. All four
                // keys get the same value, which equals DUMMY_DEK_KEY, the key used to encode MDES
                // profiles and credentials.
                LdeRemoteManagementService rm = McbpInitializer.getInstance().getLdeRemoteManagementService();
                ByteArray dummyKey = ByteArray.of("2AE441D0F6862DB34F04D58AEE79E8A4");
                rm.insertMobileKeySetId("dummy-keyset-id");
                rm.insertConfidentialityKey(dummyKey);
                rm.insertDataEncryptionKey(dummyKey);
                rm.insertMacKey(dummyKey);
                rm.insertTransportKey(dummyKey);

                // If the LDE is already initialized, LdeAlreadyInitialized is caught and printed,
                // so the key acquirer below is not replaced on a repeat call.
                McbpInitializer.getInstance().getLdeBusinessLogicService().initializeLde(mLdeInitParams);

                McbpInitializer.getInstance().setKeyAcquirer(new DemoKeyAcquirer());

            } catch (LdeAlreadyInitialized | McbpCryptoException | InvalidInput e) {
                e.printStackTrace();
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
    }

    public static String getProfileForCard(McbpCard card) {
        return "Generated - to be added";
    }

    /**
     * Defaults to an amount of 1000 and, through the next overload, currency code 840.
     */
    public static void addTransaction(String activeDigitizedCardId) {
        addTransaction(activeDigitizedCardId, 1000l);
    }

    public static void addTransaction(String activeDigitizedCardId, long amount) {
        addTransaction(activeDigitizedCardId, amount, 840);
    }

    /**
     * Writes one simulated contactless transaction to the LDE log for the card, then notifies and
     * detaches any contactless listener. Every checked failure is printed and swallowed.
     */
    public static void addTransaction(String activeDigitizedCardId, long amount, int currencyCode) {
        try {
            // The builder is used only to carry the amount and currency, which are read back below
            // for encoding.
            DsrpInputData dsrpInputData = new DsrpInputDataBuilder()
                    .forAmount(amount)
                    .usingCurrencyCode(currencyCode).build();

            String digitizedCardId = activeDigitizedCardId;

            // The ATC of the card's next contactless session key is taken so that the logged
            // transaction carries a counter from the card's own keys. SessionKeysNotAvailable is
            // raised when the card has none, for example before any single-use keys are added.
            SessionKey sessionKey = McbpInitializer.getInstance().getSdkContext().getLdeMcbpCardService()
                    .getNextSessionKey(digitizedCardId).getSessionKey(SingleUseKey.Type.CONTACTLESS);

            final ByteArray atc = sessionKey.getAtc();

            // The amount is BCD-encoded with a length argument of 6 and the currency with 2, in
            // the form the log expects.
            ByteArray amountByteArray = ByteArray.of(Utils.longToBcd(dsrpInputData.getTransactionAmount(), 6));
            ByteArray currencyCodeByteArray = ByteArray.of(Utils.longToBcd(dsrpInputData.getCurrencyCode(), 2));

            ContactlessLog csl = createSampleLog(atc, amountByteArray, currencyCodeByteArray);

            ByteArray csa = ByteArray.of("FF00FF00FF");

            LdeMcbpCardService mLdeMcbpCardService = McbpInitializer.getInstance().getLdeMcbpCardService();
            // The two boolean flags passed to forContactless are both false for every demo
            // transaction.
            mLdeMcbpCardService.addToLog(TransactionLog.forContactless(digitizedCardId, csl, csa, false, false));

            ProcessContactlessListener listener = McbpCardApi.getProcessContactlessListener();
            if (listener != null) {
                DisplayTransactionInfo displayableTransactionInformation = UserInterfaceMcbpHelper.getDisplayableTransactionInformation(csl, csa);
                listener.onContactlessPaymentCompleted(displayableTransactionInformation);

                // The listener is unset after one notification, so a caller must register again
                // before the next simulated payment.
                McbpCardApi.unsetProcessContactlessListener();
            }

        } catch (LdeNotInitialized | TransactionStorageLimitReach | SessionKeysNotAvailable | McbpCryptoException | TransactionLoggingError | InvalidInput e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed ContactlessLog: an EMV contactless terminal, an online-authorization result,
     * an all-zero 4-byte unpredictable number and 8-byte cryptogram, today's date, and empty
     * magstripe track data. The third parameter is returned from getCurrencyCode, and
     * addTransaction fills it with the BCD currency code.
     */
    private static ContactlessLog createSampleLog(final ByteArray atc, final ByteArray amount, final ByteArray transactionDate) {
        ContactlessLog csl = new ContactlessLog() {
            @Override
            public TerminalTechnology getTerminalTechnology() {
                return TerminalTechnology.CONTACTLESS_EMV;
            }

            @Override
            public TransactionSummary getResult() {
                return TransactionSummary.AUTHORIZE_ONLINE;
            }

            @Override
            public ByteArray getUnpredictableNumber() {
                return ByteArray.of(new byte[]{0x0, 0x0, 0x0, 0x0});
            }

            @Override
            public ByteArray getAtc() {
                return atc;
            }

            @Override
            public ByteArray getCryptogram() {
                return ByteArray.of(new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0});
            }

            @Override
            public ByteArray getDate() {
                // Evaluated on each call rather than captured, so a log read after midnight
                // reports the new day.
                return DateUtils.getTodayTransactionDate();
            }

            @Override
            public ByteArray getAmount() {
                return amount;
            }

            @Override
            public ByteArray getMagstripeDynamicTrack1Data() {
                return ByteArray.of("");
            }

            @Override
            public ByteArray getMagstripeDynamicTrack2Data() {
                return ByteArray.of("");
            }

            @Override
            public ByteArray getCurrencyCode() {
                return transactionDate;
            }

            // Nothing is held beyond the captured arguments, so there is nothing to clear.
            @Override
            public void wipe() {
            }
        };

        return csl;
    }
}
