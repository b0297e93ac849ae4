// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker; the app only declares a field of this type.
package com.facebook;

public abstract class AccessTokenTracker {
}
