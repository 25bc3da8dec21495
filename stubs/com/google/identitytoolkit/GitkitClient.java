package com.google.identitytoolkit;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.torbetia.moneytransferr3app.util.Log;

// Stand-in for the Google Identity Toolkit (Gitkit) SDK, which no registry serves. There is no
// sign-in service: startSignIn answers onSignInFailed unless a test has called
// setSignedInUser(token, email), in which case it answers onSignIn with that user.
public class GitkitClient {
    private static String signedInToken;
    private static String signedInEmail;

    private final SignInCallbacks callbacks;

    private GitkitClient(SignInCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    // Test hook: the user the next sign-ins return; null token means not signed in.
    public static void setSignedInUser(String token, String email) {
        signedInToken = token;
        signedInEmail = email;
    }

    public static Builder newBuilder(FragmentActivity activity, SignInCallbacks callbacks) {
        return new Builder(callbacks);
    }

    public void startSignIn() {
        if (signedInToken == null) {
            Log.i("Gitkit sign-in failed: no signed-in user");
            callbacks.onSignInFailed();
        } else {
            Log.i("Gitkit signed in " + signedInEmail);
            callbacks.onSignIn(new IdToken(signedInToken, signedInEmail), new GitkitUser(signedInEmail));
        }
    }

    // The stand-in starts no activity of its own, so no result or intent is its to handle.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    public boolean handleIntent(Intent intent) {
        return false;
    }

    public interface SignInCallbacks {
        void onSignIn(IdToken idToken, GitkitUser user);

        void onSignInFailed();
    }

    public static class Builder {
        private final SignInCallbacks callbacks;

        Builder(SignInCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        public GitkitClient build() {
            return new GitkitClient(callbacks);
        }
    }
}
