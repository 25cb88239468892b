package com.melnotia.maimai.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * The language the user picked for the app, kept in the preferences; without a pick, the
 * system's.
 */
public class LocaleUtils {

    private static final String KEY_LANGUAGE = "app_language";

    public static Locale getLocale() {
        String language = SpUtils.getString(Utils.getApp(), KEY_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            return systemLocale();
        }
        return new Locale(language);
    }

    /**
     * Saves the language (e.g. "en", "ar") and applies it to the application's resources.
     * Screens already open keep their texts until they are recreated.
     */
    public static void setLocale(String languageCode) {
        SpUtils.putString(Utils.getApp(), KEY_LANGUAGE, languageCode);
        applyLocale();
    }

    /**
     * Applies the app's language to the application's resources, e.g. at the app's start.
     */
    public static void applyLocale() {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        Resources resources = Utils.getApp().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Locale systemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
