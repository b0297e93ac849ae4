/*
 * Public entry point of the SDK: static methods forward settings to LogConfig and log calls to
 * ValreriaCore. Logging methods do nothing until ValreriaCore reports itself initialized, and log
 * also drops messages below the current level. Custom fields must pass isValidKey, which refuses
 * reserved names and malformed keys. Send policy, server zone and log level live here as statics,
 * and their getters fall back to ALL, REAL and DEBUG when unset.
 */
package com.valreria.core;

import android.app.Application;
import android.text.TextUtils;

import com.valreria.core.internal.util.DebugLog;
import com.valreria.core.internal.util.StringUtils;
import com.pridalio.android.valreria.ServerZone;

import java.util.regex.Pattern;

/**
 * Static facade: every call goes through the LogConfig and ValreriaCore singletons, so there is
 * only one configuration per process.
 */
public class ValreRia {

    private static final String TAG = "VALRERIA." + ValreRia.class.getName();
    /**
     * A key must start with a letter and continue with letters, digits, underscores or hyphens;
     * matches() checks the whole key, so "my_key-2" passes and "9key" or "a.b" fail.
     */
    private static final Pattern VALID_NAME_PATTERN = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");

    private static LogLevel logLevel = null;
    public static NetworkSendPolicy sendPolicy = null;

    // 전송 주소 정책
    private static ServerZone serverZone = null;

    /**
     * LogNCrash로 예약된 KEY 값들
     */
    private static final String[] reservedKeys = {
            "projectName",
            "projectVersion",
            "body",
            "logSource",
            "logType",
            "host",
            "sendTime",
            "logLevel",
            "DmpData",
            "Platform",
            "SdkVersion",
            "android-sdk-2.6.7",
            "SessionID",
            "UserID",
            "Carrier",
            "CountryCode",
            "DeviceModel",
            "Locale",
            "NetworkType",
            "Rooted",
    };

    /**
     * fallbackEnabled is written to LogConfig before ValreriaCore.initialize runs; the method
     * returns true in every case.
     */
    public static boolean init(Application context, final String reportServer, final int reportPort, final String projectName, final String projectVersion, final String userId,
                               final boolean consoleEnabled, final String unityVersion, final String logSource, final String logType, boolean fallbackEnabled) {
        DebugLog.debugLog(TAG, "ToastLog initialize");
        LogConfig.getInstance().fallbackEnabled = fallbackEnabled;
        DebugLog.debugLog(TAG, "ToastLog reportServer : " + reportServer);
        ValreriaCore.getInstance().initialize(context, reportServer, reportPort, projectName, projectVersion, userId, consoleEnabled, unityVersion, logSource, logType);
        return true;
    }

    /**
     * 전송주소 정책을 정할수 있습니다.
     */
    public static void setServerZone(ServerZone zone) {
        serverZone = zone;
    }

    public static ServerZone getServerZone() {
        // An unset zone falls back to ServerZone.REAL without storing it, so a later setServerZone
        // still takes effect.
        return serverZone == null ? ServerZone.REAL : serverZone;
    }

    public static void setHostFieldEnabled(boolean enable) {
        LogConfig.getInstance().hostSet = enable;
    }

    public static boolean isInitialized() {
        return ValreriaCore.getInstance().isInitialized();
    }

    public static String getServerUrl() {
        return LogConfig.getInstance().serverUrl;
    }

    public static int getServerPort() {
        return LogConfig.getInstance().serverPort;
    }

    public static String getProjectName() {
        return LogConfig.getInstance().getParam("projectName");
    }

    public static String getProjectVersion() {
        return LogConfig.getInstance().getParam("projectVersion");
    }

    public static void setUserId(String userId) {
        LogConfig.getInstance().putDefaultParam("UserID", userId);
    }

    public static String getUserId() {
        return LogConfig.getInstance().getParam("UserID");
    }


    public static void setLogType(String type) {
        LogConfig.getInstance().putDefaultParam("logType", type);
    }

    public static String getLogType() {
        return LogConfig.getInstance().getParam("logType");
    }

    public static void setLogSource(String source) {
        LogConfig.getInstance().putDefaultParam("logSource", source);
    }

    public static String getLogSource() {
        return LogConfig.getInstance().getParam("logSource");
    }

    public static void flush() {
        // Before initialization flush does nothing; after it, it calls resumeConsole.
        if(ValreriaCore.getInstance().isInitialized()) {
            ValreriaCore.getInstance().resumeConsole();
        }
    }

    public static void setDuplicateEnabled(boolean enable) {
        ValreriaCore.getInstance().setDuplicateEnabled(enable);
    }

    public static void logException(Throwable tr, String body) {
        logException(tr, null, body);
    }

    public static void logException(Throwable tr, String header, String body) {
        // With no header given, one is built from the throwable through StringUtils.valueOrDefault
        // on its cause and message; an explicit header is kept, and with a null throwable the
        // header stays as passed.
        if(TextUtils.isEmpty(header) && tr != null) {
            header = StringUtils.valueOrDefault(tr.getCause(), tr.getMessage());
        }
        if(ValreriaCore.getInstance().isInitialized()) {
            ValreriaCore.getInstance().logCrash(tr, header, body);
        }
    }

    public static void log(LogLevel level, String message, Throwable tr) {
        // A message is kept only when its level's priority is at least the threshold's; with no
        // level set, the threshold is DEBUG.
        if(getLogLevel().getPriority() <= level.getPriority()) {
            if(ValreriaCore.getInstance().isInitialized()) {
                ValreriaCore.getInstance().logMessage(level, message, tr);
            }
        }
    }

    public static boolean logUnityError(String logLevel, String logType, String body, String dmpData) {
        if(ValreriaCore.getInstance().isInitialized()) {
            return ValreriaCore.getInstance().logUnityError(logLevel, logType, body, dmpData);
        }
        // false tells the caller nothing was passed on, because the core is not initialized.
        return false;
    }

    public static void putField(String key, String value) {
        // Invalid keys are dropped silently and no error reaches the caller.
        if(isValidKey(key)) {
            LogConfig.getInstance().putExtraParam(key, value);
        }
    }

    public static void clearFields() {
        LogConfig.getInstance().clearExtraParams();
    }

    public static void removeField(String key) {
        LogConfig.getInstance().removeExtraParam(key);
    }

    private static boolean isValidKey(String key) {
        if(!TextUtils.isEmpty(key)) {
            for (String reserved : reservedKeys) {
                // Reserved names are matched ignoring case, so "userid" is refused just like
                // "UserID".
                if (key.equalsIgnoreCase(reserved)) {
                    return false;
                }
            }
            return VALID_NAME_PATTERN.matcher(key).matches();
        }
        return false;
    }

    public static void setSendPolicy(NetworkSendPolicy policy) {
        sendPolicy = policy;
    }

    public static NetworkSendPolicy getSendPolicy() {
        // null maps to ALL here, while the public sendPolicy field itself can still hold null.
        return sendPolicy != null ? sendPolicy : NetworkSendPolicy.ALL;
    }

    public static LogLevel getLogLevel() {
        return logLevel != null ? logLevel : LogLevel.DEBUG;
    }

    public static void setLoggable(boolean show) {
        // Switches the SDK's own debug output through DebugLog, apart from the level filter used
        // by log.
        DebugLog.setEnabled(show);
    }

    public static boolean isLoggable() {
        return  DebugLog.isEnabled();
    }

}
