/* Stand-in for the payment SDK (not served by any registry): an MDES card profile with the data encryption key it came with. */
package com.sylatix.mcbp.remotemanagement.mdes.profile;

import com.sylatix.mcbp.card.profile.DigitizedCardProfile;
import com.sylatix.mobile_api.bytes.ByteArray;

public class DigitizedCardProfileMdesContainer {

    private final DigitizedCardProfileMdes profile;

    /** The key encrypts the profile's ICC key parts, which the stand-in card does not use. */
    public DigitizedCardProfileMdesContainer(DigitizedCardProfileMdes profile, ByteArray dataEncryptionKey) {
        this.profile = profile;
    }

    public DigitizedCardProfile toDigitizedCardProfile() {
        return new DigitizedCardProfile(profile.digitizedCardId, profile.pan, profile.expiry, profile.cardMetadata);
    }
}
