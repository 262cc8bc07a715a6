/*
 * Stores the chosen app language as a string preference and builds a context whose resources
 * follow it. applyLanguage reads the stored code and splits off an optional region. It then sets
 * the JVM default locale and returns a configuration context, which callers must use in place of
 * the base.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obralix.weather.radar.widget.database.PreferenceHelper;

import java.util.Locale;

/**
 * The app language chosen in the drawer: "auto" (the system's) or an entry of
 * R.array.key_language_support such as "fr" or "pt-BR".
 */
public class LanguagePrefs {
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public static String getLanguage(Context context) {
        String language = PreferenceHelper.getStringKey(KEY_LANGUAGE, context);
        // An empty stored value reads as "auto", so the system language is used until a choice is
        // saved.
        return language.isEmpty() ? "auto" : language;
    }

    public static void setLanguage(Context context, String language) {
        PreferenceHelper.saveStringSPR(KEY_LANGUAGE, language, context);
    }

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().locale;
    }

    /**
     * A context whose resources use the chosen language; the base itself when it is "auto".
     */
    public static Context applyLanguage(Context base) {
        String language = getLanguage(base);
        if (language.equals("auto")) {
            return base;
        }
        String[] parts = language.split("-");
        // "pt-BR" splits into new Locale("pt", "BR"); "fr" has no dash and becomes new
        // Locale("fr").
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Locale.setDefault(locale);
        // The configuration is copied, so only the locale changes and the base context's own
        // configuration stays as it was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
