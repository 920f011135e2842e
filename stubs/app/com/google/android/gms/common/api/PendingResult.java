// Plain stand-in for the Google Play services class com.google.android.gms.common.api.PendingResult,
// written from its callers. The stand-in's results are known when it is made, so both calls answer at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
