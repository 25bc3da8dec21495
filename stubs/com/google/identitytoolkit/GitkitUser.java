package com.google.identitytoolkit;

// Stand-in for the Google Identity Toolkit (Gitkit) SDK, which no registry serves: the signed-in user.
public class GitkitUser {
    private final String email;

    GitkitUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
