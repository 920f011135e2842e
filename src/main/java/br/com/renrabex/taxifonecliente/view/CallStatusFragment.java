/*
 * Shows the live status of a taxi request and lets the passenger act on it until the ride ends. A
 * Handler-driven poll asks the server for the ride status every seven seconds and stores each
 * answer in taxiStatusResponse. Many show, calculate and dialog methods read that shared response,
 * and its ride status decides which panels, map markers and buttons are visible. Actions that open
 * a dialog or another screen stop the poll first and restart it when the user is done, and a
 * response that arrives while stopped is ignored. Time estimates, the driver picture and link
 * sharing run in background tasks and write back to the views on the main thread, while a
 * successful cancel or rating, a closed ride or the close button flag a config refresh and finish
 * the activity.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.LoginTabsActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.Coordinate;
import br.com.renrabex.taxifonecliente.remote.model.DriverPictureResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.RatingRequest;
import br.com.renrabex.taxifonecliente.remote.model.RatingResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiCancelResponse;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiStatusResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.remote.util.ValueWrapper;
import br.com.renrabex.taxifonecliente.service.DirectionsService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;
import br.com.renrabex.taxifonecliente.view.adapter.SimpleAddressAdapter;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CallStatusFragment extends Fragment {

    /** Setting that points the URL shortener at another host. */
    public static final String URL_SHORTENER_URL_PREFS_KEY = "URL_SHORTENER_URL";

    Button alreadyEmbarkedButton;
    Button closeButton;
    LinearLayout codeLayout;
    TextView codeTextView;
    LinearLayout boardingEstimationLayout;
    TextView boardingEstimationTextView;
    LinearLayout timeToDestinationLayout;
    TextView timeToDestinationTextView;
    ProgressBar progressBar;
    LinearLayout findingTaxiProgressLayout;
    LinearLayout layoutCancel;
    LinearLayout layoutRating;
    Button multipleRatingButton;
    Button ratingButton;
    public static String TAG = "CALL_STATUS_FRAGMENT";
    /**
     * Tempo para atualizar mapa (milisegundos).
     */
    private static final long UPDATE_POSITION = 7000;
    /**
     * Constante para identificar requisição de permissão para fazer ligação.
     */
    private static final int PERMISSION_REQUEST_CALL_PHONE = 0;
    /**
     * Constante para identificar requisição que retorna como resultado um objeto {@link Address}.
     */
    private final static int REQUEST_CODE_SEARCH_DESTINATION = 0;
    /**
     * Loaded from preferences in onCreateView. The map type and key, chat messages and rating
     * items are all read from it, so it must be non-null before any of those paths run.
     */
    ConfigResponse config;
    /**
     * Destination and taxi positions, as "lat,lng" strings, for the last time-to-destination
     * estimate. A new estimate is requested only when either string differs from the one stored
     * here.
     */
    String lastDestinationLatLngStr;
    String lastTaxiLatLngStr;
    /**
     * Created in onActivityCreated on the main thread. It carries both the status poll and the
     * one-second progress tick, so both of them run on the UI thread.
     */
    private Handler handler;
    /**
     * Latest status from the server, null until the first successful poll. Cancel, rating, sharing
     * and destination change read it without a null check, so they assume a poll has already
     * succeeded.
     */
    TaxiStatusResponse taxiStatusResponse;
    /**
     * Account read once in onActivityCreated for the cancel, rating and destination-change
     * requests. Status requests read the account from preferences again each time instead.
     */
    private LoginRequest loginRequest;
    /**
     * Kept across view recreation, because onCreateView only creates it when it is still null.
     */
    CallStatusMapManager mapManager;
    EditText destinationEditText;
    private EditText textComment;
    private LinearLayout destinationLayout;
    private LinearLayout cooperLayout;
    private TextView modelTextView;
    private TextView textCooper;
    private RatingBar ratingBar;
    private ImageButton callDriverButton;
    private Button buttonCancel;
    private Button inlineRatingButton;
    /**
     * Created on the first start and then reused, so removeCallbacks in stopUpdatingCallStatus
     * removes the same instance that was posted.
     */
    private UpdateCallStatusRunnable updateCallStatusRunnable;
    /**
     * Set by stopUpdatingCallStatus and cleared by startUpdatingCallStatus. The runnable and both
     * status callbacks check it, so a poll result that arrives after a stop changes nothing on
     * screen.
     */
    boolean isUpdateStopped;
    /**
     * Holds the number while the call permission is being requested, so onRequestPermissionsResult
     * can place the call once the permission is granted.
     */
    private String phoneToCall;
    /**
     * At most one player exists at a time: playSound releases the previous one, and onPause
     * releases the current one.
     */
    private MediaPlayer mediaPlayer;
    private TextView textObs;
    private LinearLayout prefixLayout;
    private TextView prefixTextView;
    private TextView rideInProgressTextView;
    private ProgressBar findingTaxiProgressBar;
    private TextView findingTaxiProgressTextView;
    private boolean isFirstUpdate = true;
    private ImageView driverPictureImageView;
    private AsyncTask updateDriverPictureAsyncTask;
    /**
     * True once the picture service answered successfully for the current prefix, even if it sent
     * no image. It is reset when the response no longer carries a prefix.
     */
    private boolean driverPictureGotten;
    /**
     * Prefix for which a picture was last requested. When a poll brings a different prefix, a new
     * download starts.
     */
    private String lastPrefix;
    /**
     * Stops a second rating dialog from opening on top of the first. showRating can be reached
     * from the boarding confirmation, from the rating buttons and from a poll with the RATE
     * status.
     */
    private boolean isShowingRatingDialog;
    private boolean showValores;
    private boolean showValoresDescontos;
    /**
     * Sent as msgDriver in every status request built after it is set. Nothing in this class
     * clears it, so later polls repeat the same text until another message replaces it.
     */
    private String driverMessage;
    /**
     * Advances the finding-taxi bar by one step each second and then re-posts itself. With the
     * maximum of 60 set in showFindingTaxiProgressBar, the bar fills in a minute: from 60 the next
     * tick wraps to 0 and it starts over. Only hideFindingTaxiProgressBar removes it from the
     * handler.
     */
    private Runnable findingTaxiProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = findingTaxiProgressBar.getProgress();
            if (progress < findingTaxiProgressBar.getMax()) {
                progress++;
            } else {
                progress = 0;
            }
            findingTaxiProgressBar.setProgress(progress);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_status_fragment, container, false);

        // The config must already be stored in preferences; the map type lookup on the next line
        // reads it without a null check.
        config = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        if (mapManager == null) {
            // A status-specific map type wins when one is set; otherwise the general map type from
            // the same config is used.
            mapManager = CallStatusMapManager.create(this, !StringUtils.isNullOrEmpty(config.getMapTypeStatus()) ? config.getMapTypeStatus() : config.getMapType());
        }
        // Runs for every new view, even when the manager itself was kept from an earlier view.
        mapManager.onCreateView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // carrega os dados de login
        loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);

        // inicializa a imagem de motorista
        driverPictureImageView = (ImageView) getView().findViewById(R.id.driverPictureImageView);
        driverPictureImageView.setVisibility(View.GONE);

        // inicializa o texto de observação
        textObs = (TextView) getView().findViewById(R.id.text_obs);
        textObs.setText("");
        textObs.setVisibility(View.GONE);

        // inicializa o prefixo do táxi
        prefixLayout = (LinearLayout) getView().findViewById(R.id.prefixLayout);
        prefixTextView = (TextView) getView().findViewById(R.id.prefixTextView);

        // inicializa o código da chamada
        codeLayout = (LinearLayout) getView().findViewById(R.id.codeLayout);
        codeTextView = (TextView) getView().findViewById(R.id.codeTextView);
        codeLayout.setVisibility(View.GONE);

        // inicializa o modelo do táxi
        modelTextView = (TextView) getView().findViewById(R.id.modelTextView);

        // inicializa o nome da cooperativa
        cooperLayout = (LinearLayout) getView().findViewById(R.id.cooperLayout);
        textCooper = (TextView) getView().findViewById(R.id.cooperTextView);

        // inicializa o destino
        destinationLayout = (LinearLayout) getView().findViewById(R.id.destinationPlaceLayout);
        destinationEditText = (EditText) getView().findViewById(R.id.destinationEditText);
        destinationEditText.setOnClickListener(view -> selectDestination());
        // Without a key listener the field can still be clicked but not typed into, so the
        // destination changes only through the address search.
        destinationEditText.setKeyListener(null);
        getView().findViewById(R.id.searchDestinationImageButton).setOnClickListener(view -> selectDestination());

        // inicializa a barra de progresso
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // inicializa a barra de progresso "procurando táxi"
        findingTaxiProgressLayout = (LinearLayout) getView().findViewById(R.id.findingTaxiProgressLayout);
        findingTaxiProgressLayout.setVisibility(View.GONE);
        findingTaxiProgressBar = (ProgressBar) getView().findViewById(R.id.findingTaxiProgressBar);
        findingTaxiProgressTextView = (TextView) getView().findViewById(R.id.findingTaxiProgressTextView);

        // inicializa o layout de cancelamento
        layoutCancel = (LinearLayout) getView().findViewById(R.id.layout_cancel);
        layoutCancel.setVisibility(View.GONE);

        // inicializa a estimativa de embarque
        boardingEstimationLayout = (LinearLayout) getView().findViewById(R.id.boardingEstimationLayout);
        boardingEstimationLayout.setVisibility(View.GONE);
        boardingEstimationTextView = (TextView) getView().findViewById(R.id.boardingEstimationTextView);

        timeToDestinationLayout = (LinearLayout) getView().findViewById(R.id.timeToDestinationLayout);
        timeToDestinationLayout.setVisibility(View.GONE);
        timeToDestinationTextView = (TextView) getView().findViewById(R.id.timeToDestinationTextView);

        rideInProgressTextView = (TextView) getView().findViewById(R.id.rideInProgressTextView);
        rideInProgressTextView.setVisibility(View.GONE);

        // inicializa os botões do layout de cancelamento
        buttonCancel = (Button) getView().findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(view -> cancelCall());
        callDriverButton = (ImageButton) getView().findViewById(R.id.callDriverButton);
        callDriverButton.setVisibility(View.GONE);
        alreadyEmbarkedButton = (Button) getView().findViewById(R.id.alreadyEmbarkedButton);
        alreadyEmbarkedButton.setVisibility(View.GONE);
        // Asks the passenger to confirm boarding. Yes goes straight to rating, which also stops
        // the poll; no just closes the question.
        alreadyEmbarkedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.message);
                alert.setMessage(getResources().getString(R.string.has_embarked));
                alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRating();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });
        ratingButton = (Button) getView().findViewById(R.id.ratingButton);
        // With no rating items in the config, a single unnamed item is rated and only its number
        // is sent. With items, each one is rated and sent together with its name.
        ratingButton.setOnClickListener(view -> {
            if (config.getRatingItensList().isEmpty()) {
                showMultipleRatingDialog(Arrays.asList(""), false);
            } else {
                showMultipleRatingDialog(config.getRatingItensList(), true);
            }
        });
        ratingButton.setVisibility(View.GONE);

        // inicializa o layout de avaliação
        layoutRating = (LinearLayout) getView().findViewById(R.id.layout_raiting);
        layoutRating.setVisibility(View.GONE);

        // inicializa o botão que fica dentro do layout de avaliação
        inlineRatingButton = (Button) getView().findViewById(R.id.inlineRatingButton);
        // The keyboard is hidden first so it does not cover the confirmation dialog that
        // ratingCall opens.
        inlineRatingButton.setOnClickListener(view -> {
            UiUtils.hideKeyboard(getActivity());
            ratingCall();
        });

        // inicializa a caixa de texto para comentários para serem enviados durante a nota
        textComment = (EditText) getView().findViewById(R.id.textComment);

        // inicializa a barra de notas
        ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar);

        multipleRatingButton = (Button) getView().findViewById(R.id.multipleRatingButton);
        // Same choice as the rating button: configured items with their names, or else one unnamed
        // item.
        multipleRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasItems = !config.getRatingItensList().isEmpty();
                showMultipleRatingDialog(hasItems ? config.getRatingItensList() : Arrays.asList(""), hasItems);
            }
        });
        multipleRatingButton.setVisibility(View.GONE);

        // inicializa o botão de fechar
        closeButton = (Button) getView().findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> goToHome());
        closeButton.setVisibility(View.GONE);

        // inicializa a atualização de status da chamada
        handler = new Handler();
        startUpdatingCallStatus();

        // taxiStatusResponse is still null on first creation, so these show the default title and
        // hide the model.
        showTitle();
        showModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here stops a notification sound once the screen is paused; playSound creates a
        // new player the next time a message arrives.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission request code has the same value, but permission results arrive through
        // onRequestPermissionsResult, so only the address search lands here.
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_DESTINATION:
                // The search was opened with the poll stopped. On a selection the poll stays
                // stopped until the confirmation dialog decides; if the search is left without a
                // choice, polling resumes at once.
                if (resultCode == Activity.RESULT_OK) {
                    Address address = data.getParcelableExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                    getActivity().runOnUiThread(() -> confirmChangeDestination(address));
                } else {
                    // voltou da busca de endereço porém sem fazer nenhuma seleção
                    startUpdatingCallStatus();
                }
                break;
        }
    }

    /**
     * Stops the poll before the rating dialog opens, so the RATE status is not acted on again
     * while the user rates. In both branches the multiple rating button stays visible so the
     * dialog can be reopened.
     */
    final void showRating() {
        stopUpdatingCallStatus();
        layoutCancel.setVisibility(View.GONE);
        if (config.getRatingItensList().isEmpty()) {
            multipleRatingButton.setVisibility(View.VISIBLE);
            showMultipleRatingDialog(Arrays.asList(""), false);
        } else {
            multipleRatingButton.setVisibility(View.VISIBLE);
            showMultipleRatingDialog(config.getRatingItensList(), true);
        }
    }

    /**
     * Restarts the bar at 0 of 60 and schedules the first tick one second later. onStart calls it,
     * so each return to the screen restarts the count.
     */
    private void showFindingTaxiProgressBar() {
        findingTaxiProgressLayout.setVisibility(View.VISIBLE);
        findingTaxiProgressBar.setMax(60);
        findingTaxiProgressBar.setProgress(0);
        updateFindingTaxiProgressTextView();
        handler.postDelayed(findingTaxiProgressRunnable, 1000);
    }

    /**
     * Shows the local time of the latest refresh; getTaxiStatus calls it after each successful
     * poll.
     */
    final void updateFindingTaxiProgressTextView() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        findingTaxiProgressTextView.setText("Atualizado às " + sdf.format(new Date()) + ", por favor aguarde...");
    }

    /**
     * Removing the runnable is what stops the tick; hiding the layout alone would leave it
     * re-posting every second.
     */
    private void hideFindingTaxiProgressBar() {
        findingTaxiProgressLayout.setVisibility(View.GONE);
        handler.removeCallbacks(findingTaxiProgressRunnable);
    }

    /**
     * Builds one star bar per rating item and sends all values in one rating request when OK is
     * pressed. The price summary is filled from the latest status, and the dialog cannot be
     * dismissed except through OK.
     */
    private void showMultipleRatingDialog(final List<String> ratingItems, final boolean showItemName) {
        if (isShowingRatingDialog) {
            return;
        }
        isShowingRatingDialog = true;

        final LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.multiple_rating_dialog, null);

        LinearLayout ratingItensLayout = (LinearLayout) view.findViewById(R.id.ratingItensLinearLayout);
        CheckBox skipCheckBox = (CheckBox) view.findViewById(R.id.skipRatingCheckBox);
        final EditText commentEditText = (EditText) view.findViewById(R.id.commentsEditText);

        LinearLayout valorLinearLayout = (LinearLayout) view.findViewById(R.id.rideValueLinearLayout);
        LinearLayout valorDescontoLinearLayout = (LinearLayout) view.findViewById(R.id.rideValueDiscountLinearLayout);

        TextView valorTextView = (TextView) view.findViewById(R.id.rideValueWithoutDiscountValueTextView);
        TextView valorDescontoTextView = (TextView) view.findViewById(R.id.rideDiscountValueTextView);
        TextView valorTotalTextView = (TextView) view.findViewById(R.id.rideTotalValueValueTextView);

        //valores para adicionar a tela de avaliação
        if (!taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_RATE)) {
            // Prices appear only for the RATE status and only when a total exists; in every other
            // case the whole price block is hidden.
            valorLinearLayout.setVisibility(View.GONE);
        } else if (StringUtils.isNullOrEmpty(taxiStatusResponse.getPriceTotal())) {
            valorLinearLayout.setVisibility(View.GONE);
        } else if (StringUtils.isNullOrEmpty(taxiStatusResponse.getPriceDiscount()) || taxiStatusResponse.getPriceDiscount().equals("0.00")) {
            // If the discount is empty or exactly "0.00", only the total row shows. Otherwise
            // gross, discount and total are all shown, each with the R$ prefix, for example
            // R$30.00, R$5.00 and R$25.00.
            valorDescontoLinearLayout.setVisibility(View.GONE);
            valorTotalTextView.setText("R$" + taxiStatusResponse.getPriceTotal());
        } else {
            valorTextView.setText("R$" + taxiStatusResponse.getPriceGross());
            valorDescontoTextView.setText("R$" + taxiStatusResponse.getPriceDiscount());
            valorTotalTextView.setText("R$" + taxiStatusResponse.getPriceTotal());
        }

        // Keeps items in insertion order, so the array built on OK lines up index by index with
        // ratingItems. Every item starts at 0, and each star change overwrites its value.
        final LinkedHashMap<String, Integer> ratingItensHashMap = new LinkedHashMap<>();
        for (final String item : ratingItems) {
            View itemView = li.inflate(R.layout.multiple_rating_item, null);
            ratingItensLayout.addView(itemView);

            TextView title = (TextView) itemView.findViewById(R.id.titleTextView);
            title.setText(item);

            final RatingBar itemRatingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            final TextView ratingTextView = (TextView) itemView.findViewById(R.id.ratingTextView);
            // The star value is cast to int, so a half step counts as the lower whole number. The
            // label beside the bar comes from returnRatingText.
            itemRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                int rat = (int) rating;
                String ratString = returnRatingText(rat);
                ratingTextView.setText(ratString);

                ratingItensHashMap.put(item, rat);
            });
            ratingTextView.setText("");
            ratingItensHashMap.put(item, 0);
        }

        AlertDialog.Builder ratingDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so OK is the only way out; it either sends the rating or shows the
        // dialog again.
        ratingDialog.setCancelable(false);
        ratingDialog.setTitle(getString(R.string.rate));
        ratingDialog.setView(view);
        ratingDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Cleared first so that the re-show below can set it again, and so that a later
            // showRating can open a new dialog once this one is sent.
            isShowingRatingDialog = false;

            RatingRequest ratingRequest = new RatingRequest();
            ratingRequest.setVersion(Constants.VERSION);
            ratingRequest.setCompanyId(loginRequest.getCompanyid());
            ratingRequest.setRe(loginRequest.getRe());
            ratingRequest.setMobile(loginRequest.getMobile());

            final StringBuilder sb = new StringBuilder();
            // Builds the rating text. With names, "item:value" pairs are joined by "|": Car rated
            // 4 and Driver rated 0 give "Car:4|Driver:0". Without names the bare values are
            // concatenated, so the single unnamed item rated 5 gives "5".
            final Map.Entry<String, Integer>[] hashMapArray = ratingItensHashMap.entrySet().toArray((Map.Entry<String, Integer>[]) new Map.Entry<?, ?>[0]);
            boolean zeroRating = true;
            for (int i = 0; i < ratingItems.size(); i++) {
                Map.Entry<String, Integer> entry = hashMapArray[i];
                if (showItemName) {
                    sb.append(entry.getKey() + ":" + entry.getValue());
                    if (i == ratingItems.size() - 1) {
                    } else {
                        sb.append("|");
                    }

                } else {
                    sb.append(entry.getValue());
                }
                // zeroRating stays true only when every item was left at 0.
                if (entry.getValue() != 0) {
                    zeroRating = false;
                }
            }
            if (!skipCheckBox.isChecked()) {
                // When nothing was rated and the skip box is not ticked, the passenger gets a
                // toast and the same builder is shown again; nothing is sent.
                if (zeroRating) {
                    Toast.makeText(getActivity(), "Avalie um item ou marque a opção \"Não avaliar agora\".", Toast.LENGTH_SHORT).show();
                    // Any button closes the dialog, so it is shown again with what was filled in.
                    isShowingRatingDialog = true;
                    ((ViewGroup) view.getParent()).removeView(view);
                    // The view was detached from the closed dialog on the line before, because a
                    // view can have only one parent, and setView would reject it otherwise. The
                    // stars and comment typed so far stay in it.
                    ratingDialog.show();
                    return;
                }
            } else {
                // Ticking the skip box sends the request even when all values are 0, marked as not
                // rated now.
                ratingRequest.setWontRateNow(true);
            }
            ratingRequest.setRating(sb.toString());
            ratingRequest.setObs(commentEditText.getText().toString());
            ratingRequest.setCode(taxiStatusResponse.getCode());

            // A status of "1" means success and leaves the screen. Any other status, or a failure,
            // shows a toast while the poll stays stopped, and the multiple rating button remains
            // available.
            TaxifoneServiceClientFactory.create().rating(ratingRequest, new OriginalServiceResultHandler() {

                @Override
                public void onSucess(Object responseObj) {
                    RatingResponse response = (RatingResponse) responseObj;
                    if (response.getStatus().equals("1")) {
                        goToHome();
                    } else {
                        AppUtils.showToastLong(getActivity(), response.getError());
                    }
                }

                @Override
                public void onFailure(String result) {
                    AppUtils.showToastLong(getActivity(), String.format(getResources().getString(R.string.rating_error), result));
                }
            });
        });

        ratingDialog.create().show();
    }

    /**
     * Inicializa a verificação do status da chamada após o atraso dado (milissegundos).
     */
    private void startUpdatingCallStatus(int delay) {
        // Clears the stop flag before posting so the runnable does not return early. Each call
        // posts the shared runnable once more after the given delay.
        isUpdateStopped = false;
        if (updateCallStatusRunnable == null) {
            updateCallStatusRunnable = new UpdateCallStatusRunnable();
        }
        handler.postDelayed(updateCallStatusRunnable, delay);
    }

    /**
     * Inicializa a verificação do status da chamada imediatamente.
     */
    final void startUpdatingCallStatus() {
        startUpdatingCallStatus(0);
    }

    /**
     * Interrompe a verificação do status da chamada.
     */
    final void stopUpdatingCallStatus() {
        // Sets the flag before removing callbacks, so a status request already in flight is
        // ignored when its answer arrives.
        isUpdateStopped = true;
        if (updateCallStatusRunnable != null) {
            handler.removeCallbacks(updateCallStatusRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the finding-taxi bar before any status is known and while the ride is open or
        // forwarded; later statuses skip it.
        mapManager.onStart();

        // inicia o progresso "aguardando confirmação"
        if (taxiStatusResponse == null || taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_OPEN) || taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_FORWARDED)) {
            showFindingTaxiProgressBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Background picture downloads and the progress tick are stopped while the screen is not
        // visible.
        cancelUpdatingDriverPicture();
        hideFindingTaxiProgressBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here keeps the runnable from polling and touching views after the view has been
        // torn down.
        stopUpdatingCallStatus();

        getView().setOnKeyListener(null);
    }

    /**
     * Sends one status request and applies the answer to the screen. The spinner is shown while
     * the request is out; a stop in the meantime makes both callbacks return without touching the
     * views.
     */
    private void getTaxiStatus() {
        if (isUpdateStopped) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        TaxifoneServiceClientFactory.create().status(createTaxiStatusRequest(), new OriginalServiceResultHandler() {

            @Override
            public void onSucess(Object result) {
                if (isUpdateStopped) {
                    return;
                }

                progressBar.setVisibility(View.GONE);

                updateFindingTaxiProgressTextView();

                taxiStatusResponse = (TaxiStatusResponse) result;

                // An authentication error sends the user to the login screen and finishes this
                // activity, so no further polls run from it.
                if (taxiStatusResponse.isStatusAuthenticationError()) {
                    Activity activity = getActivity();
                    Toast.makeText(activity, R.string.auth_error_log_in_again, Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, LoginTabsActivity.class));
                    activity.finish();
                    return;
                }

                // The shared fields are refreshed for every status before the status-specific
                // layout below is chosen.
                showTitle();
                showDriverPicture();
                showObservation();
                showPrefix();
                showModel();
                showCoop();
                showMessage();

                // The request code is shown by default; the OPEN branch hides it again.
                codeTextView.setText(taxiStatusResponse.getCode());
                codeLayout.setVisibility(View.VISIBLE);

                destinationEditText.setText(taxiStatusResponse.getDestination());

                // Still waiting for a driver: the code and boarding estimate are hidden, cancel is
                // offered and only the passenger is on the map.
                if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_OPEN)) {
                    codeLayout.setVisibility(View.GONE);

                    // só mostra estimativa de embarque depois de aceito
                    boardingEstimationLayout.setVisibility(View.GONE);

                    layoutCancel.setVisibility(View.VISIBLE);
                    layoutRating.setVisibility(View.GONE);
                    showPassenger();
                    showCallButton();
                } else if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_FORWARDED)) {
                    layoutCancel.setVisibility(View.VISIBLE);
                    alreadyEmbarkedButton.setVisibility(View.VISIBLE);
                    ratingButton.setVisibility(View.GONE);
                    layoutRating.setVisibility(View.GONE);
                    showPassenger();
                    showTaxi();
                    calculateTaxiArrivalTimeAndShow();
                    showCallButton();
                } else if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_STARTED)) {
                    // não mostra mais estimativa de embarque quando corrida iniciada
                    boardingEstimationLayout.setVisibility(View.GONE);

                    layoutCancel.setVisibility(View.VISIBLE);
                    alreadyEmbarkedButton.setVisibility(View.GONE);
                    ratingButton.setVisibility(View.VISIBLE);
                    layoutRating.setVisibility(View.GONE);
                    showTaxi();
                    String destination = taxiStatusResponse.getDestination();
                    String latDestination = taxiStatusResponse.getLatDestination();
                    String lngDestination = taxiStatusResponse.getLngDestination();
                    // Without a full destination, the passenger marker is removed from the map and
                    // no time to destination is calculated.
                    if (StringUtils.isNullOrEmpty(destination) || StringUtils.isNullOrEmpty(latDestination) || StringUtils.isNullOrEmpty(lngDestination)) {
                        mapManager.hidePassenger();
                    } else {
                        showDestination(latDestination, lngDestination);
                        String destinationLatLngStr = String.format("%s,%s", latDestination, lngDestination);
                        String taxiLatLngStr = String.format("%s,%s", taxiStatusResponse.getLatTaxi(), taxiStatusResponse.getLngTaxi());
                        // The estimate runs only on a change: on the first poll the stored strings
                        // are null, so it runs; if the next poll repeats the same taxi and
                        // destination strings, both checks are false and it is skipped.
                        if (latLngStrHasChanged(lastDestinationLatLngStr, destinationLatLngStr) || latLngStrHasChanged(lastTaxiLatLngStr, taxiLatLngStr)) {
                            calculateTimeToDestinationAndShow();
                            lastDestinationLatLngStr = destinationLatLngStr;
                            lastTaxiLatLngStr = taxiLatLngStr;
                        }
                    }
                } else if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_RATE)) {
                    boardingEstimationLayout.setVisibility(View.GONE);
                    showRating();
                    String latDestination = taxiStatusResponse.getLatDestination();
                    String lngDestination = taxiStatusResponse.getLngDestination();
                    if (StringUtils.isNullOrEmpty(latDestination) || StringUtils.isNullOrEmpty(lngDestination)) {
                        showPassenger();
                        mapManager.hideTaxi();
                    } else {
                        timeToDestinationLayout.setVisibility(View.GONE);
                        showDestination(latDestination, lngDestination);
                        // The taxi marker is removed half a second later on a new main-thread
                        // handler, after the destination marker has been shown.
                        new Handler().postDelayed(() -> mapManager.hideTaxi(), 500);
                    }
                } else if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_CANCELED)) {
                    stopUpdatingCallStatus();

                    findingTaxiProgressLayout.setVisibility(View.GONE);
                    layoutCancel.setVisibility(View.GONE);
                    layoutRating.setVisibility(View.GONE);
                    multipleRatingButton.setVisibility(View.GONE);

                    closeButton.setVisibility(View.VISIBLE);
                } else if (taxiStatusResponse.getRideStatus().equalsIgnoreCase(TaxiStatusResponse.RIDE_STATUS_CLOSE)) {
                    stopUpdatingCallStatus();
                    getActivity().runOnUiThread(() -> goToHome());
                }
            }

            @Override
            public void onFailure(String result) {
                // A failure only hides the spinner and shows a toast. The runnable has already
                // scheduled the next poll, so requests keep repeating every seven seconds. The try
                // block keeps any exception thrown while showing the toast from escaping the
                // callback.
                try {
                    if (isUpdateStopped) {
                        return;
                    }

                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToastLong(getActivity(), getResources().getString(R.string.msg_service_unavailable));
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }
        });
    }

    /**
     * Treats a missing previous value as a change. For "-23.5,-46.6" compared with the same string
     * it returns false; for null or an empty last value it returns true.
     */
    final boolean latLngStrHasChanged(final String lastLatLng, final String latLng) {
        return StringUtils.isNullOrEmpty(lastLatLng) || !lastLatLng.equals(latLng);
    }

    final void showCallButton() {
        // The button is hidden when there is no response, or when there is no prefix and the
        // cooperative's name or phone is missing. With a prefix, or with both cooperative fields,
        // it opens the options list.
        if (taxiStatusResponse == null
                || (StringUtils.isNullOrEmpty(taxiStatusResponse.getPrefix())
                && (StringUtils.isNullOrEmpty(taxiStatusResponse.getNomeCooperativa()) || StringUtils.isNullOrEmpty(taxiStatusResponse.getPhoneCooperativa())))) {
            callDriverButton.setVisibility(View.GONE);
        } else {
            callDriverButton.setVisibility(View.VISIBLE);
            callDriverButton.setOnClickListener(new ShowMessagesOnClickListener());
        }

    }

    /**
     * The passenger marker is shown only when both coordinates parse as numbers; otherwise the map
     * is left as it was.
     */
    final void showPassenger() {
        if (taxiStatusResponse != null) {
            LatLng latLng = parseLatLng(taxiStatusResponse.getLatPassenger(), taxiStatusResponse.getLngPassenger());
            if (latLng != null) {
                mapManager.showPassenger(latLng);
            }
        }
    }

    /**
     * Same rule for the taxi marker, which is also labelled with the prefix.
     */
    final void showTaxi() {
        if (taxiStatusResponse != null) {
            LatLng taxiLatLng = parseLatLng(taxiStatusResponse.getLatTaxi(), taxiStatusResponse.getLngTaxi());
            if (taxiLatLng != null) {
                mapManager.showTaxi(taxiLatLng, taxiStatusResponse.getPrefix());
            }
        }
    }

    final void showDestination(String lat, String lng) {

        // Callers check the strings for emptiness before calling, but a non-numeric value still
        // reaches the manager as null.
        LatLng latDestination = parseLatLng(lat, lng);
        mapManager.showDestination(latDestination);
    }

    /**
     * Mostra a foto do motorista, caso disponível, e oculta a barra de progresso de busca de táxi.
     */
    final void showDriverPicture() {
        driverPictureImageView.setVisibility(View.VISIBLE);

        String prefix = taxiStatusResponse == null ? null : taxiStatusResponse.getPrefix();
        if (StringUtils.isNullOrEmpty(prefix)) {
            driverPictureImageView.setVisibility(View.GONE);
            driverPictureImageView.setImageResource(R.drawable.ic_person_gray_120px);
            driverPictureGotten = false;
            lastPrefix = null;
            cancelUpdatingDriverPicture();
        } else {
            // A download starts when the prefix differs from the one last requested. lastPrefix is
            // updated at once, so later polls with the same prefix do not start it again.
            if (!prefix.equals(lastPrefix) || (driverPictureImageView.getVisibility() == View.GONE && !driverPictureGotten)) {
                updateDriverPicture(prefix, taxiStatusResponse.getCode());
                lastPrefix = prefix;
            }

            // Once a prefix is known a driver has been found, so the searching bar and its tick
            // are stopped.
            hideFindingTaxiProgressBar();
        }
    }

    /**
     * Coloca a observação do status retornado na interface do usuário.
     */
    final void showObservation() {
        String obs = taxiStatusResponse == null ? null : taxiStatusResponse.getObs();
        if (StringUtils.isNullOrEmpty(obs)) {
            textObs.setVisibility(View.GONE);
        } else {
            textObs.setVisibility(View.VISIBLE);
            textObs.setText(obs);
        }
    }

    /**
     * Coloca o prefixo do táxi na interface do usuário ou deixa a área do prefixo oculta (se for nulo ou vazio).
     */
    final void showPrefix() {
        String prefix = taxiStatusResponse == null ? null : taxiStatusResponse.getPrefix();
        if (StringUtils.isNullOrEmpty(prefix)) {
            prefixLayout.setVisibility(View.GONE);
        } else {
            prefixLayout.setVisibility(View.VISIBLE);
            prefixTextView.setText(prefix);
        }
    }

    /**
     * Coloca o modelo do táxi na interface do usuário ou deixa a área do modelo oculta (se for nulo ou vazio).
     */
    final void showModel() {
        String model = taxiStatusResponse == null ? null : taxiStatusResponse.getModel();
        if (StringUtils.isNullOrEmpty(model)) {
            modelTextView.setVisibility(View.GONE);
        } else {
            modelTextView.setVisibility(View.VISIBLE);
            modelTextView.setText(model);
        }
    }

    /**
     * Same pattern as the prefix and model: the cooperative row is visible only when the name is
     * non-empty.
     */
    final void showCoop() {
        String coop = taxiStatusResponse == null ? null : taxiStatusResponse.getCoop();
        if (StringUtils.isNullOrEmpty(coop)) {
            cooperLayout.setVisibility(View.GONE);
        } else {
            cooperLayout.setVisibility(View.VISIBLE);
            textCooper.setText(coop);
        }
    }

    final void showMessage() {
        if (taxiStatusResponse != null && !StringUtils.isNullOrEmpty(taxiStatusResponse.getMsgClient())) {
            // The poll stops while the server message is on screen and resumes when the dialog's
            // close button is pressed.
            stopUpdatingCallStatus();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    AppUtils.showSimpleDialog(activity, activity.getResources().getString(R.string.message),
                            taxiStatusResponse.getMsgClient(),
                            activity.getResources().getString(R.string.close),
                            (dialog, which) -> {
                                startUpdatingCallStatus();
                                dialog.cancel();
                            });
                    // Plays the default notification sound on the notification stream alongside
                    // the dialog.
                    playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
                }
            });
        }
    }

    final void playSound(Uri uri, int streamType) {
        try {
            // The previous player is released first, so repeated messages do not leave players
            // holding audio resources.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(getContext(), uri);
            // prepareAsync returns at once, and playback starts in the prepared callback. Any
            // setup error is only logged, and the dialog still shows.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }
    }

    /**
     * Calcula o tempo de chegada do táxi até a origem e exibe na tela corretamente.
     */
    final void calculateTaxiArrivalTimeAndShow() {
        // Needs both the passenger and taxi coordinates; if either is missing, the boarding row
        // keeps whatever it showed before.
        if (taxiStatusResponse == null) {
            boardingEstimationLayout.setVisibility(View.GONE);
        } else {
            final Coordinate passengerCoordinate = taxiStatusResponse.getPassengerCoordinate();
            final Coordinate taxiCoordinate = taxiStatusResponse.getTaxiCoordinate();
            if (passengerCoordinate != null && taxiCoordinate != null) {
                // Posting to the UI thread makes sure execute() runs on the main thread, as
                // AsyncTask requires. The route estimate itself runs in doInBackground.
                getActivity().runOnUiThread(() -> new AsyncTask<Coordinate, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Coordinate... coords) {
                        final String mapType = config.getMapType();
                        final String mapKey = config.getMapKey();
                        return new DirectionsService().estimateTimeInMinutes(DirectionsService.toLatLng(coords[0]), DirectionsService.toLatLng(coords[1]), mapType, mapKey);
                    }

                    @Override
                    protected void onPostExecute(Integer timeInMinutes) {
                        // A null estimate leaves the boarding row as it was, and formatting errors
                        // are only logged.
                        if (timeInMinutes != null) {
                            try {
                                String timeStr = String.format("%d %s", timeInMinutes, getResources().getString(R.string.minutes));
                                boardingEstimationLayout.setVisibility(View.VISIBLE);
                                boardingEstimationTextView.setText(timeStr);
                            } catch (Exception e) {
                                Log.e(TAG, "erro ao estimar tempo", e);
                            }
                        }
                    }
                }.execute(passengerCoordinate, taxiCoordinate));
            }
        }
    }

    /**
     * Calcula o tempo para chegada até o destino e exibe na tela corretamente.
     */
    final void calculateTimeToDestinationAndShow() {
        // Called only from the STARTED branch, after taxiStatusResponse has been set, and only
        // when both coordinates are present.
        final Coordinate taxiCoordinate = taxiStatusResponse.getTaxiCoordinate();
        final Coordinate destinationCoordinate = taxiStatusResponse.getDestinationCoordinate();
        if (taxiCoordinate != null && destinationCoordinate != null) {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... param) {
                    final String mapType = config.getMapType();
                    final String mapKey = config.getMapKey();
                    return new DirectionsService().estimateTimeInMinutes(DirectionsService.toLatLng(taxiCoordinate), DirectionsService.toLatLng(destinationCoordinate), mapType, mapKey);
                }

                @Override
                protected void onPostExecute(Integer timeInMinutes) {
                    if (timeInMinutes == null) {
                        Toast.makeText(getActivity(), "Não foi possível calcular tempo até destino.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Calendar now = Calendar.getInstance();
                            // Adds the estimate to the current local time. At 14:20 with 15
                            // minutes, the row reads "14:35 h (em 15 mins)" in 24-hour form.
                            now.add(Calendar.MINUTE, timeInMinutes);
                            Date timeAtDestination = now.getTime();
                            String timeAtDestinationString = new SimpleDateFormat("HH:mm").format(timeAtDestination);
                            timeToDestinationTextView.setText(String.format(new Locale("pt", "BR"), "%s h (em %d mins)", timeAtDestinationString, timeInMinutes));
                            timeToDestinationLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.e(TAG, "erro inesperado", e);
                            Toast.makeText(getActivity(), "Não foi possível calcular tempo até destino.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        }
    }

    private void updateDriverPicture(final String prefix, final String code) {
        // Only one download runs at a time: any running task is cancelled first, and AsyncTask
        // does not call onPostExecute for a cancelled task.
        cancelUpdatingDriverPicture();
        updateDriverPictureAsyncTask = new AsyncTask<Void, Void, DriverPictureResponse>() {

            @Override
            protected DriverPictureResponse doInBackground(Void... nulls) {
                // Network or parsing errors are logged and turned into a null response, which
                // onPostExecute ignores.
                try {
                    return TaxifoneServiceClientFactory.create().driverPicture(prefix, code);
                } catch (Exception e) {
                    Log.e(LogUtil.getTag(CallStatusFragment.class), "erro ao obter imagem de motorista", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(DriverPictureResponse response) {
                if (response != null && response.isSuccess()) {
                    // Marked as fetched on any successful answer, even one without an image.
                    driverPictureGotten = true;
                    String imageBase64 = response.getImage();
                    if (!StringUtils.isNullOrEmpty(imageBase64)) {
                        // The image arrives as Base64 text. If the bytes are not a valid image,
                        // decodeByteArray returns null, and the view then shows no picture.
                        byte[] decodedImageBytes = android.util.Base64.decode(imageBase64, android.util.Base64.DEFAULT);
                        Bitmap decodedImageBitmap = BitmapFactory.decodeByteArray(decodedImageBytes, 0, decodedImageBytes.length);
                        driverPictureImageView.setImageBitmap(decodedImageBitmap);
                        driverPictureImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    private void cancelUpdatingDriverPicture() {
        if (updateDriverPictureAsyncTask == null) {
            return;
        }

        // cancel(true) may interrupt the background thread; the field is cleared so the next call
        // starts fresh.
        updateDriverPictureAsyncTask.cancel(true);
        updateDriverPictureAsyncTask = null;
    }

    /**
     * Case-insensitive substring test against the type_message text; it marks the option that
     * opens a free-text input instead of sending a fixed message.
     */
    private boolean sendMessageIsItemTypeMessage(String item) {
        return item.toLowerCase().contains(getString(R.string.type_message).toLowerCase());
    }

    private void sendMessageShowMessageInputDialog() {
        // OK stores the typed text for the next status requests, while cancel sends nothing;
        // either button restarts the poll that the options list stopped.
        View view = getActivity().getLayoutInflater().inflate(R.layout.alertdialog_edittext, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);

        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.type_message)
                .setView(view).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            driverMessage = editText.getText().toString();
            startUpdatingCallStatus();
        }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            startUpdatingCallStatus();
        }).show();
    }

    /**
     * Exibe a caixa de diálogo para compartilhamento da corrida.
     */
    private void shareRide() {
        // Falls back to the company code from resources when the response has none. Both codes
        // must be decimal integers, because Integer.parseInt throws otherwise.
        final String companyCode = StringUtils.isNullOrEmpty(taxiStatusResponse.getCompanyId()) ? getString(R.string.company_code) : taxiStatusResponse.getCompanyId();
        final Integer companyCodeInt = Integer.parseInt(companyCode);
        final Integer rideCodeInt = Integer.parseInt(taxiStatusResponse.getCode());
        // Integer arithmetic with truncation: company 12 and ride 1000 give 12000 / 13 = 923.
        final Integer hash = companyCodeInt * rideCodeInt / 13;

        final String longUrl = String.format("https://rides.example/taxifone/pedido/rota?companycode=%s&qruid=%s&hash=%s", companyCode, taxiStatusResponse.getCode(), hash);

        new ProgressDialogAsyncTask<String>(getActivity(), "Carregando...") {

            @Override
            protected String doInBackground() {
                try {
                    String jsonBody = "{\"longUrl\":\"" + longUrl + "\"}";
                    // The shortener host can be changed through the preference stored under
                    // URL_SHORTENER_URL_PREFS_KEY. Any non-OK reply or exception returns null,
                    // which leads to the shortening-error toast.
                    HttpRequest httpRequest = HttpRequest.post(PreferencesUtils.getString(URL_SHORTENER_URL_PREFS_KEY, "https://www.googleapis.com/urlshortener/v1/url") + "?key=YOUR_API_KEY").contentType("application/json").send(jsonBody);
                    if (httpRequest.ok()) {
                        return httpRequest.body();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
                return null;
            }

            @Override
            protected void onSuccess(String result) {
                try {
                    if (result == null) {
                        Toast.makeText(getContext(), R.string.share_route_shortening_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The short link is read from the "id" field of the JSON reply and shared as
                    // plain text through the system chooser.
                    JSONObject jsonObject = new JSONObject(result);
                    String shortUrl = jsonObject.getString("id");
                    String message = getString(R.string.follow_my_route, shortUrl);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }
        }.execute();
    }

    /**
     * Faz a ligação para o número de telefone dado.
     */
    private void callPhone(final String phoneNumber) {
        // A null number does nothing, which also covers a permission grant that arrives when no
        // number was stored.
        if (phoneNumber == null) {
            return;
        }

        // Without the permission, the number is kept and the request is made.
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            phoneToCall = phoneNumber;
            String[] permissions = {android.Manifest.permission.CALL_PHONE};
            requestPermissions(permissions, PERMISSION_REQUEST_CALL_PHONE);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            getActivity().startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == PERMISSION_REQUEST_CALL_PHONE) {
            // An empty result array means the request was interrupted, so no call is made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(phoneToCall);
            }
        }
    }

    /**
     * Realiza a solicitação de cancelamento ao servidor.
     */
    private void cancelCall() {
        // Three reasons are offered. The middle one depends on whether a driver prefix is known:
        // with none, the reason is that no driver is available; with one, that the driver is late.
        // The chosen text itself is sent to the server as the reason.
        final List<String> reasonsString = new ArrayList<>();
        reasonsString.add(getString(R.string.request_cancel_reason_dont_need_anymore));
        if (taxiStatusResponse == null || StringUtils.isNullOrEmpty(taxiStatusResponse.getPrefix())) {
            reasonsString.add(getString(R.string.request_cancel_reason_no_driver_available));
        } else {
            reasonsString.add(getString(R.string.request_cancel_reason_driver_late));
        }
        reasonsString.add(getString(R.string.request_cancel_reason_others));

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.request_cancel_reason)
                .setItems(reasonsString.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    TaxiCancelRequest request = new TaxiCancelRequest();
                    request.setVersion(Constants.VERSION);
                    request.setCompanyId(loginRequest.getCompanyid());
                    request.setRe(loginRequest.getRe());
                    request.setMobile(loginRequest.getMobile());
                    // Needs a status response for the request code, so cancelling assumes at least
                    // one poll has succeeded.
                    request.setCode(taxiStatusResponse.getCode());
                    request.setReason(reasonsString.get(which));
                    TaxifoneServiceClientFactory.create().cancel(request, new OriginalServiceResultHandler() {

                        @Override
                        public void onSucess(Object responseObj) {
                            TaxiCancelResponse response = (TaxiCancelResponse) responseObj;
                            // Status "1" means the request was cancelled: a toast with the code is
                            // shown and the screen closes. Any other status shows the server's
                            // error and keeps the screen open.
                            if (response.getStatus().equals("1")) {
                                String msgToast = String.format(getResources().getString(R.string.request_cancel_success), taxiStatusResponse.getCode());
                                AppUtils.showToastLong(getActivity(), msgToast);
                                goToHome();
                            } else {
                                AppUtils.showToastLong(getActivity(), response.getError());
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            String msgToast = String.format(getResources().getString(R.string.request_cancel_error), result);
                            AppUtils.showToastLong(getActivity(), msgToast);
                        }
                    });
                })
                .setNegativeButton(getResources().getString(R.string.go_back), null).show();
    }

    /**
     * Avaliação do táxi/viagem.
     */
    private void ratingCall() {
        // A single star value from the inline bar, cast to a whole number; 0 means no star was
        // chosen, so only a warning is shown.
        final String rating = Integer.toString((int) ratingBar.getRating());
        if (rating.equals("0")) {
            AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.rating_select_score), "OK");
            return;
        }

        // The chosen score is repeated in the confirmation; only yes sends the rating together
        // with the comment text.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(String.format(getResources().getString(R.string.rating_confirmation), rating));
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RatingRequest ratingRequest = new RatingRequest();
                ratingRequest.setVersion(Constants.VERSION);
                ratingRequest.setCompanyId(loginRequest.getCompanyid());
                ratingRequest.setRe(loginRequest.getRe());
                ratingRequest.setMobile(loginRequest.getMobile());
                ratingRequest.setRating(rating);
                ratingRequest.setObs(textComment.getText().toString());
                ratingRequest.setCode(taxiStatusResponse.getCode());

                TaxifoneServiceClientFactory.create().rating(ratingRequest, new OriginalServiceResultHandler() {

                    @Override
                    public void onSucess(Object responseObj) {
                        RatingResponse response = (RatingResponse) responseObj;
                        if (response.getStatus().equals("1")) {
                            AppUtils.showToastLong(getActivity(), getResources().getString(R.string.rating_success));
                            goToHome();
                        } else {
                            AppUtils.showToastLong(getActivity(), response.getError());
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        AppUtils.showToastLong(getActivity(), String.format(getResources().getString(R.string.rating_error), result));
                    }
                });
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private LatLng parseLatLng(String latStr, String lngStr) {
        try {
            // Any null or non-numeric string throws inside the try block, so the method returns
            // null instead of a point.
            double lat = Double.parseDouble(latStr);
            double lng = Double.parseDouble(lngStr);
            return new LatLng(lat, lng);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cria a solicitação de status da chamada com os dados necessários.
     */
    private TaxiStatusRequest createTaxiStatusRequest() {
        // The account is read again from preferences on each poll, not taken from the loginRequest
        // field.
        LoginRequest loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT, LoginRequest.class);
        TaxiStatusRequest request = new TaxiStatusRequest();
        request.setVersion(Constants.VERSION);
        request.setCompanyId(loginRequest.getCompanyid());
        request.setName(loginRequest.getName());
        request.setRe(loginRequest.getRe());
        request.setMobile(loginRequest.getMobile());
        // Carries any pending driver message with every status poll.
        request.setMsgDriver(driverMessage);
        return request;
    }

    /**
     * Calculate distance between two points in latitude and longitude.
     * Uses Haversine method as its base.
     *
     * @return Distance in Meters
     */
    public double distanceBetween(LatLng l1, LatLng l2) {
        // Great-circle distance by the haversine formula. Two points 1 degree of latitude apart
        // give c = 0.017453 rad and about 111,107 metres.
        final double lat1 = l1.latitude;
        final double lon1 = l1.longitude;
        final double lat2 = l2.latitude;
        final double lon2 = l2.longitude;

        // The radius is in kilometres; the result is scaled to metres at the end.
        final int R = 6366; // Radius of the earth

        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        // The asin of the square root gives the central angle, valid for the short distances used
        // here and accurate to rounding.
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double distance = R * 1000 * c; // convert to meters
        return distance;
    }

    private LatLng centerBetween(LatLng l1, LatLng l2) {
        final double lat1 = l1.latitude;
        final double lon1 = l1.longitude;
        final double lat2 = l2.latitude;
        final double lon2 = l2.longitude;

        // Plain arithmetic midpoint of the two latitudes and longitudes: from 0,0 to 2,4 it gives
        // 1,2. It does not handle the antimeridian.
        final double centerLat = lat1 + ((lat2 - lat1) * 0.5);
        final double centerLon = lon1 + ((lon2 - lon1) * 0.5);

        final LatLng centerPoint = new LatLng(centerLat, centerLon);

        return centerPoint;
    }

    /**
     * Vai para a tela principal - fecha a tela de chamada.
     */
    final void goToHome() {
        // Flags the config for a refresh on the next screen, then closes this activity.
        new ConfigTracker(getActivity()).setForceConfigUpdate(true);
        getActivity().finish();
    }

    /**
     * Coloca o título nesta tela com base no status do táxi ou com o título dado pelo servidor.
     */
    final void showTitle() {
        // The default title applies until a response exists. A server-supplied title wins, and
        // otherwise the ride status picks a fixed title; an unknown status keeps the default.
        String title = getString(R.string.request);

        if (taxiStatusResponse != null) {
            if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getTitle())) {
                title = taxiStatusResponse.getTitle();
            } else if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getRideStatus())) {
                String rideStatus = taxiStatusResponse.getRideStatus();
                if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_OPEN)) {
                    title = "Localizando Veículo";
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_FORWARDED)) {
                    title = "Veículo a Caminho";
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_STARTED)) {
                    title = "Veículo a Caminho";
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_RATE)) {
                    title = getString(R.string.rate);
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_FINISHED)) {
                    title = getString(R.string.order_finished);
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_CANCELED)) {
                    title = "Corrida Cancelada";
                } else if (rideStatus.equals(TaxiStatusResponse.RIDE_STATUS_CLOSE)) {
                    title = getString(R.string.order_finished);
                }
            }
        }

        getActivity().setTitle(title);
    }

    /**
     * Exibe as mensagens predefinidas para enviar ao motorista e as opções de ligação e compartilhamento da rota.
     */
    private class ShowMessagesOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The poll stays stopped while the options are open. Every exit path restarts it: a
            // message choice at once, a call or share choice and a close after two seconds.
            stopUpdatingCallStatus();

            final List<String> msgList = config.getMsgChatListList();
            final List<String> array = new ArrayList<>();
            // Fixed chat messages are offered only when a driver prefix is known, and they always
            // take the first positions in the list.
            if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getPrefix())) {
                array.addAll(msgList);
            }

            // The index lives in a wrapper because the click lambda can capture only effectively
            // final locals, while the index is set after the declaration. A value of -1 means the
            // option is absent.
            final ValueWrapper<Integer> callDriverOption = new ValueWrapper<>(-1);
            if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getNomeMotorista()) || !StringUtils.isNullOrEmpty(taxiStatusResponse.getPhoneMotorista())) {
                array.add(getResources().getString(R.string.call_driver));
                callDriverOption.val = array.size() - 1;
            }

            final ValueWrapper<Integer> callCompanyOption = new ValueWrapper<>(-1);
            if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getNomeCooperativa()) || !StringUtils.isNullOrEmpty(taxiStatusResponse.getPhoneCooperativa())) {
                String appName = getResources().getString(R.string.app_name);
                array.add(getResources().getString(R.string.call_taxi_company, appName));
                callCompanyOption.val = array.size() - 1;
            }

            array.add(getString(R.string.share_route));
            // Sharing is always the last option. For example, with three messages and a driver but
            // no cooperative: 0 to 2 are messages, 3 calls the driver and 4 shares.
            Integer shareRideOption = array.size() - 1;

            ArrayAdapter<String> arAdapter = new ArrayAdapter<>(getActivity(), R.layout.app_simple_list_item, array.toArray(new String[0]));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_message);

            builder.setAdapter(arAdapter, (dialog, which) -> {
                // Positions below the message count are messages. The type-message entry opens
                // free-text input; any other entry is queued as the driver message for the next
                // status requests.
                if (!StringUtils.isNullOrEmpty(taxiStatusResponse.getPrefix()) && which < config.getMsgChatListList().size()) {
                    if (sendMessageIsItemTypeMessage(array.get(which))) {
                        sendMessageShowMessageInputDialog();
                    } else {
                        driverMessage = msgList.get(which);
                        startUpdatingCallStatus();
                    }
                } else if (which == shareRideOption) {
                    shareRide();
                    startUpdatingCallStatus(2000);
                } else {
                    // A call needs both a name and a phone for the chosen option. If either is
                    // missing, polling just resumes without asking.
                    String nomeMotorista = null, phone = null;
                    if (which == callDriverOption.val) {
                        nomeMotorista = taxiStatusResponse.getNomeMotorista();
                        phone = taxiStatusResponse.getPhoneMotorista();
                    } else if (which == callCompanyOption.val) {
                        nomeMotorista = taxiStatusResponse.getNomeCooperativa();
                        phone = taxiStatusResponse.getPhoneCooperativa();
                    }
                    // Confirm, decline and back-out all restart polling after two seconds, so the
                    // poll never stays stopped after this dialog.
                    if (!StringUtils.isNullOrEmpty(nomeMotorista) && !StringUtils.isNullOrEmpty(phone)) {
                        String msg = String.format(getResources().getString(R.string.call_confirmation), nomeMotorista, phone);
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.message);
                        alert.setMessage(msg);
                        final String phoneStr = phone;
                        alert.setPositiveButton(R.string.yes, (arg0, arg1) -> {
                            try {
                                startUpdatingCallStatus(2000);
                                callPhone(phoneStr);
                            } catch (Exception e) {
                                Log.e(TAG, "erro inesperado", e);
                                Toast.makeText(getActivity(), "Não foi possível realizar chamada.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        alert.setNegativeButton(R.string.no, (arg0, arg1) -> {
                            startUpdatingCallStatus(2000);
                        });
                        alert.setOnCancelListener(d -> startUpdatingCallStatus(2000));
                        alert.create().show();
                    } else {
                        startUpdatingCallStatus(2000);
                    }
                }
            });

            // Backing out of the list or pressing close also resumes polling after two seconds.
            builder.setOnCancelListener(dialog -> startUpdatingCallStatus(2000));
            builder.setNegativeButton(getResources().getString(R.string.close), (dialog, whichButton) -> {
                startUpdatingCallStatus(2000);
            }).create().show();
        }
    }

    class UpdateCallStatusRunnable implements Runnable {

        @Override
        public void run() {
            // Returns without re-posting once stopped, which ends the poll loop until
            // startUpdatingCallStatus posts it again.
            if (isUpdateStopped) {
                return;
            }

            getTaxiStatus();

            // Checked again so that a stop recorded while getTaxiStatus ran does not re-post the
            // runnable.
            if (isUpdateStopped) {
                return;
            }

            // Re-posts itself, so the next request goes out seven seconds after this one was sent,
            // whether or not the answer has come back.
            handler.postDelayed(this, UPDATE_POSITION);
        }
    }

    private void selectDestination() {
        // The poll stays stopped until onActivityResult or the destination dialogs restart it.
        stopUpdatingCallStatus();

        Address address = new Address(Locale.getDefault());
        // The search screen starts from the current destination text as its base address.
        address.setThoroughfare(destinationEditText.getText().toString());

        Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
        intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, address);

        if (taxiStatusResponse != null) {
            // The search is centred on the destination when it parses, otherwise on the passenger.
            // If neither parses, no base position is sent.
            LatLng baseLatLng = parseLatLng(taxiStatusResponse.getLatDestination(), taxiStatusResponse.getLngDestination());
            if (baseLatLng == null) {
                baseLatLng = parseLatLng(taxiStatusResponse.getLatPassenger(), taxiStatusResponse.getLngPassenger());
                if (baseLatLng == null) {
                    baseLatLng = null;
                }
            }
            if (baseLatLng != null) {
                intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, baseLatLng);
            }
        }

        startActivityForResult(intent, REQUEST_CODE_SEARCH_DESTINATION);
    }

    private void confirmChangeDestination(final Address address) {
        // Not cancelable: yes sends the change, while no resumes polling at once.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage("Deseja realmente alterar o destino para \"" + SimpleAddressAdapter.formatAddress(address) + "\"?")
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    changeDestination(address);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> startUpdatingCallStatus())
                .show();
    }

    private void changeDestination(final Address address) {
        // Shared error dialog; its OK restarts the poll, so the poll resumes after any failed
        // change.
        Function<String, Void> alertError = message -> {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startUpdatingCallStatus();
                    })
                    .show();
            return null;
        };

        // The request runs on an IO thread, and the result is handled on the main thread. A thrown
        // error, or a null result, which RxJava 2 turns into an error, shows the generic
        // change-destination error.
        Observable.fromCallable(() -> TaxifoneServiceClientFactory.create().changeDestination(taxiStatusResponse.getCode(), address, loginRequest))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        // A response without success shows the server's error text. On success, an
                        // optional server message is shown before polling resumes; otherwise
                        // polling resumes at once.
                        if (response == null || !response.isStatusSuccess()) {
                            String message = response == null ? getString(R.string.change_destination_error) : response.getError();
                            alertError.apply(message);
                        } else {
                            if (!StringUtils.isNullOrEmpty(response.getMsg())) {
                                new AlertDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setTitle(R.string.attention)
                                        .setMessage(response.getMsg())
                                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                            startUpdatingCallStatus();
                                        })
                                        .show();
                            } else {
                                startUpdatingCallStatus();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                    }
                }, thr -> alertError.apply(getString(R.string.change_destination_error)));
    }

    /**
     * Exibe uma label para o texto da avaliação - paralelo à barra de avaliação.
     */
    private String returnRatingText(int rating) {
        // Labels for whole star values 1 to 5. 0, and any value outside that range, give an empty
        // label.
        if (rating == 0) {
            return "";
        } else if (rating == 1) {
            return "Péssimo";
        } else if (rating == 2) {
            return "Ruim";
        } else if (rating == 3) {
            return "Regular";
        } else if (rating == 4) {
            return "Bom";
        } else if (rating == 5) {
            return "Ótimo";
        }
        return "";
    }

    private int zoomMap(double distance) {
        // Picks a map zoom level from a distance in metres: the larger the distance, the lower the
        // level. For example 111,107 m gives 8 and 3,000 m gives 14, while anything up to 500 m
        // gives 16.
        if (distance > 500000) {
            return 6;
        } else if (distance > 100000) {
            return 8;
        } else if (distance > 50000) {
            return 9;
        } else if (distance > 10000) {
            return 11;
        } else if (distance > 5000) {
            return 12;
        } else if (distance > 2000) {
            return 14;
        } else if (distance > 500) {
            return 15;
        } else {
            return 16;
        }
    }
}
