// Stand-in for easyndk's com.easyndk.classes.AndroidNDKHelper, the bridge between cocos2d-x's native side and Java:
// a native call runs the receiver's method of that name; messages to native are printed and kept in messages.
package com.easyndk.classes;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AndroidNDKHelper {

    /**
     * Every message sent to native, oldest first, as "name {json}" ("name null" without params).
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private static Object receiver = null;

    public static void SetNDKReciever(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    /**
     * The native side's call: runs the receiver's public method name(JSONObject) with params.
     */
    public static void callFromNative(String name, JSONObject params) {
        try {
            receiver.getClass().getMethod(name, JSONObject.class).invoke(receiver, params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void SendMessageWithParameters(String name, JSONObject params) {
        String message = name + " " + params;
        messages.add(message);
        System.out.println("< " + message);
    }
}
