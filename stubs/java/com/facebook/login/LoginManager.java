// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: the login screen is an activity of its own action
// started for a result; RESULT_OK with an "id" extra logs that user in, anything else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.login.FACEBOOK_LOGIN";
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Opens the login screen asking for the read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * The login screen's result, handed on by callbackManager, goes to callback.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                if (resultCode == Activity.RESULT_OK && id != null) {
                    Profile.setCurrentProfile(new Profile(id));
                    callback.onSuccess(new LoginResult(new AccessToken(id)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
