/*
 * A Serializable holder of three fields with plain accessors and no checks. The compiler does not
 * tie the status string to any type.
 */
package com.ralvavio.hce.vo;

import java.io.Serializable;

/**
 * The payment token of a wallet card. The status holds one of the TokenStatus values.
 */
public class WalletToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so an id may be absent (null) rather than zero.
     */
    private Long id;

    private String tokenUniqueReference;

    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTokenUniqueReference() {
        return tokenUniqueReference;
    }

    public void setTokenUniqueReference(String tokenUniqueReference) {
        this.tokenUniqueReference = tokenUniqueReference;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints the token reference as well as the id and status.
        return "WalletToken{" +
                "id=" + id +
                ", tokenUniqueReference='" + tokenUniqueReference + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
