// Plain stand-in for the Google Play services interface
// com.google.android.gms.tasks.OnCompleteListener, written from its callers.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
