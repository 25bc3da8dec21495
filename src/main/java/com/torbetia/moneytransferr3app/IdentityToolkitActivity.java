/*
 * Runs a Gitkit sign-in as soon as the activity is created and hands the outcome back to the
 * caller through setResult: a token and e-mail on success, RESULT_CANCELED on failure. Activity
 * results and new intents go to the GitkitClient first, so its sign-in screens can complete. Each
 * time the activity resumes, dismiss listeners are attached to any DialogFragments on screen,
 * letting the user back out. The isDialogFragmentDismissed flag, set by both sign-in callbacks,
 * keeps those listeners from acting once Gitkit has reported an outcome.
 */
package com.torbetia.moneytransferr3app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.identitytoolkit.GitkitClient;
import com.google.identitytoolkit.GitkitUser;
import com.google.identitytoolkit.IdToken;
import com.torbetia.moneytransferr3app.util.Log;

import java.util.List;

/**
 * Starts the Gitkit sign-in flow and returns the signed-in token and e-mail as the activity result.
 */
public class IdentityToolkitActivity extends FragmentActivity {
  private GitkitClient gitkitClient;
  /**
   * Set true by either sign-in callback; while it is false, a dialog being dismissed is treated as
   * the user cancelling.
   */
  private boolean isDialogFragmentDismissed = false;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Gitkit gets first claim on each result, and only results it does not consume reach the
    // superclass; gitkitClient is built in onCreate, before any result can arrive.
    if (!gitkitClient.handleActivityResult(requestCode, resultCode, intent)) {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    initGitkitClient();
  }

  private void initGitkitClient() {
    GitkitClient.Builder builder = GitkitClient.newBuilder(this, new GitkitClient.SignInCallbacks() {
      @Override
      public void onSignIn(IdToken idToken, GitkitUser user) {
        isDialogFragmentDismissed = true;
        Intent intent = new Intent();
        // The caller reads the "token" and "email" extras; finish is skipped if the activity is
        // already closing.
        intent.putExtra("token", idToken.getTokenString());
        intent.putExtra("email", idToken.getEmail());
        setResult(Activity.RESULT_OK, intent);
        if (!isFinishing()) {
          finish();
        }
      }

      @Override
      public void onSignInFailed() {
        isDialogFragmentDismissed = true;
        setResult(Activity.RESULT_CANCELED);
        if (!isFinishing()) {
          finish();
        }
      }
    });
    gitkitClient = builder.build();
    // Sign-in starts straight from onCreate, so the activity has no screen of its own before
    // Gitkit takes over.
    gitkitClient.startSignIn();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (!gitkitClient.handleIntent(intent)) {
      super.onNewIntent(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setDialogFragmentDismissListener();
  }

  /**
   * Counts dismissals made while sign-in is still open: at count 1 listeners are re-attached to
   * whatever dialogs remain, and at count 2 the activity finishes.
   */
  int dismissCount = 0;

  private void setDialogFragmentDismissListener() {
    try {
      List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
      if (fragmentList != null) {
        for (final Fragment fragment : fragmentList) {
          if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (!isDialogFragmentDismissed) {
                  // Setting the cancelled result first means any path that then finishes the
                  // activity reports a cancel rather than success.
                  setResult(RESULT_CANCELED);
                  dismissCount++;
                  Log.i("count-->" + dismissCount);
                  if (fragment != null) {
                    ((DialogFragment) fragment).dismiss();
                  }
                  if (dismissCount > 1) {
                    if (!isFinishing()) {
                      finish();
                    }
                  } else {
                    setDialogFragmentDismissListener();
                  }
                }
              }
            });
          }
        }
      }
    } catch (Exception e) {
      // Any failure while wiring listeners, such as a DialogFragment whose getDialog returns null,
      // ends the activity instead of leaving it open.
      e.printStackTrace();
      if (!isFinishing()) {
        finish();
      }
    }
  }


}
