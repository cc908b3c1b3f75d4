package com.huawei.welook.pc.common;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The texts of the user interface, read from the language bundle for the locale that user.properties
 * names with "language" (for example zh_CN), else for the default locale of the JVM.
 */
public class LanguageSingle {
    private static final Logger LOGGER = LoggerFactory.getLogger(LanguageSingle.class);

    private static final String BUNDLE_NAME = "i18n/language";

    private static LanguageSingle instance;

    private final Locale locale;

    private final ResourceBundle bundle;

    private LanguageSingle() {
        String language = RecorderProperties.getInstance().getLanguage();
        if (language == null || language.isEmpty()) {
            locale = Locale.getDefault();
        } else {
            // "zh_CN" and "zh-CN" both split into language and country. Any third part is ignored.
            String[] parts = language.split("[_-]");
            // A value with no separator, such as "zh", gives a locale with a language only.
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        LOGGER.info("language locale: {}.", locale);
        // getBundle falls back to a less specific bundle and then the base bundle. It throws
        // MissingResourceException when none exists.
        bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    public static synchronized LanguageSingle getInstance() {
        if (instance == null) {
            instance = new LanguageSingle();
        }
        return instance;
    }

    public String get(String key) {
        // An unknown key throws MissingResourceException instead of returning null.
        return bundle.getString(key);
    }

    /**
     * Get the locale.
     *
     * @return the locale as language_COUNTRY, for example zh_CN
     */
    public String getLocale() {
        return locale.toString();
    }
}
