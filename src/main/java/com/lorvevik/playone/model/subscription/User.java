/*
 * Filled in two ways: Gson sets it from the API's JSON, with SerializedName for user_id,
 * expire_date and package_title, and DatabaseHelper builds it through the constructor from a
 * stored row. The status has no database column. A user read back from storage therefore carries a
 * null status, while a freshly signed-in user carries the value the API sent.
 */
package com.lorvevik.playone.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account, as the API answers it and as DatabaseHelper stores it.
 */
public class User {
    @SerializedName("user_id")
    private String userId;
    private String name;
    private String email;
    /** "dd-MM-yyyy HH:mm:ss", the format MainActivity parses. */
    @SerializedName("expire_date")
    private String expireDate;
    @SerializedName("package_title")
    private String packageTitle;
    private String status;

    public User(String userId, String name, String email, String expireDate, String packageTitle, String status) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.expireDate = expireDate;
        this.packageTitle = packageTitle;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getStatus() {
        return status;
    }
}
