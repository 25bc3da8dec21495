// Stand-in for the Appboy (Braze) SDK, which no registry serves: a user whose attributes are kept
// in memory (standard ones under "email", "country", "dob", "first_name", "last_name", "gender",
// "home_city", "phone").
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppboyUser {
    private final String userId;
    /**
     * Unlike the Braze SDK, which sends user attributes to its servers and whose setters return a
     * boolean, this stub only stores them in this map, and its setters return nothing.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setCustomUserAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setCustomUserAttribute(String key, double value) {
        attributes.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addToCustomAttributeArray(String key, String value) {
        ((List<String>) attributes.computeIfAbsent(key, k -> new ArrayList<String>())).add(value);
    }

    public void setEmail(String email) {
        attributes.put("email", email);
    }

    public void setCountry(String country) {
        attributes.put("country", country);
    }

    public void setDateOfBirth(int year, Month month, int day) {
        attributes.put("dob", String.format(Locale.US, "%04d-%02d-%02d", year, month.ordinal() + 1, day));
    }

    public void setFirstName(String firstName) {
        attributes.put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        attributes.put("last_name", lastName);
    }

    public void setGender(Gender gender) {
        attributes.put("gender", gender);
    }

    public void setHomeCity(String homeCity) {
        attributes.put("home_city", homeCity);
    }

    public void setPhoneNumber(String phoneNumber) {
        attributes.put("phone", phoneNumber);
    }
}
