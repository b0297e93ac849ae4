package com.pridalio.android.valreria;

import android.app.Application;

import com.valreria.core.LogLevel;
import com.valreria.core.ValreRia;
import com.valreria.core.NetworkSendPolicy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static facade over ValreRia. Initialization resolves the collector address and port before
 * handing them over.
 */
public class ToastLog {

    public static final String DEFAULT_LOG_SOURCE = "valreria-logSource";
    public static final String DEFAULT_LOG_TYPE = "valreria-logType";

    /**
     * Default HTTP collector address
     */
    public static final String DEFAULT_HTTP_COLLECTOR_ADDR = "http://api-valreria.cloud.pridalio.com";
    /**
     * Default HTTPS collector address
     */
    public static final String DEFAULT_HTTPS_COLLECTOR_ADDR = "https://api-valreria.cloud.pridalio.com";
    /**
     * Default HTTP collector port
     */
    public static final int DEFAULT_HTTP_COLLECTOR_PORT = 80;
    /**
     * Default HTTPS collector port
     */
    public static final int DEFAULT_HTTPS_COLLECTOR_PORT = 443;
    /**
     * Default collector address
     */
    public static final String DEFAULT_COLLECTOR_ADDR = "http://api-valreria.cloud.pridalio.com";
    /**
     * Default collector port; 0 means the port is taken from the address.
     */
    public static final int DEFAULT_COLLECTOR_PORT = 0;
    /**
     * Default app key
     */
    public static final String DEFAULT_APP_KEY = "__app_key__";
    /**
     * Default version
     */
    public static final String DEFAULT_VERSION = "1.0.0";
    /**
     * default icon for notifying a process is crash.
     */
    public static final int DEFAULT_CRASH_REPORT_ICON = android.R.drawable.ic_dialog_alert;
    /**
     * default textId for notifying a process is crash
     */
    public static final int DEFAULT_CRASH_REPORT_TEXT = 0;
    /**
     * default title Id for notifying a process is crash
     */
    public static final int DEFAULT_CRASH_REPORT_TITLE = 0;
    /**
     * default log uri
     */
    public static final String DEFAULT_LOG_URI = "/v2/log";

    //-----------------
    ///---- initialize
    //-----------------

    private static class CollectorInfo {
        /**
         * Full collector URL including the log URI, and the port that URL resolves to.
         */
        public String address;
        public int port;
    }

    /**
     * Returns null when logAddr is not a valid URL, for example with a missing or unknown
     * protocol, or a port below -1. A nonzero port overrides any port in the address.
     */
    private static CollectorInfo regulateCollectorInfo(String logAddr/*include log URI*/, int port) {
        CollectorInfo info = new CollectorInfo();

        try {
            URL url = new URL(logAddr);
            if (port != DEFAULT_COLLECTOR_PORT) {
                // getFile keeps the path and query, so the log URI survives the rebuild. A port of
                // -1 leaves the URL without a port, and -1 is stored.
                URL purl = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
                info.address = purl.toExternalForm();
                info.port = port;
            } else if (url.getPort() > 0) {
                info.address = url.toExternalForm();
                info.port = url.getPort();
            } else {
                // With no port anywhere, the protocol default is used: http gives 80 and https
                // gives 443.
                info.address = url.toExternalForm();
                info.port = url.getDefaultPort();
            }

        } catch (MalformedURLException e) {
            // Callers treat null as a failed initialization and return false.
            info = null;
        }

        return info;
    }

    /**
     * Initialize
     *
     * @param app     The application instance.
     * @param addr    The address of collector
     * @param port    The port of collector
     * @param appKey  The application key
     * @param version application version
     * @deprecated use {@link #initialize(Application, ToastConfiguration)}
     */
    @Deprecated
    public static boolean initialize(Application app,
                                     String addr,
                                     int port,
                                     String appKey,
                                     String version) {
        // The legacy overloads pass empty strings for any omitted source, type, user or Unity
        // version. They pass false for lockSendThread when it is omitted, and always pass false
        // for the activity lifecycle flag.
        return internalInitialize(app, addr, port, "", "" , appKey, version, "", false, "");
    }
    /**
     * Initialize
     *
     * @param app     The application instance.
     * @param addr    The address of collector
     * @param port    The port of collector
     * @param logSource source
     * @param logType log type
     * @param appKey  The application key
     * @param version application version
     * @deprecated use {@link #initialize(Application, ToastConfiguration)}
     */
    @Deprecated
    public static boolean initialize(Application app,
                                     String addr,
                                     int port,
                                     String logSource,
                                     String logType,
                                     String appKey,
                                     String version) {
        return internalInitialize(app, addr, port, logSource, logType , appKey, version, "", false, "");
    }
    /**
     * Initialize
     *
     * @param app     The application instance.
     * @param addr    The address of collector
     * @param port    The port of collector
     * @param logSource source
     * @param logType log type
     * @param appKey  The application key
     * @param version application version
     * @param userId  User ID
     * @deprecated use {@link #initialize(Application, ToastConfiguration)}
     */
    @Deprecated
    public static boolean initialize(Application app,
                                     String addr,
                                     int port,
                                     String logSource,
                                     String logType,
                                     String appKey,
                                     String version,
                                     String userId) {
        return internalInitialize(app, addr, port, logSource, logType , appKey, version, userId, false, "");
    }

    /**
     * Initialize
     *
     * @param app            The application instance.
     * @param addr           The address of collector
     * @param port           The port of collector
     * @param appKey         The application key
     * @param version        application version
     * @param lockSendThread lock send thread option
     * @param unityVersion   Unity version
     * @deprecated use {@link #initialize(Application, ToastConfiguration)}
     */
    @Deprecated
    public static boolean initialize(Application app,
                                     String addr,
                                     int port,
                                     String appKey,
                                     String version,
                                     boolean lockSendThread,
                                     String unityVersion) {

        return internalInitialize(app, addr, port, "", "" , appKey, version, "", lockSendThread, unityVersion);
    }

    /**
     * Initialize
     *
     * @param app            The application instance.
     * @param addr           The address of collector
     * @param port           The port of collector
     * @param logSource      source
     * @param logType        log type
     * @param appKey         The application key
     * @param version        application version
     * @param userId         User ID
     * @param lockSendThread lock send thread option
     * @deprecated use {@link #initialize(Application, ToastConfiguration)}
     */
    @Deprecated
    public static boolean initialize(Application app,
                                     String addr,
                                     int port,
                                     String logSource,
                                     String logType,
                                     String appKey,
                                     String version,
                                     String userId,
                                     boolean lockSendThread) {
        return internalInitialize(app, addr, port, logSource, logType, appKey, version, userId, lockSendThread, "");
    }

    private static boolean internalInitialize(Application app,
                                              String addr,
                                              int port,
                                              String logSource,
                                              String logType,
                                              String appKey,
                                              String version,
                                              String userId,
                                              boolean lockSendThread,
                                              String unityVersion) {
        CollectorInfo collector = regulateCollectorInfo(addr + DEFAULT_LOG_URI, port);
        if (collector == null) {
            return false;
        }

        return ValreRia.init(app,  collector.address, collector.port, appKey, version, userId, lockSendThread, unityVersion, logSource, logType, false);
    }

    /**
     * Initialize with ToastConfiguration
     *
     * @param app     The application instance.
     * @param toastConfiguration   config
     */
    public static boolean initialize(final Application app, ToastConfiguration toastConfiguration) {
        // toastConfiguration has to be non-null. Only this path passes the activity lifecycle flag
        // through.
        CollectorInfo collector = regulateCollectorInfo(toastConfiguration.getCollectorAddr() + DEFAULT_LOG_URI, toastConfiguration.getCollectorPort());
        if (collector == null) {
            return false;
        }

        return ValreRia.init(app,
                collector.address,
                collector.port,
                toastConfiguration.getProjectKey(),
                toastConfiguration.getProjectVersion(),
                toastConfiguration.getUserId(),
                toastConfiguration.getLockSendThread(),
                toastConfiguration.getUnityVersion(),
                toastConfiguration.getLogSource(),
                toastConfiguration.getLogType(),
                toastConfiguration.getActivityLifecycle());
    }

    public static boolean isInitialized(){
        return ValreRia.isInitialized();
    }

    public static void setUserID(String userId) {
        ValreRia.setUserId(userId);
    }

    public static String getUserID() {
        return ValreRia.getUserId();
    }

    /**
     * Logs the message with the FATAL level.
     *
     * @param message The message
     * @param e       Throwable
     */
    public static void fatal(String message, Throwable e) {
        ValreRia.log(LogLevel.FATAL, message, e);
    }

    /**
     * Logs the message with the ERROR level.
     *
     * @param message The message
     * @param e       Throwable
     */
    public static void error(String message, Throwable e) {
        ValreRia.log(LogLevel.ERROR, message, e);
    }

    /**
     * Logs the message with the WARN level.
     *
     * @param message The message
     * @param e       Throwable
     */
    public static void warn(String message, Throwable e) {
        ValreRia.log(LogLevel.WARN, message, e);
    }

    /**
     * Logs the message with the INFO level.
     *
     * @param message The message
     * @param e       Throwable
     */
    public static void info(String message, Throwable e) {
        ValreRia.log(LogLevel.INFO, message, e);
    }

    /**
     * Logs the message with the DEBUG level.
     *
     * @param message The message
     * @param e       Throwable
     */
    public static void debug(String message, Throwable e) {
        ValreRia.log(LogLevel.DEBUG, message, e);
    }

    /**
     * Logs the throwable as a crash.
     *
     * @param message The message
     * @param e       Throwable
     *
     * @deprecated
     */
    @Deprecated
    public static void crash(String message, Throwable e) {
        // The argument order is throwable first, then message, the reverse of the level methods.
        ValreRia.logException(e, message);
    }


    /**
     * Logs the message with the FATAL level.
     *
     * @param message The message
     */
    public static void fatal(String message) {
        ValreRia.log(LogLevel.FATAL, message, null);
    }

    /**
     * Logs the message with the ERROR level.
     *
     * @param message The message
     */
    public static void error(String message) {
        ValreRia.log(LogLevel.ERROR , message , null);
    }

    /**
     * Logs the message with the WARN level.
     *
     * @param message The message
     */
    public static void warn(String message) {
        ValreRia.log(LogLevel.WARN , message , null);
    }

    /**
     * Logs the message with the INFO level.
     *
     * @param message The message
     */
    public static void info(String message) {
        ValreRia.log(LogLevel.INFO , message , null);
    }

    /**
     * Logs the message with the DEBUG level.
     *
     * @param message The message
     */
    public static void debug(String message) {
        ValreRia.log(LogLevel.DEBUG , message , null);
    }

    public static void addCustomField(String key, String value) {
        ValreRia.putField(key , value);
    }

    public static void removeCustomField(String key) {
        ValreRia.removeField(key);
    }

    public static void clearCustomFields() {
        ValreRia.clearFields();
    }

    public static String getAppKey() {
        return ValreRia.getProjectName();
    }

    public static String getVersion() {
        return ValreRia.getProjectVersion();
    }

    public static String getCollectorAddr() {
        return ValreRia.getServerUrl();
    }

    public static int getCollectorPort() {
        return ValreRia.getServerPort();
    }

    /**
     * get log source
     * @return String
     */
    public static String getLogSource() {
        return ValreRia.getLogSource();
    }

    /**
     * set log source
     */
    public static void setLogSource(String logSource) {
        ValreRia.setLogSource(logSource);
    }

    /**
     * get log type
     * @return String
     */
    public static String getLogType() {
        return ValreRia.getLogType();
    }

    /**
     * set log type
     */
    public static void setLogType(String logType) {
        ValreRia.setLogType(logType);
    }


    /**
     * Turns the host field on or off.
     * @param isEnabled whether the host field is enabled
     */
    public static void enableHostField(boolean isEnabled){
        ValreRia.setHostFieldEnabled(isEnabled);
    }

    public static boolean getDebug() {
        return ValreRia.isLoggable();
    }

    public static void setDebug(boolean enable) {
        ValreRia.setLoggable(enable);
    }

    /**
     * Deduplicate Java Exception.
     */
    public static void setDeduplicate(boolean use) {
        ValreRia.setDuplicateEnabled(use);
    }

    public static void startSendThread() {
        ValreRia.flush();
    }

    public static boolean sendUnityMessage(String message, String stack, String type, String additionalData) {
        return ValreRia.logUnityError(message, stack, type, additionalData);
    }

    /**
     * get current network environment setting for sending log.
     * @return {@link SendMode}
     */
    public static SendMode getSendMode(){
        return toSendMode(ValreRia.getSendPolicy());
    }

    /**
     * set network environment for sending log.
     * @param mode sending log mode {@link SendMode#ALL} , {@link SendMode#ONLY_WIFI_WITHOUT_FILE_SAVE} , {@link SendMode#ONLY_WIFI_WITH_FILE_SAVE}
     */
    public static void setSendMode(SendMode mode){
        ValreRia.setSendPolicy(toNeloSendMode(mode));
    }

    /**
     * set server zone.
     * @param zone server zone
     */
    public static void setServerZone(ServerZone zone) {
        ValreRia.setServerZone(zone);
    }

    /**
     * get server zone.
     * @return {@link ServerZone}
     */
    public static ServerZone getServerZone() {
        return ValreRia.getServerZone();
    }

    /**
     * Switching on a null mode throws NullPointerException. ALL, and any constant not listed, map
     * to ALL.
     */
    private static NetworkSendPolicy toNeloSendMode(SendMode sendMode) {
        switch (sendMode) {
            case ONLY_WIFI_WITH_FILE_SAVE:
                return NetworkSendPolicy.ONLY_WIFI_WITH_FILE_SAVE;
            case ONLY_WIFI_WITHOUT_FILE_SAVE:
                return NetworkSendPolicy.ONLY_WIFI_WITHOUT_FILE_SAVE;
            default:
                return NetworkSendPolicy.ALL;
        }
    }

    /**
     * Keep this mapping in step with toNeloSendMode, so setSendMode followed by getSendMode
     * returns the same mode. A null policy throws NullPointerException.
     */
    private static SendMode toSendMode(NetworkSendPolicy neloSendMode) {
        switch (neloSendMode) {
            case ONLY_WIFI_WITH_FILE_SAVE:
                return SendMode.ONLY_WIFI_WITH_FILE_SAVE;
            case ONLY_WIFI_WITHOUT_FILE_SAVE:
                return SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
            default:
                return SendMode.ALL;
        }
    }
}
