/*
 * Polls the server for the customer's current status on a repeating cycle and reacts to the answer
 * on the UI thread. Each cycle runs a TrackConfigAsyncTask. Its background step refreshes the
 * stored config, first partially through a status check and then fully when the full-refresh
 * interval has passed. Its UI step then opens the call status screen, shows a server message, or
 * schedules the next cycle. That next cycle starts on a plain thread that sleeps and then posts a
 * new task back to the UI thread. isShowingMessage pauses the loop while a message dialog is open,
 * and isStopped ends it.
 */
package br.com.renrabex.taxifonecliente;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.CurrentStatusResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.view.MapFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class ConfigTracker {

    /**
     * Holds MapFragment's class name, so the config log lines tagged with it appear under that
     * name.
     */
    public static final String TAG = MapFragment.class.getName();
    /**
     * Volatile because the background task and the sleeping scheduler thread read it, while the UI
     * thread sets and clears it.
     */
    private volatile boolean isShowingMessage;

    /**
     * Inner class, so each run reads and writes the tracker's activity, flags and current task
     * directly.
     */
    class TrackConfigAsyncTask extends AsyncTask<Void, Void, ConfigResponse> {

        @Override
        protected ConfigResponse doInBackground(Void... params) {
            // While a dialog is open, the network work is skipped. Returning null here leads to a
            // reschedule only if the dialog has closed by the time onPostExecute runs.
            if (isShowingMessage) {
                return null;
            }

            return updateConfig();
        }

        @Override
        protected void onPostExecute(ConfigResponse configResponse) {
            // No new cycle is scheduled from here in these cases. For a message, the dialog's
            // close button restarts the loop.
            if (this.isCancelled() || isShowingMessage) {
                return;
            }
            // Null comes from a skipped run or from a full update that failed or got no response.
            // The loop keeps going on the normal schedule.
            if (configResponse == null) {
                scheduleNewExecution();
                return;
            }

            // The home screen's menu button is updated with the number of scheduled orders.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).updateMenuButton(configResponse.getQtdePedidosAgendadosAsInt());
            }

            String msgClient = configResponse.getMsgClient();
            if (configResponse.isTemPedidoEmAndamento()) {
                Log.d(LogUtil.getTag(getClass()), "há corrida em andamento, exibindo acompanhar");
                showCallStatusScreen();

                // With a ride in progress, the loop ends here and nothing is rescheduled, so
                // tracking resumes only through another startTracking call.
                isStopped = true;
            } else if (!StringUtils.isNullOrEmpty(msgClient)) {
                // Set before the dialog opens, so a scheduler thread that is already sleeping
                // stands down and this cycle schedules nothing more.
                isShowingMessage = true;
                // The message is dropped from the stored config once shown, so a tracker that
                // starts before the next status check does not show it again.
                configResponse.setMsgClient(null);
                Preferences.setConfigResponse(configResponse);
                AppUtils.showSimpleDialog(activity, activity.getResources().getString(R.string.message), msgClient, activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog clears the pause and restarts the cycle. This click
                        // is the only path that resumes the loop after a message.
                        isShowingMessage = false;
                        scheduleNewExecution();

                        dialog.cancel();
                    }
                });
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(activity, notification);
                // null when there is no notification sound to play
                if (r != null) {
                    r.play();
                }
            } else {
                Log.d(LogUtil.getTag(getClass()), "não há corrida em andamento");
                scheduleNewExecution();
            }
        }
    }

    /**
     * Sixty seconds, in milliseconds. It is used both as the gap between cycles and as the
     * freshness limit of the stored config.
     */
    private static final long TIME_BETWEEN_UPDATES = 60 * 1000;

    private Activity activity;
    private volatile boolean isStopped;
    private long timeBetweenUpdates;

    /**
     * Only the most recently started task is kept, so stopTracking can cancel it.
     */
    private TrackConfigAsyncTask currentAsyncTask;
    /**
     * Optional hook that runs after each partial update, whether or not the network was used.
     */
    private Callback onUpdateConfigListener;

    public ConfigTracker(Activity activity) {
        this.activity = activity;
        if (TaxifoneClientApplication.isDebuggable()) {
            timeBetweenUpdates = TIME_BETWEEN_UPDATES;
        } else {
            timeBetweenUpdates = TIME_BETWEEN_UPDATES;
        }
    }

    /**
     * Runs a cycle right away. isStopped is not cleared here, so once it has been set, a cycle
     * started here still runs, but its scheduled follow-up ends at the flag check.
     */
    public void startTracking() {
        currentAsyncTask = new TrackConfigAsyncTask();
        currentAsyncTask.execute();
    }

    private void scheduleNewExecution() {
        if (isShowingMessage) {
            return;
        }

        final long milisSinceLastConfigUpdate = milisSinceLastConfigUpdate();
        // Waits only for what is left of the interval. With 60000 ms between updates and the last
        // update 45000 ms ago, it sleeps 15000 ms. When the interval has already passed, as while
        // the status check keeps failing, it waits a whole interval.
        long milisLeftOfInterval = timeBetweenUpdates - milisSinceLastConfigUpdate;

        if (milisLeftOfInterval <= 0) {
            milisLeftOfInterval = timeBetweenUpdates;
        }
        final long milisUntilNextConfigUpdate = milisLeftOfInterval;

        Log.d(LogUtil.getTag(getClass()), "agendando nova verificação para " + milisUntilNextConfigUpdate / 1000d + "(s)");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (milisUntilNextConfigUpdate > 0)  {
                        Thread.sleep(milisUntilNextConfigUpdate);
                    }
                } catch (InterruptedException e) {
                }

                // Checked again after the sleep because stopTracking or a message dialog may have
                // come in meanwhile. An interrupted sleep also falls through to this check.
                if (isStopped || isShowingMessage) {
                    return;
                }

                // A new task is created and executed on the UI thread, where AsyncTask expects to
                // be started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentAsyncTask = new TrackConfigAsyncTask();
                        currentAsyncTask.execute();
                    }
                });
            }
        }).start();
    }

    private long milisSinceLastConfigUpdate() {
        // Measures from the last update date held in the stored config response.
        Date lastConfigUpdateTime = Preferences.getConfigResponse().getLastUpdateDate();
        return new Date().getTime() - lastConfigUpdateTime.getTime();
    }

    /**
     * The force flag lives in preferences, so it survives this object and is cleared by the next
     * partial update.
     */
    public boolean getForceConfigUpdate() {
        return Preferences.getForceConfigUpdate();
    }

    public void setForceConfigUpdate(boolean value) {
        Preferences.setForceConfigUpdate(value);
    }

    /**
     * The partial update always runs first. When a full refresh is due, its result replaces the
     * partial one, including a null from a failed full refresh.
     */
    private ConfigResponse updateConfig() {
        ConfigResponse configResponse = executePartialConfigUpdate();
        if (shouldExecuteCompleteConfigUpdate()) {
            configResponse = executeCompleteConfigUpdate();
        }

        return configResponse;
    }

    private ConfigResponse executeCompleteConfigUpdate() {
        try {
            ConfigService configService = new ConfigService();
            long last_complete_config_update_time = PreferencesUtils.getLong(Preferences.LAST_COMPLETE_CONFIG_UPDATE_TIME);
            // Same rule as shouldExecuteCompleteConfigUpdate. A stored time of zero means none has
            // been recorded, and then no full refresh runs.
            if (last_complete_config_update_time != 0 && new Date().getTime() - last_complete_config_update_time > configService.getConfigUpdateInterval()) {
                Log.d(TAG, "atualizando config");
                ConfigRequest configRequest = configService.createConfigRequest(Preferences.user.getLoginResponse());
                ConfigResponse configResponse = TaxifoneServiceClientFactory.create().configSync(configRequest);

                if (configResponse != null) {
                    // Persisted only when the server answered, so a null response leaves the
                    // stored config as it was.
                    configService.saveConfig(configResponse);

                    Log.d(TAG, "config atualizado");
                }

                return configResponse;
            }
        } catch (Exception e) {
            // Errors are only logged. The method then returns null, which makes onPostExecute
            // reschedule.
            Log.e(LogUtil.getTag(getClass()), "erro ao atualizar config", e);
        }

        return null;
    }

    private ConfigResponse executePartialConfigUpdate() {
        long milisSinceLastConfigUpdate = milisSinceLastConfigUpdate();
        double secondsSinceLastUpdate = milisSinceLastConfigUpdate / 1000d;
        // For example, if the update is not forced and was 30000 ms ago, that is at most 60000, so
        // the stored config is reused without a request. A forced flag sends the request whatever
        // the age.
        boolean updatedRecently = !getForceConfigUpdate() && milisSinceLastConfigUpdate <= timeBetweenUpdates;

        // Cleared before the request is made, so a request that fails does not keep forcing later
        // cycles.
        setForceConfigUpdate(false);
        ConfigResponse configResponse = Preferences.getConfigResponse();
        if (updatedRecently) {
            //retorna a configuração carregada anteriormente
            Log.d(LogUtil.getTag(getClass()), "configurações foram atualizadas há " + secondsSinceLastUpdate + "(s), retornando configurações existentes");

        } else {
            TaxifoneServiceClient taxifoneServiceClient = TaxifoneServiceClientFactory.create();
            LoginRequest loginRequest = Preferences.user.getLoginRequest();
            CurrentStatusRequest currentStatusRequest = new CurrentStatusRequest(loginRequest.getCompanyid(), loginRequest.getRe(), loginRequest.getMobile());
            // Counts of calls to external lookup services are sent along with the status check.
            currentStatusRequest.setPlaceAutocompleteCallCount(TaxifoneClientApplication.State.placeAutocompleteCalls);
            currentStatusRequest.setGeocodeWithKeyCallCount(TaxifoneClientApplication.State.geocodeWithKeyCalls);
            currentStatusRequest.setGeocodeWithoutKeyCallCount(TaxifoneClientApplication.State.geocodeWithoutKeyCalls);
            currentStatusRequest.setFoursquareVenuesSearchCallCount(TaxifoneClientApplication.State.foursquareVenuesSearchCalls);

            //adiciona a localização já carregada
            LatLng latLng = MapFragment.getLastLatLng();
            // The customer's position is added only when the map has already found one.
            if (latLng != null) {
                currentStatusRequest.setCustomerLat(latLng.latitude);
                currentStatusRequest.setCustomerLng(latLng.longitude);
            }

            try {
                CurrentStatusResponse currentStatusResponse = taxifoneServiceClient.currentStatus(currentStatusRequest);

                // Only the status fields are merged into the stored config before it is saved
                // partially.
                configResponse.setTemPedidoEmAndamento(currentStatusResponse.getTemPedidoEmAndamento());
                configResponse.setQtdePedidosAgendados(currentStatusResponse.getQtdePedidosAgendados());
                configResponse.setMsgClient(currentStatusResponse.getMsgClient());

                ConfigService configService = new ConfigService();
                configService.saveConfigPartial(configResponse);

            } catch (Exception e) {
                // After a failure, the stored config is returned unchanged.
                Log.e(LogUtil.getTag(getClass()), "erro ao atualizar config", e);
            }
        }

        if (onUpdateConfigListener != null) {
            // Runs on the AsyncTask's background thread, not the UI thread.
            onUpdateConfigListener.execute();
        }

        return configResponse;
    }

    private boolean shouldExecuteCompleteConfigUpdate() {
        boolean shouldExecuteUpdate = false;
        long last_complete_config_update_time = PreferencesUtils.getLong(Preferences.LAST_COMPLETE_CONFIG_UPDATE_TIME);
        // getLong returns 0 for a missing key, so until a full-update time has been stored, this
        // stays false.
        if (last_complete_config_update_time != 0) {
            ConfigService configService = new ConfigService();
            if (new Date().getTime() - last_complete_config_update_time > configService.getConfigUpdateInterval()) {
                shouldExecuteUpdate = true;
            }
        }
        return shouldExecuteUpdate;
    }

    private void showCallStatusScreen() {
        Intent intent = new Intent(activity, CallStatusActivity.class);
        activity.startActivity(intent);
    }

    public void stopTracking() {
        isStopped = true;
        if (currentAsyncTask != null) {
            // cancel(false) does not interrupt a request already running. A cancelled task skips
            // onPostExecute, and a scheduler thread that is sleeping stops at its isStopped check.
            currentAsyncTask.cancel(false);
        }
    }

    public boolean isStopped() {
        return isStopped;
    }

    public long getTimeBetweenUpdates() {
        return timeBetweenUpdates;
    }

    public void setOnUpdateConfigListener(Callback onUpdateConfigListener) {
        this.onUpdateConfigListener = onUpdateConfigListener;
    }
}
