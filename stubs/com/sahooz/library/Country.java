// Stand-in for AndroidCountryPicker (sahooz, com.sahooz.library): Country.
package com.sahooz.library;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A country: calling code, ISO region code (locale), English name and type. The list is read
 * from the raw resource "countries": one country a line, tab-separated
 * "code, locale, English name, type". Two countries are equal when their English names are.
 */
public class Country implements Serializable {

    private static List<Country> sCountries;

    private int code;
    private String locale;
    private final String en;
    private int type;

    public Country(String en) {
        this.en = en;
    }

    private Country(int code, String locale, String en, int type) {
        this.code = code;
        this.locale = locale;
        this.en = en;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLocale() {
        return locale;
    }

    public String getEn() {
        return en;
    }

    public int getType() {
        return type;
    }

    /** All countries of the list, in its order; read once. Empty when the list cannot be read. */
    public static synchronized List<Country> getAll(Context ctx, @Nullable ExceptionCallback callback) {
        if (sCountries != null) {
            return new ArrayList<>(sCountries);
        }
        List<Country> countries = new ArrayList<>();
        int id = ctx.getResources().getIdentifier("countries", "raw", ctx.getPackageName());
        if (id == 0) {
            if (callback != null) {
                callback.onIOException(new IOException("no raw resource countries"));
            }
            return countries;
        }
        try {
            InputStream in = ctx.getResources().openRawResource(id);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t");
                    if (parts.length < 4) {
                        continue;
                    }
                    countries.add(new Country(Integer.parseInt(parts[0].trim()), parts[1].trim(),
                            parts[2].trim(), Integer.parseInt(parts[3].trim())));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onIOException(e);
            }
            return countries;
        }
        sCountries = countries;
        return new ArrayList<>(countries);
    }

    /** The country whose English name or locale is the given one (case ignored), or null. */
    @Nullable
    public static Country find(Context ctx, String nameOrLocale) {
        if (TextUtils.isEmpty(nameOrLocale)) {
            return null;
        }
        for (Country country : getAll(ctx, null)) {
            if (nameOrLocale.equalsIgnoreCase(country.en) || nameOrLocale.equalsIgnoreCase(country.locale)) {
                return country;
            }
        }
        return null;
    }

    /** The drawable "flag_<locale>" of the country, or 0 when there is none. */
    public static int getFlagResId(Context ctx, @Nullable Country country) {
        if (country == null || TextUtils.isEmpty(country.locale)) {
            return 0;
        }
        return ctx.getResources().getIdentifier("flag_" + country.locale.toLowerCase(),
                "drawable", ctx.getPackageName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Country)) {
            return false;
        }
        Country other = (Country) o;
        return en != null ? en.equals(other.en) : other.en == null;
    }

    @Override
    public int hashCode() {
        return en != null ? en.hashCode() : 0;
    }

    /** The English name, as list pickers show it. */
    @Override
    public String toString() {
        return en;
    }
}
