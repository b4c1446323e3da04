/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the ICC private key as its CRT components, in hex.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class IccPrivateKeyCrtComponents {

    private final String u;
    private final String p;
    private final String q;
    private final String dp;
    private final String dq;

    public IccPrivateKeyCrtComponents(String u, String p, String q, String dp, String dq) {
        this.u = u;
        this.p = p;
        this.q = q;
        this.dp = dp;
        this.dq = dq;
    }

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }

    public String getQ() {
        return q;
    }

    public String getDp() {
        return dp;
    }

    public String getDq() {
        return dq;
    }
}
