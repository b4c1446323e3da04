/*
 * Stand-in for the payment SDK's default initializer (the SDK is not served by any registry).
 * Only the remote protocol choice is used by the app and the build configuration.
 */
package com.sylatix.mcbp.init;

public class DefaultMcbpInitializer {

    /** The remote-management protocol the wallet talks to the CMS with. */
    public enum RemoteProtocol {
        McbpV1,
        Mdes
    }
}
