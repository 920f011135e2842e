// Plain stand-in for the Google Play services interface com.google.android.gms.common.api.ResultCallback,
// written from its callers.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
