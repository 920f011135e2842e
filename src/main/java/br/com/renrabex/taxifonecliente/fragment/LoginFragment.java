/*
 * Login tab of a tabbed host activity. It offers an email and password form, buttons for password
 * recovery, sign-up and Facebook login. It pre-fills the email from the saved account and reads
 * the saved config to decide whether the sign-up and Facebook buttons appear. Valid credentials
 * are hashed and handed to the host activity's authenticate method. Facebook login sends its
 * result through a callback manager fed from onActivityResult. Every call into the host casts
 * getActivity() to LoginTabsActivity, so the fragment must be hosted by that activity.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.SetPasswordActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.service.AuthenticationService;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class LoginFragment extends Fragment {

	private static final String TAG = "LoginFragment";

	public static final String AUTHENTICATION_COMPLETED_ACTION = "authenticationCompletedAction";
	
	private EditText emailEditText;
	private EditText passwordEditText;
	private Switch passwordSwitch;
	private LoginButton facebookLoginButton;
	private CallbackManager facebookCallbackManager;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login_fragment, container, false);
		
		emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		
		// Only the saved email is restored; the password field always starts empty.
		LoginRequest account = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		if (account != null) {
			emailEditText.setText(account.getEmail());
		}
		
		passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		passwordSwitch = (Switch) view.findViewById(R.id.passwordSwitch);
		
		// Switch on shows the password as plain text, switch off masks it again, through
		// togglePass.
		passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				togglePass(isChecked, passwordEditText);
			}
		});

		ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
		// The sign-up button is hidden unless the saved config reports showParticular as true.
		if (!config.showParticular()) {
			view.findViewById(R.id.createAccountButton).setVisibility(View.GONE);
		}
		
		// Captured once so the forgot-password listener below can use it to start
		// SetPasswordActivity.
		final Activity activity = getActivity(); 
		
		view.findViewById(R.id.authenticateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authenticate();
			}
		});

		view.findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SetPasswordActivity.class);
				activity.startActivity(intent);
			}
		});
		
		view.findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginTabsActivity) getActivity()).showTab("signup");
			}
		});
		
		facebookLoginButton = (LoginButton) view.findViewById(R.id.facebookLoginButton);
		// Binding the button to this fragment makes the Facebook login result arrive in this
		// fragment's onActivityResult.
		facebookLoginButton.setFragment(this);
		
		if (new AuthenticationService().isFacebookEnabled(config)) {
			setupFacebookLogin();
		} else {
			facebookLoginButton.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * A null transformation method shows the raw characters, while a fresh
	 * PasswordTransformationMethod masks them.
	 */
	private void togglePass(boolean checked, EditText input) {
		if (checked) {
			input.setTransformationMethod(null);
		} else {
			input.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		AuthenticationService authenticationService = new AuthenticationService();
		
		// Each time the fragment starts without a saved user and password, the service is asked to
		// log out of Facebook.
		if (!authenticationService.thereAreUserAndPasswordSaved()) {
			authenticationService.logoutFromFacebook(getActivity());
		}
	}
	
	/**
	 * Validation runs in a fixed order: empty email, then email format, then empty password. The
	 * first failure shows a dialog and returns without contacting the host.
	 */
	private void authenticate() {
		UiUtils.hideKeyboard(getActivity());
		
		String email = emailEditText.getText().toString();
		if (email.isEmpty()) {
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.attention)
				.setMessage(R.string.email_required)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			
			return;
		} 
		
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.attention)
				.setMessage(R.string.email_invalid)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			
			return;
		}
		
		String pass = passwordEditText.getText().toString();
		if (pass.isEmpty()) {
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.attention)
				.setMessage(R.string.password_required)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			
			return;
		}
		
		// The password is SHA-1 hashed. A result longer than 20 characters keeps characters 0 to
		// 19 and is uppercased, so a 40-character hash becomes 20 uppercase characters. A result
		// of 20 characters or fewer is passed unchanged and not uppercased.
		String hash = StringUtils.toSha1Hash(pass);
		if (hash.length() > 20) {
			hash = hash.substring(0, 20).toUpperCase();
		}
		
		((LoginTabsActivity) getActivity()).authenticate(email, hash, null);
	}
	
	
	/**
	 * Método que inicializa o botão de login do Facebook.
	 */
	private void setupFacebookLogin() {
		// The callback manager exists only when Facebook login is enabled in the config.
		facebookCallbackManager = CallbackManager.Factory.create();
		// Only the email read permission is requested from Facebook.
		facebookLoginButton.setReadPermissions("email");
		
		// Callback registration
		facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
			
			// On success, the host activity checks the Facebook result and continues the login.
			@Override
			public void onSuccess(LoginResult loginResult) {
				((LoginTabsActivity) getActivity()).checkFacebookLoginResultAndContinue(loginResult);
			}
			
			// Cancelling leaves the screen as it is.
			@Override
			public void onCancel() {
				// do nothing
			}
			
			@Override
			public void onError(FacebookException exception) {
				// Errors are only logged, and no message is shown to the user.
				Log.e(TAG, "erro inesperado", exception);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Forwarding every activity result lets the manager dispatch the Facebook login to the
	    // callback registered above.
	    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
}
