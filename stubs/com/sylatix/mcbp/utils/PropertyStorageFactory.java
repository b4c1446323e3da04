/* Stand-in for the payment SDK (not served by any registry): the wallet's property storage, which is the initializer's. */
package com.sylatix.mcbp.utils;

import com.sylatix.mcbp.init.McbpInitializer;

public class PropertyStorageFactory {

    public static McbpInitializer getInstance() {
        return McbpInitializer.getInstance();
    }
}
