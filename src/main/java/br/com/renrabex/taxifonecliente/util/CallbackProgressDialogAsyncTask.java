package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.util.Log;

import io.reactivex.functions.Function;

/**
 * A ProgressDialogAsyncTask set up with callbacks instead of a subclass: doInBackground runs in the
 * background with a null argument, and onComplete runs on the UI thread with its result once the
 * dialog is closed (with null when doInBackground threw, after the error toast).
 */
public class CallbackProgressDialogAsyncTask<T> extends ProgressDialogAsyncTask<T> {

    private static final String TAG = CallbackProgressDialogAsyncTask.class.getSimpleName();

    private Function<Void, T> background;
    private Function<T, Void> onComplete;

    public CallbackProgressDialogAsyncTask(Activity activity, String message) {
        super(activity, message);
    }

    public CallbackProgressDialogAsyncTask<T> setDoInBackground(Function<Void, T> doInBackground) {
        this.background = doInBackground;
        return this;
    }

    public CallbackProgressDialogAsyncTask<T> setOnComplete(Function<T, Void> onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    @Override
    protected T doInBackground() throws Exception {
        return background == null ? null : background.apply(null);
    }

    @Override
    protected void onSuccess(T result) {
        complete(result);
    }

    @Override
    protected void onError() {
        super.onError();
        complete(null);
    }

    private void complete(T result) {
        if (onComplete == null) {
            return;
        }
        try {
            onComplete.apply(result);
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }
}
