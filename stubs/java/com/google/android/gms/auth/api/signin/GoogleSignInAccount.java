// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    /**
     * The account's id.
     */
    public String getId() {
        return id;
    }
}
