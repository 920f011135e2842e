/*
 * Shows the call status by hosting a single CallStatusFragment in the shared fragment container.
 * It marks the configuration for a forced update whenever the user leaves through the Up arrow or
 * the back key.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.view.CallStatusFragment;

public class CallStatusActivity extends AppCompatActivity {

	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_conteiner);

		toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();

		String fragmentTag = CallStatusFragment.class.getName();
		// Looks the fragment up by its class-name tag, so a recreated activity reuses the restored
		// instance instead of adding a second one.
		Fragment fragment = fm.findFragmentByTag(fragmentTag);
		if (fragment == null) {
			FragmentTransaction transaction = fm.beginTransaction();

			CallStatusFragment mapFragment = new CallStatusFragment();
			transaction.add(R.id.fragment_container, mapFragment, fragmentTag);
			transaction.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_icon_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Sets the same force-update flag as onBackPressed, so both exit paths behave alike.
		if (item.getItemId() == android.R.id.home) {
			new ConfigTracker(this).setForceConfigUpdate(true);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		
		// super runs first, so the flag is set after the default back handling.
		super.onBackPressed();
		
		//Force config update
		new ConfigTracker(this).setForceConfigUpdate(true);
	}
}
