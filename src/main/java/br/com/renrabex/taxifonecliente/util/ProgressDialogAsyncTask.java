/*
 * Runs a subclass's work on AsyncTask's background thread while showing a modal progress dialog
 * that cannot be cancelled, then reports the outcome on the UI thread. onPreExecute shows the
 * dialog. The varargs doInBackground delegates to the abstract no-argument one and turns any
 * exception into errorMessage. onPostExecute dismisses the dialog and calls onError if
 * errorMessage is non-null, otherwise onSuccess. Subclasses can call setErrorMessage during their
 * work to take the error path without throwing.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.renrabex.taxifonecliente.R;

public abstract class ProgressDialogAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

    private static final String TAG = ProgressDialogAsyncTask.class.getSimpleName();

    protected Activity activity;
    protected ProgressDialog progressDialog;
    protected String errorMessage;
    private String message;

    /**
     * Looks up the message through activity, so activity must be non-null here.
     */
    public ProgressDialogAsyncTask(Activity activity) {
        this(activity, activity.getResources().getString(R.string.loading));
    }

    public ProgressDialogAsyncTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    protected abstract Result doInBackground() throws Exception;

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    protected void setErrorMessage(int resourceId) {
        this.errorMessage = activity.getString(resourceId);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity, 0);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.wait);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * A thrown exception replaces any message set earlier with getDefaultErrorMessage, logs it,
     * and yields a null result.
     */
    @Override
    protected Result doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (Exception e) {
            errorMessage = getDefaultErrorMessage();
            Log.e(TAG, errorMessage, e);
        }

        return null;
    }

    /**
     * Exceptions from dismiss are logged and not rethrown, so the result callbacks still run; on
     * such a failure the field is not cleared.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao fechar ProgressDialog", e);
        }
    }

    protected String getDefaultErrorMessage() {
        return "Erro inesperado";
    }

    @Override
    protected void onCancelled() {
        dismissProgressDialog();
    }

    @Override
    protected void onPostExecute(final Result result) {
        // When the task was cancelled, this returns early and leaves dialog cleanup to
        // onCancelled.
        if (isCancelled()) {
            return;
        }

        dismissProgressDialog();

        // Only errorMessage chooses the path, so a null result without an error message still
        // reaches onSuccess.
        if (errorMessage != null) {
            onError();
        } else {
            onSuccess(result);
        }
    }

    protected void onSuccess(Result result) {
    }

    protected void onError() {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

}
