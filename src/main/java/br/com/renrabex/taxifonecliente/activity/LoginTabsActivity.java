package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.fragment.CorporateSignupFragment;
import br.com.renrabex.taxifonecliente.fragment.LoginFragment;
import br.com.renrabex.taxifonecliente.fragment.SignupFragment;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.facebook.login.LoginResult;

/**
 * The login screen: a login tab, plus the sign-up and corporate sign-up tabs when the config
 * offers them. It closes itself when a sign-up completes (LoginFragment.AUTHENTICATION_COMPLETED_ACTION).
 */
public class LoginTabsActivity extends AppCompatActivity {

    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    private static final int REQUEST_CODE_VALIDATE_PIN = 0;

    private final List<String> tabTags = new ArrayList<>();
    private ViewPager viewPager;

    private final BroadcastReceiver authenticationCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_tabs_activity);

        ConfigResponse config = Preferences.getConfigResponse();
        tabTags.add("login");
        if (config.showParticular()) {
            tabTags.add("signup");
        }
        if (config.showEmpresa()) {
            tabTags.add("corporate");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabStrip)).setupWithViewPager(viewPager);

        IntentFilter filter = new IntentFilter(LoginFragment.AUTHENTICATION_COMPLETED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authenticationCompletedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authenticationCompletedReceiver, filter);
        }

        if (savedInstanceState == null) {
            // login_tab names the tab to start on.
            if (config.getLoginTab() != null) {
                showTab(config.getLoginTab());
            }
            String message = getIntent().getStringExtra(EXTRA_IN_MESSAGE);
            if (!StringUtils.isNullOrEmpty(message)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.message)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authenticationCompletedReceiver);
        super.onDestroy();
    }

    /**
     * Selects the tab "login", "signup" or "corporate"; a tab the config leaves out is ignored.
     */
    public void showTab(String tag) {
        int position = tabTags.indexOf(tag);
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Logs in with the e-mail and the password hash (a Facebook user also gives its id) and, on
     * success, keeps the account and opens the map.
     */
    public void authenticate(String email, String passwordHash, String facebookUserId) {
        final LoginRequest request = new LoginRequest();
        request.setAction(LoginRequest.ACTION_LOGIN);
        request.setEmail(email);
        request.setPassword(passwordHash);
        request.setFacebookUserId(facebookUserId);

        new ProgressDialogAsyncTask<LoginResponse>(this) {
            @Override
            protected LoginResponse doInBackground() throws Exception {
                return requireResponse(TaxifoneServiceClientFactory.create().loginSync(request));
            }

            @Override
            protected String getDefaultErrorMessage() {
                return getString(R.string.msg_service_unavailable);
            }

            @Override
            protected void onSuccess(LoginResponse response) {
                onLoginResponse(request, response);
            }
        }.execute();
    }

    private void onLoginResponse(LoginRequest request, LoginResponse response) {
        if (response.isStatusSuccess()) {
            request.setMobile(response.getMobile());
            request.setName(response.getName());
            request.setGender(response.getGender());
            request.setCpf(response.getCpf());
            request.setCompanyid(response.getCompanyid());
            request.setRe(response.getRe());
            request.setEmpresasSerializadas(response.getEmpresas());
            PreferencesUtils.setObject(Constants.PREF_ACCOUNT, request);

            // 1 = corporate account, 2 = common account
            int accountType = response.isAccountTypeCorporate() ? Constants.ACCOUNT_COMPANY : Constants.ACCOUNT_PERSON;
            PreferencesUtils.setInt(Constants.PREF_ACCOUNT_TYPE, accountType);

            Preferences.user.setLoginResponse(response);
            TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
            Preferences.user.setLoginDoneOnce(true);

            // An account with no mobile must confirm its registry data first.
            if (StringUtils.isNullOrEmpty(request.getMobile())) {
                CheckCorporateRegistryResponse data = new CheckCorporateRegistryResponse();
                data.setName(response.getName());
                data.setEmail(response.getEmail());
                data.setPassword(request.getPassword());

                Intent intent = new Intent(this, ConfirmCorporateRegistryDataActivity.class);
                intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE, data);
                intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_ACCOUNT_TYPE, accountType);
                if (accountType == Constants.ACCOUNT_COMPANY) {
                    intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_COMPANY_ID, response.getCompanyid());
                    intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_RE, response.getRe());
                }
                intent.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_PASSWORD, request.getPassword());
                startActivity(intent);
            } else {
                new ApplicationNavigator(this).showMapScreen();
            }
            finish();
        } else if (response.isStatusPinNotValidated()) {
            // PinValidationActivity validates against the stored account and PIN.
            PreferencesUtils.setObject(Constants.PREF_ACCOUNT, request);
            if (!StringUtils.isNullOrEmpty(response.getPin())) {
                PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
            }
            startActivityForResult(new Intent(this, PinValidationActivity.class), REQUEST_CODE_VALIDATE_PIN);
        } else {
            AppUtils.showSimpleDialog(this, getString(R.string.attention),
                    StringUtils.notEmptyOrElse(response.getError(), getString(R.string.login_error)), "OK");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_PIN && resultCode == RESULT_OK) {
            new ApplicationNavigator(this).showMapScreen();
            finish();
        }
    }

    /**
     * A Facebook user the server knows logs in with its e-mail; any other signs up with its
     * Facebook id.
     */
    public void checkFacebookLoginResultAndContinue(LoginResult loginResult) {
        final String facebookUserId = loginResult.getAccessToken().getUserId();

        new ProgressDialogAsyncTask<GenericResponse>(this) {
            @Override
            protected GenericResponse doInBackground() throws Exception {
                return requireResponse(TaxifoneServiceClientFactory.create().getFacebookUser(facebookUserId));
            }

            @Override
            protected String getDefaultErrorMessage() {
                return getString(R.string.msg_service_unavailable);
            }

            @Override
            protected void onSuccess(GenericResponse response) {
                if (response.isStatusSuccess()) {
                    authenticate(response.getEmail(), "fb-" + facebookUserId, facebookUserId);
                } else {
                    new ApplicationNavigator(LoginTabsActivity.this).showSignupScreen(true, facebookUserId);
                }
            }
        }.execute();
    }

    /**
     * No answer from any host counts as a failed call.
     */
    private static <T> T requireResponse(T response) throws Exception {
        if (response == null) {
            throw new Exception("sem resposta do serviço");
        }
        return response;
    }

    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (tabTags.get(position)) {
                case "signup":
                    return SignupFragment.newInstance();
                case "corporate":
                    return CorporateSignupFragment.newInstance();
                default:
                    return LoginFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return tabTags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (tabTags.get(position)) {
                case "signup":
                    return getString(R.string.signup_tab);
                case "corporate":
                    return getString(R.string.corporate_tab);
                default:
                    return getString(R.string.login_tab);
            }
        }
    }
}
