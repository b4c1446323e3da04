/*
 * Serializable holder pairing one WalletAddress with a provisioned flag, using plain getters and
 * setters.
 */
package com.ralvavio.hce.vo;

import java.io.Serializable;

public class WalletBillingAddress implements Serializable {
	/**
	 * Fixed so serialized forms stay readable across compatible class changes. Serializing fails
	 * if the held address's class is not Serializable.
	 */
	private static final long serialVersionUID = 6252127617434794593L;
    private WalletAddress walletAddress;
    private boolean provisioned;


    public WalletAddress getWalletAddress() {
        return walletAddress;
    }

    public void setWalletAddress(WalletAddress walletAddress) {
        this.walletAddress = walletAddress;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public void setProvisioned(boolean provisioned) {
        this.provisioned = provisioned;
    }
}
