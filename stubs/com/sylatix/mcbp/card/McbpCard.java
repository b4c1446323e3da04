/*
 * Stand-in for the payment SDK (not served by any registry): a provisioned card and its
 * contactless side. The card record (token reference, card data, state, payments left, ATC,
 * transaction log) is stored by McbpInitializer as JSON; a card object stays the same for the
 * life of the process, so the app's references see its live state.
 *
 * processApdu answers a terminal like a simple M/Chip card (no cryptography: the cryptogram and
 * issuer application data are fixed filler bytes):
 * - SELECT 2PAY.SYS.DDF01 (PPSE) and SELECT A0000000041010 answer with an FCI; the AID's FCI
 *   carries the PDOL 9F02 06 (amount authorised) 5F2A 02 (transaction currency).
 * - GET PROCESSING OPTIONS (80 A8) reads amount and currency from its data (83 L, PDOL order).
 *   With no prepared payment it starts the app with the "firstTap" Intent (extras amount,
 *   currency, current_card_used) and answers 6985. Above the card's CVM limit it asks the PIN
 *   through the ProcessContactlessListener and answers 6985 until the right PIN was entered
 *   (the user taps again). Otherwise it answers AIP 1980 and AFL 08 01 01 00.
 * - READ RECORD SFI 1 record 1 gives track 2 equivalent data, PAN, expiry, PSN and CDOL1 9F37 04.
 * - GENERATE AC uses one payment, raises the ATC, logs the transaction, answers an ARQC and
 *   reports the completion.
 */
package com.sylatix.mcbp.card;

import android.content.Context;
import android.content.Intent;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.lde.TransactionLog;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mcbp.userinterface.DisplayStatus;
import com.sylatix.mcbp.userinterface.DisplayTransactionInfo;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeNotInitialized;
import com.sylatix.mcbp.utils.exceptions.lde.SessionKeysNotAvailable;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.InvalidCardStateException;
import com.sylatix.mobile_api.bytes.ByteArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class McbpCard {

    public static final String INACTIVE = "INACTIVE", ACTIVE = "ACTIVE", SUSPENDED = "SUSPENDED";

    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes();
    private static final byte[] AID = ByteArray.of("A0000000041010").getBytes();
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] CONDITIONS_NOT_SATISFIED = {0x69, (byte) 0x85};

    private String tokenUniqueReference;
    private String digitizedCardId;
    private String pan;
    /** MMYY */
    private String expiry;
    private String cardholderName;
    private String metadata;
    private String state = INACTIVE;
    private int payments;
    private int atc;
    /** Amounts above this (minor units) need the PIN. */
    private long cvmLimit;
    private List<TransactionLog> logs = new ArrayList<>();

    // The prepared payment and the current tap; not stored.
    private transient ProcessContactlessListener listener;
    private transient boolean started, pinVerified, pinAsked, selected, gpoDone;
    private transient long tapAmount;
    private transient int tapCurrency;

    public McbpCard(String tokenUniqueReference, String digitizedCardId, String pan, String expiry,
                    String cardholderName, String metadata, int payments, long cvmLimit) {
        this.tokenUniqueReference = tokenUniqueReference;
        this.digitizedCardId = digitizedCardId;
        this.pan = pan;
        this.expiry = expiry;
        this.cardholderName = cardholderName;
        this.metadata = metadata;
        this.payments = payments;
        this.cvmLimit = cvmLimit;
    }

    public String getDigitizedCardId() {
        return digitizedCardId;
    }

    public String getTokenUniqueReference() {
        return tokenUniqueReference;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getCardMetadata() {
        return metadata;
    }

    public boolean isClSupported() {
        return true;
    }

    /** Remote payments are not part of this stand-in. */
    public boolean isRpSupported() {
        return false;
    }

    public int numberPaymentsLeft() {
        return payments;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void addPayments(int count) {
        payments += count;
    }

    public List<TransactionLog> getTransactionLogs() {
        return new ArrayList<>(logs);
    }

    /** Called by McbpCardApi.prepareContactless. */
    public void prepare(ProcessContactlessListener listener) {
        this.listener = listener;
        started = pinVerified = pinAsked = false;
    }

    public ProcessContactlessListener getProcessContactlessListener() {
        return listener;
    }

    /** Arms the prepared payment: the next tap pays. */
    public void startContactless(BusinessLogicTransactionInformation info)
            throws McbpCryptoException, InvalidInput, LdeNotInitialized, SessionKeysNotAvailable {
        if (McbpInitializer.getInstance().preparedCard != this) {
            throw new IllegalStateException("prepareContactless was not called for this card");
        }
        if (!McbpApi.isInitialized()) {
            throw new LdeNotInitialized("McbpApi.initialize has not run");
        }
        if (payments == 0) {
            throw new SessionKeysNotAvailable("No payments left on card " + digitizedCardId);
        }
        started = true;
    }

    public void stopContactLess() throws InvalidCardStateException {
        if (McbpInitializer.getInstance().preparedCard != this) {
            throw new InvalidCardStateException("No contactless payment on card " + digitizedCardId);
        }
        McbpInitializer.getInstance().preparedCard = null;
        listener = null;
        started = false;
    }

    /** True when a payment is prepared and started on this card, so a tap pays. */
    public boolean isContactlessPrepared() {
        return McbpInitializer.getInstance().preparedCard == this && started;
    }

    /** Answers one command APDU from the terminal. */
    public byte[] processApdu(byte[] apdu) {
        if (apdu.length < 4) {
            return new byte[]{0x67, 0x00};
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                if (Arrays.equals(data, PPSE)) {
                    selected = false;
                    byte[] entry = tlv("61", tlv("4F", AID), tlv("50", "MASTERCARD".getBytes()), tlv("87", new byte[]{1}));
                    return answer(tlv("6F", tlv("84", PPSE), tlv("A5", tlv("BF0C", entry))));
                }
                if (Arrays.equals(data, AID)) {
                    selected = true;
                    gpoDone = false;
                    byte[] pdol = ByteArray.of("9F02065F2A02").getBytes();
                    return answer(tlv("6F", tlv("84", AID), tlv("A5", tlv("50", "MASTERCARD".getBytes()), tlv("9F38", pdol))));
                }
                return new byte[]{0x6A, (byte) 0x82};
            case 0xA8:
                if (!selected || data.length < 10) {
                    return CONDITIONS_NOT_SATISFIED;
                }
                return getProcessingOptions(Long.parseLong(ByteArray.of(Arrays.copyOfRange(data, 2, 8)).toHexString()),
                        Integer.parseInt(ByteArray.of(Arrays.copyOfRange(data, 8, 10)).toHexString()));
            case 0xB2:
                if (!gpoDone || apdu[2] != 1 || apdu[3] != 0x0C) {
                    return new byte[]{0x6A, (byte) 0x83};
                }
                String expiryYymm = expiry.substring(2) + expiry.substring(0, 2);
                String track2 = pan + "D" + expiryYymm + "201" + "0000000000";
                if (track2.length() % 2 == 1) {
                    track2 += "F";
                }
                String panHex = pan.length() % 2 == 1 ? pan + "F" : pan;
                Calendar month = Calendar.getInstance();
                month.set(2000 + Integer.parseInt(expiry.substring(2)), Integer.parseInt(expiry.substring(0, 2)) - 1, 1);
                return answer(tlv("70", tlv("57", ByteArray.of(track2).getBytes()), tlv("5A", ByteArray.of(panHex).getBytes()),
                        tlv("5F24", ByteArray.of(expiryYymm + month.getActualMaximum(Calendar.DAY_OF_MONTH)).getBytes()), tlv("5F34", new byte[]{0}),
                        tlv("8C", ByteArray.of("9F3704").getBytes())));
            case 0xAE:
                if (!gpoDone || !isContactlessPrepared()) {
                    return CONDITIONS_NOT_SATISFIED;
                }
                return generateAc();
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    /** The terminal went away: the tap is over. A tap cut off before GENERATE AC aborts it; the payment stays prepared. */
    public void endTap() {
        if (gpoDone && isContactlessPrepared()) {
            report(false, DisplayStatus.ABORTED);
        }
        selected = gpoDone = false;
    }

    private byte[] getProcessingOptions(long amount, int currency) {
        McbpInitializer sdk = McbpInitializer.getInstance();
        if (!isContactlessPrepared()) {
            startApp(sdk, amount, currency);
            return CONDITIONS_NOT_SATISFIED;
        }
        if (!ACTIVE.equals(state) || payments == 0) {
            finish(DisplayStatus.FAILED);
            return CONDITIONS_NOT_SATISFIED;
        }
        if (amount > cvmLimit && !pinVerified) {
            if (!pinAsked) {
                pinAsked = true;
                final ProcessContactlessListener l = listener;
                sdk.postToMain(() -> l.onPinRequired(this::pinEntered));
            }
            return CONDITIONS_NOT_SATISFIED;
        }
        tapAmount = amount;
        tapCurrency = currency;
        gpoDone = true;
        return answer(tlv("77", tlv("82", new byte[]{0x19, (byte) 0x80}), tlv("94", new byte[]{0x08, 1, 1, 0})));
    }

    /** The PIN must be the wallet's mobile PIN given at registration. */
    private void pinEntered(ByteArray pin) {
        if (McbpInitializer.getInstance().preparedCard != this) {
            return;
        }
        String mobilePin = McbpInitializer.getInstance().getPreferences().getString("mobilePin", null);
        if (pin.toHexString().equals(mobilePin)) {
            pinVerified = true;
        } else {
            finish(DisplayStatus.FAILED);
        }
    }

    private byte[] generateAc() {
        McbpInitializer sdk = McbpInitializer.getInstance();
        payments--;
        atc++;
        logs.add(new TransactionLog(digitizedCardId, tapAmount, tapCurrency, System.currentTimeMillis(), atc));
        sdk.saveCards();
        gpoDone = false;
        finish(DisplayStatus.APPROVED);
        if (payments == 0 && sdk.getKeyAcquirer() != null) {
            sdk.getKeyAcquirer().acquireKeysForCard(this);
        }
        byte[] filler = new byte[8];
        Arrays.fill(filler, (byte) 0xA5);
        return answer(tlv("77", tlv("9F27", new byte[]{(byte) 0x80}), tlv("9F36", new byte[]{(byte) (atc >> 8), (byte) atc}),
                tlv("9F26", filler), tlv("9F10", ByteArray.of("0110A00000000000000000000000000000FF").getBytes())));
    }

    /** Ends the prepared payment and reports it. */
    private void finish(DisplayStatus status) {
        report(true, status);
        McbpInitializer.getInstance().preparedCard = null;
        listener = null;
        started = false;
    }

    private void report(final boolean completed, DisplayStatus status) {
        final ProcessContactlessListener l = listener;
        final DisplayTransactionInfo info = new DisplayTransactionInfo(status);
        if (l == null) {
            return;
        }
        McbpInitializer.getInstance().postToMain(() -> {
            if (completed) {
                l.onContactlessPaymentCompleted(info);
            } else {
                l.onContactlessPaymentAborted(info);
            }
        });
    }

    /** A tap with no prepared payment: the app is started to pay this amount. */
    private void startApp(McbpInitializer sdk, long amount, int currency) {
        Context context = sdk.getContext();
        Intent intent = sdk.getCallbackIntent();
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        intent.setAction("firstTap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("amount", (int) amount);
        intent.putExtra("currency", currency);
        intent.putExtra("current_card_used", digitizedCardId);
        context.startActivity(intent);
    }

    private static byte[] answer(byte[] body) {
        return concat(body, OK);
    }

    private static byte[] tlv(String tag, byte[]... values) {
        byte[] value = concat(values);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteArray.of(tag).getBytes(), 0, tag.length() / 2);
        if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public void addTransactionLog(TransactionLog log) {
        logs.add(log);
    }
}
