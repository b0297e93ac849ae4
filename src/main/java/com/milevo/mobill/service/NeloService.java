/*
 * A static logging entry point whose methods all have empty bodies, so nothing is recorded here,
 * and isInit always reports false.
 */
package com.milevo.mobill.service;

import android.app.Application;

public class NeloService {

    public NeloService(){ }

    public static boolean isInit() { return false; }

    public static void init(Application application, String projectName, int projectVersion, String serverUrl, String userId) {}

    public static void setUserId(String userId) { }

    public static void debug(int code, String message) { }

    public static void error(Throwable t, int code, String message) { }

}
