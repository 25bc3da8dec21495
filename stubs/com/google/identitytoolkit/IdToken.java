package com.google.identitytoolkit;

// Stand-in for the Google Identity Toolkit (Gitkit) SDK, which no registry serves: a signed-in
// user's token.
public class IdToken {
    private final String tokenString;
    private final String email;

    IdToken(String tokenString, String email) {
        this.tokenString = tokenString;
        this.email = email;
    }

    public String getTokenString() {
        return tokenString;
    }

    public String getEmail() {
        return email;
    }
}
