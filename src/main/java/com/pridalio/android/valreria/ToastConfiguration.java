/*
 * Immutable set of logging settings, built through the nested Builder and read by
 * ToastLog.initialize. That method appends the log URI to the collector address, resolves the port
 * and passes the rest to ValreRia.init. build copies the Builder's current values, so later setter
 * calls leave an already built instance unchanged, and one Builder can produce several
 * configurations.
 */
package com.pridalio.android.valreria;

public class ToastConfiguration {

    private final String mProjectKey;
    private final String mProjectVersion;
    /**
     * An unset address stays null. ToastLog then concatenates "null" with the log URI, the result
     * has no protocol and fails to parse as a URL, and initialize returns false.
     */
    private final String mCollectorAddr;
    /**
     * A port of 0 is both the Builder default and ToastLog.DEFAULT_COLLECTOR_PORT, and it makes
     * ToastLog take the port from the address. An https address with no explicit port resolves to
     * 443, and an address that names a port keeps it.
     */
    private final int mCollectorPort;
    private final String mUserId;
    private final String mLogSource;
    private final String mLogType;
    private final String mUnityVersion;
    private final boolean mLockSendThread;
    /**
     * Only the configuration-based ToastLog.initialize forwards this flag to ValreRia.init; the
     * deprecated initializers pass false.
     */
    private final boolean mActivityLifecycle;

    /**
     * Private, so instances come only from Builder.build; each field is copied once and never
     * reassigned.
     */
    private ToastConfiguration(Builder builder) {
        this.mCollectorAddr = builder.mCollectorAddr;
        this.mCollectorPort = builder.mCollectorPort;
        this.mProjectKey = builder.mProjectKey;
        this.mProjectVersion = builder.mProjectVersion;
        this.mUserId = builder.mUserId;
        this.mLogSource = builder.mLogSource;
        this.mLogType = builder.mLogType;
        this.mUnityVersion = builder.mUnityVersion;
        this.mLockSendThread = builder.mLockSendThread;
        this.mActivityLifecycle = builder.mActivityLifecycle;
    }

    public String getProjectKey() {
        return mProjectKey;
    }

    public String getProjectVersion() {
        return mProjectVersion;
    }

    public String getCollectorAddr() {
        return mCollectorAddr;
    }

    public int getCollectorPort() {
        return mCollectorPort;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getLogSource() {
        return mLogSource;
    }

    public String getLogType() {
        return mLogType;
    }

    public String getUnityVersion() {
        return mUnityVersion;
    }

    public boolean getLockSendThread() {
        return mLockSendThread;
    }

    public boolean getActivityLifecycle() {
        return mActivityLifecycle;
    }


    /**
     * Every setter returns the builder for chaining; anything left unset stays null, 0 or false.
     */
    public static class Builder {

        private String mProjectKey;
        private String mProjectVersion;
        private String mCollectorAddr;

        private int mCollectorPort;
        private String mUserId;
        private String mLogSource;
        private String mLogType;
        private String mUnityVersion;
        private boolean mLockSendThread;
        private boolean mActivityLifecycle;

        public Builder setCollectorAddr(String collectorAddr) {
            this.mCollectorAddr = collectorAddr;
            return this;
        }

        public Builder setCollectorPort(int collectorPort) {
            this.mCollectorPort = collectorPort;
            return this;
        }

        /**
         * The argument becomes the project key, which ToastLog passes to ValreRia.init as the app
         * key.
         */
        public Builder setProjectKey(String appKey) {
            this.mProjectKey = appKey;
            return this;
        }

        public Builder setProjectVersion(String version) {
            this.mProjectVersion = version;
            return this;
        }

        public Builder setUserId(String userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder setLogSource(String logSource) {
            this.mLogSource = logSource;
            return this;
        }

        public Builder setLogType(String logType) {
            this.mLogType = logType;
            return this;
        }

        public Builder setUnityVersion(String unityVersion) {
            this.mUnityVersion = unityVersion;
            return this;
        }

        public Builder setLockSendThread(boolean lockSendThread) {
            this.mLockSendThread = lockSendThread;
            return this;
        }

        public Builder setActivityLifecycle(boolean activityLifecycle) {
            this.mActivityLifecycle = activityLifecycle;
            return this;
        }

        /**
         * The returned object copies each value and keeps no reference to this builder.
         */
        public ToastConfiguration build() {
            return new ToastConfiguration(this);
        }
    }

}
