/* Stand-in for the payment SDK (not served by any registry): the result of a PIN change done through the CMS. */
package com.sylatix.mcbp.listeners;

public enum MdesCmsDedicatedPinChangeResult {
    SUCCESS
}
