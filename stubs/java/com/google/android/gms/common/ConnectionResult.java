// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, a failed connection's reason.
// Connecting never fails here, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
