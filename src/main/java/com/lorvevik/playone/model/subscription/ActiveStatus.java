/*
 * Immutable subscription status made of a status string and an expiry date. DatabaseHelper stores
 * and rebuilds it, and LoginActivity builds it from the signed-in User.
 */
package com.lorvevik.playone.model.subscription;

public class ActiveStatus {
    /** "active" lets paid titles play. */
    private final String status;
    private final String expireDate;

    public ActiveStatus(String status, String expireDate) {
        this.status = status;
        this.expireDate = expireDate;
    }

    public String getStatus() {
        return status;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
