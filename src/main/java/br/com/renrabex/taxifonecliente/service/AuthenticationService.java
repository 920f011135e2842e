/*
 * Handles sign-out and login-state checks for an account kept in preferences under PREF_ACCOUNT,
 * plus the Facebook SDK session. Logout rewrites the stored account instead of deleting it, then
 * ends any Facebook session and clears the application's per-session login flag. The other checks
 * read the same stored account, the current Facebook access token or the server config.
 */
package br.com.renrabex.taxifonecliente.service;

import android.content.Context;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

public class AuthenticationService {

	public void authenticate(String email, String password) {
	}

	public void logout(Context context) {
		LoginRequest request = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		// With no stored account there is nothing to clear here.
		if (request != null) {
			// Only the password is dropped, so thereAreUserAndPasswordSaved returns false after
			// logout while the other stored fields stay.
			request.setPassword(null);

			// For an account with a Facebook user id, the company id and re are cleared as well.
			if (!StringUtils.isNullOrEmpty(request.getFacebookUserId())) {
				request.setCompanyid(null);
				request.setRe(null);
			}

			PreferencesUtils.setObject(Constants.PREF_ACCOUNT, request);
		}

		logoutFromFacebook(context);

		TaxifoneClientApplication.setLoginDoneInCurrentSession(false);
	}

	public void logoutFromFacebook(Context context) {
		String facebookId = context.getResources().getString(R.string.facebook_app_id);
		// The SDK logout runs only when a Facebook app id string is configured and an access token
		// currently exists.
		if (!StringUtils.isNullOrEmpty(facebookId) && isLoggedWithFacebook()) {
			LoginManager.getInstance().logOut();
		}
	}

	public boolean isLoggedWithFacebook() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	public boolean thereAreUserAndPasswordSaved() {
		LoginRequest request = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
		return request != null && !StringUtils.isNullOrEmpty(request.getPassword());
	}

	public boolean isFacebookEnabled(ConfigResponse config) {
		// All three flags must hold: the config's particular and Facebook options and the
		// application-wide Facebook switch.
		return config.showParticular()
				&& config.showFacebook()
				&& TaxifoneClientApplication.isFacebookEnabled();
	}
}
