/* Stand-in for the payment SDK (not served by any registry): the CMS base URL the app configures. */
package com.sylatix.mcbp.configuration;

public class DefaultCmsConfiguration {
    public static String URL;
}
