package br.com.renrabex.taxifonecliente.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The instance ID's refresh: each start has RegistrationIntentService fetch the token again and
 * keep it.
 */
public class InstanceService extends Service {

    public static Intent createIntent(Context context) {
        return new Intent(context, InstanceService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, RegistrationIntentService.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
