// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult, under the short names
// the app calls.
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R> {

    /**
     * Whether the result is there already.
     */
    public abstract boolean a();

    /**
     * The result; call only when a() is true.
     */
    public abstract R b();

    public abstract void setResultCallback(ResultCallback<R> callback);
}
