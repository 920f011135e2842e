/*
 * Each method builds an explicit Intent from the activity given to the constructor to one fixed
 * screen, adds any extras, and starts it with no flags and no result request.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.content.Intent;

import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.activity.CreditCardListActivity;
import br.com.renrabex.taxifonecliente.activity.HomeActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.activity.PartnersActivity;
import br.com.renrabex.taxifonecliente.activity.PaypalPlusSetupActivity;
import br.com.renrabex.taxifonecliente.activity.PaypalSetupActivity;
import br.com.renrabex.taxifonecliente.activity.SignupActivity;

/**
 * Opens the app's screens from any activity. The lists that are fragments only open in
 * HomeActivity, which shows the fragment named by HomeActivity.EXTRA_IN_FRAGMENT.
 */
public class ApplicationNavigator {

    private final Activity activity;

    public ApplicationNavigator(Activity activity) {
        this.activity = activity;
    }

    public void showMapScreen() {
        activity.startActivity(new Intent(activity, MapActivity.class));
    }

    public void showMapScreen(String message) {
        Intent intent = new Intent(activity, MapActivity.class);
        // The message is handed to MapActivity as an extra; a null message is put as a null extra.
        intent.putExtra(MapActivity.EXTRA_IN_MESSAGE, message);
        activity.startActivity(intent);
    }

    /**
     * A Facebook user id, when given, signs the user up with that Facebook account.
     */
    public void showSignupScreen(boolean isNewUserRegistration, String facebookUserId) {
        Intent intent = new Intent(activity, SignupActivity.class);
        intent.putExtra(SignupActivity.EXTRA_IN_IS_NEW_USER_REGISTRATION, isNewUserRegistration);
        // Put even when null, so SignupActivity receives the key with a null value when there is
        // no Facebook account.
        intent.putExtra(SignupActivity.EXTRA_IN_FACEBOOK_USER_ID, facebookUserId);
        activity.startActivity(intent);
    }

    public void showFavoriteListScreen() {
        // Favorites are opened with cancelAgenda false.
        showHomeFragment("favorites", false);
    }

    /**
     * With cancelAgenda the scheduled rides are listed, and each can be cancelled; otherwise the
     * ride history.
     */
    public void showHistoryListScreen(boolean cancelAgenda) {
        // For example, true opens fragment "listAgenda" with cancelAgenda true, and false opens
        // "history" with cancelAgenda false.
        showHomeFragment(cancelAgenda ? "listAgenda" : "history", cancelAgenda);
    }

    private void showHomeFragment(String fragment, boolean cancelAgenda) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_IN_FRAGMENT, fragment);
        // The "cancelAgenda" extra key is a plain literal rather than a HomeActivity constant, so
        // HomeActivity has to read this same literal key.
        intent.putExtra("cancelAgenda", cancelAgenda);
        activity.startActivity(intent);
    }

    public void showCreditCardListScreen() {
        activity.startActivity(new Intent(activity, CreditCardListActivity.class));
    }

    public void showPaypalPlusSetupScreen() {
        activity.startActivity(new Intent(activity, PaypalPlusSetupActivity.class));
    }

    public void showPaypalManageScreen() {
        activity.startActivity(new Intent(activity, PaypalSetupActivity.class));
    }

    public void showPartnersScreen() {
        activity.startActivity(new Intent(activity, PartnersActivity.class));
    }

    public void showCallStatusScreen() {
        activity.startActivity(new Intent(activity, CallStatusActivity.class));
    }
}
