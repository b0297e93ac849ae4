// Stand-in for the Facebook SDK's com.facebook.Profile: the logged-in user's profile, set by a login.
package com.facebook;

public class Profile {

    private static Profile currentProfile = null;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    /**
     * The user's id.
     */
    public String getId() {
        return id;
    }
}
