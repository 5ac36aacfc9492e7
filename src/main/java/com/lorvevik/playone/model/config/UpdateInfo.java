/*
 * Holds an app update's version, release notes, APK location and skip flag as public fields, set
 * once by the constructor and never checked here.
 */
package com.lorvevik.playone.model.config;

public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String whatsNew;
    public String apkUrl;
    public boolean isSkipable;

    public UpdateInfo(int versionCode, String versionName, String whatsNew, String apkUrl, boolean isSkipable) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.whatsNew = whatsNew;
        this.apkUrl = apkUrl;
        this.isSkipable = isSkipable;
    }
}
