// Stand-in for the Facebook SDK's com.facebook.GraphRequest: a "me" request answers the token user's id.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs the request. Only the user's id is known here, whatever fields are asked for.
     */
    public void executeAsync() {
        System.out.println("[Facebook] graph request me fields=" + parameters.getString("fields"));
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCompleted(me, new GraphResponse(me));
    }
}
