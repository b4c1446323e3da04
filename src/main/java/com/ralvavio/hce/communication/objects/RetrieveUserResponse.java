/*
 * Wraps a single WalletUser in a JsonResponse through one getter and setter.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.WalletUser;

public class RetrieveUserResponse  extends JsonResponse{
    /**
     * Null until set; the getter returns it as is.
     */
    private WalletUser user;

    public WalletUser getUser() {
        return user;
    }

    public void setUser(WalletUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "RetrieveUserResponse{" +
                "user=" + user +
                '}';
    }
}
