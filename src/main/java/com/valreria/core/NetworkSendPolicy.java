package com.valreria.core;

/**
 * All log send to network
 * Most of log send only WIFI
 */
public enum  NetworkSendPolicy {
    /**
     * getSendPolicy treats an unset policy as ALL.
     */
    ALL, ONLY_WIFI_WITHOUT_FILE_SAVE, ONLY_WIFI_WITH_FILE_SAVE
}
