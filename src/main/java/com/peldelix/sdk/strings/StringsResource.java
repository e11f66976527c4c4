/*
 * Provides localized strings through a lazily created singleton, so getInstance(Context) must run
 * once before the no-argument getInstance, which throws otherwise. Construction reads the device
 * locale, registers en_US under its own code and picks the current language, falling back to the
 * default code. get looks a key up in Language's static map, then en_US's, and throws when neither
 * holds it.
 */
package com.peldelix.sdk.strings;

import android.content.Context;

import com.peldelix.sdk.strings.languages.Language;
import com.peldelix.sdk.strings.languages.en_US;
import com.peldelix.sdk.util.Log;

import java.util.HashMap;

public class StringsResource {


    Language currentLanguage;
    en_US en_us;
    private static StringsResource ourInstance;
    private String currentLocale;
    private HashMap<String, Language> languages;

    private final String DEFAULT_LANGUAGE = "en_US";

    public static StringsResource getInstance(Context context) {
        if(ourInstance == null) {
            ourInstance = new StringsResource(context);
        }
        return ourInstance;
    }

    public static StringsResource getInstance() {
        if(ourInstance == null) {
            throw new NullPointerException();
        }
        return ourInstance;
    }

    private StringsResource(Context context) {
        // Locale.toString gives forms such as "en_US" or "fr_FR", in the same form as the codes
        // used as map keys.
        currentLocale = context.getResources().getConfiguration().locale.toString();
        languages = new HashMap<>();
        en_us = new en_US();

        languages.put(en_us.getCode(), en_us);

        currentLanguage = getLanguage(currentLocale);

    }

    private Language getLanguage(String code) {

        Language language;

        if(languages.containsKey(code)) {
            Log.d("StringsResource", "language found : " + code);
            language = languages.get(code);
        }
        else {
            Log.d("StringsResource", "language not found : using default language ");
            // For "fr_FR" no entry exists, so the entry under "en_US" is returned; HashMap.get
            // yields null if that key was never registered either.
            language = languages.get(DEFAULT_LANGUAGE);
        }

        return language;
    }


    public String get(String key) {
        String value;
        if(Language.getLanguage().containsKey(key))
            value = Language.getLanguage().get(key);
        else if (en_US.getLanguage().containsKey(key))
            value = en_US.getLanguage().get(key);
        else {
            Log.e("Peldelix StringsResource", "The String " + key + " was not found on any languages.");
            throw new NullPointerException();
        }
        return value;
    }
}
