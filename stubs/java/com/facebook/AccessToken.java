// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token a login gives, for the user it names.
package com.facebook;

public class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }
}
