/*
 * Keeps a ConfigTracker running only while the activity is in the foreground: tracking starts on
 * resume and stops on pause. Subclasses inherit this together with the shared action-bar icon
 * menu.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;

public class ConfigTrackingActivity extends AppCompatActivity {

    protected ConfigTracker configTracker;

    public void startTrackingConfig() {
        // Stops any live tracker before replacing it, so repeated starts do not leave two trackers
        // running.
        if (configTracker != null && !configTracker.isStopped()) {
            configTracker.stopTracking();
        }
        configTracker = new ConfigTracker(this);
        configTracker.startTracking();
    }

    public void stopTrackingConfig() {
        if (configTracker == null) {
            return;
        }
        configTracker.stopTracking();
        // Clearing the field makes a second stop call a no-op.
        configTracker = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTrackingConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrackingConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_bar_icon_menu, menu);
        return true;
    }

}
