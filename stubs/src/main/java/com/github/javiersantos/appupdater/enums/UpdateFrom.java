// Stand-in for AppUpdater's UpdateFrom (com.github.javiersantos:AppUpdater): only the value the
// app uses, not the real library.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    XML
}
