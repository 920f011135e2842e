/*
 * Receives the server's reply to a taxi call sent by CallTaxiFragment.callTaxi and decides what
 * the user sees next, first dismissing the spinner the fragment opened. An authentication error
 * sends the user to the login screen. Status 3 shows the server's question and, on yes, resends
 * the same request with the answer set. Status 1 means success. Any other status shows the
 * server's error text, and a transport failure shows a service-unavailable message.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;

class CallTaxiResultHandler implements OriginalServiceResultHandler {
	
	final CallTaxiFragment fragment;
	final ProgressDialog dialog;
	
	CallTaxiResultHandler(CallTaxiFragment fragment, ProgressDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onSucess(Object data) {
		dialog.dismiss();
		CallTaxiResponse response = (CallTaxiResponse) data;
		if (response.isStatusAuthenticationError()) {
			Activity activity = fragment.getActivity();
			Toast.makeText(activity, R.string.auth_error_log_in_again, Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, LoginTabsActivity.class));
			activity.finish();
			
		} else if ("3".equals(response.getStatus())) {
			new AlertDialog.Builder(fragment.getActivity())
				.setCancelable(false)
				.setTitle(R.string.attention)
				.setMessage(response.getQuestion())
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					fragment.request.setAnswer("yes");
					fragment.callTaxi();
				})
				.setNegativeButton(R.string.no, null)
				.show();
			
		} else if ("1".equals(response.getStatus())) {
			// Sets the application's NewRequest.cleanData flag. An immediate ride then closes this
			// screen and opens the call status screen. A booked ride instead raises the cached
			// count of scheduled requests and shows the booking code and notes.
			TaxifoneClientApplication.State.NewRequest.cleanData  = true;
			if (fragment.request.getDate() == null) {
				fragment.getActivity().finish();
	            new ApplicationNavigator(fragment.getActivity()).showCallStatusScreen();
			
			} else {
				
				// The count is kept as text in the cached config, so it is read, incremented and
				// written back; 2 becomes 3.
				ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
	    		
	    		Integer qtdePedidosAgendados = getNewQtdePedidosAgendados(config);
				config.setQtdePedidosAgendados(qtdePedidosAgendados.toString());
				PreferencesUtils.setObject(Constants.PREF_CONFIG, config);
				
				String msg = String.format(
					fragment.getResources().getString(R.string.request_schedule_code),
					response.getCode(), response.getObs());
				new AlertDialog.Builder(fragment.getActivity())
					.setCancelable(false)
					.setTitle(R.string.request_schedule_success)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						dialog.dismiss();
						fragment.getActivity().finish();
					})
					.show();
			}
		} else {
			String msg = String.format(fragment.getResources().getString(R.string.request_error), response.getError());
			AppUtils.showSimpleDialog(
				fragment.getActivity(),
				fragment.getResources().getString(R.string.attention), msg, "OK");
		}
	}

	@Override
	public void onFailure(String statusMessage) {
		dialog.dismiss();
		AppUtils.showSimpleDialog(
				fragment.getActivity(),
				fragment.getResources().getString(R.string.attention),
				fragment.getResources().getString(R.string.msg_service_unavailable), "OK");
	}
	
	/**
	 * Returns the stored count plus one without saving it.
	 */
	private Integer getNewQtdePedidosAgendados(ConfigResponse config) {
		Integer qtdePedidosAgendados = config.getQtdePedidosAgendadosAsInt();
		qtdePedidosAgendados++;
		return qtdePedidosAgendados;
	}
	
}
