/*
 * Fetches a token from InstanceID for the gcm_sender_id string resource with the GCM scope, and
 * stores it in preferences under TOKEN_PREFS_KEY. Any exception is only logged, and nothing is
 * written, so a token stored earlier stays in place.
 */
package br.com.renrabex.taxifonecliente.androidservice;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;

import com.google.android.gms.iid.InstanceID;

/**
 * Push registration: asks the instance ID for a token and keeps it under TOKEN_PREFS_KEY.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public static final String TOKEN_PREFS_KEY = "PUSH_TOKEN";

    private static final String SCOPE = "GCM";

    /**
     * IntentService takes this name for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_sender_id), SCOPE, null);
            PreferencesUtils.setString(TOKEN_PREFS_KEY, token);
        } catch (Exception e) {
            Log.e(TAG, "erro ao registrar token", e);
        }
    }
}
