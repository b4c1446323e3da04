package com.sylatix.mcbp.provisioning.simulator.core.crypto;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Builder in order to properly build Card Master Key
 */
public class CardMasterKeyBuilder {
    /**
     * Default value for the issuer ID master key used to derive the card master key
     */
    public static final String DEFAULT_ISSUER_IDN_MASTER_KEY = "940BF2AA99D40340DA5501C95DF1EF1B";

    /**
     * PAN is needed to generate card master key value
     */
    public static final String DEFAULT_PAN = "";

    /**
     * PAN sequence number may be used to generate card master key value
     */
    public static final String DEFAULT_PAN_SEQUENCE_NUMBER = "01";

    /**
     * Pan to generate card master key
     */
    private String mPan = DEFAULT_PAN;

    /**
     * PAN sequence number to generate card master key
     */
    private String mPanSequenceNumber = DEFAULT_PAN_SEQUENCE_NUMBER;

    /**
     * Master key to use to generate card master key
     */
    private String mIssuerMasterKey = DEFAULT_ISSUER_IDN_MASTER_KEY;

    /**
     * Defines PAN to use to generate card master key
     */
    public CardMasterKeyBuilder forPan(final String pan) {
        this.mPan = pan;
        return this;
    }

    /**
     * Defines PAN sequence number to use to generate card master key
     */
    public CardMasterKeyBuilder withPanSequenceNumber(final String panSequenceNumber) {
        this.mPanSequenceNumber = panSequenceNumber;
        return this;
    }

    /**
     * Defines IDN master key to use to generate card master key
     */
    public CardMasterKeyBuilder usingIssuerMasterKey(final String value) {
        this.mIssuerMasterKey = value;
        return this;
    }

    /**
     * Builds a card master key
     * @return the card master key as an upper case hex string
     */
    public String build()  {
        // The left half comes from the block under the issuer key as decoded; the right half comes
        // from the complement of the same block under the same key.
        final CryptoService crypto = CryptoServiceFactory.getDefaultCryptoService();
        // Rightmost 16 hex digits of PAN || PAN sequence number, left padded with zeros
        String panAndPsn = "0000000000000000" + mPan + mPanSequenceNumber;
        // Keeps the last 16 hex digits, so longer PANs lose leading digits and short ones are zero
        // padded. Example: PAN 1234567890123456 with sequence 01 gives 3456789012345601.
        panAndPsn = panAndPsn.substring(panAndPsn.length() - 16);

        final byte[] decIssuerMasterKey;
        final byte[] panWithPsn;

        try {
            // Odd-length or non-hex input fails here, and the RuntimeException carries only the
            // decoder message, not the cause.
            decIssuerMasterKey = Hex.decodeHex(mIssuerMasterKey.toCharArray());
            panWithPsn = Hex.decodeHex(panAndPsn.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] z_left = null;

        try {
           z_left = crypto.des3(panWithPsn, decIssuerMasterKey, true);
        } catch (CryptoException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Bitwise complement of every byte, e.g. 0x34 becomes 0xCB.
        final byte[] nPanWithPsn = new byte[panWithPsn.length];

        for (int i = 0; i < nPanWithPsn.length; i++) {
            nPanWithPsn[i] = (byte) ~panWithPsn[i];
        }

        byte[] z_right = null;

        try {
            z_right = crypto.des3(nPanWithPsn, decIssuerMasterKey, true);
        } catch (CryptoException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Parity is adjusted in place, so it must run before the halves are hex encoded.
        parityBit(z_left);
        parityBit(z_right);

        String cardMasterKey = new String(Hex.encodeHex(z_left)) + new String(Hex.encodeHex(z_right));
        cardMasterKey = cardMasterKey.toUpperCase();

        return cardMasterKey;
    }

    /**
     * Sets odd parity on each byte of the given key.
     */
    private void parityBit(final byte[] input) {
        for (int i = 0; i < input.length; i++) {
            int noOnes = 0;

            for (int ii = 0; ii < 8; ii++) {
                final int bit = 1 << ii;
                if ((input[i] & bit) != 0) {
                    noOnes++;
                }
            }

            // An even count of set bits flips the lowest bit, so every byte ends with odd parity:
            // 0x00 becomes 0x01, 0x03 becomes 0x02.
            if (noOnes % 2 == 0) {
                input[i] ^= 1;
            }
        }
    }
}
