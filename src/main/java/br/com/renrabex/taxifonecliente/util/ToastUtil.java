package br.com.renrabex.taxifonecliente.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread.
 */
public class ToastUtil {

    /**
     * Posts the toast to the main thread, so background tasks and the WebView bridge can call it.
     */
    public static void showWithMainThread(String message, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
