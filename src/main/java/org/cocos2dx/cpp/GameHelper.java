package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the Google Play games client of an activity. Signed in while the client is connected.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    private Activity activity;
    private GoogleApiClient apiClient;
    private boolean signedIn = false;

    public GameHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Built from the activity on first use.
     */
    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .build();
        }
        return apiClient;
    }

    public void onStart(Activity act) {
        activity = act;
        getApiClient().connect();
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        signedIn = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        signedIn = false;
    }
}
