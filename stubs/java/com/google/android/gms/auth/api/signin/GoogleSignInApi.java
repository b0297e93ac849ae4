// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi: the sign-in screen is an
// activity of its own action; its RESULT_OK data with an "id" extra signs that account in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignInAccount account = null;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Fails when the screen gave no data or no id (the person backed out).
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        account = new GoogleSignInAccount(id);
        return new GoogleSignInResult(account);
    }

    /**
     * Done at once with the account signed in before; without one, not done, and the callback
     * gets the failed result.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        final GoogleSignInResult result = new GoogleSignInResult(account);
        return new OptionalPendingResult<GoogleSignInResult>() {
            @Override
            public boolean isDone() {
                return result.isSuccess();
            }

            @Override
            public GoogleSignInResult get() {
                return result;
            }

            @Override
            public void setResultCallback(ResultCallback<GoogleSignInResult> callback) {
                callback.onResult(result);
            }
        };
    }
}
