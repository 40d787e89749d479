package com.daltefen.freebitcoin1.free.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The application. Every screen calls {@link #setLocale(Context)} before inflating its layout, so
 * the language saved in Settings is used everywhere.
 */
public class SmartFaucetRotatorApplication extends Application {

    /**
     * Applies the language saved by PreferencesHelper.saveLanguage ("en" when none is saved) to
     * the resources of the given context.
     */
    public static void setLocale(Context context) {
        Locale locale = new Locale(PreferencesHelper.getLanguage(context));
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
