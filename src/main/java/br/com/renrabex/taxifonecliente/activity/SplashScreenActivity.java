/*
 * Runs the startup chain shown while the app opens, then hands off to the login, map, PIN or
 * registry-confirmation screen. Each step starts the next one from its own callback: a properties
 * refresh; then, when the servers_by_location flag is set, a network check, a location-services
 * check, the location permission, the last known location and a server list for that location;
 * then a delayed config request, an optional sponsor image, and finally login with the stored
 * account. Most failures open a dialog whose retry button reruns that step and whose other button
 * closes the activity. The steps share the startupRunning flag, the account stored in preferences,
 * and a sponsor image cached on disk under the address recorded in preferences.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.androidservice.InstanceService;
import br.com.renrabex.taxifonecliente.androidservice.RegistrationIntentService;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthRequest;
import br.com.renrabex.taxifonecliente.remote.model.CheckAuthResponse;
import br.com.renrabex.taxifonecliente.remote.model.CheckCorporateRegistryResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.PropertiesUpdater;
import br.com.renrabex.taxifonecliente.service.ServersByLocationService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.DeviceUtil;
import br.com.renrabex.taxifonecliente.util.GooglePlayServicesUtils;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

public class SplashScreenActivity extends AppCompatActivity {

    public static String TAG = "SplashScreenActivity";
    /**
     * Optional message carried by the launching intent; showLoginScreen and showMapScreen forward
     * it to the next screen.
     */
    public static String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    /**
     * Matched only in onRequestPermissionsResult. It shares the value 0 with
     * REQUEST_CODE_VALIDATE_PIN, but that code is checked only in onActivityResult, so the two
     * never meet.
     */
    private static final int PERMISSION_REQUEST_ACCESS_LOCATION = 0;

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Delay in milliseconds before the config request is sent, so the splash layout stays visible
     * for at least this long.
     */
    private static final int SPLASH_DURATION = 500;
    private static final int REQUEST_CODE_VALIDATE_PIN = 0;

    /**
     * Preferences key that holds the address of the last sponsor image copied in full. Together
     * with SPONSOR_IMAGE_FILE it forms a one-entry cache: the file is reused only while the stored
     * address equals the current one.
     */
    private static final String SPONSOR_IMAGE_PREFS_KEY = "SPONSOR_IMAGE";
    private static final String SPONSOR_IMAGE_FILE = "sponsor_image";

    private LinearLayout linearLayout;
    private TextView textStatus;
    /**
     * Stops onStart from launching a second chain while one is active. It is set in onStart and
     * cleared only by the "yes" button of the location-services dialog.
     */
    private boolean startupRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_screen_activity);
        
        linearLayout = findViewById(R.id.main_layout);
        textStatus = findViewById(R.id.text_copyrights);
        // The year comes from the device calendar. showSponsorImage hides this view when a sponsor
        // image is shown.
        textStatus.setText("Acme Mobility \u00A9" + Calendar.getInstance().get(Calendar.YEAR));

        Intent intent = getIntent();
        // Only intents that carry both an action and a data URI are read. A missing or empty
        // "json" query parameter leaves any value stored earlier untouched.
        if (intent != null && intent.getAction() != null){
            Uri data = intent.getData();
            if (data != null) {
                String json = data.getQueryParameter("json");
                if (!StringUtils.isNullOrEmpty(json)){
                    Preferences.setCallTaxiLinkData(json);
                }
            }
        }

        // Started on every creation, apart from the startup chain and without waiting for it.
        startService(InstanceService.createIntent(this));

        // Created once here; every retry in getLocationAndContinue reuses this client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, unless a chain is still running or waits for
        // the PIN screen. Returning from the location settings screen therefore restarts the whole
        // chain, beginning with the properties update.
        if (!startupRunning) {
            startupRunning = true;
            fetchPropertiesAndContinue();
        }
    }
    
    private void fetchPropertiesAndContinue() {
        // The three host overrides are reset at the start of every chain, so none is left in
        // effect from an earlier run while properties and servers are fetched again.
        Preferences.service.setHostsStringOverride(null);
        Preferences.service.setHostsPortOverride(null);
        Preferences.service.setHostsCurrentHostOverride(null);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs on the AsyncTask background thread. Any exception is logged and turned
                    // into false.
                    new PropertiesUpdater(getString(R.string.company_code), TaxifoneClientApplication.getVersionNameWithoutDots(),
                            SplashScreenActivity.this).updateIfNeeded();
                } catch (Exception e) {
                    Log.e(TaxifoneServiceClient.class.getSimpleName(), "erro ao atualizar properties", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The success flag is ignored, so the chain goes on either way. The resource flag
                // alone picks the branch: the network, location and server steps, or the config
                // request directly.
                if (getResources().getBoolean(R.bool.servers_by_location)) {
                    verifyIfNetworkIsAvailableAndContinue();
                } else {
                    fetchConfigAndContinue();
                }
            }
            
        }.execute();
    }

    private void verifyIfNetworkIsAvailableAndContinue() {
        // Without connectivity the dialog loops: "try again" repeats this same check, and only
        // "close" ends the activity.
        if (!DeviceUtil.isNetworkConnected(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.network_connection_required)
                    .setPositiveButton(R.string.try_again, (di, i) -> {
                        verifyIfNetworkIsAvailableAndContinue();
                    })
                    .setNegativeButton(R.string.close, (di, i) -> {
                        finish();
                    })
                    .show();
        } else {
            verifyIfLocationIsAvailableAndContinue();
        }
    }

    private void verifyIfLocationIsAvailableAndContinue() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as off only when both GPS and network providers are disabled; either one
        // being on is enough.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.location_required)
                    .setPositiveButton(R.string.yes, (di, i) -> {
                        // Cleared before the settings screen opens, so the onStart that follows on
                        // return restarts the chain from the properties update.
                        startupRunning = false;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .setNegativeButton(R.string.no, (di, i) -> {
                        finish();
                    })
                    .show();
        } else {
            requestLocationPermissionAndContinue();
        }
    }

    private void requestLocationPermissionAndContinue() {
        // Only fine location is checked. If it is already granted, no prompt appears; otherwise
        // both fine and coarse are requested.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            getLocationAndContinue();
        } else {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_ACCESS_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_ACCESS_LOCATION) {

            // Only the first entry of the result is checked: it must be fine or coarse location
            // and granted. Empty arrays, which come from an interrupted request, fall into the
            // dialog.
            if (permissions.length > 0
                    && (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocationAndContinue();
            } else {
                // Not cancelable, so the user has to pick retry, which asks for the permission
                // again, or close the activity.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage("Se você não permitir o acesso a localização não será possível usar o app. Deseja tentar novamente?")
                        .setPositiveButton(R.string.yes, (di, i) -> {
                            requestLocationPermissionAndContinue();
                        })
                        .setNegativeButton(R.string.no, (di, i) -> {
                            finish();
                        })
                        .show();
            }
        }
    }

    /**
     * This point is reached only after the fine-location check passes in
     * requestLocationPermissionAndContinue or a grant arrives in onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void getLocationAndContinue() {
        SplashScreenActivity activity = this;
        // A failed task makes getResult throw, and getLastLocation can complete with null when no
        // fix is cached. Both cases end as null and open the retry dialog, which calls this method
        // again.
        this.mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
            Location location = null;
            try {
                location = task.getResult();
            } catch (Exception e) {
            }
            if (location == null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage("Não foi possível obter localização. Deseja tentar novamente?")
                        .setPositiveButton(R.string.yes, (di, i) -> {
                            getLocationAndContinue();
                        })
                        .setNegativeButton(R.string.no, (di, i) -> {
                            finish();
                        })
                        .show();
            } else {
                // A location was found, so the chain moves on to the server lookup for it.
                fetchServersByLocationAndContinue(location);
            }
        });
    }

    /**
     * Looks up the server list for the location on a background thread. A false result and an
     * exception are handled the same way, with a retry dialog. A retry reuses the same Location
     * instead of asking for a new one.
     */
    final void fetchServersByLocationAndContinue(final Location location) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return new ServersByLocationService().update(location);
                } catch (Exception e) {
                    Log.e(TaxifoneServiceClient.class.getSimpleName(), "erro ao atualizar properties", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    fetchConfigAndContinue();
                } else {
                    new AlertDialog.Builder(SplashScreenActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage("Não foi possível obter configurações dos servidores.")
                            .setPositiveButton(R.string.try_again, (di, i) -> {
                                fetchServersByLocationAndContinue(location);
                            })
                            .setNegativeButton(R.string.close, (di, i) -> {
                                finish();
                            })
                            .show();
                }
            }

        }.execute();
    }

    final void fetchConfigAndContinue() {
        final SplashScreenActivity activity = this;

        new Handler().postDelayed(() -> {
            // Null on a first run or when no account is stored. In that case the config request
            // goes out with no company, re or mobile set.
            final LoginRequest loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

            ConfigRequest configRequest = new ConfigRequest();
            if (loginRequest != null) {
                configRequest.setCompanyId(loginRequest.getCompanyid());
                configRequest.setRe(loginRequest.getRe());
                configRequest.setMobile(loginRequest.getMobile());
            }

            // The request is sent only after SPLASH_DURATION ms. onSucess moves to the UI thread
            // through runOnUiThread before calling downloadAndShowSponsorImage, which changes
            // views.
            TaxifoneServiceClientFactory.create().config(configRequest, new OriginalServiceResultHandler() {
                @Override
                public void onSucess(Object o) {
                    ConfigResponse response = (ConfigResponse) o;
                    // The config is saved before the sponsor step, so later screens can read it
                    // even if the image step fails.
                    new ConfigService().saveConfig(response);
                    activity.runOnUiThread(() -> {
                        activity.downloadAndShowSponsorImage(loginRequest, response);
                    });
                }

                @Override
                public void onFailure(String message) {
                    // On failure the shared default ConfigResponse instance is stored in place of
                    // the server's, and the sponsor image step is skipped. Unlike the success
                    // path, a stored account without a password goes straight to the login screen
                    // here instead of through the auth check in login.
                    PreferencesUtils.setObject(Constants.PREF_CONFIG, ConfigResponse.getInstance());
                    if (loginRequest != null && !StringUtils.isNullOrEmpty(loginRequest.getPassword())) {
                        activity.login(loginRequest);
                    } else {
                        activity.showLoginScreen();
                        activity.finish();
                    }
                }
            });
        }, SPLASH_DURATION);

        // These lines run right away, not after the delay, so the registration service starts in
        // parallel with the pending config request.
        if (GooglePlayServicesUtils.checkPlayServices(this)) {
            // Start the registration service when Play Services are available.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // Set as soon as the config step is scheduled, whatever the request later returns.
        TaxifoneClientApplication.splashScreenActivityShown = true;
    }

    private void showSignupScreen() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Picks between two server calls by whether the stored account has a password. With one,
     * loginSync is called with its email and password. Without one, checkAuthSync is called with
     * its company id, re, mobile and Facebook user id.
     */
    final void login(final LoginRequest loginRequest) {
        if (!StringUtils.isNullOrEmpty(loginRequest.getPassword())) {
            new AsyncTask<Void, Void, LoginResponse>() {

                // Set only when the call throws. onPostExecute then tells this case apart from a
                // normal response.
                private boolean isError;

                @Override
                protected LoginResponse doInBackground(Void... params) {
                    try {
                        LoginRequest request = new LoginRequest();
                        request.setAction("login");
                        request.setEmail(loginRequest.getEmail());
                        request.setPassword(loginRequest.getPassword());
                        return TaxifoneServiceClientFactory.create().loginSync(request);
                    } catch (Exception e) {
                        Log.e(LogUtil.getTag(TaxifoneServiceClient.class), "erro ao chamar serviço", e);
                        isError = true;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(LoginResponse response) {
                    if (isCancelled()) {
                        return;
                    }
                    if (isError) {
                        // A dialog is shown only while the activity is not finishing. Otherwise a
                        // toast is shown and the login screen opens straight away.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(SplashScreenActivity.this)
                                    .setTitle(R.string.attention)
                                    .setMessage(R.string.msg_service_unavailable)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showLoginScreen();
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            Toast.makeText(SplashScreenActivity.this, R.string.msg_service_unavailable, Toast.LENGTH_SHORT).show();
                            showLoginScreen();
                        }
                        return;
                    }
                    if (response.isStatusSuccess()) {
                        // Values from the server overwrite the stored account, while the stored
                        // email and password are kept. The whole object is written back under
                        // PREF_ACCOUNT, so the next start sends the updated ids.
                        loginRequest.setMobile(response.getMobile());
                        loginRequest.setName(response.getName());
                        loginRequest.setGender(response.getGender());
                        loginRequest.setCpf(response.getCpf());
                        loginRequest.setCompanyid(response.getCompanyid());
                        loginRequest.setRe(response.getRe());
                        loginRequest.setEmpresasSerializadas(response.getEmpresas());

                        PreferencesUtils.setObject(Constants.PREF_ACCOUNT, loginRequest);

                        // 1 = corporate account, 2 = common account
                        int accountType = Constants.ACCOUNT_PERSON;

                        if (response.isAccountTypeCorporate()) {
                            accountType = Constants.ACCOUNT_COMPANY;
                        }

                        PreferencesUtils.setInt(Constants.PREF_ACCOUNT_TYPE, accountType);

                        // Besides the stored account, the full response and a flag for the current
                        // session are recorded.
                        Preferences.user.setLoginResponse(response);

                        TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
                        
                        Activity activity = SplashScreenActivity.this;
                        // An account with no mobile after login goes to the registry-confirmation
                        // screen with name, email and password. Company id and re are added only
                        // for corporate accounts.
                        if (StringUtils.isNullOrEmpty(loginRequest.getMobile())) {
                            String password = loginRequest.getPassword();

                            CheckCorporateRegistryResponse checkdata = new CheckCorporateRegistryResponse();
                            checkdata.setName(response.getName());
                            checkdata.setEmail(response.getEmail());
                            checkdata.setPassword(password);
                            checkdata.setName(response.getName());

                            Intent confirmCorporateRegistryDataActivity = new Intent(SplashScreenActivity.this, ConfirmCorporateRegistryDataActivity.class);
                            confirmCorporateRegistryDataActivity.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_CHECK_CORPORATE_REGISTRY_RESPONSE, checkdata);
                            confirmCorporateRegistryDataActivity.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_ACCOUNT_TYPE, accountType);
                            if (accountType == Constants.ACCOUNT_COMPANY) {
                                confirmCorporateRegistryDataActivity.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_COMPANY_ID, response.getCompanyid());
                                confirmCorporateRegistryDataActivity.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_RE, response.getRe());
                            }
                            confirmCorporateRegistryDataActivity.putExtra(ConfirmCorporateRegistryDataActivity.EXTRA_IN_PASSWORD, password);
                            activity.startActivity(confirmCorporateRegistryDataActivity);
                            activity.finish();
                        } else {
                            showMapScreen();
                        }
                        finish();
                    } else if (response.isStatusPinNotValidated()) {
                        // PinValidationActivity compares with the stored PIN.
                        if (!StringUtils.isNullOrEmpty(response.getPin())) {
                            PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
                        }
                        Intent pinValidationActivity = new Intent(SplashScreenActivity.this, PinValidationActivity.class);
                        // Started for a result, so this activity stays open and onActivityResult
                        // decides what comes next.
                        startActivityForResult(pinValidationActivity, REQUEST_CODE_VALIDATE_PIN);
                    } else {
                        // Any status other than success or PIN-not-validated sends the user to the
                        // login screen.
                        showLoginScreen();
                        finish();
                    }
                }
            }.execute();
        } else {
            new AsyncTask<Void, Void, CheckAuthResponse>() {

                private boolean isError;

                @Override
                protected CheckAuthResponse doInBackground(Void... params) {
                    try {
                        // All four fields come from the account stored in preferences.
                        CheckAuthRequest request = new CheckAuthRequest(loginRequest.getCompanyid(),
                                loginRequest.getRe(), loginRequest.getMobile(), loginRequest.getFacebookUserId());
                        return TaxifoneServiceClientFactory.create().checkAuthSync(request);
                    } catch (Exception e) {
                        Log.e(LogUtil.getTag(TaxifoneServiceClient.class), "erro ao chamar serviço", e);
                        isError = true;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(CheckAuthResponse response) {
                    if (isCancelled()) {
                        return;
                    }
                    if (isError) {
                        // On error the login screen opens with a toast; the splash closes as in the
                        // success branch.
                        showLoginScreen();
                        finish();
                        Toast.makeText(SplashScreenActivity.this, R.string.check_auth_error, Toast.LENGTH_SHORT).show();
                    } else {
                        showLoginScreen();
                        finish();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the PIN screen opens the map. Any other result, such as leaving with
        // back, just closes the splash without opening another screen.
        if (requestCode == REQUEST_CODE_VALIDATE_PIN) {
            if (resultCode == RESULT_OK) {
                showMapScreen();
            }
            finish();
        }
    }

    public void showLoginScreen() {
        Intent loginTabsActivity = new Intent(this, LoginTabsActivity.class);
        // The message from the launching intent is copied only when that extra is present.
        if (getIntent().hasExtra(EXTRA_IN_MESSAGE)) {
            String message = getIntent().getStringExtra(EXTRA_IN_MESSAGE);
            loginTabsActivity.putExtra(LoginTabsActivity.EXTRA_IN_MESSAGE, message);
        }
        startActivity(loginTabsActivity);
    }

    public void showMapScreen() {
        // With the message extra present, the navigator receives the message; otherwise the
        // overload without arguments is used.
        if (getIntent().hasExtra(EXTRA_IN_MESSAGE)) {
            String message = getIntent().getStringExtra(EXTRA_IN_MESSAGE);
            new ApplicationNavigator(this).showMapScreen(message);
        } else {
            new ApplicationNavigator(this).showMapScreen();
        }
    }

    public void showSetPasswordScreen(String email) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        // A null email leaves the extra out altogether instead of putting a null value.
        if (email != null) {
            intent.putExtra(SetPasswordActivity.EXTRA_IN_EMAIL, email);
        }
        startActivity(intent);
    }

    /**
     * Called on the UI thread after a successful config response, and loginRequest may be null. An
     * empty or null image address skips straight to checkLoginAndContinue.
     */
    final void downloadAndShowSponsorImage(LoginRequest loginRequest, ConfigResponse config) {
        if (StringUtils.isNullOrEmpty(config.getImageSplash())) {
            checkLoginAndContinue(loginRequest);
        } else {
            String imageAddress = config.getImageSplash();

            if (!imageAddress.startsWith("http://") && !imageAddress.startsWith("https://")) {
                imageAddress = "http://" + imageAddress;
            }

            // Built here but run only when the cache misses. onPostExecute runs on the UI thread:
            // a successful download shows the image for 4000 ms before moving on, and a failed one
            // moves on at once.
            DownloadSponsorImageAsyncTask downloadSponsorImageAsyncTask = new DownloadSponsorImageAsyncTask(imageAddress) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        showSponsorImage(imageFile);
                        scheduleExitSponsorImageExhibition(loginRequest, 4000);
                    } else {
                        checkLoginAndContinue(loginRequest);
                    }
                }
            };

            String savedImageAddress = PreferencesUtils.getString(SPONSOR_IMAGE_PREFS_KEY);

            // A cache hit needs both the recorded address to equal the current one and the file to
            // still exist in the app's files directory. If either is missing, the image is
            // downloaded again.
            if (savedImageAddress != null && savedImageAddress.equals(imageAddress)) {
                File savedSponsorImage = new File(getFilesDir(), SPONSOR_IMAGE_FILE);

                if (savedSponsorImage.exists()) {
                    showSponsorImage(savedSponsorImage);
                    scheduleExitSponsorImageExhibition(loginRequest, 4000);
                } else {
                    downloadSponsorImageAsyncTask.execute();
                }
            } else {
                downloadSponsorImageAsyncTask.execute();
            }
        }
    }

    /**
     * After the delay, 4000 ms from both callers, a null account opens the login screen and closes
     * the splash; otherwise login runs with the stored account.
     */
    private void scheduleExitSponsorImageExhibition(LoginRequest loginRequest, long delay) {
        if (loginRequest == null) {
            new Handler().postDelayed(() -> {
                showLoginScreen();
                finish();
            }, delay);
        } else {
            new Handler().postDelayed(() -> {
                login(loginRequest);
            }, delay);
        }

    }

    private void showSponsorImage(File sponsorImageFile) {
        textStatus.setVisibility(View.GONE);
        Bitmap bitmap = BitmapFactory.decodeFile(sponsorImageFile.getAbsolutePath());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        linearLayout.setBackgroundDrawable(bitmapDrawable);
    }

    /**
     * An inner class, so it uses the activity's files directory and preferences. imageFile is set
     * during doInBackground and read by the anonymous subclass in downloadAndShowSponsorImage.
     */
    private class DownloadSponsorImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String imageAddress;
        protected File imageFile;

        public DownloadSponsorImageAsyncTask(String imageAddress) {
            this.imageAddress = imageAddress;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            InputStream in = null;

            try {
                in = new URL(imageAddress).openStream();

                // Every download writes to the same file name, replacing any image cached earlier.
                imageFile = new File(getFilesDir(), SPONSOR_IMAGE_FILE);
                OutputStream out = new FileOutputStream(imageFile);

                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    // The address is recorded only after the whole stream has been copied, since
                    // downloadAndShowSponsorImage compares against it to decide whether the cached
                    // file matches.
                    PreferencesUtils.setString(SPONSOR_IMAGE_PREFS_KEY, imageAddress);
                } finally {
                    // The output stream is closed here and the input stream in the outer finally,
                    // so both are closed whether the copy succeeds or throws.
                    out.close();
                }

                return true;
            } catch (Exception e) {
                // Any exception, whether from a bad address, the network or file I/O, yields
                // false, and the caller continues without a sponsor image.
                Log.e(SplashScreenActivity.class.getSimpleName(), e.getMessage());
                return false;

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Log.e(SplashScreenActivity.class.getSimpleName(), e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Shared by the paths without a sponsor image and with one that failed. With no stored account
     * the login screen opens; otherwise login decides between the password login and the auth
     * check.
     */
    private void checkLoginAndContinue(LoginRequest loginRequest) {
        if (loginRequest == null) {
            showLoginScreen();
            finish();
        } else {
            login(loginRequest);
        }
    }

}
