// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions: what a sign-in asks
// for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * The default sign-in: the account's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false, false);

    private final String idTokenClientId;
    private final String serverAuthCodeClientId;
    private final boolean forceCodeForRefreshToken;
    private final boolean email;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId,
                                boolean forceCodeForRefreshToken, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.email = email;
    }

    public static class Builder {

        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean forceCodeForRefreshToken;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            forceCodeForRefreshToken = options.forceCodeForRefreshToken;
            email = options.email;
        }

        /**
         * Asks for an ID token for the server's client id.
         */
        public Builder requestIdToken(String serverClientId) {
            // Takes any id, even null or empty, and replaces an earlier one; the Play services
            // builder rejects an empty id and an id that differs from one given before.
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverAuthCodeClientId = serverClientId;
            this.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        /**
         * Asks for the account's email address.
         */
        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId, forceCodeForRefreshToken, email);
        }
    }
}
