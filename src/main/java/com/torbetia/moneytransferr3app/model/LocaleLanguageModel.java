package com.torbetia.moneytransferr3app.model;

/**
 * One language of a country in the asset locale list; the code is the country-specific one
 * (for example "fr_BE") that names the page index_<code>.html.
 */
public class LocaleLanguageModel {
    private final String countrySpecificCode;
    private final String languageName;

    public LocaleLanguageModel(String countrySpecificCode, String languageName) {
        this.countrySpecificCode = countrySpecificCode;
        this.languageName = languageName;
    }

    public String getCountrySpecificCode() {
        return countrySpecificCode;
    }

    public String getLanguageName() {
        return languageName;
    }
}
