/*
 * Request body that carries one wallet shipping address; the no-argument constructor leaves it
 * null until the setter runs, while the other constructor fills it at once.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.vo.WalletShippingAddress;

public class AddShippingAddressRequestWs {
    private WalletShippingAddress shippingAddress;

    public AddShippingAddressRequestWs() {
    }

    public AddShippingAddressRequestWs(
            WalletShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
    public WalletShippingAddress getWalletShippingAddress() {
        return shippingAddress;
    }

    public void setWalletShippingAddress(WalletShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
