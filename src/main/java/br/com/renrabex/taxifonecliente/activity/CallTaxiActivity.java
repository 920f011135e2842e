/*
 * Opens the taxi-call screen: show packs the request, the addresses, the optional configuration
 * and the link data into intent extras keyed by CallTaxiFragment's constants. The activity hosts
 * one CallTaxiFragment in the shared container. Both the Up arrow and the back key call the
 * fragment's onBackPressed, so it sees the same event whichever way the user leaves.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;
import br.com.renrabex.taxifonecliente.view.CallTaxiFragment;

public class CallTaxiActivity extends ConfigTrackingActivity {

    private Toolbar toolbar;

    private CallTaxiFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_conteiner);

        toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        fragment = (CallTaxiFragment) getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName());
        // Only a first launch creates and adds the fragment; the tag used here must match the
        // lookup above.
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            fragment = new CallTaxiFragment();
            transaction.add(R.id.fragment_container, fragment, CallTaxiFragment.class.getName());
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The fragment is notified before finish(), the same call the back key makes.
            fragment.onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; fragment is non-null here because onCreate always
        // assigns it.
        fragment.onBackPressed();
    }

    public static void show(@NonNull CallTaxiRequest request, @NonNull Address baseAddress, @Nullable Address destinationAddress, @Nullable ConfigResponse config, @Nullable CallTaxiLinkData linkData, Context context) {
        Intent activity = new Intent(context, CallTaxiActivity.class);
        activity.putExtra(CallTaxiFragment.EXTRA_REQUEST, request);
        activity.putExtra(CallTaxiFragment.EXTRA_ADDRESS, baseAddress);
        // The destination is put even when null, while config and link data below are added only
        // when present, so the fragment must cope with those two extras missing.
        activity.putExtra(CallTaxiFragment.EXTRA_DESTINATION, destinationAddress);

        if (config != null) {
            activity.putExtra(CallTaxiFragment.EXTRA_CONFIG, config);
        }

        if (linkData != null) {
            activity.putExtra(CallTaxiFragment.EXTRA_CALL_TAXI_LINK_DATA, linkData);
        }

        context.startActivity(activity);
    }
}
