// Stand-in for FirebaseUI Auth's AuthUI (sign-in screens, not served here): the sign-in intent
// opens the stand-in SignInActivity; signing out clears FirebaseAuth's user.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    public static final String EMAIL_PROVIDER = "password";
    public static final String GOOGLE_PROVIDER = "google.com";

    /** Action of the implicit intent the manifest declares for SignInActivity. */
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs FirebaseAuth's user out; the task succeeds once that is done. */
    public Task<Void> signOut(Context activity) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {

            public Builder(String provider) {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    /** Smart Lock and the providers change nothing in the stand-in's one sign-in screen. */
    public static class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
