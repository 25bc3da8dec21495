package com.torbetia.moneytransferr3app.model;

import java.util.List;

/**
 * One country of the asset locale list with the languages offered for it.
 */
public class LocaleCountryModel {
    private final String countryCode;
    private final String countryName;
    private final List<LocaleLanguageModel> languageList;

    public LocaleCountryModel(String countryCode, String countryName, List<LocaleLanguageModel> languageList) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.languageList = languageList;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public List<LocaleLanguageModel> getLanguageList() {
        return languageList;
    }
}
