/*
 * Shows the details of one scheduled ride and lets the user cancel it. onActivityCreated hides the
 * content, reads the ride code and a cancel flag from the host activity's intent and the saved
 * account from preferences, then starts a background load of the ride's status. When the load
 * succeeds, showAgendaItem fills the views and hides each row whose data is missing or not
 * positive. Cancelling asks for confirmation, sends a request built from the saved account and the
 * ride code, and on success lowers the stored count of scheduled requests by one.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.GenericRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.text.NumberFormat;

public class AgendaDetailFragment extends Fragment {

    /**
     * Key of the intent extra that holds the ride code; AgendaListFragment sets it on the host
     * activity's intent before showing this fragment.
     */
    public static final String EXTRA_IN_RIDE_CODE = AgendaDetailFragment.class.getName() + ".EXTRA_IN_RIDE_CODE";

    /**
     * Set by the background task and read by showAgendaItem only after a load that did not throw.
     */
    private AgendaItem agendaItem;
    private String rideCode;

    private LinearLayout contentLinearLayout;
    private TextView codeTextView;
    private TextView taxiIdTextView;
    private TextView statusTextView;
    private TextView dateTextView;
    private TextView agendaTextView;
    private TextView addressTextView;
    private TextView cityTextView;
    private TextView stateTextView;
    private LinearLayout destinationLayout;
    private TextView destinationTextView;
    private LinearLayout priceLayout;
    private TextView priceTextView;
    private LinearLayout discountLayout;
    private TextView discountTextView;
    private LinearLayout finalPriceLayout;
    private TextView finalPriceTextView;
    private Button cancelButton;
    private ProgressBar progressBar;
    /**
     * From the intent extra "cancelAgenda", false when absent; when false the cancel button is
     * hidden.
     */
    private boolean flgCancel;
    /**
     * Saved account read once in onActivityCreated; its company id, re and name go into the cancel
     * request.
     */
    private LoginRequest loginRequest;
    /**
     * Kept so onDestroyView can cancel the load.
     */
    private AsyncTask<Void, Void, Void> showAgendaItemTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_detail_fragment, container, false);

        contentLinearLayout = (LinearLayout) view.findViewById(R.id.contentLinearLayout);
        codeTextView = (TextView) view.findViewById(R.id.codeTextView);
        taxiIdTextView = (TextView) view.findViewById(R.id.taxiIdTextView);
        statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        agendaTextView = (TextView) view.findViewById(R.id.agendaTextView);
        addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        // The city is shown in the view with id localityTextView, and the destination in
        // destinationEditText.
        cityTextView = (TextView) view.findViewById(R.id.localityTextView);
        stateTextView = (TextView) view.findViewById(R.id.stateTextView);
        destinationLayout = (LinearLayout) view.findViewById(R.id.destinationLayout);
        destinationTextView = (TextView) view.findViewById(R.id.destinationEditText);
        priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        discountLayout = (LinearLayout) view.findViewById(R.id.discountLayout);
        discountTextView = (TextView) view.findViewById(R.id.discountTextView);
        finalPriceLayout = (LinearLayout) view.findViewById(R.id.finalPriceLayout);
        finalPriceTextView = (TextView) view.findViewById(R.id.finalPriceTextView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content stays hidden until a load succeeds; onPostExecute makes it visible.
        contentLinearLayout.setVisibility(View.GONE);

        // getExtras() must not be null here, so the intent needs at least one extra, which the
        // list screen provides with the ride code.
        rideCode = getActivity().getIntent().getExtras().getString(EXTRA_IN_RIDE_CODE);
        loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

        flgCancel = getActivity().getIntent().getBooleanExtra("cancelAgenda", false);
        // Found through the activity, not through this fragment's view.
        cancelButton = (Button) getActivity().findViewById(R.id.btnCancel);
        if (!flgCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Confirma o cancelamento da corrida?");

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        TaxiCancelRequest request = new TaxiCancelRequest();
                        request.setCompanyId(loginRequest.getCompanyid());
                        request.setRe(loginRequest.getRe());
                        request.setName(loginRequest.getName());
                        request.setCode(rideCode);

                        // The result comes back through the handler, and the fragment may be
                        // detached by then, so each UI step checks getActivity() first.
                        TaxifoneServiceClientFactory.create().cancel(request, new OriginalServiceResultHandler() {

                            @Override
                            public void onSucess(Object result) {
                                TaxiCancelResponse response = (TaxiCancelResponse) result;
                                // Only status "1" counts as success; any other value shows the
                                // server's error text.
                                if (response.getStatus().equals("1")) {
                                    if (getActivity() != null)
                                        AppUtils.showToastLong(getActivity(), "Corrida " + rideCode + " cancelada com sucesso.");
                                    // The stored config keeps the count of scheduled requests as a
                                    // string. It is read, lowered by one and written back, even if
                                    // the fragment is no longer attached.
                                    ConfigResponse config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
                                    Integer qt = config.getQtdePedidosAgendadosAsInt();
                                    // Floors at 0: a count of 3 becomes 2, 0 stays 0, and a
                                    // negative count becomes 0.
                                    qt = qt >= 1 ? qt - 1 : 0;
                                    config.setQtdePedidosAgendados(qt.toString());
                                    PreferencesUtils.setObject(Constants.PREF_CONFIG, config);
                                    // After a successful cancel, the user leaves the detail
                                    // screen, unless the user has left it already.
                                    if (getActivity() != null)
                                        getActivity().onBackPressed();
                                } else if (getActivity() != null) {
                                    AppUtils.showToastLong(getActivity(), response.getError());
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                if (getActivity() != null)
                                    AppUtils.showToastLong(getActivity(), "Não foi possivel cancelar a corrida.\r\n" + errorMessage);
                            }
                        });
                    }
                });

                // Declining only closes the dialog; no request is sent.
                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Found in the fragment's own view, which exists here because onCreateView has returned.
        progressBar = (ProgressBar) getView().findViewById(R.id.loadingProgressBar);

        showAgendaItemTask = new ShowAgendaItemAsynkTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load runs again when the view is created again.
        showAgendaItemTask.cancel(true);
    }

    /**
     * Called only from onPostExecute after a successful load, so agendaItem is already set.
     */
    private void showAgendaItem() {

        codeTextView.setText(agendaItem.getCode());
        taxiIdTextView.setText(agendaItem.getTaxiId());
        statusTextView.setText(agendaItem.getStatus());
        dateTextView.setText(agendaItem.getDateFormated());

        // Without a schedule date the whole schedule row is hidden; that row is looked up through
        // the activity.
        if (agendaItem.getScheduleDate() != null) {
            agendaTextView.setText(agendaItem.getScheduleDateFormated());
        } else {
            getActivity().findViewById(R.id.agendaLinearLayout).setVisibility(View.GONE);
        }

        addressTextView.setText(agendaItem.getAddress());
        cityTextView.setText(agendaItem.getCity());
        stateTextView.setText(agendaItem.getState());

        String destination = agendaItem.getDestination();
        // A null or empty destination hides the destination row.
        if (!StringUtils.isNullOrEmpty(destination)) {
            destinationTextView.setText(destination);

        } else {
            destinationLayout.setVisibility(View.GONE);
        }

        // The currency symbol and separators follow the device's default locale.
        NumberFormat nf = NumberFormat.getCurrencyInstance();

        Double discount = agendaItem.getDiscount();
        // The original price is shown only next to a positive discount. A discount of 5.0 on a
        // price of 30.0 shows both rows, while a null or zero discount hides both.
        if (discount != null && discount > 0) {
            discountTextView.setText(nf.format(discount));

            Double price = agendaItem.getPrice();
            if (price != null)
                priceTextView.setText(nf.format(price));
        } else {
            discountLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
        }

        Double finalPrice = agendaItem.getFinalPrice();
        // A null, zero or negative final price hides its row; 25.5 is shown as a currency amount.
        if (finalPrice != null && finalPrice > 0) {
            finalPriceTextView.setText(nf.format(finalPrice));
        } else {
            finalPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the ride status off the main thread, then updates the views on the main thread in
     * onPostExecute.
     */
    class ShowAgendaItemAsynkTask extends AsyncTask<Void, Void, Void> {

        /**
         * Starts true and is cleared only when the request throws.
         */
        private boolean isSuccess = true;
        private String errorMessage;

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                GenericRequest request = new GenericRequest();
                request.put("code", rideCode);
                // The ride code is the only field sent. The returned item is stored in the
                // fragment's field for showAgendaItem.
                agendaItem = TaxifoneServiceClientFactory.create().rideStatus(request);
            } catch (Exception e) {
                // Any exception is logged and becomes the short message that onPostExecute shows.
                Log.e(LogUtil.getTag(AgendaDetailFragment.class), "erro ao obter dados de corrida", e);

                isSuccess = false;
                errorMessage = "Erro ao obter detalhes do pedido.";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A task cancelled by onDestroyView touches no views.
            if (isCancelled()) {
                return;
            }

            if (isSuccess) {
                progressBar.setVisibility(View.GONE);
                showAgendaItem();
                contentLinearLayout.setVisibility(View.VISIBLE);

            } else {
                // On failure the progress bar stays visible and the content stays hidden; a short
                // toast is the only report.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
