/* Stand-in for the payment SDK (not served by any registry): which contactless profiles a card supports. */
package com.sylatix.mcbp.demo;

public enum CardContactlessMode {
    MCHIP_AND_MAGSTRIPE,
    MCHIP_ONLY,
    MAGSTRIPE_ONLY
}
