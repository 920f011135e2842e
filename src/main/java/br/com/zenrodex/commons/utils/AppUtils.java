/*
 * Static helpers that show a long toast or a one-button alert dialog. The four-argument dialog
 * calls the five-argument one with no click listener, so its button only dismisses the dialog.
 */
package br.com.zenrodex.commons.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Static helpers for toasts and one-button dialogs.
 */
public class AppUtils {

    private AppUtils() {
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSimpleDialog(Context context, String title, String message, String buttonText) {
        showSimpleDialog(context, title, message, buttonText, null);
    }

    public static void showSimpleDialog(Context context, String title, String message, String buttonText,
                                        DialogInterface.OnClickListener onClickListener) {
        // The dialog is not cancelable, so back presses and taps outside it are ignored and the
        // button is the only way to close it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, onClickListener)
                .show();
    }
}
