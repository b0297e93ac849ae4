/*
 * Bridges a cocos2d-x game activity to its native code. It sets up Google and Facebook sign-in,
 * several ad SDKs, analytics and in-app purchase registration, and reports results to the native
 * side with AndroidNDKHelper.SendMessageWithParameters, a message name and a JSONObject or null.
 * onCreate prepares the window, the auth clients and a main-thread Handler. The heavier SDK setup
 * in initProcess runs at most once per process, guarded by the static initialized flag, and starts
 * once READ_PHONE_STATE is found granted. Static per-permission flags make the first check show
 * the system dialog and later checks ask the game for its own popup.
 */
package com.raldarix.FishKing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBImpressionError;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.squareup.okhttp.OkHttpClient;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.valreria.ToastLog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.log.DeviceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.BaseGameActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the game activity, it takes GoogleApiClient connection callbacks. Most public
 * methods here end by posting a named message to native code instead of returning a value, so
 * their effect shows up on the native side.
 */
public class MainActivity extends AppActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code for the Google sign-in intent started by googleSignIn. onActivityResult matches
     * it, and APP_SETTING, before handing every other code to the Facebook CallbackManager, so it
     * must not clash with a code that manager expects.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * What staticHandler does for each code: 0 sends the Facebook profile id with an "F" prefix
     * (or "NO"), 1 sends "NO" and 2 sends "FAIL", each through sendUserId.
     */
    private static final int HANDLER_SEND_USERID = 0;
    private static final int HANDLER_SEND_NOID = 1;
    private static final int HANDLER_SEND_FAIL = 2;

    /**
     * Built in initGoogleAuth during onCreate, connected in onStart, disconnected in onStop and
     * reconnected in onConnectionSuspended. onCreate must build it before onStart runs or
     * connect() would hit a null field.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Static so the static facebookSignIn can register its login callback on it. initFacebook
     * creates it, and onActivityResult forwards unmatched results to it so the Facebook login flow
     * can finish.
     */
    private static CallbackManager mCallbackManager;

    /**
     * Remembers which permission goApplicationSetting opened the settings screen for. When that
     * screen returns with APP_SETTING, onActivityResult passes it to goBackMainActivity, which
     * acts only on the READ_PHONE_STATE code.
     */
    private static int CUR_PERMISSIONS_TYPE = 0;

    /**
     * URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a second
     * call. The flag is static so a recreated activity in the same process skips the call.
     */
    private static boolean calledSetURLStreamHandlerFactory = false;
    /**
     * Set at the very start of initProcess, so the SDK setup runs at most once per process even
     * though startInitProcess, setReadPhoneStatePermission and the permission result can all reach
     * it.
     */
    private static boolean initialized = false;
    /**
     * These three codes serve both as requestPermissions request codes, matched in
     * onRequestPermissionsResult, and as the permission-type argument of checkPermissions,
     * requestPermissionByType and goApplicationSetting.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 80;
    private final static int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 81;
    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 82;
    /**
     * Request code for the app-details settings screen opened by goApplicationSetting. Its result
     * is routed to goBackMainActivity.
     */
    private final static int APP_SETTING = 9002;
    /**
     * Each flag records that the system permission dialog was already requested in this process.
     * The check* methods request only while the flag is false and show a game popup afterwards.
     * The requestPermission_* methods read it the other way, calling the dialog directly once it
     * is true.
     */
    private static boolean storagePermissionRequest = false;
    private static boolean getAccountPermissionRequest = false;
    private static boolean readPhoneStagePermissionRequest = false;

    private static AccessTokenTracker mAccessTokenTracker = null;

    /**
     * Made with the plain constructor when the class loads, apart from the activity Android
     * starts. chooseCallFunctions uses it from static code only to call isNetworkConnected, which
     * reads the connectivity service through the static-usable getContext() rather than through
     * instance state.
     */
    private static MainActivity m_Singleton = new MainActivity();
    /**
     * Static so the static Facebook login callbacks can post to it. onCreate assigns it a Handler
     * bound to the main thread, so the user-id messages are sent from that thread. Each new
     * activity replaces the previous handler.
     */
    public static Handler staticHandler;

    /*
    Chartboost Process
     */
    private ChartboostDelegate delegate =  new ChartboostDelegate() {
        @Override
        public void didFailToLoadInterstitial(String location, CBImpressionError error) {
            JSONObject jsonData = new JSONObject();
            // put with a constant non-null key and string value does not throw here. The catch
            // exists only because JSONException is checked.
            try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }

        // Reports reward "NO", the same as a failed load.
        @Override
        public void a(String location) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "YES"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBImpressionError error) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }
        // The only callback besides didCompleteRewardedVideo that reports reward "YES".
        @Override
        public void b(String location) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "YES"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }
        // c and d both report reward "NO".
        @Override
        public void c(String location) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }
        @Override
        public void d(String location) {
            JSONObject jsonData = new JSONObject();
            try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
            AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
        }
    };

    /*
    Unity Ads Process
     */
    private class UnityAdsListener implements IUnityAdsListener{
        @Override
        public void onUnityAdsReady(String placementId) {
            DeviceLog.debug("onUnityAdsReady: " + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            DeviceLog.debug("onUnityAdsStart: " + placementId);
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            DeviceLog.debug("onUnityAdsFinish: " + s + " - " + finishState);
            // Only a COMPLETED finish earns "YES". Any other finish state, such as a skipped
            // video, reports "NO" under the same message.
            if(finishState == UnityAds.FinishState.COMPLETED){
                JSONObject jsonData = new JSONObject();
                try{ jsonData.put("reward", "YES"); } catch(Exception e){ e.printStackTrace(); }
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
            }
            else{
                JSONObject jsonData = new JSONObject();
                try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
            }
        }

        /**
         * An error only logs, so no "videoCompleted" is sent on this path.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            DeviceLog.debug("onUnityAdsError: " + unityAdsError + " - " + s);
        }
    }
    /**
     * A single instance, passed to both UnityAds.setListener and UnityAds.initialize in
     * initProcess.
     */
    final UnityAdsListener unityAdsListener = new UnityAdsListener();


    /**
     * The order matters. The Google client must exist before onStart connects it, and the Facebook
     * callback manager must exist before any activity result arrives. SDK setup that depends on
     * READ_PHONE_STATE is left to initProcess.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // @그로스 유입 경로
        IgawCommon.registerReferrer(this);
        if (!calledSetURLStreamHandlerFactory) {
            calledSetURLStreamHandlerFactory = true;
            // Installs OkHttp as the process-wide handler factory, so later java.net.URL
            // connections are served by OkHttp.
            URL.setURLStreamHandlerFactory(new OkHttpClient());
        }

        // Hides the navigation bar, and keep the screen on while game is active
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NDKHandler.init(this);


        // Runs before googleLogin and before onStart, which call into the Google client built
        // here.
        initGoogleAuth();
        initFacebook();
        googleLogin();

        // new Handler() with no Looper binds to the calling thread's looper, which is the main
        // thread in onCreate, so login results posted from SDK callbacks reach native code from
        // that thread.
        this.staticHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For example, a current profile id of 12345 sends "F12345". getFacebookUserID
                // returns "NO" when no profile is cached, and that is sent as is.
                if(msg.what == HANDLER_SEND_USERID) {
                    String userID = getFacebookUserID();
                    if(userID.equals("NO")) {
                        sendUserId("NO");
                    }
                    else {
                        sendUserId("F" + userID);
                    }
                }
                else if(msg.what == HANDLER_SEND_NOID) {
                    sendUserId("NO");
                }
                else if(msg.what == HANDLER_SEND_FAIL) {
                    sendUserId("FAIL");
                }
            }
        };
    }

    /**
     * Starts the launcher intent of this package as a fresh task, then ends the process with
     * System.exit(0). Because the process ends, every static field, such as initialized, the
     * permission flags and the URL factory guard, starts over on the next launch.
     */
    public void restartActivity() {
        Context mContext = getContext();
        Intent mStartActivity = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());

        mContext.startActivity(Intent.makeRestartActivityTask(mStartActivity.getComponent()));
        System.exit(0);
    }

    /**
     * When READ_PHONE_STATE is granted, checkPermissions_READ_PHONE_STATE already reaches
     * setReadPhoneStatePermission, which runs initProcess the first time. The check below then
     * normally finds initialized true and does nothing more. Without the grant it only asks the
     * game to show its permission popup.
     */
    public void startInitProcess() {
        if( isAllowed_READ_PHONE_STATE()) {
            checkPermissions_READ_PHONE_STATE();
            if (initialized == false) {
                initProcess();
            }
        } else {
            popupPermissionAlarm();
        }
    }

    /**
     * Dispatches on the request-code values 82, 81 and 80. Any other value does nothing.
     */
    public void checkPermissions(int permission_type) {
        if(permission_type == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            checkPermissions_EXTERNAL_STORAGE();
        }
        else if(permission_type == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS) {
            checkPermissions_ACCOUNTS();
        }
        else if(permission_type == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            checkPermissions_READ_PHONE_STATE();
        }
    }

    /**
     * A grant sends "setReadPhoneStatePermission", which may also start initProcess. A denial goes
     * to checkReadPhoneStatePermission, which either opens the system dialog or asks for a popup.
     */
    public void checkPermissions_READ_PHONE_STATE() {
        if(isAllowed_READ_PHONE_STATE()) {
            setReadPhoneStatePermission();
        }
        else {
            checkReadPhoneStatePermission();
        }
    }

    public void checkPermissions_EXTERNAL_STORAGE() {
        if(isAllowed_WRITE_EXTERNAL_STORAGE()) {
            setExternalStorageStatePermission();
        }
        else {
            checkExternalStoragePermission();
        }
    }

    /**
     * isAllowed_GET_ACCOUNTS also requires storage, so a granted account permission with storage
     * still denied takes the check path.
     */
    public void checkPermissions_ACCOUNTS() {
        if(isAllowed_GET_ACCOUNTS()) {
            setGetAccountStatePermission();
        }
        else {
            checkGetAccountsPermission();
        }
    }

    /**
     * When everything is granted, all three "set" messages are sent. Otherwise each check method
     * runs in turn, and a check whose own permission is already granted just returns true without
     * sending its "set" message.
     */
    public void requestPermissioinsInGame() {
        if(isAllPermissionAllowed()) {
            setReadPhoneStatePermission();
            setGetAccountStatePermission();
            setExternalStorageStatePermission();
        }
        else {
            checkReadPhoneStatePermission();
            checkGetAccountsPermission();
            checkExternalStoragePermission();
        }
    }

    public void requestPermissionByType(int permissions_type) {
        if(permissions_type == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            requestPermission_STORAGE();
        }
        else if(permissions_type == MY_PERMISSIONS_REQUEST_GET_ACCOUNTS) {
            requestPermission_ACCOUNTS();
        }
        else if(permissions_type == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            requestPermission_READ_PHONE_STATE();
        }
    }

    /**
     * The first time in a process it goes through checkReadPhoneStatePermission, which sets the
     * flag while requesting. Afterwards it calls the system dialog directly. If the user chose not
     * to be asked again, Android denies at once and onRequestPermissionsResult falls back to the
     * popup path.
     */
    public void requestPermission_READ_PHONE_STATE() {
        if(isAllowed_READ_PHONE_STATE()) {
            setReadPhoneStatePermission();
        }
        else {
            if(readPhoneStagePermissionRequest == false) {
                checkReadPhoneStatePermission();
            }
            else{
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.READ_PHONE_STATE },
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }
    }

    /**
     * Uses isAllowed_GET_ACCOUNTS, which also requires WRITE_EXTERNAL_STORAGE, so a missing
     * storage grant also leads into the request branch here.
     */
    public void requestPermission_ACCOUNTS() {
        if(isAllowed_GET_ACCOUNTS()) {
            setGetAccountStatePermission();
        }
        else {
            if(getAccountPermissionRequest == false) {
                checkGetAccountsPermission();
            }
            else{
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.GET_ACCOUNTS },
                        MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
            }
        }
    }

    public void requestPermission_STORAGE() {
        if(isAllowed_WRITE_EXTERNAL_STORAGE()) {
            setExternalStorageStatePermission();
        }
        else {
            if(storagePermissionRequest == false) {
                checkExternalStoragePermission();
            }
            else{
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Runs when the settings screen returns. Only the READ_PHONE_STATE code is handled. Because
     * goApplicationSetting set the request flag, a still-missing grant leads
     * checkReadPhoneStatePermission to a game popup rather than the system dialog.
     */
    public void goBackMainActivity(int result)
    {
        if(result == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)
        {
            if( isAllowed_READ_PHONE_STATE()) {
                setReadPhoneStatePermission();
            } else {
                checkReadPhoneStatePermission();
            }
        }
    }

    /**
     * Marks READ_PHONE_STATE as already requested, so checks after returning from settings show
     * popups instead of the dialog, then opens this app's details page through a "package:" URI.
     * The return arrives in onActivityResult as APP_SETTING.
     */
    public void goApplicationSetting(int permission_type) {
        CUR_PERMISSIONS_TYPE = permission_type;
        if(permission_type == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if(readPhoneStagePermissionRequest == false) {
                readPhoneStagePermissionRequest = true;
            }
        }
        Intent appInfo = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appInfo.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(appInfo, APP_SETTING);
    }

    /**
     * The six popup methods only post a message name with no payload. The check* methods send the
     * plain variant when shouldShowRequestPermissionRationale is true, and the "Setting" variant
     * when it is false after a request was already made in this process.
     */
    public void popupPermissionAlarm() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm" , null);
    }

    public void popupPermissionSettingAlarm() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm" , null);
    }

    public void popupPermissionAlarm_Account() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm_Account" , null);
    }

    public void popupPermissionSettingAlarm_Account() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm_Account" , null);
    }

    public void popupPermissionAlarm_Storage() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionAlarm_Storage" , null);
    }

    public void popupPermissionSettingAlarm_Storage() {
        AndroidNDKHelper.SendMessageWithParameters("popupPermissionSettingAlarm_Storage" , null);
    }

    /**
     * Granting READ_PHONE_STATE is what starts SDK setup. The message can be sent more than once,
     * but the initialized flag keeps initProcess to a single run.
     */
    public void setReadPhoneStatePermission() {
        AndroidNDKHelper.SendMessageWithParameters("setReadPhoneStatePermission" , null);


        if (initialized == false) {
            initProcess();
        }
    }

    public void setGetAccountStatePermission() {
        AndroidNDKHelper.SendMessageWithParameters("setGetAccountStatePermission" , null);
    }

    public void setExternalStorageStatePermission() {
        AndroidNDKHelper.SendMessageWithParameters("setExternalStorageStatePermission" , null);
    }

    /**
     * Below Android M, permissions are granted at install time, so true is returned without
     * checking. From M on, all three runtime permissions must be granted.
     */
    public boolean isAllPermissionAllowed(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                    ) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Needs both GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE on M and above, so this returns false
     * while storage alone is missing.
     */
    public boolean isAllowed_GET_ACCOUNTS() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    public boolean isAllowed_WRITE_EXTERNAL_STORAGE() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * The permission initProcess waits on. Always true below Android M.
     */
    public boolean isAllowed_READ_PHONE_STATE() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Returns true only when already granted, and then sends no message. Otherwise it returns
     * false after either requesting the system dialog, the first time in this process, or asking
     * the game for a popup.
     */
    public boolean checkReadPhoneStatePermission() {
        boolean ret = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                // Both rationale branches make the same first request. The rationale only decides
                // which popup a later call shows.
                if(readPhoneStagePermissionRequest == false) {
                    readPhoneStagePermissionRequest = true;

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
                else {
                    popupPermissionAlarm();
                }
            }
            else {
                if(readPhoneStagePermissionRequest == false) {
                    readPhoneStagePermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
                else{
                    popupPermissionSettingAlarm();
                }
            }
        }
        else{
            ret = true;
        }

        return ret;
    }

    /**
     * Same flow as checkReadPhoneStatePermission, using getAccountPermissionRequest and the
     * "_Account" popups.
     */
    public boolean checkGetAccountsPermission() {
        boolean ret = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {

                if(getAccountPermissionRequest == false) {
                    getAccountPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.GET_ACCOUNTS },
                            MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
                }
                else {
                    popupPermissionAlarm_Account();
                }
            }
            else {
                if(getAccountPermissionRequest == false) {
                    getAccountPermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.GET_ACCOUNTS },
                            MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
                }
                else{
                    popupPermissionSettingAlarm_Account();
                }
            }
        }
        else{
            ret = true;
        }

        return ret;
    }

    /**
     * Same flow again for WRITE_EXTERNAL_STORAGE, with storagePermissionRequest and the "_Storage"
     * popups.
     */
    public boolean checkExternalStoragePermission() {
        boolean ret = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if(storagePermissionRequest == false) {
                    storagePermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                else {
                    popupPermissionAlarm_Storage();
                }
            }
            else {
                if(storagePermissionRequest == false)
                {
                    storagePermissionRequest = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                else{
                    popupPermissionSettingAlarm_Storage();
                }
            }
        }
        else{
            ret = true;
        }

        return ret;
    }


    /**
     * A denial calls the matching check method. Its request flag is already true by then, so it
     * shows a game popup instead of reopening the dialog. Request codes not listed here are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // This and the check below can send the same message twice. initProcess still
                    // runs only once because of initialized.
                    setReadPhoneStatePermission();

                    if (isAllowed_READ_PHONE_STATE()) {
                        setReadPhoneStatePermission();
                    }
                }
                else {
                    checkReadPhoneStatePermission();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setGetAccountStatePermission();

                    // Because isAllowed_GET_ACCOUNTS also checks storage, the storage "set"
                    // message goes along only when storage was already granted too.
                    if (isAllowed_GET_ACCOUNTS()) {
                        setGetAccountStatePermission();
                        setExternalStorageStatePermission();
                    }
                }
                else {
                    checkGetAccountsPermission();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setExternalStorageStatePermission();

                    if (isAllowed_WRITE_EXTERNAL_STORAGE()) {
                        setExternalStorageStatePermission();
                    }
                }
                else {
                    checkExternalStoragePermission();
                }
                return;
            }

        }
    }

    /**
     * Captures the window's root view through its drawing cache and writes it as a PNG in the
     * app's internal files directory. It returns the file's URI string, for example a file ending
     * in "screenshot12345.png" when the clock reads 12345 ms. The result is null if creating the
     * file throws. PNG is lossless, so the quality value 100 has no effect.
     */
    public String screenshot(Activity appActivity) {
        View view = appActivity.getWindow().getDecorView().
                findViewById(android.R.id.content).
                getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap savedBitmap = view.getDrawingCache(true);
        String filename = "screenshot" + System.currentTimeMillis() + ".png" ;
        String localPath = null;

        File file;
        try {
            file = new File(appActivity.getFilesDir(), filename);
            file.createNewFile();
            // The path is taken before writing, so an IOException while writing still returns it.
            localPath = file.toURI().toString();
            OutputStream outStream = new FileOutputStream(file);
            savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Turned off after saving, so the cache is not kept alive between calls.
        view.setDrawingCacheEnabled(false);
        return localPath;
    }

    public void initProcess()
    {
        // Set first, so any call reached again while setup runs skips it.
        initialized = true;
        String userName = Util.getDeviceId(this);

        ToastLog.initialize(this.getApplication(),
                "http://api-valreria.cloud.pridalio.com", 0, "YOUR_VALRERIA_APP_KEY", "1.0.1");

        // The listener is registered before initialize, and the last argument turns off test mode.
        UnityAds.setListener(unityAdsListener);
        UnityAds.setDebugMode(false);
        UnityAds.initialize(MainActivity.this, getResources().getString(R.string.unityads_id), unityAdsListener, false);

        IgawCommon.startApplication(this);

        // Allow sensor rotate
        IgawAdpopcorn.setSensorLandscapeEnable(this, true);
        // Closing the offer wall always reports reward "YES". Nothing here checks whether a reward
        // was earned.
        IgawAdpopcorn.setEventListener(this,
                new IAdPOPcornEventListener() {

                    @Override
                    public void OnClosedOfferWallPage() {
                        JSONObject jsonData = new JSONObject();
                        try{ jsonData.put("reward", "YES"); } catch(Exception e){ e.printStackTrace(); }
                        AndroidNDKHelper.SendMessageWithParameters("adPopcornClosed" , jsonData);
                    }
                });
        IgawAdpopcornExtension.setClientRewardCallbackListener(this,
                new IAPClientRewardCallbackListener() {
                    @Override
                    public void onGetRewardInfo(boolean success, String errorString,
                                                APClientRewardItem[] rewardItems) {
                        // One message goes out per item, each after didGiveRewardItem is called on
                        // it. For example, a quantity of 50 sends {"quantity":"50"}. The success
                        // flag is not looked at.
                        for (APClientRewardItem rewardItem : rewardItems) {
                            rewardItem.didGiveRewardItem();
                            long quantity = rewardItem.getRewardQuantity();
                            String dataString = Long.toString(quantity);

                            JSONObject jsonData = new JSONObject();
                            try{ jsonData.put("quantity", dataString); } catch(Exception e){ e.printStackTrace(); }
                            AndroidNDKHelper.SendMessageWithParameters("setAdPopcornRewadQuantity" , jsonData);
                        }
                    }

                    @Override
                    public void onDidGiveRewardItemResult(boolean success,
                                                          String errorString, int responseCode,
                                                          String responseMessageString) {
                        // Only response code 1 is reported as success "true". Every other code
                        // reports "false".
                        if (responseCode == 1) {
                            JSONObject jsonData = new JSONObject();
                            try{ jsonData.put("success", "true"); } catch(Exception e){ e.printStackTrace(); }
                            AndroidNDKHelper.SendMessageWithParameters("setAdPopcornRewadEnable" , jsonData);
                        }
                        else {
                            JSONObject jsonData = new JSONObject();
                            try{ jsonData.put("success", "false"); } catch(Exception e){ e.printStackTrace(); }
                            AndroidNDKHelper.SendMessageWithParameters("setAdPopcornRewadEnable" , jsonData);
                        }
                    }
                });

        IgawLiveOps.requestPopupResource(this, new LiveOpsPopupResourceEventListener() {
            @Override
            public void onReceiveResource(boolean result) {
                // A false result sends nothing, so the native side only ever hears that a notice
                // exists.
                if (!result) { return; }
                JSONObject jsonData = new JSONObject();
                try{ jsonData.put("Liveops", "exist"); } catch(Exception e){ e.printStackTrace(); }
                AndroidNDKHelper.SendMessageWithParameters("setNoticeExist" , jsonData);
            }
        });

        IgawLiveOps.setLiveOpsPopupEventListener(new LiveOpsPopupEventListener() {
            //Called when the close button is clicked on the Popup page.
            @Override
            public void onCancelPopupBtnClick() {

            }
            //Called when a Popup is clicked.
            @Override
            public void onPopupClick() {

            }
        });

        // Starts Chartboost with its id and signature from resources, registers the delegate, and
        // preloads an interstitial for "Default" and a rewarded video for "Game Over".
        Chartboost.startWithAppId(this, this.getResources().getString(R.string.chartboost_appid), this.getResources().getString(R.string.chartboost_sec));
        Chartboost.onCreate(this);
        Chartboost.setDelegate(delegate);
        Chartboost.setAutoCacheAds(true);
        Chartboost.cacheInterstitial("Default");
        Chartboost.cacheRewardedVideo("Game Over");

        // In-App Purchases
        InAppPurchases.InAppPurchase.registerAppId(getResources().getInteger(R.integer.toast_iap_gg));
        InAppPurchases.InAppPurchase.registerMarketId(getResources().getString(R.string.market));
        InAppPurchases.InAppPurchase.registerUserId(userName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Entering landscape locks the activity to landscape before the superclass handles the
        // change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Re-applies the full-screen flags each time the window regains focus, since the system
        // can show the bars again while focus is away. IMMERSIVE_STICKY exists from KitKat on, so
        // it is only added there.
        super.onWindowFocusChanged(hasWindowFocus);

        View decorView = getWindow().getDecorView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasWindowFocus) {
                // Actual hiding of Nav bar & Status bar
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (hasWindowFocus) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        // Paired with the disconnect in onStop, so the Google client is connected only while the
        // activity is visible.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Chartboost.onResume(this);
        // Opens an analytics session that onPause closes, then tells native code the app resumed.
        IgawCommon.startSession(this);
        IgawLiveOps.resume(this);
        JSONObject jsonData = new JSONObject();
        try{ jsonData.put("", ""); } catch(Exception e){ e.printStackTrace(); }
        AndroidNDKHelper.SendMessageWithParameters("onResume" , jsonData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
        // Ends the session opened in onResume and tells native code the app paused.
        IgawCommon.endSession();
        JSONObject jsonData = new JSONObject();
        try{ jsonData.put("", ""); } catch(Exception e){ e.printStackTrace(); }
        AndroidNDKHelper.SendMessageWithParameters("onPause" , jsonData);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so the back key does not finish the activity. Only
        // Chartboost gets to handle it.
        Chartboost.onBackPressed();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    //Google Auth Part
    private void googleLogin() {
        // When mHelper is still null, getGameHelper is called on the activity before
        // mHelper.onStart runs.
        if(mHelper == null) {
            BaseGameActivity m_BaseGameActivity = (BaseGameActivity) getContext();
            m_BaseGameActivity.getGameHelper();
        }
        mHelper.onStart(((BaseGameActivity) getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes sign-in results to handleSignInResult and the settings return to
        // goBackMainActivity. Anything else goes to the Facebook CallbackManager.
        if(requestCode == RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else if(requestCode == APP_SETTING) {
            goBackMainActivity(CUR_PERMISSIONS_TYPE);
        }
        else{
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initGoogleAuth() {
        // Sign-in options that request an ID token and a server auth code for the web client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestServerAuthCode(getResources().getString(R.string.default_web_client_id), false)
                .requestEmail()
                .build();

        // The client is only built here. onStart connects it, and its callbacks come back to this
        // activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * The account picker's result comes back through onActivityResult with RC_SIGN_IN and ends in
     * handleSignInResult.
     */
    public void googleSignIn() {
        Log.d(TAG, "signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void silentSignIn() {
        Log.d(TAG, "silentSignIn");

        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

        Log.d(TAG, "silentSignIn : " + pendingResult.isDone());

        // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
        // and the GoogleSignInResult will be available instantly.
        if (pendingResult.isDone()) {
            GoogleSignInResult result = pendingResult.get();
            handleSignInResult(result);
        } else {
            // Otherwise the sign-in is attempted asynchronously.
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * A null result sends nothing. Success sends "G" plus the account id, for example "G123", and
     * any failure sends "FAIL".
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if(result != null){
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                sendUserId("G" + acct.getId());
            } else {
                sendUserId("FAIL");
            }
        }
    }

    /**
     * All login outcomes, Google or Facebook, arrive on the native side as the single
     * "setLoginUserId" message with a "userid" field.
     */
    public void sendUserId(String userid) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("setLoginUserId", jsonData);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure only logs and shows a toast. No retry is made and nothing is sent to native
        // code.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);

        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away, so a suspended client tries again without waiting for onStart.
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        mGoogleApiClient.connect();
    }

    //Facebook Auth Part
    public void initFacebook(){
        // The SDK is initialized before activateApp and before the CallbackManager is created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public static void facebookSignIn()
    {
        // Starts the Facebook login with only "public_profile". The callback is registered on each
        // call, after the login is started.
        List<String> permissions = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), permissions);
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        // The result always goes through staticHandler, which reads the cached
                        // Profile id on the main thread. The Graph response itself is only logged.
                        staticHandler.sendEmptyMessage(HANDLER_SEND_USERID);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("dd", "facebook login canceled");
                // Cancelling reports "FAIL" through the handler.
                staticHandler.sendEmptyMessage(HANDLER_SEND_FAIL);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("dd", "facebook login failed error");
                // An error starts the whole login again, so it repeats until it succeeds or the
                // user cancels.
                facebookSignIn();
            }
        });
    }

    public static String getFacebookUserID()
    {
        // Returns "NO" when no Facebook profile is cached, otherwise the profile id as given by
        // the SDK.
        String tokenID = "NO";

        Profile mProfile = Profile.getCurrentProfile();
        if(mProfile != null) {
            tokenID = mProfile.getId();
        }
        else {
            tokenID = "NO";
        }
        return tokenID;
    }

    //Network Check Part
    public String isNetworkConnected() {
        // Returns the string "true" only when the active network is Wi-Fi or mobile. No network,
        // or any other type, gives "false". It returns a string because chooseCallFunctions
        // returns it as is.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null)
        {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "true";
            }
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                return "true";
            }
        }
        return "false";
    }

    //This is NDK Callback function part
    public static String chooseCallFunctions(String strFunctinName, int numValue){
        // Only numValue 1 is handled, returning the network check. Any other value returns "NO",
        // and the name argument is not used. For example, (any, 1) on Wi-Fi gives "true", and
        // (any, 2) gives "NO".
        String functionResult = "NO";
        System.out.printf("@native funcion call %d\n", numValue);
        switch(numValue){
            case 1:
                functionResult = m_Singleton.isNetworkConnected();
                break;
        default:
            break;
        }

        return functionResult;
    }

    public void loginCheck(){
        // googleLogin runs only when isSignedIn reports false.
        if(isSignedIn() == false){
            googleLogin();
        }
    }

    public void showUnityAds(boolean is_forced) {
        // The forced and reward flows use separate placement ids from resources. A ready placement
        // is shown and its result arrives later through onUnityAdsFinish. A placement that is not
        // ready answers at once with reward "NO" on the same message.
        if(is_forced) {
            if(UnityAds.isReady(getResources().getString(R.string.unityads_force))) {
                UnityAds.show(MainActivity.this, getResources().getString(R.string.unityads_force));
            }
            else{
                JSONObject jsonData = new JSONObject();
                try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
            }
        }
        else {
            if(UnityAds.isReady(getResources().getString(R.string.unityads_reward))) {
                UnityAds.show(MainActivity.this, getResources().getString(R.string.unityads_reward));
            }
            else{
                JSONObject jsonData = new JSONObject();
                try{ jsonData.put("reward", "NO"); } catch(Exception e){ e.printStackTrace(); }
                AndroidNDKHelper.SendMessageWithParameters("videoCompleted" , jsonData);
            }
        }
    }

    public void isUnityAdsAvailable() {
        // The no-argument isReady checks the default placement. The two outcomes use different
        // message names, each with a "param" field of "true" or "false".
        if(UnityAds.isReady()) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("param", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsAvailable", jsonData);
        }
        else {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("param", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("setUnityAdsUnavailable", jsonData);
        }
    }

}
