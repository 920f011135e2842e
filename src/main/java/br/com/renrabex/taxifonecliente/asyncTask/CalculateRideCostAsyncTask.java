/*
 * Estimates a ride's cost in the background and shows it in dialogs on the UI thread. onPreExecute
 * shows a progress dialog that the user cannot cancel. doInBackground gets distance and time from
 * DirectionsService unless they were supplied, builds a car PriceCalculator and, if the config
 * enables moto-taxi, a motorcycle one. It then composes the estimation text. Callers configure the
 * task through chained setters before execute(), and originAddress must be set because both
 * routing and the rate lookup read it. onPostExecute dismisses the progress dialog and, on success
 * only, shows the dialogs and then hands the task to OnSuccess so results can be read through the
 * getters.
 */
package br.com.renrabex.taxifonecliente.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.ValorBandeiradaResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.DirectionsService;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class CalculateRideCostAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "CalculateRideCostAsyncTask";

    private Context context;
    private ProgressDialog carregandoProgressDialog;
    private ConfigResponse config;

    /**
     * Rewritten by every calculate call, so after a moto-taxi run it reflects the motorcycle
     * rates.
     */
    private boolean isUsingRateFromConfig;
    private Address originAddress;
    private LatLng destination;
    private DistanceAndTime distanceAndTime;
    /**
     * May be supplied by the caller. Otherwise it is fetched at most once per task, and the
     * motorcycle calculation reuses it.
     */
    private ValorBandeiradaResponse valorBandeiradaResponse;
    private String estimationMessage;
    private PriceCalculator carCalculator;
    private PriceCalculator motorcycleCalculator;

    /**
     * Set true only after the whole message is built. It gates both the dialogs and the OnSuccess
     * callback.
     */
    private boolean isSuccess;
    private boolean showCityWithoutValuesDialog;

    private boolean showEstimationDialog;
    private CharSequence estimationDialogTitle;

    private OnSuccess onSuccess;

    public interface OnSuccess {
        void execute(CalculateRideCostAsyncTask calculatedAsyncTask);
    }

    enum CarType {
        CAR, MOTORCICLE;
    }

    public CalculateRideCostAsyncTask(Context context, ConfigResponse config) {
        this.context = context;
        this.config = config;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled by the user. It is dismissed in onPostExecute, or in
        // onCancelled if the task is cancelled.
        carregandoProgressDialog = new ProgressDialog(context, 0);
        carregandoProgressDialog.setCancelable(false);
        carregandoProgressDialog.setTitle(context.getResources().getString(R.string.wait));
        carregandoProgressDialog.setMessage(context.getResources().getString(R.string.calculating));
        carregandoProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            // Routing is skipped only when both distance and time were supplied through
            // setDistanceAndTime. A null originAddress throws here and is handled by the catch
            // below.
            if (distanceAndTime == null
                    || distanceAndTime.distanceInKm == null
                    || distanceAndTime.timeInMinutes == null) {
                LatLng originLatLng = new LatLng(originAddress.getLatitude(), originAddress.getLongitude());
                distanceAndTime = new DirectionsService().calculateDistanceAndTimeGoogle(originLatLng, destination);
            }

            // When routing yields nothing, the task ends with isSuccess false and shows no toast.
            if (distanceAndTime == null) return null;

            // The car calculator is always built first, so any remote rate fetch happens here and
            // is reused for the motorcycle.
            carCalculator = calculate(config, CarType.CAR);
            if (carCalculator == null) return null;
            // These weekday and Saturday flag times are copied from config after calculate() has
            // already run inside calculate(). formatResult(d) below is the later call on the
            // calculator.
            carCalculator.setB1StartTime(config.getTarifaBandeira1Inicio());
            carCalculator.setB2StartTime(config.getTarifaBandeira2Inicio());
            carCalculator.setB1StartTimeSaturday(config.getTarifaBandeira1InicioSabado());
            carCalculator.setB1EndTimeSaturday(config.getTarifaBandeira1FimSabado());

            // NumberFormat.getInstance() follows the device locale, so the decimal separator
            // varies. "#.#" keeps at most one fraction digit: 12.34 becomes "12.3" and 5.0 becomes
            // "5".
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.applyPattern("#.#");
            String kmFormatted = df.format(distanceAndTime.distanceInKm);

            StringBuilder message = new StringBuilder();
            message.append("Trajeto: ").append(kmFormatted).append(" km").append("\n");
            message.append("Tempo: ").append(String.valueOf(distanceAndTime.timeInMinutes)).append(" min").append("\n");
            // One Date is used so both vehicle results are formatted for the same instant.
            Date d = new Date();

            // With moto-taxi, both results are labelled. Otherwise the car result appears alone,
            // unlabelled. If the motorcycle rates cannot be had, the whole task fails even though
            // the car price was computed.
            if (config.isMotoTaxi()) {
                motorcycleCalculator = calculate(config, CarType.MOTORCICLE);
                if (motorcycleCalculator == null) return null;

                if (motorcycleCalculator != null) {
                    motorcycleCalculator.setB1StartTime(config.getTarifaBandeira1Inicio());
                    motorcycleCalculator.setB2StartTime(config.getTarifaBandeira2Inicio());
                    motorcycleCalculator.setB1StartTimeSaturday(config.getTarifaBandeira1InicioSabado());
                    motorcycleCalculator.setB1EndTimeSaturday(config.getTarifaBandeira1FimSabado());

                    message.append("\n").append("Táxi:").append("\n").append(carCalculator.formatResult(d));
                    message.append("\n\n").append("Moto-Táxi:").append("\n").append(motorcycleCalculator.formatResult(d));
                }
            } else {
                message.append("\n\n").append(carCalculator.formatResult(d));
            }

            // A non-empty config message replaces the default warning string resource.
            String warning = StringUtils.notEmptyOrElse(config.getTarifaMsg(), context.getString(R.string.ride_cost_warning));
            message.append("\n\n").append(warning);
            isSuccess = true;
            estimationMessage = message.toString();
        } catch (Exception e) {
            Log.e("app", "erro inesperado", e);
            ToastUtil.showWithMainThread("Não foi possível calcular estimativa.", context);
        }
        return null;
    }

    /**
     * Reduces a rate by a percentage, for example rate 10 with discay 20 gives 10 × 0.8 = 8.
     */
    private double applyRateFactor(double rate, double discay) {
        return rate * (1.0 - discay / 100.0);
    }

    /**
     * Builds and runs a PriceCalculator for one vehicle type. It starts from the config prices,
     * where null becomes 0.0, and switches to remote prices when the config rates cannot be used.
     * Returns null when the remote prices cannot be had.
     */
    private PriceCalculator calculate(ConfigResponse config, CarType carType) throws Exception {
        double priceStartB1 = 0.0;
        double priceKmB1 = 0.0;
        double priceKmB2 = 0.0;

        if (carType == CarType.CAR) {
            priceStartB1 = LangUtil.valueOrElse(config.getTarifaBandeirada(), 0.0);
            priceKmB1 = LangUtil.valueOrElse(config.getTarifaKmB1(), 0.0);
            priceKmB2 = LangUtil.valueOrElse(config.getTarifaKmB2(), 0.0);
        } else if (carType == CarType.MOTORCICLE) {
            priceStartB1 = LangUtil.valueOrElse(config.getTarifaMotoBandeirada(), 0.0);
            priceKmB1 = LangUtil.valueOrElse(config.getTarifaMotoKmB1(), 0.0);
            priceKmB2 = LangUtil.valueOrElse(config.getTarifaMotoKmB2(), 0.0);
        }

        // The check uses the fields of the vehicle type being priced. This field is overwritten on
        // every call, and ignoreCityWithoutValues reads whatever the last call left.
        boolean isCar = carType == CarType.CAR;
        // Config rates are used only for a standard origin city with all three prices present. For
        // example, a standard city with a null km B2 price still goes to the remote lookup.
        isUsingRateFromConfig = AddressService.isStandardCity(originAddress, config)
                && (isCar ? config.getTarifaBandeirada() : config.getTarifaMotoBandeirada()) != null
                && (isCar ? config.getTarifaKmB1() : config.getTarifaMotoKmB1()) != null
                && (isCar ? config.getTarifaKmB2() : config.getTarifaMotoKmB2()) != null;

        if (!isUsingRateFromConfig) {
            // A response already set by the caller or by the car call prevents a second network
            // request.
            if (valorBandeiradaResponse == null) {
                // The lookup is keyed by the origin's sub-admin area and admin area.
                valorBandeiradaResponse = TaxifoneServiceClientFactory
                        .create()
                        .valorBandeirada(originAddress.getSubAdminArea(), originAddress.getAdminArea());
            }

            // On a null or error response a toast is shown and no calculator is returned, so the
            // task ends with isSuccess false.
            if (valorBandeiradaResponse == null || valorBandeiradaResponse.isErro()) {
                isSuccess = false;
                ToastUtil.showWithMainThread("Não foi possível obter valores para cálculo de estimativa.", context);
                return null;
            } else {
                if (carType == CarType.CAR) {
                    priceStartB1 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorBandeirada(), 0.0);
                    priceKmB1 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorKmB1(), 0.0);
                    priceKmB2 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorKmB2(), 0.0);
                } else if (carType == CarType.MOTORCICLE) {
                    priceStartB1 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoBandeirada(), 0.0);
                    priceKmB1 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoKmB1(), 0.0);
                    priceKmB2 = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoKmB2(), 0.0);
                }
            }
        }

        PriceCalculator calculator = new PriceCalculator();
        calculator.setDistanceInKm(distanceAndTime.distanceInKm);
        calculator.setPriceStart(priceStartB1);
        calculator.setPriceKmB1(priceKmB1);
        calculator.setPriceKmB2(priceKmB2);
        // A missing rate factor becomes 0.0.
        calculator.setRateFactor(LangUtil.valueOrElse(config.getTarifaFator(), 0.0));
        calculator.setPriceTable(config.getPriceTableItems());
        calculator.setHasDiscount(config.hasDiscount());
        calculator.setDiscountValueString(config.getDescontoValor());
        calculator.setCostMin(config.getRideCostMin());
        // The price is computed here, before the caller adds the flag times and formats the
        // result.
        calculator.calculate();
        return calculator;
    }

    /**
     * Uses pt-BR with no decimals. %.0f rounds half up, so 12.5 gives "R$13" and 12.4 gives
     * "R$12".
     */
    private String formatCurrency(double value) {
        return String.format(new Locale("pt", "BR"), "R$%.0f", value);
    }

    /**
     * Rounds up to a multiple of t, for example n=13 and t=5 gives 5 × ceil(2.6) = 15.
     */
    private double roundUp(double n, double t) {
        return t * Math.ceil(n / t);
    }

    private double roundUp(double value) {
        return Math.ceil(value);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask does not call onPostExecute after cancellation, so the progress dialog must be
        // closed here.
        if (carregandoProgressDialog != null && carregandoProgressDialog.isShowing()) {
            carregandoProgressDialog.dismiss();
        }
    }

    /**
     * True when the last calculate used config rates, or when the remote response reports
     * temCadastro. When false, showDialogs shows the city-without-values notice instead of the
     * estimation.
     */
    public boolean ignoreCityWithoutValues() {
        return isUsingRateFromConfig
                || (valorBandeiradaResponse != null && valorBandeiradaResponse.temCadastro());
    }

    @Override
    protected void onPostExecute(Void unused) {
        // onPostExecute is not reached after cancel(), so this branch only guards an unexpected
        // call.
        if (isCancelled()) {
            return;
        }

        if (carregandoProgressDialog.isShowing()) {
            carregandoProgressDialog.dismiss();
        }

        // On failure no dialog or callback follows. Most failure paths have already shown a toast.
        if (isSuccess) {
            showDialogs();
            if (onSuccess != null) onSuccess.execute(this);
        }
    }

    /**
     * Public so a caller can show the dialogs again later. Both flags default to false, so nothing
     * appears unless the setters enable them.
     */
    public void showDialogs() {
        if (isSuccess) {
            if (ignoreCityWithoutValues()) {
                showEstimation();
            } else {
                showCityWithoutValues();
            }
        }
    }

    private void showCityWithoutValues() {
        // The estimation appears only after OK on this notice. With this flag off, a city without
        // values shows no estimation dialog at all.
        if (showCityWithoutValuesDialog) {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage("Não possuímos valores exatos para a cidade " + originAddress.getSubAdminArea() + "." +
                            " Serão utilizados valores da capital do estado (" + originAddress.getAdminArea() + ").")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        showEstimation();
                    })
                    .show();
        }
    }

    private void showEstimation() {
        if (showEstimationDialog) {
            new AlertDialog.Builder(context)
                    .setTitle(StringUtils.isNullOrEmpty(estimationDialogTitle) ? context.getString(R.string.attention) : estimationDialogTitle)
                    .setMessage(estimationMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    //region getters e setters

    public CalculateRideCostAsyncTask setOriginAddress(Address originAddress) {
        this.originAddress = originAddress;
        return this;
    }

    public CalculateRideCostAsyncTask setDestination(LatLng destinationLatLng) {
        this.destination = destinationLatLng;
        return this;
    }

    public CalculateRideCostAsyncTask setDestinationAddress(Address destinationAddress) {
        // A null address leaves any earlier destination in place.
        if (destinationAddress != null) {
            setDestination(new LatLng(destinationAddress.getLatitude(), destinationAddress.getLongitude()));
        }
        return this;
    }

    public CalculateRideCostAsyncTask setShowCityWithoutValuesDialog(boolean showCityWithoutValuesDialog) {
        this.showCityWithoutValuesDialog = showCityWithoutValuesDialog;
        return this;
    }

    public CalculateRideCostAsyncTask setShowEstimationDialog(boolean showEstimationDialog) {
        this.showEstimationDialog = showEstimationDialog;
        return this;
    }

    public CalculateRideCostAsyncTask setOnSuccess(OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public CalculateRideCostAsyncTask setDistanceAndTime(DistanceAndTime distanceAndTime) {
        this.distanceAndTime = distanceAndTime;
        return this;
    }

    public CalculateRideCostAsyncTask setDistanceAndTime(Double distanceInKm, Integer timeInMinutes) {
        this.distanceAndTime = new DistanceAndTime(distanceInKm, timeInMinutes, false);
        return this;
    }

    public CalculateRideCostAsyncTask setValorBandeiradaResponse(ValorBandeiradaResponse valorBandeiradaResponse) {
        // A preset response lets calculate skip the remote rate lookup when config rates are
        // unusable.
        this.valorBandeiradaResponse = valorBandeiradaResponse;
        return this;
    }

    public CalculateRideCostAsyncTask setEstimationDialogTitle(CharSequence estimationDialogTitle) {
        this.estimationDialogTitle = estimationDialogTitle;
        return this;
    }

    public DistanceAndTime getDistanceAndTime() {
        return distanceAndTime;
    }

    public ValorBandeiradaResponse getValorBandeiradaResponse() {
        return valorBandeiradaResponse;
    }

    public PriceCalculator getCarCalculator() {
        return carCalculator;
    }

    public void setCarCalculator(PriceCalculator carCalculator) {
        this.carCalculator = carCalculator;
    }

    public PriceCalculator getMotorcycleCalculator() {
        return motorcycleCalculator;
    }

    public void setMotorcycleCalculator(PriceCalculator motorcycleCalculator) {
        this.motorcycleCalculator = motorcycleCalculator;
    }

    public String getEstimationMessage() {
        return estimationMessage;
    }

    //endregion
}
