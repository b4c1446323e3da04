/*
 * Produces a two-byte value as four hex characters. It MACs track 2 data under a card key derived
 * from the PAN, the PAN sequence number and the issuer master key, then XORs the last two bytes of
 * the MAC with fixed constants. The track 2 data comes from withTrack2Data if that was set, and
 * otherwise from Track2DataBuilder using the PAN and expiry date. The with methods only store
 * fields, so they may be called in any order before build().
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CardMasterKeyBuilder;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoServiceFactory;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * This class is only supposed to be used internally by the framework
 * in order to generate a sound PIN IV CVC3 Track2.
 */
class PinIvCvc3Track2Builder {

    /**
     * Read both by track 2 generation and by the key derivation in
     * calculateCardDerivedMasterKey().
     */
    private String mPan = "";
    private String mPanSequenceNumber = "01";
    private String mApplicationExpiryDate = "201231";
    private String mIssuerMasterKey = "9E88882F24198E6FC718F07D7B22584F";
    /**
     * Null means build() generates track 2 itself. Once this is set, the expiry date no longer
     * affects the result, while the PAN still feeds key derivation.
     */
    private String mTrack2Data = null;

    public PinIvCvc3Track2Builder withPan(String pan) {
        this.mPan = pan;
        return this;
    }

    public PinIvCvc3Track2Builder withApplicationExpiryDate(
            String applicationExpiryDate) {
        this.mApplicationExpiryDate = applicationExpiryDate;
        return this;
    }

    public PinIvCvc3Track2Builder withPanSequenceNumber(
            String panSequenceNumber) {
        this.mPanSequenceNumber = panSequenceNumber;
        return this;
    }

    public PinIvCvc3Track2Builder withTrack2Data(String track2Data) {
        this.mTrack2Data = track2Data;
        return this;
    }

    public PinIvCvc3Track2Builder withIssuerMasterKey(String issuerMasterKey) {
        this.mIssuerMasterKey = issuerMasterKey;
        return this;
    }

    /**
     * Returns 4 uppercase hex characters. Track 2 data generated here is not stored, so a later
     * build() regenerates it from the current PAN and application expiry date.
     */
    public String build() {
        String track2Data = mTrack2Data;
        if (track2Data == null) {
            Track2DataBuilder track2DataBuilder = new Track2DataBuilder();
            track2DataBuilder
                    .withPan(mPan)
                    .withApplicationExpiryDate(mApplicationExpiryDate);
            track2Data = track2DataBuilder.build();
        }

        CryptoService crypto = CryptoServiceFactory
                .getDefaultCryptoService();
        String derivedMasterKey = calculateCardDerivedMasterKey();
        byte[] result;
        try {
            // Both inputs must be even-length hex. A decoding or crypto failure is rethrown as an
            // unchecked RuntimeException carrying the same message.
            result = crypto.mac(
                    Hex.decodeHex(track2Data.toCharArray()),
                    Hex.decodeHex(derivedMasterKey.toCharArray())
            );
        } catch (CryptoException |DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Works for any MAC of at least two bytes. For example, final bytes 0x12 and 0x34 give
        // 0x12^0x95 = 0x87 and 0x34^0x59 = 0x6D.
        byte[] pinIvCvc3 = new byte[] {
                (byte) (result[result.length - 2] ^ (byte) 0x95),
                (byte) (result[result.length - 1] ^ (byte) 0x59)
        };
        // Hex.encodeHex yields lowercase, so the result is uppercased, giving 876D for the example
        // above.
        return new String(Hex.encodeHex(pinIvCvc3)).toUpperCase();
    }

    /**
     * Creates a new CardMasterKeyBuilder on each call, so it always uses the current PAN, sequence
     * number and issuer key. build() decodes the returned String as hex.
     */
    private String calculateCardDerivedMasterKey() {
        CardMasterKeyBuilder cardMasterKeyBuilder = new CardMasterKeyBuilder();
        cardMasterKeyBuilder
                .forPan(mPan)
                .withPanSequenceNumber(mPanSequenceNumber)
                .usingIssuerMasterKey(mIssuerMasterKey);
        return cardMasterKeyBuilder.build();
    }
}
