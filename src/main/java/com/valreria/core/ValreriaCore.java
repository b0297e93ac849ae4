/*
 * Coordinates the SDK as a singleton that owns the log queue. initialize fills LogConfig's default
 * parameters, registers a connectivity receiver that updates the send mode, builds the send thread
 * without starting it, opens a session and starts ConsoleThread. ConsoleThread calls
 * startSendThread once remote settings are known. The log methods build LogEvents and add them to
 * the shared queue, which the send thread drains. ConsoleThread creates the network insights
 * thread, and the session listener starts it at most once.
 */
package com.valreria.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.valreria.core.internal.util.DebugLog;
import com.valreria.core.internal.util.NetworkType;
import com.valreria.core.internal.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

class ValreriaCore {
    static final String TAG = "VALRERIA." + ValreriaCore.class.getName();

    private boolean initialized;

    private ConsoleThread consoleThread;
    private CrashHandler exceptionHandler;

    /**
     * Set the first time the insights thread is actually started, so a later session never calls
     * start again.
     */
    private AtomicBoolean networkInsightStarted = new AtomicBoolean(false);
    private NetworkInsightsThread networkInsightThread;

    /**
     * Kept here so a send thread created later gets the current duplicate setting.
     */
    private boolean duplicateEnabled = true;
    private LogQueue logQueue;
    private LogSendThread sendThread;

    private ConnectivityChangeReceiver networkReceiver;

    private static class SingletonHolder {
        private static final ValreriaCore INSTANCE = new ValreriaCore();
    }

    private ValreriaCore() {
        logQueue = new LogQueue();
    }

    public synchronized LogQueue getLogQueue() {
        return logQueue;
    }

    public static ValreriaCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * console
     */
    public synchronized void resumeConsole() {
        // Clears the console hold and retries the start, which still does nothing until
        // ConsoleThread has set consoleSettingEnabled.
        LogConfig.getInstance().consoleEnabled = false;
        startSendThread();
    }

    public synchronized void startSendThread() {
        DebugLog.debugLog(TAG, "startSendThread : "+LogConfig.getInstance().consoleSettingEnabled);
        // Nothing starts before remote settings are fetched or loaded from cache, which
        // ConsoleThread signals through this flag.
        if (!LogConfig.getInstance().consoleSettingEnabled) {
            DebugLog.debugLog(TAG, "!NeloHandle.getInstance().mIsConsoleSetting");
            return;
        }

        if (sendThread == null) {
            if (logQueue == null) {
                this.logQueue = new LogQueue();
            }
            sendThread = new LogSendThread(logQueue);
            sendThread.setDuplicateEnabled(duplicateEnabled);
        }

        // threadStarted keeps start from being called twice on the same Thread, which would throw
        // IllegalThreadStateException. A held console defers the start.
        if (!LogConfig.getInstance().threadStarted) {
            if (!LogConfig.getInstance().consoleEnabled) {
                sendThread.start();
                LogConfig.getInstance().threadStarted = true;
            }
        }
    }

    public synchronized void createNetworkInsightThread() {
        if (networkInsightThread == null) {
            networkInsightThread = new NetworkInsightsThread();
        }
    }

    public synchronized void startNetworkInsightThread() {
        // getAndSet runs only when the thread exists. A session created before ConsoleThread
        // builds it leaves the flag false, so a later call can still start it.
        if (networkInsightThread == null || networkInsightStarted.getAndSet(true)) {
            return;
        }
        networkInsightThread.start();
        DebugLog.debugLog(TAG, "NetworkInsightThread.start()");
    }

    /**
     * Maps a NetworkType string to a send mode under ValreRia.sendPolicy: -1 drops, 0 sends over
     * the network, 1 saves to file. Only exact "Cellular" and "Wi-Fi" are recognised; any other
     * string counts as other. For example, "Cellular" under ONLY_WIFI_WITH_FILE_SAVE gives 1.
     * networkType must be non-null, since equals is called on it. A null sendPolicy matches no branch
     * and gives -1.
     */
    public static int resolveSendMode(String networkType) {
        // -1 : drop, 0 : network, 1 : file

        int sendMode = -1;
        // 0 means cellular, 1 means Wi-Fi and -1 means any other string.
        int networkKind = -1;

        DebugLog.debugLog(TAG, "NetworkType : " + networkType);

        if (networkType.equals("Cellular")) {
            networkKind = 0;
        } else if (networkType.equals("Wi-Fi")) {
            networkKind = 1;
        }

        DebugLog.debugLog(TAG, "LogType : " + networkKind);
        DebugLog.debugLog(TAG, "SendMode : " + ValreRia.sendPolicy.name());

        // For example, "Wi-Fi" gives 0 under every named policy, while "Cellular" gives 0 under
        // ALL and -1 under ONLY_WIFI_WITHOUT_FILE_SAVE.
        if (ValreRia.sendPolicy == NetworkSendPolicy.ALL) {
            // if file save policy is all, then log sending is based on network condition.
            if (networkKind == -1) { // other -> file
                sendMode = 1;
            } else { // cellular or Wi-Fi -> network
                sendMode = 0;
            }
        } else if (ValreRia.sendPolicy == NetworkSendPolicy.ONLY_WIFI_WITH_FILE_SAVE) {
            // if file save policy is only Wi-Fi with file saving,
            // then log sending is based on network condition.
            if (networkKind != 1) { // cellular or other -> file
                sendMode = 1;
            } else { // Wi-Fi -> network
                sendMode = 0;
            }
        } else if (ValreRia.sendPolicy == NetworkSendPolicy.ONLY_WIFI_WITHOUT_FILE_SAVE) {
            if (networkKind != 1) { // cellular or other -> drop
                sendMode = -1;
            } else {//  Wi-Fi -> network
                sendMode = 0;
            }
        }

        return sendMode;
    }

    public boolean initialize(final Application application, String serverUrl, int serverPort, String projectName,
                              String projectVersion, String userId, boolean consoleEnabled, String unityVersion,
                              String logSource, String logType) {
        // Later calls return true at once and ignore their arguments.
        if (initialized) {
            return true;
        }

        try {
            final Context appContext = application.getApplicationContext();

            LogConfig.getInstance().setContext(appContext);
            LogConfig.getInstance().setApplication(application);

            LogConfig.getInstance().serverUrl = serverUrl;
            LogConfig.getInstance().serverPort = serverPort;

            LogConfig.getInstance().putDefaultParam("DeviceID", DeviceInfo.getDeviceId(appContext));
            LogConfig.getInstance().putDefaultParam("projectVersion", projectVersion);
            if (!TextUtils.isEmpty(userId)) {
                LogConfig.getInstance().putDefaultParam("UserID", userId);
            }

            // hostSet starts true, so the host placeholder is added only if the flag was cleared
            // before this call.
            if (!LogConfig.getInstance().hostSet) {
                LogConfig.getInstance().putDefaultParam("host", "-");
            }
            LogConfig.getInstance().putDefaultParam("Platform", "Android " + Build.VERSION.RELEASE);
            LogConfig.getInstance().putDefaultParam("SdkVersion", "android-sdk-2.6.7");
            LogConfig.getInstance().putDefaultParam("DeviceModel", Build.MODEL);

            String networkType = NetworkType.getNetworkType(appContext);
            LogConfig.getInstance().putDefaultParam("NetworkType", networkType);


            // default policy is ALL
            if (ValreRia.sendPolicy == null) {
                ValreRia.sendPolicy = NetworkSendPolicy.ALL;
            }
            // Each connectivity broadcast refreshes the NetworkType default and the send mode.
            // Only events created afterwards carry the new type, since each event copies the
            // parameters when it is built.
            networkReceiver = new ConnectivityChangeReceiver() {
                @Override
                public void onNetworkChanged(NetworkInfo networkInfo) {
                    String networkType = NetworkType.getNetworkType(LogConfig.getInstance().context);
                    LogConfig.getInstance().putDefaultParam("NetworkType", networkType);
                    LogConfig.getInstance().sendMode = resolveSendMode(networkType);
                }
            };
            appContext.registerReceiver(networkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));

            LogConfig.getInstance().putDefaultParam("logVersion", "v2");

            // put logSource, logType
            final String SOURCE_DEFAULT = "valreria-logSource";
            final String TYPE_DEFAULT = "valreria-logType";
            String logSourceValue = !TextUtils.isEmpty(logSource) ? logSource : SOURCE_DEFAULT;
            String logTypeValue = !TextUtils.isEmpty(logType) ? logType : TYPE_DEFAULT;
            // projectName has to be stored before ConsoleThread is constructed below, because it
            // reads the name for its settings address.
            LogConfig.getInstance().putDefaultParam("projectName", projectName);
            LogConfig.getInstance().putDefaultParam("logSource", logSourceValue);
            LogConfig.getInstance().putDefaultParam("logType", logTypeValue);

            if (!TextUtils.isEmpty(unityVersion)) {
                LogConfig.getInstance().putDefaultParam("Unity", unityVersion);
                LogConfig.getInstance().unityEnabled = true;
            }

            LogConfig.getInstance().putDefaultParam("Carrier",
                    com.valreria.core.internal.util.DeviceInfo.getOperatorName(appContext));
            LogConfig.getInstance().putDefaultParam("CountryCode",
                    com.valreria.core.internal.util.DeviceInfo.getNetworkCountry(appContext));
            LogConfig.getInstance().putDefaultParam("Rooted",
                    String.valueOf(com.valreria.core.internal.util.DeviceInfo.isRooted()));
            LogConfig.getInstance().putDefaultParam("Locale",
                    com.valreria.core.internal.util.DeviceInfo.getLanguage());

            // A CrashHandler is constructed only when the default handler is not one already; the
            // returned flag is not used here.
            installUncaughtHandler();

            // Created but not started; startSendThread starts it once settings are ready.
            this.sendThread = new LogSendThread(logQueue);
            sendThread.setDuplicateEnabled(duplicateEnabled);

            // The listener is set before any session is created, so the first session's callback
            // already tries to start network insights.
            SessionManager.setListener(new SessionManager.SessionListener() {
                @Override
                public void onSessionCreated() {
                    getInstance().startNetworkInsightThread();
                }
            });

            DebugLog.debugLog(TAG, "SDK VERSION : "+Build.VERSION.SDK_INT);
            // From API level 14 on, fallbackEnabled chooses SessionManager.init with the
            // application over creating a session directly; older levels always create one
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (LogConfig.getInstance().fallbackEnabled) {
                    SessionManager.init(LogConfig.getInstance().application);
                } else {
                    SessionManager.createSession();
                }
            } else {
                SessionManager.createSession();
            }

            // The lock and null check start at most one ConsoleThread. consoleEnabled is stored
            // first so that startSendThread, called from that thread, sees it.
            synchronized (this) {
                if (consoleThread == null) {
                    LogConfig.getInstance().consoleEnabled = consoleEnabled;
                    consoleThread = new ConsoleThread();
                    DebugLog.debugLog(TAG, "start NeloConsoleThread");
                    consoleThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is also reached after a caught exception above, so initialization counts as done
        // and later calls do not repeat it.
        initialized = true;
        return initialized;
    }

    /**
     * dmpData must be non-null: isEmpty on null throws, and the catch turns that into a false
     * return with nothing queued. An empty logLevel or logType leaves the snapshot's value,
     * because put ignores empty values.
     */
    public boolean logUnityError(String logLevel, String logType, String body, String dmpData) {
        try {
            String body_value = StringUtils.valueOrDefault(body, "empty");
            LogEvent event = new LogEvent();
            event.put("body", body_value);
            event.put("logLevel", logLevel);
            event.put("logType", logType);

            // exception
            if (!dmpData.isEmpty()) {
                event.put("SymMethod", "none");
                event.put("CrashStyle", "unity-cs");
                event.put("DmpData", dmpData);

                ValreriaCore.getInstance().getLogQueue().add(event);
            } else {
                // Events without a dump drop any SessionID copied from the parameters.
                event.remove("SessionID");
                ValreriaCore.getInstance().getLogQueue().add(event);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null logLevel throws on name(), which the catch swallows, so nothing is queued.
     */
    public void logMessage(LogLevel logLevel, String body, Throwable t) {
        try {
            String body_value = StringUtils.valueOrDefault(body, "empty");
            LogEvent event = new LogEvent();
            event.put("body", body_value);
            event.put("logLevel", logLevel.name());

            // exception
            if (t != null) {
                String dmpData = null;
                try {
                    ByteArrayOutputStream s = new ByteArrayOutputStream();
                    PrintStream p = new PrintStream(s);
                    t.printStackTrace(p);
                    p.close();
                    // The printed stack trace is Base64-encoded without line breaks into one
                    // string. If the UTF-8 decode fails, dmpData stays null and put ignores it, so
                    // the event is treated as a normal log.
                    dmpData = new String(Base64.encode(s.toByteArray(), Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                event.put("CrashStyle", "android-java");
                event.put("SymMethod", "proguard");
                // Handled exceptions override any configured logType with HANDLED.
                event.put("logType", "HANDLED");
                event.put("DmpData", dmpData);
            } else { // no exception
                event.remove("SessionID");
            }
            ValreriaCore.getInstance().getLogQueue().add(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logCrash(Throwable t, String errorCode, String body){
        try {
            String body_value = StringUtils.valueOrDefault(body, "empty");
            LogEvent event = new LogEvent();
            event.put("body", body_value);
            event.put("logLevel", LogLevel.FATAL.name());
            event.put("errorCode", errorCode);

            // exception
            // NOTE: a crash without an active session gets its own log type.
            if (!SessionManager.isSessionActive()) {
                event.put("logType", "CRASH_FROM_INACTIVATED_STATE");
            }

            if (t != null) {
                String dmpData = null;
                try {
                    // The report bytes come from DeviceInfo for the throwable and are encoded the
                    // same way as in logMessage.
                    byte[] buffer = DeviceInfo.buildDeviceReport(LogConfig.getInstance().context, t);
                    dmpData = new String(Base64.encode(buffer, Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                event.put("CrashStyle", "android-java");
                event.put("SymMethod", "proguard");
                event.put("DmpData", dmpData);
            }

            // Every path adds to the queue, which drops its oldest event once 2500 are held.
            ValreriaCore.getInstance().getLogQueue().add(event);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the setting even before the send thread exists, so startSendThread can pass it on
     * later.
     */
    public void setDuplicateEnabled(boolean setting) {
        this.duplicateEnabled = setting;
        if (sendThread != null) {
            sendThread.setDuplicateEnabled(this.duplicateEnabled);
        }
    }

    /**
     * Returns true only when a new CrashHandler was constructed in this call.
     */
    public boolean installUncaughtHandler(){
        boolean handlerSet = false;

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            exceptionHandler = new CrashHandler();
            handlerSet = true;
        }

        return handlerSet;
    }

}
