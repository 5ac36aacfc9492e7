// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater): keeps the builder calls the app
// makes and only logs on start(), since the product's update server can't be had. Not the real
// library.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    private UpdateFrom updateFrom;
    private String updateXml;

    public AppUpdater(Context context) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setUpdateXML(String updateXml) {
        this.updateXml = updateXml;
        return this;
    }

    public void start() {
        Log.d("AppUpdater", "stand-in: no update check (" + updateFrom + " " + updateXml + ")");
    }
}
