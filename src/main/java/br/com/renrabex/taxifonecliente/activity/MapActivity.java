package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.drawer.NavigationDrawerFragment;

/**
 * The map screen (MapFragment) under a toolbar, with the navigation drawer at the start edge.
 */
public class MapActivity extends ConfigTrackingActivity {

    /**
     * A message to show over the map (String).
     */
    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigationDrawerFragment);
        navigationDrawerFragment.setup(R.id.navigationDrawerFragment, (DrawerLayout) findViewById(R.id.drawerLayout), toolbar);
    }

    @Override
    public void onBackPressed() {
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
