// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult.
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R> {

    /**
     * Whether the result is there already.
     */
    public abstract boolean isDone();

    /**
     * The result; call only when isDone() is true.
     */
    public abstract R get();

    public abstract void setResultCallback(ResultCallback<R> callback);
}
