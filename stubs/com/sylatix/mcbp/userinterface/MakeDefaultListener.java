/* Stand-in for the payment SDK (not served by any registry): the outcome of making a card the default one. */
package com.sylatix.mcbp.userinterface;

public interface MakeDefaultListener {
    void onSuccess();

    void onAbort();
}
