/*
 * Runs the start chain and the account screens under Robolectric against the dispatch server that
 * ScreenTest sets up, checking both which screen each step opens and what account the server and
 * device end up holding. Helpers talk to that server directly through TaxifoneServiceClientFactory
 * to create accounts and read them back with a login. keepAccount writes the account under the
 * "account" preference key, the key the tests read back. Passwords always travel as hash().
 * awaitScreen repeats settle and nextScreen, so work that ends by starting an activity is waited
 * for.
 */
package br.com.renrabex.taxifonecliente.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.ScreenTest;
import br.com.renrabex.taxifonecliente.fragment.CorporateSignupFragment;
import br.com.renrabex.taxifonecliente.fragment.LoginFragment;
import br.com.renrabex.taxifonecliente.fragment.SignupFragment;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start chain and the account screens, against the dispatch stand-in. */
public class StartScreensTest extends ScreenTest {

    private static final String BIA = "bia@example.com";
    private static final String EMPLOYEE = "ana.souza@example.com";  // company 3, RE 1001 in dispatch-employees.csv

    // Helpers

    private static String hash(String password) {
        // Keeps the first 20 characters of the SHA-1 hex digest, upper-cased; tests compare kept
        // and server passwords against this form.
        return StringUtils.toSha1Hash(password).substring(0, 20).toUpperCase();
    }

    /** The account as the dispatch stand-in holds it, read through a login; status 4 while its PIN is pending. */
    private static LoginResponse serverLogin(String email, String passwordHash) throws Exception {
        LoginRequest request = new LoginRequest();
        // The "login" action returns the server's record, so tests read status, name, mobile and
        // RE from it.
        request.setAction("login");
        request.setEmail(email);
        request.setPassword(passwordHash);
        return TaxifoneServiceClientFactory.create().loginSync(request);
    }

    /** An account signed up at the stand-in, its PIN validated or not. */
    private static LoginResponse register(String email, String mobile, boolean validated) throws Exception {
        TaxifoneServiceClient client = TaxifoneServiceClientFactory.create();
        LoginRequest request = new LoginRequest();
        // The "registry" action creates the account with the password "segredo" in hashed form;
        // its response carries the PIN the server issued.
        request.setAction("registry");
        request.setName("Bia Lima");
        request.setGender("female");
        // The corporate case passes null here, leaving the account without a mobile.
        request.setMobile(mobile);
        request.setEmail(email);
        request.setPassword(hash("segredo"));
        LoginResponse response = client.loginSync(request);
        // pinValidated marks the PIN as done on the server, as the app would after entering it.
        if (validated) {
            client.pinValidated(email, hash("segredo"));
        }
        return response;
    }

    /** Keeps the account on the device as the app keeps it. */
    private static void keepAccount(String email, String passwordHash) {
        LoginRequest account = new LoginRequest();
        account.setEmail(email);
        account.setPassword(passwordHash);
        // The password is stored already hashed, as callers pass it.
        PreferencesUtils.setObject("account", account);
    }

    /** The next screen opened, waiting for the app's background work. */
    private static Intent awaitScreen() throws InterruptedException {
        // Up to 30 rounds of settle, then a check; null when nothing opened, which assertScreen
        // reports with the expected screen's name.
        for (int i = 0; i < 30; i++) {
            settle();
            Intent next = nextScreen();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), intent);
        // Compares the component's class name, so an intent without a component fails here with
        // NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    private static void tap(View page, int id) throws InterruptedException {
        page.findViewById(id).performClick();
        // Settling after the click lets the click's background work finish before the test
        // asserts.
        settle();
    }

    private static void tap(Activity screen, int id) throws InterruptedException {
        tap(screen.getWindow().getDecorView(), id);
    }

    /** Fills the sign-up form as Bia and sends it. */
    private static void signUp(View form) throws InterruptedException {
        // Mobile split into prefix and number; the server later holds them joined, "12977776666".
        type(form, R.id.text_mobile_prefix, "12");
        type(form, R.id.text_mobile_posfix, "977776666");
        type(form, R.id.text_name, "Bia Lima");
        form.findViewById(R.id.femaleRadioButton).performClick();
        type(form, R.id.text_email, BIA);
        type(form, R.id.passwordEditText, "segredo");
        type(form, R.id.passwordConfirmationEditText, "segredo");
        tap(form, R.id.btnRegistry);
    }

    /** The login tabs as the start opens them, after it has kept the stand-in's config. */
    private static LoginTabsActivity loginTabs() throws Exception {
        // Config is saved first, as the start does before opening the tabs.
        keepConfig();
        return Robolectric.buildActivity(LoginTabsActivity.class).setup().get();
    }

    /** The view of the login tabs' page of that kind, after choosing its tab. */
    private static View page(LoginTabsActivity tabs, String tag, Class<? extends Fragment> kind) {
        // Choosing the tab creates its fragment, which is then found by type among the manager's
        // fragments; a kind never created ends in AssertionError.
        tabs.showTab(tag);
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tag);
    }

    private static void keepConfig() throws Exception {
        // Fetches config from the server synchronously and saves it through ConfigService.
        new ConfigService().saveConfig(TaxifoneServiceClientFactory.create().configSync(new ConfigRequest()));
    }

    private static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    // Tests

    @Test
    public void startOpensLoginMapPinOrDataConfirmationAsTheAccountNeeds() throws Exception {
        // No account kept, so the start goes to the login tabs.
        splash();
        assertScreen(LoginTabsActivity.class, awaitScreen());

        loggedIn();
        // With an account kept by loggedIn, the start goes straight to the map.
        splash();
        assertScreen(MapActivity.class, awaitScreen());

        // Signed up on this device, the PIN not yet validated.
        String pin = register(BIA, "12977776666", false).getPin();
        // The device keeps the server's PIN as the app does after sign-up.
        PreferencesUtils.setString("pin", pin);
        keepAccount(BIA, hash("segredo"));
        SplashScreenActivity start = splash();
        Intent pinScreen = awaitScreen();
        assertScreen(PinValidationActivity.class, pinScreen);
        PinValidationActivity pinValidation =
                Robolectric.buildActivity(PinValidationActivity.class, pinScreen).setup().get();
        type(pinValidation, R.id.text_pin_code, pin);
        tap(pinValidation, R.id.btnValidatePin);
        assertEquals(Activity.RESULT_OK, shadowOf(pinValidation).getResultCode());
        // Status "1" after validation, against "4" while the PIN is pending.
        assertEquals("1", serverLogin(BIA, hash("segredo")).getStatus());
        // Delivers the PIN screen's result to the start activity, which then continues to the map.
        shadowOf(start).receiveResult(pinScreen, Activity.RESULT_OK, null);
        assertScreen(MapActivity.class, awaitScreen());

        // A corporate employee's account without a mobile.
        register(EMPLOYEE, null, true);
        keepAccount(EMPLOYEE, hash("segredo"));
        splash();
        Intent confirm = awaitScreen();
        assertScreen(ConfirmCorporateRegistryDataActivity.class, confirm);
        // The extras carry the employee's company id and RE.
        assertEquals("3", confirm.getStringExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_COMPANY_ID));
        assertEquals("1001", confirm.getStringExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_RE));
    }

    @Test
    public void startBroughtBackWhileItRunsOpensOneScreen() throws Exception {
        ActivityController<SplashScreenActivity> start = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Paused, stopped, restarted and resumed while its work runs.
        start.pause().stop().restart().resume();
        assertScreen(LoginTabsActivity.class, awaitScreen());
        settle();
        // Two more rounds and no second intent show the start opened its screen once.
        settle();
        assertNull(nextScreen());
    }

    @Test
    public void startWithTheServerDownOpensTheLoginTabsAndCloses() throws Exception {
        // Only created, so the start's own flow has not run; stopping standIns then takes the
        // server down.
        SplashScreenActivity start = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        standIns.stop();
        start.fetchConfigAndContinue();  // the step the start reaches once it has the servers
        assertScreen(LoginTabsActivity.class, awaitScreen());
        // Even without the server, the start opens the tabs and finishes.
        assertTrue(start.isFinishing());
    }

    @Test
    public void pinRefusedByTheServerIsNotTakenAsValidated() throws Exception {
        String pin = register(BIA, "12977776666", false).getPin();
        PreferencesUtils.setString("pin", pin);
        keepAccount(BIA, hash("antiga"));  // a password the server no longer takes
        PinValidationActivity pinValidation = Robolectric.buildActivity(PinValidationActivity.class).setup().get();
        type(pinValidation, R.id.text_pin_code, pin);
        tap(pinValidation, R.id.btnValidatePin);
        // The server refuses the kept password, so validation fails with a toast and the screen
        // stays.
        assertEquals("Não foi possível validar PIN.", ShadowToast.getTextOfLatestToast());
        assertFalse(pinValidation.isFinishing());
    }

    @Test
    public void loginTabLogsInOrSaysWhatIsMissingOrWrong() throws Exception {
        register(BIA, "12977776666", true);
        LoginTabsActivity tabs = loginTabs();
        View login = page(tabs, "login", LoginFragment.class);

        // Empty form, so the e-mail is asked for first.
        tap(login, R.id.authenticateButton);
        assertEquals(tabs.getString(R.string.email_required), dialogMessage());

        type(login, R.id.emailEditText, BIA);
        type(login, R.id.passwordEditText, "errada");
        tap(login, R.id.authenticateButton);
        // A wrong password brings this dialog and opens no screen.
        assertEquals("E-mail ou senha inválidos.", dialogMessage());
        assertNull(nextScreen());

        type(login, R.id.passwordEditText, "segredo");
        tap(login, R.id.authenticateButton);
        assertScreen(MapActivity.class, awaitScreen());
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        // After login the device keeps the hashed password and the server's mobile.
        assertEquals(hash("segredo"), account.getPassword());
        assertEquals("12977776666", account.getMobile());
    }

    @Test
    public void signupTabSignsUpThenValidatesThePin() throws Exception {
        LoginTabsActivity tabs = loginTabs();
        View signup = page(tabs, "signup", SignupFragment.class);
        signUp(signup);
        // After sending, the form shows the PIN entry, and the server holds the account as
        // pending.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.pinLayout).getVisibility());
        assertEquals("4", serverLogin(BIA, hash("segredo")).getStatus());

        type(signup, R.id.text_pin_code, "1");
        tap(signup, R.id.btnValidatePin);
        // "1" is not the issued PIN, so validation is refused.
        assertEquals(tabs.getString(R.string.pin_error), dialogMessage());

        // The sign-up stored the server's PIN under "pin"; entering it completes the sign-up.
        type(signup, R.id.text_pin_code, PreferencesUtils.getString("pin"));
        tap(signup, R.id.btnValidatePin);
        assertScreen(MapActivity.class, awaitScreen());
        LoginResponse server = serverLogin(BIA, hash("segredo"));
        assertEquals("1", server.getStatus());
        assertEquals("12977776666", server.getMobile());
        // The tabs finish once the map opens.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void corporateTabFindsTheEmployeeAndConfirmationRegistersIt() throws Exception {
        LoginTabsActivity tabs = loginTabs();
        View corporate = page(tabs, "corporate", CorporateSignupFragment.class);
        type(corporate, R.id.companyIdEditText, "3");
        type(corporate, R.id.reEditText, "9999");
        tap(corporate, R.id.validateButton);
        // RE 9999 is not an employee of company 3, so a toast reports the error and nothing opens.
        assertEquals(tabs.getString(R.string.corporate_register_error), ShadowToast.getTextOfLatestToast());

        type(corporate, R.id.reEditText, "1001");
        tap(corporate, R.id.validateButton);
        Intent confirmScreen = awaitScreen();
        assertScreen(ConfirmCorporateRegistryDataActivity.class, confirmScreen);

        ConfirmCorporateRegistryDataActivity confirm =
                Robolectric.buildActivity(ConfirmCorporateRegistryDataActivity.class, confirmScreen).setup().get();
        // The confirmation screen prefills the employee's name from the company record.
        assertEquals("Ana Souza", ((EditText) confirm.findViewById(R.id.text_name)).getText().toString());
        type(confirm, R.id.text_mobile_prefix, "12");
        type(confirm, R.id.text_mobile_posfix, "955554444");
        type(confirm, R.id.passwordEditText, "segredo");
        type(confirm, R.id.passwordConfirmationEditText, "segredo");
        tap(confirm, R.id.confirmButton);
        assertScreen(MapActivity.class, awaitScreen());
        // A corporate account is kept with account_type 1.
        assertEquals(1, PreferencesUtils.getInt("account_type"));
        LoginResponse server = serverLogin(EMPLOYEE, hash("segredo"));
        assertEquals("1", server.getStatus());
        assertEquals("12955554444", server.getMobile());
        // The server holds the new mobile and the employee's RE.
        assertEquals("1001", server.getRe());
    }

    @Test
    public void corporateCheckEndingAfterTheScreenIsGoneOpensNothing() throws Exception {
        keepConfig();
        ActivityController<LoginTabsActivity> tabs = Robolectric.buildActivity(LoginTabsActivity.class).setup();
        View corporate = page(tabs.get(), "corporate", CorporateSignupFragment.class);
        type(corporate, R.id.companyIdEditText, "3");
        type(corporate, R.id.reEditText, "1001");
        corporate.findViewById(R.id.validateButton).performClick();
        // Destroying the tabs while the check's result is pending must keep its result from
        // opening any screen.
        tabs.pause().stop().destroy();  // rotated while the check runs
        settle();
        assertNull(nextScreen());
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        register(BIA, "12977776666", true);
        LoginTabsActivity tabs = loginTabs();
        tap(page(tabs, "login", LoginFragment.class), R.id.forgotPasswordButton);
        // The forgot-password button opens its screen without background work, so nextScreen is
        // read at once.
        Intent setPasswordScreen = nextScreen();
        assertScreen(SetPasswordActivity.class, setPasswordScreen);

        SetPasswordActivity setPassword =
                Robolectric.buildActivity(SetPasswordActivity.class, setPasswordScreen).setup().get();
        type(setPassword, R.id.emailEditText, BIA);
        type(setPassword, R.id.passwordEditText, "nova");
        type(setPassword, R.id.passwordConfirmationEditText, "outra");
        tap(setPassword, R.id.saveButton);
        // Mismatched confirmation is refused with a dialog.
        assertEquals(setPassword.getString(R.string.password_confirmation_incorrect), dialogMessage());

        type(setPassword, R.id.passwordConfirmationEditText, "nova");
        tap(setPassword, R.id.saveButton);
        assertScreen(MapActivity.class, awaitScreen());
        assertEquals(setPassword.getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
        // Logging in with the new hash succeeds, and the device keeps the new hash too.
        assertEquals("1", serverLogin(BIA, hash("nova")).getStatus());
        assertEquals(hash("nova"), PreferencesUtils.getObject("account", LoginRequest.class).getPassword());
    }

    @Test
    public void myDataSendsTheChangeAndChangeAccountLogsOut() throws Exception {
        loggedIn();
        SignupActivity myData = Robolectric.buildActivity(SignupActivity.class).setup().get();
        assertEquals("Ana Souza", ((EditText) myData.findViewById(R.id.text_name)).getText().toString());
        type(myData, R.id.text_name, "Ana Lima");
        // Sending the changed name finishes the screen.
        tap(myData, R.id.btnRegistry);
        assertTrue(myData.isFinishing());
        // Both the server record and the kept account carry the new name.
        assertEquals("Ana Lima", serverLogin(EMAIL, PASSWORD).getName());
        assertEquals("Ana Lima", PreferencesUtils.getObject("account", LoginRequest.class).getName());

        myData = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Change account asks for confirmation first.
        shadowOf(myData).clickMenuItem(R.id.changeAccountItem);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(myData.getString(R.string.change_account_message), dialogMessage());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertScreen(LoginTabsActivity.class, awaitScreen());
        // Confirming logs out: the kept account loses its password and the tabs open.
        assertNull(PreferencesUtils.getObject("account", LoginRequest.class).getPassword());
    }

    @Test
    public void signupScreenChangesAccountBeforeAnyAndTakesTheResentPin() throws Exception {
        keepConfig();
        Intent newUser = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)
                .putExtra(SignupActivity.EXTRA_IN_IS_NEW_USER_REGISTRATION, true);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, newUser).setup().get();
        // Confirming a change of account with nothing kept still leads to the tabs.
        shadowOf(signup).clickMenuItem(R.id.changeAccountItem);  // no account kept yet
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertScreen(LoginTabsActivity.class, awaitScreen());

        signup = Robolectric.buildActivity(SignupActivity.class, newUser).setup().get();
        signUp(signup.getWindow().getDecorView());
        // The PIN the server issued at sign-up.
        String pin = PreferencesUtils.getString("pin");
        PreferencesUtils.setString("pin", "1");  // the PIN kept before the server sent the current one
        // The map opens only if resending replaced the stale stored value, so the issued PIN is
        // accepted.
        tap(signup, R.id.link_to_resend_pin);
        type(signup, R.id.text_pin_code, pin);
        tap(signup, R.id.btnValidatePin);
        assertScreen(MapActivity.class, awaitScreen());
    }

    @Test
    public void restoreUserKeepsTheGivenAccountWithoutPassword() throws Exception {
        loggedIn();
        RestoreUserActivity restore = Robolectric.buildActivity(RestoreUserActivity.class).setup().get();
        // Company, RE and mobile are kept on the device as given; the password is cleared and the
        // screen finishes after a toast.
        type(restore, R.id.companyEditText, "3");
        type(restore, R.id.reEditText, "1001");
        type(restore, R.id.mobileEditText, "12955554444");
        tap(restore, R.id.sendButton);
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        assertEquals("3", account.getCompanyid());
        assertEquals("1001", account.getRe());
        assertEquals("12955554444", account.getMobile());
        assertNull(account.getPassword());
        assertEquals("Usuário restaurado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isFinishing());
    }

    @Test
    public void facebookLoginSignsUpANewUserAndLogsInAKnownOne() throws Exception {
        LoginTabsActivity tabs = loginTabs();
        // Fed an unknown Facebook user id, the tabs open the sign-up carrying that id.
        tabs.checkFacebookLoginResultAndContinue(facebookLogin("fb42"));
        Intent signupScreen = awaitScreen();
        assertScreen(SignupActivity.class, signupScreen);
        assertEquals("fb42", signupScreen.getStringExtra(SignupActivity.EXTRA_IN_FACEBOOK_USER_ID));

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupScreen).setup().get();
        type(signup, R.id.text_mobile_prefix, "12");
        type(signup, R.id.text_mobile_posfix, "977776666");
        type(signup, R.id.text_name, "Bia Lima");
        signup.findViewById(R.id.femaleRadioButton).performClick();
        type(signup, R.id.text_email, BIA);
        // The Facebook sign-up sends no password.
        tap(signup, R.id.btnRegistry);
        type(signup, R.id.text_pin_code, PreferencesUtils.getString("pin"));
        tap(signup, R.id.btnValidatePin);
        assertScreen(MapActivity.class, awaitScreen());

        // With the device account removed, the same Facebook id now logs in to the map and the
        // account with its e-mail is kept again.
        PreferencesUtils.remove("account");
        loginTabs().checkFacebookLoginResultAndContinue(facebookLogin("fb42"));
        assertScreen(MapActivity.class, awaitScreen());
        assertEquals(BIA, PreferencesUtils.getObject("account", LoginRequest.class).getEmail());
    }

    private static LoginResult facebookLogin(String userId) {
        // A token for the given user id with a fixed application id; the null arguments leave out
        // permissions and dates, and the result has no granted or denied permissions.
        AccessToken token = new AccessToken("token", "100000000000000", userId, null, null, null, null, null, null);
        return new LoginResult(token, null, null);
    }
}
