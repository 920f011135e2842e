package br.com.renrabex.taxifonecliente.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.renrabex.taxifonecliente.view.CreditCardListFragment;

/**
 * Hosts the stored credit cards list.
 */
public class CreditCardListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CreditCardListFragment()).commit();
        }
    }

    /**
     * Opens the card entry screen, which saves the card itself; the list reloads when it is back
     * in front. Static, since the list is also hosted by HomeActivity.
     */
    public static void addCreditCard(Activity activity) {
        activity.startActivity(new Intent(activity, CreditCardAddScanActivity.class));
    }
}
