/*
 * Collects a client's mobile number, name, optional gender, optional Cpf, email and password, and
 * sends them through the service client's login call, with action "registry" for a new user or
 * "update" for an existing account. onCreate reads the intent extras and setupLayout binds views
 * and listeners; for an existing account, restoreState refills the fields from the LoginRequest
 * saved in preferences. On an accepted reply the account status, account type, PIN and request are
 * written to preferences, and a real PIN switches the screen to the PIN panel. validatePin checks
 * the typed PIN against the stored one and then tells the server. Shared preferences carry the
 * state between this screen, later launches and the rest of the app, and the stored configuration
 * decides whether the gender and Cpf fields appear.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.fragment.LoginFragment;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.AuthenticationService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;

/**
 * One layout serves two modes, chosen by the intent flag: new registration, or editing the saved
 * account; view fields are bound once in setupLayout and used by every later method.
 */
public class SignupActivity extends AppCompatActivity {

	/**
	 * Intent extra keys read in onCreate: name and email prefill their fields when non-empty, a
	 * Facebook user id hides the password fields and is sent with a new registration, and the
	 * boolean selects registration (true) or editing mode (absent or false).
	 */
	public static final String EXTRA_IN_USER_NAME = "EXTRA_IN_USER_NAME";
	public static final String EXTRA_IN_USER_EMAIL = "EXTRA_IN_USER_EMAIL";
	public static final String EXTRA_IN_FACEBOOK_USER_ID = "EXTRA_IN_FACEBOOK_USER_ID";
	public static final String EXTRA_IN_IS_NEW_USER_REGISTRATION = "EXTRA_IN_IS_NEW_USER_REGISTRATION";

	private EditText textMobilePrefix;
	private EditText textMobilePosfix;
	private EditText textName;
	private LinearLayout genderLayout;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;
	private EditText textCpf;
	private EditText textEmail;
	private LinearLayout layoutCompany;
	private EditText textCompany;
	private EditText textRe;
	private EditText passwordEditText;
    private EditText passwordConfirmationEditText;
    private Switch passwordSwitch;
	private EditText companyEditText;
	private EditText reEditText;
	private Button buttonRegistry;
	private LinearLayout layoutPin;
	private EditText textPin;
	private Button buttonValidatePin;
	private Button buttonValidatePinCancel;
	private TextView textResendPin;
	/**
	 * Boxed flag set in onCreate before any other method runs; onResume, onPause and the service
	 * callbacks unbox it, so they rely on onCreate having run first.
	 */
	private Boolean isNewUserRegistration;
	private ConfigTracker ongoingRequestTracker;

	/**
	 * Loaded from PREF_CONFIG at the start of setupLayout and read without a null check by
	 * setupLayout, restoreState, validateForm and createLoginRequest, so a stored configuration
	 * must exist before this screen opens.
	 */
	private ConfigResponse configuration;
	/**
	 * Null when the extra is absent; it decides whether validateForm requires a password for a new
	 * registration, and after success it replaces the saved password with "fb-" followed by the
	 * id.
	 */
	private String facebookUserId;
	private Toolbar toolbar;

	@Override
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);

		toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A launch without this extra opens the screen in editing mode.
		isNewUserRegistration = getIntent().getBooleanExtra(EXTRA_IN_IS_NEW_USER_REGISTRATION, false);
		// Must come before the lines below, which use the views that setupLayout binds.
		setupLayout();		
    	String userName = getIntent().getStringExtra(EXTRA_IN_USER_NAME);
    	if (!StringUtils.isNullOrEmpty(userName)) {
    		textName.setText(userName);
    	}
    	String email = getIntent().getStringExtra(EXTRA_IN_USER_EMAIL);
    	if (!StringUtils.isNullOrEmpty(email)) {
    		textEmail.setText(email);
    	}
		facebookUserId = getIntent().getStringExtra(EXTRA_IN_FACEBOOK_USER_ID);
		// Password fields are hidden either when a Facebook id came in the intent or when the
		// current login is a Facebook one; validateForm then asks for a password only if one was
		// typed or this is a new registration without a Facebook id.
		if (!StringUtils.isNullOrEmpty(facebookUserId) || new AuthenticationService().isLoggedWithFacebook()) {
			passwordEditText.setVisibility(View.GONE);
            passwordConfirmationEditText.setVisibility(View.GONE);
            passwordSwitch.setVisibility(View.GONE);
		}

		// In registration mode the company block is hidden and the submit button keeps its layout
		// label and its enabled state.
		if (isNewUserRegistration) {			
			getSupportActionBar().setTitle(R.string.registry_screen_title);
			findViewById(R.id.companyFieldsLayout).setVisibility(View.GONE);
		} else {
			// Order matters here: the fields are refilled first, then the button is disabled, and
			// only after that are the watchers added, so the refill is not taken as a user edit
			// and the save button starts disabled.
			restoreState();
			getSupportActionBar().setTitle(R.string.my_data_screen_title);
			buttonRegistry.setEnabled(false);
			TextWatcher textWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {
					buttonRegistry.setEnabled(true);
				}
			};
			textMobilePrefix.addTextChangedListener(textWatcher);
			textMobilePosfix.addTextChangedListener(textWatcher);
			textName.addTextChangedListener(textWatcher);
			textEmail.addTextChangedListener(textWatcher);
			
			// Company accounts see their contact fields locked and the company block shown;
			// personal accounts keep the fields editable and the company block hidden.
			if (PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY){
				textMobilePrefix.setEnabled(false);
				textMobilePosfix.setEnabled(false);				
				textName.setEnabled(false);
				textEmail.setEnabled(false);
			} else {
				findViewById(R.id.companyFieldsLayout).setVisibility(View.GONE);
			}
			passwordEditText.addTextChangedListener(textWatcher);
            passwordConfirmationEditText.addTextChangedListener(textWatcher);
			buttonRegistry.setText(R.string.save);
		}
		
		// Added in both modes; these watchers only move focus and do not touch the submit button.
		setTextwatchOnPhone();
    }

	/**
	 * Checked shows the text plainly by removing the transformation, unchecked masks it again; the
	 * confirmation field is always switched along with the given field so both match.
	 */
	private void togglePass(boolean checked, EditText editText) {
        if (checked) {
            editText.setTransformationMethod(null);
            passwordConfirmationEditText.setTransformationMethod(null);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            passwordConfirmationEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }


	/**
	 * Moves focus forward when a fixed-length part is filled: the 2nd prefix character jumps to
	 * the posfix, the 9th posfix character to the name, the 11th Cpf character to the email. Only
	 * an exact length triggers the jump, so text pasted past that length leaves focus where it is.
	 */
	private void setTextwatchOnPhone(){
		textMobilePrefix.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if (textMobilePrefix.getText().length() == 2)
					textMobilePosfix.requestFocus();
			}
			});

		textMobilePosfix.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if (textMobilePosfix.getText().length() == 9){
					textName.requestFocus();
				}
			}
		});

		textCpf.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if (textCpf.getText().length() == 11){
					textEmail.requestFocus();
				}
				// Logs each Cpf edit together with its length.
				Log.i("Ler edit", s.toString() + ", length: " + s.toString().length());
			}
		});
	}
	
	/**
	 * Request tracking starts and stops only in editing mode; a new registration never calls these
	 * methods.
	 */
	protected void onResume() {
		super.onResume();
		if (!isNewUserRegistration){
			startTrackingOngoingRequest();
		}
	}

	protected void onPause() {
		super.onPause();
		if (!isNewUserRegistration) {
			stopTrackingOngoingRequest();
		}
	}

	/**
	 * Binds every view and sets its listeners, applies the configuration to the gender and Cpf
	 * fields and hides the PIN panel. It is called once, from onCreate.
	 */
	private void setupLayout() {

		configuration = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);

		textMobilePrefix = (EditText) findViewById(R.id.text_mobile_prefix);
		textMobilePosfix = (EditText) findViewById(R.id.text_mobile_posfix);
		textName = (EditText) findViewById(R.id.text_name);
		genderLayout = (LinearLayout) findViewById(R.id.genderLayout);

		maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
		femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);

		if (!configuration.isAskGender()){
			genderLayout.setVisibility(View.GONE);
		}

		// This listener uses buttonRegistry, which is assigned further down; it is only read on a
		// click, by which time setupLayout has finished. Picking a gender counts as an edit and
		// enables saving.
		maleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonRegistry.setEnabled(true);
			}
		});
		femaleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonRegistry.setEnabled(true);
			}
		});

		textCpf = (EditText) findViewById(R.id.text_cpf);

		if (configuration.showCpf()) {
			textCpf.setVisibility(View.VISIBLE);
		}else{
			textCpf.setVisibility(View.GONE);
		}

		textEmail = (EditText) findViewById(R.id.text_email);
		layoutCompany = (LinearLayout) findViewById(R.id.layout_company);
		textCompany = (EditText) findViewById(R.id.text_company);
		
		companyEditText = (EditText) findViewById(R.id.companyEditText); 
		textRe = (EditText) findViewById(R.id.text_re);
		reEditText = (EditText) findViewById(R.id.reEditText);		
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordConfirmationEditText = (EditText) findViewById(R.id.passwordConfirmationEditText);
        passwordSwitch = (Switch) findViewById(R.id.passwordSwitch);
        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePass(isChecked, passwordEditText);
            }
        });
		
		buttonRegistry = (Button) findViewById(R.id.btnRegistry);
		// Hides the keyboard, then validateForm shows a dialog for the first failing field; the
		// request is sent only when every check passes.
		buttonRegistry.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				UiUtils.hideKeyboard(SignupActivity.this);
				if (validateForm()) {
					doRegistry();				
				}
			}
		});		
		
		layoutPin = (LinearLayout) findViewById(R.id.pinLayout);
		// The PIN panel starts hidden; showPinForm reveals it after an accepted registration with
		// a PIN, or when restoreState finds the status still pin-not-checked.
		layoutPin.setVisibility(View.GONE);
		
		textPin = (EditText) findViewById(R.id.text_pin_code);
		
		buttonValidatePin = (Button) findViewById(R.id.btnValidatePin);
		buttonValidatePin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				UiUtils.hideKeyboard(SignupActivity.this);
				// A blank or whitespace-only PIN shows a dialog instead of being checked.
				if (!textPin.getText().toString().trim().equals("")) {
					validatePin();
				} else {					
					AppUtils.showSimpleDialog(SignupActivity.this, 
							SignupActivity.this.getResources().getString(R.string.attention),
							SignupActivity.this.getResources().getString(R.string.pin_enter), "OK");
				}
			}
		});
		
		buttonValidatePinCancel = (Button) findViewById(R.id.btnValidatePinCancel);
		buttonValidatePinCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Cancel only closes the screen; the saved status stays pin-not-checked, so
				// reopening in editing mode brings the PIN panel back through restoreState.
				finish();				
			}
		});
		
		textResendPin = (TextView) findViewById(R.id.link_to_resend_pin);
		textResendPin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				resendPin();				
			}
		});
	}

	/**
	 * Asks for confirmation; "yes" logs out and opens the login tabs with CLEAR_TASK and NEW_TASK,
	 * which clears the current task, this screen included; "no" just dismisses the dialog.
	 */
	private void changeAccount(){

		Activity activity = this;
		new AlertDialog.Builder(this)
		.setTitle(R.string.attention)
		.setMessage(getResources().getString(R.string.change_account_message))
		.setPositiveButton(R.string.yes, (dialog, which) -> {
			AuthenticationService authenticationService = new AuthenticationService();
			authenticationService.logout(activity);
			Intent intent = new Intent(activity, LoginTabsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		})
		.setNegativeButton(R.string.no, null)
		.show();

	}

	/**
	 * Does nothing when no account is saved. Otherwise it copies the saved values into the fields
	 * and restores the gender only when the configuration asks for it. The mobile is split after
	 * two characters: "11987654321" gives prefix "11" and posfix "987654321"; a two-character
	 * value fills only the prefix. The saved status then decides the panel: pin-checked shows the
	 * submit button, pin-not-checked shows the PIN panel, and any other value leaves the layout as
	 * it is.
	 */
	private void restoreState() {		
		LoginRequest login = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		int accountStatus = PreferencesUtils.getInt(Constants.PREF_ACCOUNT_STATUS);
		if (login != null) {			
			textCompany.setText(login.getCompanyid());
			textRe.setText(login.getRe());
			textCpf.setText(login.getCpf());
			textName.setText(login.getName());
			if (configuration.isAskGender()) {
				if ("male".equals(login.getGender())) {
					maleRadioButton.setChecked(true);
				} else if ("female".equals(login.getGender())) {
					femaleRadioButton.setChecked(true);
				}
			}
			textEmail.setText(login.getEmail());			
			if (PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY){
				companyEditText.setText(login.getCompanyid());
				reEditText.setText(login.getRe());
			}
			String mobile = login.getMobile();
			if (mobile != null) {
				if (mobile.length() >= 2) 
					textMobilePrefix.setText(mobile.subSequence(0, 2));				
		    	if (mobile.length() >= 3) {
		    		textMobilePosfix.setText(login.getMobile().subSequence(2, login.getMobile().length()));	    		
		    	}
			}
			if (accountStatus == Constants.STATUS_PIN_CHECKED) {
				showLoginForm();
			}
			else if (accountStatus == Constants.STATUS_PIN_NOT_CHECKED){
				showPinForm();
			}
		}
		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each one showing its own dialog.
	 * Apart from the email pattern and the password confirmation, a field only has to be non-blank
	 * after trimming; lengths are not checked.
	 */
	private boolean validateForm() {

		if (textMobilePrefix.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(SignupActivity.this, 
										SignupActivity.this.getResources().getString(R.string.attention), 
										SignupActivity.this.getResources().getString(R.string.mobile_field_required), "OK");
			return false;
		}
		if (textMobilePosfix.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(SignupActivity.this, 
										SignupActivity.this.getResources().getString(R.string.attention), 
										SignupActivity.this.getResources().getString(R.string.mobile_field_required), "OK");
			return false;
		}
		if (textName.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(SignupActivity.this, 
										SignupActivity.this.getResources().getString(R.string.attention), 
										SignupActivity.this.getResources().getString(R.string.name_field_required), "OK");
			return false;
		}
		if (configuration.isAskGender()) {
			if (!maleRadioButton.isChecked() && !femaleRadioButton.isChecked()) {
				AppUtils.showSimpleDialog(SignupActivity.this,
						SignupActivity.this.getResources().getString(R.string.attention),
						SignupActivity.this.getResources().getString(R.string.gender_field_required), "OK");
				return false;
			}
		}
		String email = textEmail.getText().toString().trim();
		if (email.equals("")) {
			AppUtils.showSimpleDialog(SignupActivity.this, 
										SignupActivity.this.getResources().getString(R.string.attention), 
										SignupActivity.this.getResources().getString(R.string.email_field_required), "OK");
			return false;
		} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new AlertDialog.Builder(SignupActivity.this).setTitle(R.string.attention)
					.setMessage(R.string.email_invalid).setPositiveButton(android.R.string.ok, null).show();
			return false;
		}
		// The password block runs for a new registration without a Facebook id, or whenever a
		// password was typed. For example, editing with an empty password skips it, while "abc"
		// with confirmation "abd" fails. The password is compared untrimmed, unlike the other
		// fields.
		if ((isNewUserRegistration && (facebookUserId == null)) || !passwordEditText.getText().toString().isEmpty()) {
			String password = passwordEditText.getText().toString();
			if (password.isEmpty()) {
				AppUtils.showSimpleDialog(SignupActivity.this, 
											SignupActivity.this.getResources().getString(R.string.attention), 
											SignupActivity.this.getResources().getString(R.string.password_required), "OK");
				return false;
			} else if (!passwordConfirmationEditText.getText().toString().equals(password)) {
				new AlertDialog.Builder(SignupActivity.this).setTitle(R.string.attention)
						.setMessage(R.string.password_confirmation_incorrect).setPositiveButton(android.R.string.ok, null).show();
							return false;
			}
		}

		return true;
	}

	/**
	 * Builds the request from the untrimmed field texts; the mobile is the prefix and posfix
	 * joined together, and the gender is left unset when no radio button is checked.
	 */
	private LoginRequest createLoginRequest(){
		LoginRequest request = new LoginRequest();
		String mobileNumber = textMobilePrefix.getText().toString() + textMobilePosfix.getText().toString();
		
		request.setCompanyid(textCompany.getText().toString());
		request.setRe(textRe.getText().toString());
		request.setCpf(textCpf.getText().toString());
		request.setMobile(mobileNumber);
		request.setName(textName.getText().toString());
		if (configuration.isAskGender()) {
			if (maleRadioButton.isChecked()) {
				request.setGender("male");
			} else if(femaleRadioButton.isChecked()) {
				request.setGender("female");
			}
		}
		request.setEmail(textEmail.getText().toString());

        // A non-empty password goes through StringUtils.toSha1Hash; a result longer than 20
        // characters is cut to its first 20 and upper-cased, a shorter one is kept unchanged, and
        // an empty password leaves the hash null.
        String password = passwordEditText.getText().toString();
        String passwordHash = null;
        if (!password.isEmpty()) {
            passwordHash = StringUtils.toSha1Hash(password);
            if (passwordHash.length() > 20) {
                passwordHash = passwordHash.substring(0, 20).toUpperCase();
            }
        }
		// Registration sends the hash as the password along with the Facebook id. An update sends
		// it as the new password and resends the password saved in PREF_ACCOUNT, which editing
		// mode expects to exist.
		if (isNewUserRegistration) {
			request.setAction("registry");
			request.setPassword(passwordHash);
			request.setFacebookUserId(facebookUserId);
		} else {
			request.setAction("update");
			request.setNewPassword(passwordHash);
			LoginRequest accountLoginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
			request.setPassword(accountLoginRequest.getPassword());
		}
		return request;
	}
	
	/**
	 * Shows a spinner that cannot be cancelled and sends the form; the spinner is dismissed on
	 * both the success and the failure callback.
	 */
	private void doRegistry() {						

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(SignupActivity.this.getResources().getString(R.string.signup_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Activity activity = this;

		final LoginRequest loginRequest = createLoginRequest();
		TaxifoneServiceClientFactory.create().login(loginRequest, new OriginalServiceResultHandler() {

			public void onSucess(Object object) {
				progressDialog.dismiss();
				LoginResponse response = (LoginResponse)object;
				// Only the status "1" counts as accepted; any other status shows signup_error
				// formatted with the server's error text.
				if (response.getStatus().equals("1")) {					
					PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_NOT_CHECKED);
					// The saved request keeps the password that later calls send: the new hash if
					// one was given, overridden by "fb-" plus the id for Facebook users. In
					// registration mode the password already holds the hash.
					if (!StringUtils.isNullOrEmpty(loginRequest.getNewPassword()))
						loginRequest.setPassword(loginRequest.getNewPassword());
					if (!StringUtils.isNullOrEmpty(facebookUserId))
						loginRequest.setPassword("fb-" + facebookUserId);
					PreferencesUtils.setObject(Constants.PREF_ACCOUNT, loginRequest);
					Preferences.user.setLoginResponse(response);
					TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
					Preferences.user.setLoginDoneOnce(true);
					// The account is a company account if the reply says corporate, or if it
					// carries a company id other than empty or "0"; createLoginRequest's caller in
					// onCreate reads this value on the next launch.
					int accountType = response.isAccountTypeCorporate()  ? Constants.ACCOUNT_COMPANY : Constants.ACCOUNT_PERSON;
					// check if company code is present, if yes then set account to corporate.					
					if (accountType == Constants.ACCOUNT_PERSON && !StringUtils.isNullOrEmpty(response.getCompanyid()) && !response.getCompanyid().equals("0")){
						accountType = Constants.ACCOUNT_COMPANY;
					}

					PreferencesUtils.setInt(Constants.PREF_ACCOUNT_TYPE, accountType);
					
					// The PIN is stored before it is checked. Only a value other than null, "",
					// "0" or "0000" opens the PIN panel; otherwise the status becomes pin-checked,
					// the screen closes, and a new registration also broadcasts completion and
					// opens the map.
					PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
					if (response.getPin() != null && !response.getPin().equals("") && !response.getPin().equals("0") && !response.getPin().equals("0000") ) {
						showPinForm();
					} else {
						PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);
						activity.finish();
						if (isNewUserRegistration) {
							activity.sendBroadcast(new Intent(LoginFragment.AUTHENTICATION_COMPLETED_ACTION));
							new ApplicationNavigator(activity).showMapScreen();
						}
					}
					
				} else {
					AppUtils.showSimpleDialog(SignupActivity.this, 
												SignupActivity.this.getResources().getString(R.string.attention), 
												String.format(SignupActivity.this.getResources().getString(R.string.signup_error), response.getError()), "OK");
				}
			}

			public void onFailure(String message) {
				progressDialog.dismiss();
				AppUtils.showSimpleDialog(SignupActivity.this, 
											SignupActivity.this.getResources().getString(R.string.attention), 
											SignupActivity.this.getString(R.string.msg_service_unavailable), "OK");								
			}
		});
		
	}
	
	/**
	 * Compares the stored PIN with the typed one, trimmed and ignoring case. On a match, a
	 * background task reports it through pinValidated using the saved email and password; a null
	 * or unsuccessful reply sets an error message on the task. A mismatch only shows pin_error and
	 * leaves the status unchanged.
	 */
	private void validatePin() {
		if (PreferencesUtils.getString(Constants.PREF_PIN).equalsIgnoreCase(textPin.getText().toString().trim())) {
			// The server is told, as on the other PIN screens, or it asks for the PIN again at the next login.
			final LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
			new ProgressDialogAsyncTask<Object>(this) {
				protected Object doInBackground() throws Exception {
					GenericResponse response = TaxifoneServiceClientFactory.create().pinValidated(account.getEmail(), account.getPassword());
					// A refusal by the server is an error, as on the other PIN screens.
					if (response == null || !response.isStatusSuccess()) {
						setErrorMessage("Não foi possível validar PIN.");
					}
					return response;
				}

				// Marks the status pin-checked and closes the screen; new registrations also
				// broadcast completion and open the map, the same ending as doRegistry when no PIN
				// is needed.
				protected void onSuccess(Object response) {
			AppUtils.showToastLong(SignupActivity.this, 
					SignupActivity.this.getResources().getString(R.string.pin_success));
			PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);
			SignupActivity.this.finish();
			if (isNewUserRegistration) {
				sendBroadcast(new Intent(LoginFragment.AUTHENTICATION_COMPLETED_ACTION));
				new ApplicationNavigator(SignupActivity.this).showMapScreen();
			}
				}
			}.execute();
		} else {
			AppUtils.showSimpleDialog(SignupActivity.this,
										SignupActivity.this.getResources().getString(R.string.attention),
										SignupActivity.this.getResources().getString(R.string.pin_error), "OK");						
		}
	}
	
	/**
	 * Sends the current form again through login, with the same action createLoginRequest picks
	 * for the mode and no progress dialog; a success toast is shown even when the reply has no
	 * PIN.
	 */
	private void resendPin() {		
		TaxifoneServiceClientFactory.create().login(createLoginRequest(), new OriginalServiceResultHandler() {

			public void onSucess(Object object) {
				// The PIN sent anew replaces the stored one, which validatePin compares with.
				LoginResponse response = (LoginResponse) object;
				if (response != null && !StringUtils.isNullOrEmpty(response.getPin())) {
					PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
				}
				AppUtils.showToastLong(SignupActivity.this, 
						SignupActivity.this.getResources().getString(R.string.pin_new_success));
			}

			public void onFailure(String message) {
				AppUtils.showToastLong(SignupActivity.this, 
						SignupActivity.this.getResources().getString(R.string.msg_service_unavailable));					
			}
		});		
	}
	
	/**
	 * Locks the contact, Cpf and company fields and swaps the submit button for the PIN panel; the
	 * gender buttons and password fields stay enabled.
	 */
	private void showPinForm() {
		textMobilePrefix.setEnabled(false);
		textMobilePosfix.setEnabled(false);
		textCpf.setEnabled(false);
		textName.setEnabled(false);
		textEmail.setEnabled(false);
		textCompany.setEnabled(false);
		textRe.setEnabled(false);
		buttonRegistry.setVisibility(View.GONE);
		layoutPin.setVisibility(View.VISIBLE);
		textPin.requestFocus();
	}
	
	/**
	 * The reverse of showPinForm for the panels; it does not re-enable fields.
	 */
	private void showLoginForm() {
		layoutPin.setVisibility(View.GONE);
		buttonRegistry.setVisibility(View.VISIBLE);
	}

	public void startTrackingOngoingRequest() {
	}

	public void stopTrackingOngoingRequest() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signup_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, the change-account item opens the confirmation dialog, and every
		// other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == R.id.changeAccountItem) {
			changeAccount();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
