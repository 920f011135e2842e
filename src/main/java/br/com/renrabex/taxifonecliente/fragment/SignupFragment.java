/*
 * Drives a sign-up form that collects mobile, name, optional gender and CPF, e-mail and password,
 * validates them, and sends a login call whose action is "registry" for new users or "update"
 * otherwise. A successful reply is saved through PreferencesUtils as account request, account
 * type, PIN and status. It then either ends authentication by broadcasting and opening the map, or
 * swaps the form for a PIN panel. That panel checks the typed code against the stored PIN before
 * telling the server, and can ask for a new PIN. The config read first in setUpLayout controls
 * which inputs appear and whether Facebook login is offered.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class SignupFragment extends Fragment {
	public final static String EXTRA_IN_IS_NEW_USER_REGISTRATION = "EXTRA_IN_IS_NEW_USER_REGISTRATION";
	public final static String EXTRA_IN_FACEBOOK_USER_ID = "EXTRA_IN_FACEBOOK_USER_ID";
	public final static String EXTRA_IN_USER_NAME = "EXTRA_IN_USER_NAME";
	public final static String EXTRA_IN_USER_EMAIL = "EXTRA_IN_USER_EMAIL";

	private static final String TAG = "SignupFragment";

	private EditText textMobilePrefix;
	private EditText textMobilePosfix;
	private EditText textName;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;
	private LinearLayout genderLayout;
	private EditText textCpf;
	private EditText textEmail;
	private EditText textPin;
	private EditText textCompany;
	private EditText textRe;
	private EditText companyEditText;
	private EditText reEditText;
	private EditText passwordEditText;
	private EditText passwordConfirmationEditText;
	private Switch passwordSwitch;
	private LinearLayout signupLayout;
	private LinearLayout pinLayout;
	private LinearLayout companyLayout;
	private Button buttonRegistry;
	private Button buttonValidatePin;
	private Button buttonValidatePinCancel;
	private TextView textResendPin;

	private LoginButton facebookLoginButton;
	private CallbackManager facebookCallbackManager;

	/**
	 * Picks registry or update mode; read by validateForm, createLoginRequest, the lifecycle hooks
	 * and both success paths that decide whether to open the map.
	 */
	private Boolean isNewUserRegistration;
	/**
	 * When non-empty, a new registration may leave the password blank, the request carries this
	 * id, and after success the saved password becomes "fb-" followed by it.
	 */
	private String facebookUserId;
	/**
	 * Server configuration loaded by setUpLayout; its isAskGender and showCpf flags decide which
	 * inputs are shown, which are validated and whether a gender is sent.
	 */
	private ConfigResponse config;

	private ConfigTracker ongoingRequestTracker;

	public static SignupFragment newInstance() {
		return new SignupFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_fragment, container, false);
		// The mode is set before setUpLayout and before the branch below chooses between the
		// registry layout and the edit layout.
		this.isNewUserRegistration = true;
		this.setUpLayout(view);

		// Prefills the e-mail from any saved account; in edit mode restoreState sets the same
		// field again from the same account.
		LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		if (account != null) {
			textEmail.setText(account.getEmail());
		}

		if (this.isNewUserRegistration) {
			// Hide company fields for new user registration.
			view.findViewById(R.id.companyFieldsLayout).setVisibility(View.GONE);

			// Setup Facebook login.
			this.facebookLoginButton = (LoginButton) view.findViewById(R.id.facebookLoginButton);
			this.facebookLoginButton.setFragment(this);

			// The Facebook button is wired only when the service reports it enabled for the loaded
			// config; otherwise it is hidden and facebookCallbackManager is not created.
			AuthenticationService service = new AuthenticationService();
			if (service.isFacebookEnabled(this.config))
				this.setupFacebookLogin();
			else
				this.facebookLoginButton.setVisibility(View.GONE);
		} else {
			// Populate fields with user data and change button text to "Save".
			this.restoreState();
			// Save starts disabled and the watcher below turns it on after the first edit to name,
			// e-mail or either password field; it never turns it back off.
			this.buttonRegistry.setEnabled(false);

			// Enable the save button as soon as any watched field changes.
			TextWatcher enableSaveWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					buttonRegistry.setEnabled(true);
				}
			};
			this.textName.addTextChangedListener(enableSaveWatcher);
			this.textEmail.addTextChangedListener(enableSaveWatcher);

			// Company accounts keep mobile, name and e-mail read-only here, while person accounts
			// instead lose the company fields section.
			if (PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY) {
				this.textMobilePrefix.setEnabled(false);
				this.textMobilePosfix.setEnabled(false);
				this.textName.setEnabled(false);
				this.textEmail.setEnabled(false);
			} else {
				view.findViewById(R.id.companyFieldsLayout).setVisibility(View.GONE);
			}

			this.passwordEditText.addTextChangedListener(enableSaveWatcher);
			this.passwordConfirmationEditText.addTextChangedListener(enableSaveWatcher);
			this.buttonRegistry.setText(R.string.save);
		}

		// The focus-advancing watchers are attached in both modes.
		setTextwatchOnPhone();

		return view;
	}

	/**
	 * Moves focus forward when a fixed-length field is filled: a 2-character prefix jumps to the
	 * number, a 9-character number jumps to the name, an 11-character CPF jumps to the e-mail. For
	 * example, typing the second digit of "11" makes the prefix length 2 and focuses the number
	 * field. Lengths are compared with ==, so text pasted past the limit does not move focus.
	 */
	private void setTextwatchOnPhone() {
		this.textMobilePrefix.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textMobilePrefix.getText().length() == 2)
					textMobilePosfix.requestFocus();
			}
		});
		this.textMobilePosfix.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textMobilePosfix.getText().length() == 9)
					textName.requestFocus();
			}
		});
		this.textCpf.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textCpf.getText().length() == 11)
					textEmail.requestFocus();
			}
		});
	}

	/**
	 * Applies the same length rules to the views passed in, but the number field still hands focus
	 * to this fragment's textName and the CPF field to its textEmail.
	 */
	private void setTextwatchOnPhone(TextView textMobilePrefix, TextView textMobilePosfix, TextView textCpf) {
		textMobilePrefix.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textMobilePrefix.getText().length() == 2)
					textMobilePosfix.requestFocus();
			}
		});
		textMobilePosfix.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textMobilePosfix.getText().length() == 9)
					textName.requestFocus();
			}
		});
		textCpf.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (textCpf.getText().length() == 11)
					textEmail.requestFocus();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracking is started only in update mode and is stopped in onPause under the same
		// condition, so the two calls stay paired.
		if (!this.isNewUserRegistration)
			this.startTrackingOngoingRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!this.isNewUserRegistration)
			this.stopTrackingOngoingRequest();
	}

	private void setUpLayout(View view) {
		// The config must be loaded before the gender and CPF visibility checks below, which
		// dereference it.
		this.config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
		this.signupLayout = (LinearLayout) view.findViewById(R.id.signupLayout);
		this.textMobilePrefix = (EditText) view.findViewById(R.id.text_mobile_prefix);
		this.textMobilePosfix = (EditText) view.findViewById(R.id.text_mobile_posfix);
		this.textName = (EditText) view.findViewById(R.id.text_name);
		this.genderLayout = (LinearLayout) view.findViewById(R.id.genderLayout);
		this.maleRadioButton = (RadioButton) view.findViewById(R.id.maleRadioButton);
		this.femaleRadioButton = (RadioButton) view.findViewById(R.id.femaleRadioButton);

		if (!this.config.isAskGender()) {
			this.genderLayout.setVisibility(View.GONE);
		}

		this.textCpf = (EditText) view.findViewById(R.id.text_cpf);
		if (this.config.showCpf()) this.textCpf.setVisibility(View.VISIBLE);
		else this.textCpf.setVisibility(View.GONE);
		this.textEmail = (EditText) view.findViewById(R.id.text_email);
		this.companyLayout = (LinearLayout) view.findViewById(R.id.layout_company);
		this.textCompany = (EditText) view.findViewById(R.id.text_company);
		this.companyEditText = (EditText) view.findViewById(R.id.companyEditText);
		this.textRe = (EditText) view.findViewById(R.id.text_re);
		this.reEditText = (EditText) view.findViewById(R.id.reEditText);

		this.passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		this.passwordConfirmationEditText = (EditText) view.findViewById(R.id.passwordConfirmationEditText);

		this.passwordSwitch = (Switch) view.findViewById(R.id.passwordSwitch);
		// Checking the switch clears the transformation so the password shows as plain text, and
		// unchecking it masks the text again; the confirmation field is left masked either way.
		this.passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				togglePass(isChecked, passwordEditText);
			}
		});

		this.buttonRegistry = (Button) view.findViewById(R.id.btnRegistry);
		// The keyboard is hidden first, and doRegistry runs only when validateForm passes every
		// check.
		this.buttonRegistry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(getActivity());
				if (validateForm()) {
					doRegistry();
				}
			}
		});

		// The cast means this fragment must be hosted by LoginTabsActivity, which switches to its
		// "login" tab.
		view.findViewById(R.id.userHasAccountButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((LoginTabsActivity) getActivity()).showTab("login");
			}
		});

		view.findViewById(R.id.termsTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Debuggable builds open the terms page on a local development server and release
				// builds on the public portal; the company_code string resource is appended as the
				// companyId query value.
				String urlTermos = TaxifoneClientApplication.isDebuggable() ? "https://192.168.0.2:8443/portal/termos/exibir?companyId=" : "https://portal-service.example/portal/termos/exibir?companyId=";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTermos + getResources().getString(R.string.company_code)));
				startActivity(browserIntent);
			}
		});

		this.pinLayout = (LinearLayout) view.findViewById(R.id.pinLayout);
		// The PIN panel starts hidden, so only the form is visible until a reply requires a PIN.
		this.pinLayout.setVisibility(View.GONE);
		this.textPin = (EditText) view.findViewById(R.id.text_pin_code);
		this.buttonValidatePin = (Button) view.findViewById(R.id.btnValidatePin);
		this.buttonValidatePin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(getActivity());

				// A blank or whitespace-only PIN gets a dialog and never reaches validatePin.
				if (!textPin.getText().toString().trim().equals("")) {
					validatePin();
				} else {
					AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.pin_enter), "OK");
				}
			}
		});

		this.buttonValidatePinCancel = (Button) view.findViewById(R.id.btnValidatePinCancel);
		// Returning to the form leaves the stored PIN and account status unchanged, so a later
		// registry attempt starts from those values.
		this.buttonValidatePinCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSignupLayout();
			}
		});

		this.textResendPin = (TextView) view.findViewById(R.id.link_to_resend_pin);
		this.textResendPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendPin();
			}
		});
	}

	/**
	 * Refills the form from the saved account and status. Company and RE always go into
	 * textCompany and textRe, the fields createLoginRequest reads, and into the visible company
	 * inputs only for company accounts.
	 */
	private void restoreState() {
		LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		int accountStatus = PreferencesUtils.getInt(Constants.PREF_ACCOUNT_STATUS);

		if (account != null) {
			this.textCompany.setText(account.getCompanyid());
			this.textRe.setText(account.getRe());
			textCpf.setText(account.getCpf());
			this.textName.setText(account.getName());
			this.textEmail.setText(account.getEmail());

			if (PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY) {
				this.companyEditText.setText(account.getCompanyid());
				this.reEditText.setText(account.getRe());
			}

			// The stored mobile is split after its second character, reversing the join in
			// createLoginRequest: "11987654321" gives prefix "11" and number "987654321", while a
			// 2-character value fills only the prefix.
			String mobile = account.getMobile();
			if (mobile != null) {
				if (mobile.length() >= 2) {
					this.textMobilePrefix.setText(mobile.subSequence(0, 2));
				}
				if (mobile.length() >= 3) {
					this.textMobilePosfix.setText(account.getMobile().subSequence(2, account.getMobile().length()));
				}
			}

			// With status STATUS_PIN_CHECKED, showLoginForm hides the PIN panel and shows the main
			// button.
			if (accountStatus == Constants.STATUS_PIN_CHECKED) {
				this.showLoginForm();
			} else if (accountStatus == Constants.STATUS_PIN_CHECKED) {
				this.showPinLayout();
			}
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing one dialog with the
	 * matching message; true is returned only when every check passes. Mobile, name and e-mail are
	 * trimmed before being tested, the passwords are not.
	 */
	private boolean validateForm() {
		if (this.textMobilePrefix.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.mobile_field_required), "OK");
			return false;
		}

		if (this.textMobilePosfix.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.mobile_field_required), "OK");
			return false;
		}

		if (this.textName.getText().toString().trim().equals("")) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.name_field_required), "OK");
			return false;
		}

		// Gender is required only when the config asks for it, the same flag that hides the radio
		// buttons in setUpLayout.
		if (this.config.isAskGender() && !this.maleRadioButton.isChecked() && !this.femaleRadioButton.isChecked()) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.gender_field_required), "OK");
			return false;
		}

		String email = this.textEmail.getText().toString().trim();
		if (email.equals("")) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.email_field_required), "OK");
			return false;
		}

		// Format is checked with Android's Patterns.EMAIL_ADDRESS against the trimmed text, and
		// this one failure uses a plain AlertDialog instead of AppUtils.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.attention)
					.setMessage(R.string.email_invalid)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			return false;
		}


		// A password is required for a new registration without a Facebook id, and any typed
		// password must match its confirmation exactly. For example, a Facebook sign-up with both
		// fields blank passes, while "abc" against "abc " fails because nothing is trimmed.
		if ((this.isNewUserRegistration && this.facebookUserId == null) || !this.passwordEditText.getText().toString().isEmpty()) {
			if (this.passwordEditText.getText().toString().isEmpty()) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.password_required), "OK");
				return false;
			}
			if (!this.passwordConfirmationEditText.getText().toString().equals(this.passwordEditText.getText().toString())) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.password_confirmation_incorrect), "OK");
				return false;
			}
		}

		return true;
	}

	/**
	 * A null transformation shows the raw text, and a fresh PasswordTransformationMethod masks it
	 * again.
	 */
	private void togglePass(boolean checked, EditText passwordEditText) {
		if (checked) {
			passwordEditText.setTransformationMethod(null);
		} else {
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	/**
	 * Builds the request from the untrimmed field text, with company and RE taken from textCompany
	 * and textRe. The mobile is prefix plus number, so "11" and "987654321" become "11987654321".
	 */
	private LoginRequest createLoginRequest() {
		LoginRequest request = new LoginRequest();
		String mobile = this.textMobilePrefix.getText().toString() + this.textMobilePosfix.getText().toString();

		request.setCompanyid(this.textCompany.getText().toString());

		request.setRe(this.textRe.getText().toString());
		request.setCpf(this.textCpf.getText().toString());
		request.setMobile(mobile);
		request.setName(this.textName.getText().toString());

		// Gender stays unset when the config does not ask for it or neither radio button is
		// checked.
		if (this.config.isAskGender()) {
			if (this.maleRadioButton.isChecked()) request.setGender("male");
			else if (this.femaleRadioButton.isChecked()) request.setGender("female");
		}

		request.setEmail(this.textEmail.getText().toString());

		String password = this.passwordEditText.getText().toString();
		String passwordHash = null;

		// A blank password leaves the hash null. Otherwise a hash string longer than 20 characters
		// is cut to its first 20 and upper-cased, so a 40-character hash is sent as 20 characters;
		// a hash of 20 characters or fewer is sent unchanged, without upper-casing.
		if (!password.isEmpty()) {
			passwordHash = StringUtils.toSha1Hash(password);
			if (passwordHash.length() > 20) {
				passwordHash = passwordHash.substring(0, 20).toUpperCase();
			}
		}

		// Registry sends the hash as the password together with the Facebook id. Update sends the
		// saved password as the current one and the hash, or null when blank, as the new one.
		if (this.isNewUserRegistration) {
			request.setAction("registry");
			request.setPassword(passwordHash);
			request.setFacebookUserId(this.facebookUserId);
		} else {
			request.setAction("update");
			request.setNewPassword(passwordHash);
			// Update mode dereferences the saved account, so it relies on one having been stored
			// by an earlier successful call.
			request.setPassword(PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class).getPassword());
		}

		return request;
	}

	private void doRegistry() {
		// The spinner cannot be cancelled, which blocks the form until one of the callbacks
		// dismisses it.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getResources().getString(R.string.signup_wait));
		dialog.setCancelable(false);
		dialog.show();

		// The activity is captured before the call so the callbacks use that reference for
		// dialogs, the broadcast and navigation.
		final Activity activity = getActivity();
		final LoginRequest loginRequest = this.createLoginRequest();

		TaxifoneServiceClientFactory.create().login(loginRequest, new OriginalServiceResultHandler() {
			@Override
			public void onSucess(Object object) {
				dialog.dismiss();
				LoginResponse response = (LoginResponse) object;

				// Only status "1" counts as success; any other value shows signup_error filled in
				// with the server's error text.
				if (response.getStatus().equals("1")) {
					// The status starts as PIN not checked and is raised to checked below only
					// when the reply carries no real PIN.
					PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_NOT_CHECKED);

					// Chooses the password to save: after an update the new hash replaces the old
					// one, and a Facebook id overrides either value, so id "123" is saved as
					// "fb-123".
					if (!StringUtils.isNullOrEmpty(loginRequest.getNewPassword())) {
						loginRequest.setPassword(loginRequest.getNewPassword());
					}

					if (!StringUtils.isNullOrEmpty(facebookUserId)) {
						loginRequest.setPassword("fb-".concat(facebookUserId));
					}

					PreferencesUtils.setObject(Constants.PREF_ACCOUNT, loginRequest);
					Preferences.user.setLoginResponse(response);
					TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
					Preferences.user.setLoginDoneOnce(true);

					// 1 = corporate account, 2 = regular account
					int accountType = response.isAccountTypeCorporate() ? Constants.ACCOUNT_COMPANY : Constants.ACCOUNT_PERSON;
					// A person account is upgraded to company when the reply has a company id
					// other than "0". For example, a non-corporate reply with company id "15" is
					// stored as ACCOUNT_COMPANY, while one with "0" or an empty id stays
					// ACCOUNT_PERSON.
					accountType = (accountType == Constants.ACCOUNT_PERSON && !StringUtils.isNullOrEmpty(response.getCompanyid()) && !response.getCompanyid().equals("0")) ? Constants.ACCOUNT_COMPANY : accountType;
					PreferencesUtils.setInt(Constants.PREF_ACCOUNT_TYPE, accountType);

					PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
					// A PIN that is null, empty, "0" or "0000" counts as none, so the account is
					// marked checked at once and a new user goes straight to the map after the
					// broadcast. Any other PIN opens the PIN panel.
					if (response.getPin() == null || response.getPin().equals("") || response.getPin().equals("0") || response.getPin().equals("0000")) {
						PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);

						if (isNewUserRegistration) {
							activity.sendBroadcast(new Intent(LoginFragment.AUTHENTICATION_COMPLETED_ACTION));
							new ApplicationNavigator(activity).showMapScreen();
						}
					} else {
						showPinLayout();
					}
				} else {
					AppUtils.showSimpleDialog(activity, activity.getResources().getString(R.string.attention), String.format(activity.getResources().getString(R.string.signup_error), response.getError()), "OK");
				}
			}

			@Override
			public void onFailure(String message) {
				dialog.dismiss();
				AppUtils.showSimpleDialog(activity, activity.getResources().getString(R.string.attention), activity.getString(R.string.msg_service_unavailable), "OK");
			}
		});
	}

	/**
	 * Compares the typed, trimmed PIN with the stored one, ignoring case, and calls the server
	 * only on a match. The call runs in the background with the saved e-mail and password. An
	 * exception there is logged and returns null, which onSuccess reports as failure.
	 */
	private void validatePin() {
		String pin = PreferencesUtils.getString(Constants.PREF_PIN);
		if (pin.equalsIgnoreCase(this.textPin.getText().toString().trim())) {
			new ProgressDialogAsyncTask<GenericResponse>(getActivity(), "Carregando...") {
				@Override
				protected GenericResponse doInBackground() {
					try {
						LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
						return TaxifoneServiceClientFactory.create().pinValidated(account.getEmail(), account.getPassword());
					} catch (Exception erro) {
						Log.e(TAG, "erro inesperado", erro);
					}
					return null;
				}

				@Override
				protected void onSuccess(GenericResponse response) {
					// A null response or a non-success status shows a short toast and leaves the
					// account status unchanged.
					if (response == null || !response.isStatusSuccess()) {
						Toast.makeText(SignupFragment.this.getContext(), "Não foi possível validar PIN.", Toast.LENGTH_SHORT).show();
					} else {
						AppUtils.showToastLong(getActivity(), getResources().getString(R.string.pin_success));
						PreferencesUtils.setInt(Constants.PREF_ACCOUNT_STATUS, Constants.STATUS_PIN_CHECKED);

						// New users finish the same way as the no-PIN path in doRegistry:
						// authentication broadcast, then the map screen.
						if (isNewUserRegistration) {
							getActivity().sendBroadcast(new Intent(LoginFragment.AUTHENTICATION_COMPLETED_ACTION));
							new ApplicationNavigator(getActivity()).showMapScreen();
						}
					}
				}
			}.execute();
		} else {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.pin_error), "OK");
		}
	}

	private void resendPin() {
		// Rebuilds the request from the current field values, so any edits made since registering
		// are sent again, and no progress dialog is shown. The success toast appears even when the
		// reply carries no PIN.
		TaxifoneServiceClientFactory.create().login(this.createLoginRequest(), new OriginalServiceResultHandler() {
			@Override
			public void onSucess(Object object) {
				// The PIN sent anew replaces the stored one, which validatePin compares with.
				LoginResponse response = (LoginResponse) object;
				if (response != null && !StringUtils.isNullOrEmpty(response.getPin())) {
					PreferencesUtils.setString(Constants.PREF_PIN, response.getPin());
				}
				AppUtils.showToastLong(getActivity(), getResources().getString(R.string.pin_new_success));
			}

			@Override
			public void onFailure(String message) {
				AppUtils.showToastLong(getActivity(), getResources().getString(R.string.msg_service_unavailable));
			}
		});
	}

	/**
	 * Hides the form, shows the PIN panel and focuses the PIN field so the user can type straight
	 * away.
	 */
	private void showPinLayout() {
		this.signupLayout.setVisibility(View.GONE);
		this.pinLayout.setVisibility(View.VISIBLE);
		this.textPin.requestFocus();
	}

	private void showSignupLayout() {
		this.signupLayout.setVisibility(View.VISIBLE);
		this.pinLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the PIN panel and shows the main button, leaving the form's own visibility as it was.
	 */
	private void showLoginForm() {
		this.pinLayout.setVisibility(View.GONE);
		this.buttonRegistry.setVisibility(View.VISIBLE);
	}

	public void startTrackingOngoingRequest() {
	}

	public void stopTrackingOngoingRequest() {
	}

	/**
	 * Requests the e-mail permission and hands a successful login to LoginTabsActivity.
	 * Cancellation is ignored and errors are only logged.
	 */
	private void setupFacebookLogin() {
		// Set up Facebook callback.
		this.facebookCallbackManager = CallbackManager.Factory.create();

		// Register callback.
		this.facebookLoginButton.setReadPermissions("email");
		this.facebookLoginButton.registerCallback(this.facebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				((LoginTabsActivity) getActivity()).checkFacebookLoginResultAndContinue(loginResult);
			}

			@Override
			public void onCancel() {
				// Do nothing.
			}

			@Override
			public void onError(FacebookException e) {
				Log.e(TAG, "erro inesperado", e);
			}
		});
	}

	/**
	 * Because setFragment(this) was called on the Facebook button, its login result arrives here
	 * and must be forwarded for the callback registered in setupFacebookLogin to run.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forward the event to Facebook callback so that it can continue the handshake.
		this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
