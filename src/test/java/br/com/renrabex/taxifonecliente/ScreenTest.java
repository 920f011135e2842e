package br.com.renrabex.taxifonecliente;

import android.app.Activity;
import android.content.Intent;

import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandIns;

/** Screens driven as a user would, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static final String EMAIL = "ana@example.com";
    protected static final String PASSWORD = "5F4DCC3B5AA765D61D8327DEB882CF99";

    protected StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stopStandIns() {
        standIns.stop();
    }

    /** Lets the app's background work and the main looper run until they have been quiet for a while. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The screen the app asked to open last (from any context), or null. */
    protected static Intent nextScreen() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent nextScreen(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return next != null ? next : nextScreen();
    }

    /** An account signed up, its PIN validated and logged in, kept as the app keeps it after login. */
    protected static LoginRequest loggedIn() throws Exception {
        TaxifoneServiceClient client = TaxifoneServiceClientFactory.create();
        LoginRequest account = new LoginRequest();
        account.setAction("registry");
        account.setName("Ana Souza");
        account.setGender(LoginRequest.GENDER_FEMALE);
        account.setMobile("12988887777");
        account.setEmail(EMAIL);
        account.setPassword(PASSWORD);
        client.loginSync(account);
        client.pinValidated(EMAIL, PASSWORD);
        account.setAction("login");
        LoginResponse response = client.loginSync(account);
        PreferencesUtils.setObject("account", account);
        PreferencesUtils.setInt("account_type", 2);
        Preferences.user.setLoginResponse(response);
        new ConfigService().saveConfig(client.configSync(new ConfigRequest()));
        return account;
    }
}
