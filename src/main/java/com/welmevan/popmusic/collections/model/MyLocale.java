/*
 * Keeps the app language and country in static fields, defaulting to en and OT. getLocale joins
 * them with an underscore and upper-cases the country, giving en_OT for the defaults. setLocale
 * applies them to the default Locale and the app resources, mapping the OT country to US.
 */
package com.welmevan.popmusic.collections.model;

import android.content.res.Configuration;

import com.welmevan.popmusic.collections.MainApplication;

import java.util.Locale;

public class MyLocale {
    public static String language;
    public static String country;

    static {
        country = "OT";
        language = "en";
    }

    public static String getLocale() {
        return language + "_" + country.toUpperCase();
    }

    public static void setLocale() {
        Locale myLocale = new Locale(language, "OT".equals(country) ? "US" : country);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        MainApplication.getInstance().getApplicationContext().getResources()
                .updateConfiguration(config, null);
    }
}
