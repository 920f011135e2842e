/*
 * Builds and sends a taxi call request from a screen where the user reviews the pickup address and
 * chooses a destination, preferences, company, payment, booking time and discount. setup reads the
 * request, origin address and config from the hosting activity's intent extras, adds account data
 * to the request and wires the listeners. Each change, and each result returned by the preference,
 * company, payment and destination screens, edits or replaces the shared request field and then
 * calls showRequest, which redraws the summaries, visibilities and fare estimate. The call button
 * runs validateRequestNumberAndContinue, then validateOtherFieldsAndContinue, then confirmCall,
 * then callTaxi, and each step can stop at a dialog. The server reply goes to
 * CallTaxiResultHandler, which may call callTaxi again.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenrodex.commons.utils.AppUtils;
import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPreferencesActivity;
import br.com.renrabex.taxifonecliente.asyncTask.CalculateRideCostAsyncTask;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.NewCallTaxiCompanyActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.model.ModelLocator;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.DummyPriceCalculator;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.LocaleUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;

import com.google.android.gms.maps.model.LatLng;
import com.ptashek.widgets.datetimepicker.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

public class CallTaxiFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult. onActivityResult matches the preference,
     * company, payment and destination codes to decide which returned extra replaces the request.
     */
    private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;
    private static final int REQUEST_CODE_SEARCH_DESTINATION = 1;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PAYMENTS = 2;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PLUS = 3;
    private static final int REQUEST_CODE_SET_PREFERENCES = 4;
    private static final int REQUEST_CODE_SET_COMPANY = 5;
    private static final int REQUEST_CODE_SET_PAYMENT = 6;
    /**
     * Minimum lead time for a booking. The date picker rejects times earlier than now plus this
     * many minutes, and validateOtherFieldsAndContinue checks again because a chosen time can fall
     * inside the window while the screen stays open.
     */
    private static final int BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE = 30;

    /**
     * Intent extra keys read in setup, prefixed with the class name so they cannot collide with
     * other extras on the same intent.
     */
    public static final String EXTRA_REQUEST = CallTaxiFragment.class.getName() + ".EXTRA_REQUEST";
    public static final String EXTRA_ADDRESS = CallTaxiFragment.class.getName() + ".EXTRA_ADDRESS";
    public static final String EXTRA_DESTINATION = CallTaxiFragment.class.getName() + ".EXTRA_DESTINATION";
    public static final String EXTRA_CONFIG = CallTaxiFragment.class.getName() + ".EXTRA_CONFIG";
    public static final String EXTRA_CALL_TAXI_LINK_DATA = CallTaxiFragment.class.getName() + ".EXTRA_CALL_TAXI_LINK_DATA";
    /**
     * Preferences key of a counter that outlives the screen; setupCallTaxiRequest raises it by one
     * on every screen setup to number requests.
     */
    private static final String REQUEST_SEQ_PREFS_KEY = CallTaxiFragment.class.getName() + ".REQUEST_SEQ_PREFS_KEY";
    private EditText addressEditText;
	private EditText addressNumberEditText;
    private EditText referenceEditText;
    private EditText favoriteEditText;
	private CheckBox favoriteCheckBox;
	private ConfigResponse config;
	private LoginRequest loginRequest;
	/**
	 * Package-private so CallTaxiResultHandler can set the answer on it and read its booking date.
	 * The whole object is replaced when a sub-screen returns its copy, so any reference taken
	 * earlier still points to the old object.
	 */
	CallTaxiRequest request;
	private Address originAddress;
	private Address destinationAddress;
	private EditText destinationEditText;
	private LinearLayout destinationLayout;
    private RadioGroup requestTypeRadioGroup;
	private boolean isSearchingDestinationAddress;
	private RadioButton personRadioButton;
	private RadioButton companyRadioButton;
    private LinearLayout preferencesLayout;
	private TextView preferencesDescriptionTextView;
	private LinearLayout companyLayout;
	private TextView companyDescriptionTextView;
	private LinearLayout paymentLayout;
	private TextView paymentDescriptionTextView;
	private LinearLayout bookingDateLayout;
	private TextView bookingDateDescriptionTextView;
    private LinearLayout discountLayout;
    private Switch discountSwitch;
	private TextView priceDescriptionTextView;
	private Button callTaxiButton;
	private CallTaxiLinkData callTaxiLinkData;
    /**
     * Last fare computed by showCalculateRideCostResult; null when the calculator gave no cost.
     */
    private Double price;
	/**
	 * True only when the config offers both company and private rides and the account is a company
	 * account. In that case the call button requires a request type before it starts validating.
	 */
	private boolean isShowCompanyAndParticular;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater
				.inflate(R.layout.call_taxi_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before setup writes into them. onActivityCreated runs after
		// onCreateView, so both getView() and the activity's views exist by then.
		bindViews();
		setup();
		
	}
	
	private void bindViews() {
		// Some views are found through the activity and others through the fragment's root view.
		// The activity lookup searches the whole window, this fragment's layout included.
		addressEditText = (EditText) getActivity().findViewById(R.id.text_address);
		addressNumberEditText = (EditText) getActivity().findViewById(R.id.text_address_number);
		referenceEditText = (EditText) getActivity().findViewById(R.id.text_reference);
		
		destinationLayout = (LinearLayout) getActivity().findViewById(R.id.destinationLayout);
		destinationEditText = (EditText) getActivity().findViewById(R.id.destinationEditText);
		
		requestTypeRadioGroup = (RadioGroup) getActivity().findViewById(R.id.accountTypeRadioGroup);
		personRadioButton = (RadioButton) getActivity().findViewById(R.id.radioPerson);
		companyRadioButton = (RadioButton) getActivity().findViewById(R.id.radioCompany);
		
		preferencesLayout = (LinearLayout) getView().findViewById(R.id.preferencesLayout);
		preferencesDescriptionTextView = (TextView) getView().findViewById(R.id.preferencesDescriptionTextView);
		// Shrinks the preference summary text so it fits in at most two lines as it grows.
		AutofitHelper.create(preferencesDescriptionTextView).setMaxLines(2);
		
		companyLayout = (LinearLayout) getView().findViewById(R.id.companyLayout);
		companyDescriptionTextView = (TextView) getView().findViewById(R.id.companyDescriptionTextView);
		
		paymentLayout = (LinearLayout) getView().findViewById(R.id.paymentLayout);
		paymentDescriptionTextView = (TextView) getView().findViewById(R.id.paymentDescriptionTextView);
		
		bookingDateLayout = (LinearLayout) getView().findViewById(R.id.bookingDateLayout);
		bookingDateDescriptionTextView = (TextView) getView().findViewById(R.id.bookingDateDescriptionTextView);

        discountLayout = (LinearLayout) getActivity().findViewById(R.id.discountLayout);
        discountSwitch = (Switch) getView().findViewById(R.id.discountSwitch);
		
		priceDescriptionTextView = (TextView) getActivity().findViewById(R.id.priceDescriptionTextView);

	}

    /**
     * Numbers the request and copies account identity and credentials onto it. request,
     * loginRequest, config and originAddress must already be set, as setup does. The counter is
     * saved before use, so a stored 41 becomes 42 both in preferences and on the request, even if
     * the call is never sent.
     */
    private CallTaxiRequest setupCallTaxiRequest() {
        int requestSeq = PreferencesUtils.getInt(REQUEST_SEQ_PREFS_KEY) + 1;
        PreferencesUtils.setInt(REQUEST_SEQ_PREFS_KEY, requestSeq);
        request.setSeq(requestSeq);
        request.setEmail(loginRequest.getEmail());
        request.setPassword(loginRequest.getPassword());
        request.setVersion(Constants.VERSION);
        request.setRe(loginRequest.getRe());
        request.setCpf(loginRequest.getCpf());
        request.setName(loginRequest.getName());
        request.setMobile(loginRequest.getMobile());
        request.setOrigin(originAddress);
        // The first car type and the first driver language in the config become defaults only when
        // the list is non-empty and its first entry is not empty. Otherwise the request keeps the
        // values it already has.
        List<String> listCarType = config.getCarTypeList();
        if(!listCarType.isEmpty() && !listCarType.get(0).isEmpty()){
            request.setCarType(listCarType.get(0));
        }
        List<String> listDriverLanguage = config.getDriverLanguageList();
        if(!listDriverLanguage.isEmpty() && !listDriverLanguage.get(0).isEmpty()){
            request.setDriverLanguage(listDriverLanguage.get(0));
        }
        return request;
    }

	private void setup() {
		// Every extra comes from the hosting activity's intent, not from fragment arguments.
		Bundle extras = getActivity().getIntent().getExtras();
		// A config passed in the intent takes precedence over the one cached in preferences.
		config = extras.containsKey(EXTRA_CONFIG) ? (ConfigResponse) extras
				.get(EXTRA_CONFIG) : PreferencesUtils.getObject(Constants.PREF_CONFIG,
				ConfigResponse.class);
		loginRequest = PreferencesUtils.getObject(Constants.PREF_ACCOUNT,
                LoginRequest.class);
		request = (CallTaxiRequest) extras.get(EXTRA_REQUEST);
		originAddress = (Address) extras.get(EXTRA_ADDRESS);

        // Returns the same object it filled in, which is why request and originAddress are read
        // from the extras before this line.
        request = setupCallTaxiRequest();
		
		destinationAddress = (Address) extras.get(EXTRA_DESTINATION);
		// A destination given at launch is written to the request both as text and as a
		// latitude,longitude string, for example -23.5,-46.6.
		if (destinationAddress != null) {
			String destination = formatDestination(destinationAddress);
			request.setDestination(destination);
			request.setDestinationLatLng(destinationAddress.getLatitude() + "," + destinationAddress.getLongitude());
			destinationEditText.setText(destination);
		}
		
		callTaxiLinkData = (CallTaxiLinkData) extras.get(EXTRA_CALL_TAXI_LINK_DATA);
		
		// Fixes the request type early for accounts that cannot choose: if private rides are
		// offered and either company rides are not offered or the account is personal, the type
		// becomes private. showRequest repeats this rule on every redraw.
		boolean isCompany = PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY; 
		isShowCompanyAndParticular = config.showEmpresa() && config.showParticular() && isCompany;
		if (config.showParticular() && (!config.showEmpresa() || !isCompany))
			request.setRequestType("particular");
		
		// Appends the number to the street unless the street text already contains it. Address Rua
		// A with number 100 gives Rua A, 100, while Rua A, 100 with number 100 stays unchanged.
		List<String> addressParts = new ArrayList<>();
		addressParts.add(request.getAddress());
		if (!LangUtil.isNullOrEmpty(request.getAddressNumber())
				&& !request.getAddress().contains(request.getAddressNumber())) {
			addressParts.add(request.getAddressNumber());
		}
		addressEditText.setText(TextUtils.join(", ", addressParts));
		// The address cannot be edited here; tapping it shows a toast telling the user to go back
		// to the previous screen.
		addressEditText.setOnClickListener(view ->
				Toast.makeText(
						getContext(),
					 	"Para alterar, volte a tela anterior.",
					 	Toast.LENGTH_LONG).show());
		
		// The number field is hidden but still holds the number. The validation steps, callTaxi
		// and onBackPressed read it from this field.
		addressNumberEditText.setText(request.getAddressNumber());
		addressNumberEditText.requestFocus();
		addressNumberEditText.setVisibility(View.GONE);
		// A null key listener makes the field read-only while keeping it clickable, so the toast
		// can still appear.
		addressEditText.setKeyListener(null);
		
		// The reference is prefilled only when it does not already appear in the address text and
		// contains no comma, so text already shown in the address is not repeated.
		if (request.getReference() != null
				&& !request.getAddress().contains(request.getReference())
				&& !request.getReference().contains(",")) {
			referenceEditText.setText(request.getReference());
		}
		
		favoriteEditText = (EditText) getActivity().findViewById(R.id.text_favorite_name);
		favoriteCheckBox = (CheckBox) getActivity().findViewById(R.id.checkBoxFavorite);
		// Checking the box shows the favorite name field. Unchecking hides it and clears the name,
		// so callTaxi will not save a favorite.
		favoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
		
            if (isChecked) {
                favoriteEditText.setVisibility(View.VISIBLE);
            } else {
                favoriteEditText.setVisibility(View.INVISIBLE);
                favoriteEditText.setText("");
            }
		});

        // When the origin address carries a favorite name in its extras, the reference, the
        // favorite checkbox and the name are prefilled from it. A reference is copied only
        // together with a name.
        Bundle extraFavoriteAddress = originAddress.getExtras();

        if (extraFavoriteAddress != null) {
            String extraAddressName = (String) extraFavoriteAddress.getSerializable("EXTRA_FAVORITE_ADDRESS_NAME");
            String extraAddressReference = (String) extraFavoriteAddress.getSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE");
            if (extraAddressName != null) {
                referenceEditText.setText(extraAddressReference);
                favoriteCheckBox.setChecked(true);
                favoriteEditText.setText(extraAddressName);
                favoriteEditText.setVisibility(View.VISIBLE);
            }
        }

        // The destination row, the search button and the text field all open the same address
        // search.
        destinationLayout.setOnClickListener(view ->
				searchDestination());
		
		getActivity().findViewById(R.id.destinationSearchImageButton).setOnClickListener(view ->
				searchDestination());
		
		destinationEditText.setOnClickListener(view ->
				searchDestination());
		
		// Choosing a private ride clears the payment and every company field (company, levels,
		// cost centre ids and text, extras, e-ticket password), so nothing picked for a company
		// stays on a private request.
		personRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				request.setRequestType("particular");
				
				request.setPayment(null);
				request.setCompanyId(null);
				request.setLevel1Id(null);
				request.setLevel2Id(null);
				request.setCentroCustoUnidadeId(null);
				request.setCentroCustoDepartamentoId(null);
				request.setCentroCusto(null);
				request.setExtra1(null);
				request.setExtra2(null);
				request.setSenhaEticket(null);
				
				showRequest();
			}
		});

        // Choosing a company ride clears payment, promo code and discount, then opens company
        // selection, which only redraws when the account has no companies.
        companyRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
	        if (isChecked) {
	            request.setRequestType("empresa");
	            
	            request.setPayment(null);
	            request.setPromoCode(null);
	            request.setDiscount(null);
	            
	            showCompanyActivity();
	        }
        });
		
		// The preference screen gets a serialized copy of the request; its edits come back through
		// onActivityResult under REQUEST_CODE_SET_PREFERENCES.
		preferencesLayout.setOnClickListener(view -> {
			Intent intent = new Intent(getActivity(), CallTaxiPreferencesActivity.class);
			intent.putExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST, request);
			startActivityForResult(intent, REQUEST_CODE_SET_PREFERENCES);
		});
		preferencesDescriptionTextView.setText("");
		
		companyLayout.setOnClickListener(view -> {
			showCompanyActivity();
		});
		companyDescriptionTextView.setText("");
		// The company row is hidden unless company rides are offered and the account is a company
		// account. showRequest later adjusts it by request type.
		if (!config.showEmpresa() || !isCompany) {
			companyLayout.setVisibility(View.GONE);
		}
		
		paymentLayout.setOnClickListener(view -> {

            // Payment options depend on the request type, so the payment screen stays closed until
            // a type is set.
            if(request.getRequestType() == null){
                AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.select_request_type), "OK");
            } else {
                Intent intent = new Intent(getActivity(), CallTaxiPaymentActivity.class);
                intent.putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
                startActivityForResult(intent, REQUEST_CODE_SET_PAYMENT);
            }
		});
		paymentDescriptionTextView.setText("");
		
		bookingDateLayout.setOnClickListener(view -> {
			showDateTimeDialog();
		});
		bookingDateDescriptionTextView.setText("");
		// Advance booking is offered only when the config enables it.
		if (!config.showAgenda())
			bookingDateLayout.setVisibility(View.GONE);

        // The discount switch gets a label and a listener only when the config supplies a discount
        // label.
        if(!LangUtil.isNullOrEmpty(config.getDesconto())){
            discountSwitch.setText(config.getDesconto());
            discountSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                discountOnCheckedChange(buttonView, isChecked);
            });
        }
		
		callTaxiButton = (Button) getActivity().findViewById(R.id.btnNext);
		callTaxiButton.setOnClickListener(view -> {

			// When both ride types are offered, the user must pick one before the validation chain
			// starts.
			if (isShowCompanyAndParticular && LangUtil.isNullOrEmpty(request.getRequestType()))
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.select_request_type), "OK");
			else
				validateRequestNumberAndContinue();
		});
		
		// First render, after every field and listener is in place.
		showRequest();
	}

    /**
     * Turning the switch on is confirmed by a dialog whose HTML message comes from the config,
     * decoded by StringUtils.urlDecode, and it takes effect only while the discount row is
     * visible. A message containing a question mark becomes a yes/no question, and no turns the
     * switch back off. Any other message is an acknowledgement that cannot be dismissed without
     * yes. An empty message returns early and leaves the request unchanged. Turning the switch off
     * clears the discount at once.
     */
    private void discountOnCheckedChange(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            if(discountLayout.getVisibility() == View.VISIBLE){
                String rawDescontoMsg = config.getDescontoMsg();
                if(LangUtil.isNullOrEmpty(rawDescontoMsg)) {
                    return;
                }
                String descontoMsg = StringUtils.urlDecode(rawDescontoMsg);

                if (descontoMsg.contains("?")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.attention).setMessage(Html.fromHtml(descontoMsg))
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                request.setDiscount(true);
                                showRequest();
                            }).setNegativeButton(R.string.no, (dialog, which) -> {
                                // Unchecking here calls this method again with isChecked false,
                                // and that call also sets the discount to false and redraws.
                                discountSwitch.setChecked(false);
                                request.setDiscount(false);
                                showRequest();
                            }).show();

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.attention).setMessage(Html.fromHtml(descontoMsg))
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                request.setDiscount(true);
                                showRequest();
                            }).setCancelable(false).show();
                }
            }
        }else{
            request.setDiscount(false);
            showRequest();
        }
    }

    /**
     * Opens company selection only when there is something to choose. If no companies are parsed
     * from the account, the view just redraws. A single company for which
     * thereIsNoCompanyOptionToChoose holds is assigned directly, without opening a screen.
     */
    private void showCompanyActivity() {
	    List<Company> companies = Company.parseCompanies(loginRequest.getEmpresasSerializadas());
	    if (companies.isEmpty()) {
	        this.showRequest();
	        return;
	    }
	    if (companies.size() == 1 && thereIsNoCompanyOptionToChoose(companies.get(0))) {
	        this.request.setCompanyId(companies.get(0).getId());
	        this.request.setCompanyName(companies.get(0).getName());
	        this.showRequest();
	        return;
	    }

        if (TaxifoneClientApplication.isDebuggable()) {
            Intent intent = new Intent(this.getActivity(), NewCallTaxiCompanyActivity.class);
            intent.putExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST, request);
            startActivityForResult(intent, REQUEST_CODE_SET_COMPANY);
        } else {
            Intent intent = new Intent(this.getActivity(), NewCallTaxiCompanyActivity.class);
            intent.putExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST, request);
            startActivityForResult(intent, REQUEST_CODE_SET_COMPANY);
        }

    }

	@Override
    public void onResume() {
        super.onResume();
        
        // Constants.resetCompany is a static flag that is consumed once here. It clears both radio
        // buttons and the request type, so the user must pick the type again; unchecking does not
        // trigger the radio listeners' actions.
        if (Constants.resetCompany) {
       	 companyRadioButton.setChecked(false);
       	 personRadioButton.setChecked(false);
       	 request.setRequestType(null);
       	 Constants.resetCompany = false;
        }
    }
	
	/**
	 * Redraws every summary from the request and recomputes derived state after any change. It
	 * hides the price first. When fare calculation is enabled and a destination is known, it
	 * starts a new estimate, which shows the price again when it finishes.
	 */
	private void showRequest() {
		showPreferencesDescription();
		showCompanyDescription();
		showPaymentDescription();
		
		if (request.getDate() == null) {
			bookingDateDescriptionTextView.setText("");
		} else {
			// Booking dates appear as day/month hour:minute, for example 05/03 14:30.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
			bookingDateDescriptionTextView.setText(formatter.format(request.getDate()));
		}
		
		priceDescriptionTextView.setVisibility(View.INVISIBLE);
		
		if (this.config.isCalcularValorCorrida() && destinationAddress != null) {
			calculateRideCost();
		}
		
		// Request type rules. Private only: the type is fixed to private and the chooser is
		// hidden. Company only: fixed to company and hidden. Both offered with a personal account:
		// fixed to private and hidden. Both offered with a company account: the radio buttons
		// decide.
		boolean isCompany = PreferencesUtils.getInt(Constants.PREF_ACCOUNT_TYPE) == Constants.ACCOUNT_COMPANY; 
		isShowCompanyAndParticular = config.showEmpresa() && config.showParticular() && isCompany;
		if (config.showParticular() && (!config.showEmpresa() || !isCompany))
			request.setRequestType("particular");
		if (!config.showParticular() && config.showEmpresa())
			request.setRequestType("empresa");
		if (config.showParticular() && !config.showEmpresa())
			requestTypeRadioGroup.setVisibility(View.GONE);
		if (!config.showParticular() && config.showEmpresa())
			requestTypeRadioGroup.setVisibility(View.GONE);
		if (config.showParticular() && config.showEmpresa() && !isCompany)
			requestTypeRadioGroup.setVisibility(View.GONE);
		
		// The company row appears only for company rides when there is at least one company to
		// pick from.
		if (request.getRequestType() == null)
			companyLayout.setVisibility(View.GONE);
		else if (request.getRequestType().equals("particular")) {
			companyLayout.setVisibility(View.GONE);
		} else if (request.getRequestType().equals("empresa")) {
			List<Company> companies = Company.parseCompanies(loginRequest.getEmpresasSerializadas());
			if (!companies.isEmpty()
					&& !(companies.size() == 1 && thereIsNoCompanyOptionToChoose(companies.get(0)))) {
				companyLayout.setVisibility(View.VISIBLE);
			} else {
				companyLayout.setVisibility(View.GONE);
			}
		}
		// For private rides the discount row is shown when a discount label exists. If the config
		// has a discount, none has been chosen yet and the default is on, the discount is switched
		// on and the view redrawn once. The recursive call then finds a non-null discount and does
		// not repeat. setChecked also fires the switch listener when one is attached, which can
		// show the discount dialog.
		if ("particular".equals(request.getRequestType())) {
            discountLayout.setVisibility(
                    LangUtil.isNullOrEmpty(config.getDesconto()) ? View.GONE : View.VISIBLE);
            if(config.hasDiscount() && request.getDiscount() == null && isDiscountDefaultTrue()){
                request.setDiscount(true);
                discountSwitch.setChecked(true);
                this.showRequest();
            }
        } else {
			discountLayout.setVisibility(View.GONE);
		}
	}

    private boolean isDiscountDefaultTrue() {
        return this.config.isDescontoDefault();
    }

    /**
     * Joins only the non-default preferences with commas. One passenger and zero luggage are left
     * out, so 3 passengers, 2 bags and air conditioning read as 3 followed by the passengers
     * label, 2 followed by the luggage label, then Ar Condicionado.
     */
    private void showPreferencesDescription() {
		List<String> description = new ArrayList<String>();
		if (config.showQtdePassageiros() && request.getPassangers() > 1)
			description.add(request.getPassangers() + " " + getString(R.string.passengers));
		if (config.showQtdeBagagens() && request.getVolumes() > 0)
			description.add(request.getVolumes() + " " + getString(R.string.luggage));
		if (request.isAccessibility())
			description.add("Táxi Acessível");
		if (request.isAirConditioner())
			description.add("Ar Condicionado");
		if (request.isTaxiOpcional())
			description.add(config.getTaxiOpcional());
		if (request.isTaxiEspecial())
			description.add(config.getTaxiEspecial());
        if(!LangUtil.isNullOrEmpty(request.getCarType()))
            description.add(request.getCarType());
        if(!LangUtil.isNullOrEmpty(request.getDriverLanguage()))
            description.add(request.getDriverLanguage());

		preferencesDescriptionTextView.setText(TextUtils.join(", ", description));
	}

	private void showCompanyDescription() {
		List<String> description = new ArrayList<String>();
		if (!LangUtil.isNullOrEmpty(request.getCompanyName()))
			description.add(request.getCompanyName());
		if (!LangUtil.isNullOrEmpty(request.getCentroCusto()))
			description.add(request.getCentroCusto());
		if (!LangUtil.isNullOrEmpty(this.request.getExtra1()))
			description.add(this.request.getExtra1());
		if (!LangUtil.isNullOrEmpty(this.request.getExtra2()))
			description.add(this.request.getExtra2());		
		companyDescriptionTextView.setText(TextUtils.join(", ", description));
	}
	
	/**
	 * A promo code appears only as the word Cupom, never as the code itself. The card option is
	 * added whenever a card object is attached.
	 */
	private void showPaymentDescription() {
		List<String> description = new ArrayList<String>();
		if (!LangUtil.isNullOrEmpty(request.getPayment()))
			description.add(request.getPayment());
		if(request.getCreditCard() != null) description.add(request.getCreditCardOption());
		if (!LangUtil.isNullOrEmpty(this.request.getPromoCode()))
			description.add("Cupom");
		paymentDescriptionTextView.setText(TextUtils.join(", ", description));
	}
	
	/**
	 * Link data carries a precomputed route and estimate, so it takes precedence. Picking a new
	 * destination clears it, and the normal calculation is used again.
	 */
	private void calculateRideCost() {
		if (this.callTaxiLinkData == null) {
			calculateRideCostNormal();
			
		} else {
			calculateRideCostWithLinkData();
		}
	}

	/**
	 * The task is only used as a holder and is never executed. The route comes from the link data,
	 * and one fixed-estimate calculator serves both cars and motorcycles, so the result is shown
	 * synchronously.
	 */
	private void calculateRideCostWithLinkData() {
		CalculateRideCostAsyncTask task = new CalculateRideCostAsyncTask(getActivity(), config);
		task.setDistanceAndTime(callTaxiLinkData.distance, callTaxiLinkData.time);
		
		DummyPriceCalculator dummy = new DummyPriceCalculator();
		dummy.setCostMin(callTaxiLinkData.estimateMin);
		task.setCarCalculator(dummy);
		task.setMotorcycleCalculator(dummy);
		if (callTaxiLinkData.estimateMax != null) {
			dummy.setCostMax(callTaxiLinkData.estimateMax);
		}
		
		showCalculateRideCostResult(task);
	}

	/**
	 * Runs the estimate in the background, passing any route distance, time and bandeirada
	 * response already on the request; the success callback renders the result. The task's own
	 * dialogs are turned off because this screen shows the price inline.
	 */
	private void calculateRideCostNormal() {
		new CalculateRideCostAsyncTask(getContext(), config)
			.setOriginAddress(originAddress)
			.setDestinationAddress(destinationAddress)
			.setDistanceAndTime(request.getRouteDistanceInKm(), request.getRouteTimeInMinutes())
			.setValorBandeiradaResponse(request.getValorBandeiradaResponse())
			.setShowCityWithoutValuesDialog(false)
			.setShowEstimationDialog(false)
			.setOnSuccess(task -> {
				showCalculateRideCostResult(task);
			})
			.execute();
	}

	/**
	 * Stores the route and bandeirada values on the request so later recalculations pass them back
	 * in. It then prices the ride for the booking time, or for now when none is set, with the
	 * discount flag, using the motorcycle calculator only for moto-taxi requests. Any exception is
	 * logged and the price line stays hidden, since showRequest hid it before the estimate
	 * started.
	 */
	private void showCalculateRideCostResult(CalculateRideCostAsyncTask task) {
		try {
			request.setRouteDistanceInKm(task.getDistanceAndTime().distanceInKm);
			request.setRouteTimeInMinutes(task.getDistanceAndTime().timeInMinutes);
			if (task.getValorBandeiradaResponse() != null) {
				request.setValorBandeiradaResponse(task.getValorBandeiradaResponse());
			}
			
			// A null discount counts as no discount.
			boolean isDiscount = request.getDiscount() != null && request.getDiscount();
			Date date = request.getDate() == null ? new Date() : request.getDate();

			PriceCalculator calculator;
			if (isMotoTaxi()) {
				calculator = task.getMotorcycleCalculator();
				this.price = calculator.getCost(date, isDiscount);
			} else {
				calculator = task.getCarCalculator();
				this.price = calculator.getCost(date, isDiscount);
			}
			
			if (this.price != null) {
				request.setEstimatedValue(price);
				
				// If neither ride type has a cost description, the price is not displayed,
				// although it is still stored on the request.
				if (LangUtil.isNullOrEmpty(config.getRideCostDescrParticular()) && LangUtil.isNullOrEmpty(config.getRideCostDescrCompany())) {
					priceDescriptionTextView.setVisibility(View.INVISIBLE);
					
				} else {
					// The suffix describes the discount. When it is applied, the suffix is the
					// formatted discount amount or a generic with-discount label. When a discount
					// exists but was not chosen, it is a without-discount label. Otherwise it is
					// empty.
					String isWithDiscountDescription = "";
					if(isDiscount){
                        isWithDiscountDescription = config.isExibirDescontoValor() ? getString(R.string.discount_parentheses, calculator.formatDiscountValue(LocaleUtil.getCurrent(getContext()))) : getString(R.string.with_discount);
					} else if(config.hasDiscount()){
						isWithDiscountDescription = getString(R.string.without_discount);
					}
					String descr = "";
					if (LangUtil.isNullOrEmpty(request.getRequestType()))
						descr = "";
					else if (request.getRequestType().equals("particular"))
						descr = config.getRideCostDescrParticular();
					else if (request.getRequestType().equals("empresa"))
						descr = config.getRideCostDescrCompany();
					
					// Example: description Estimativa, price 23.456 and no discount offered give
					// Estimativa R$23.46 followed by a trailing space. %.2f uses the default
					// locale's decimal separator, and the result is rendered as HTML, so the
					// descriptions may contain markup.
					String estimatedValueText = String.format("%sR$%.2f %s",
					LangUtil.isNullOrEmpty(descr) ? "" : descr + " ",
					this.price,
					isWithDiscountDescription);
					priceDescriptionTextView.setText(Html.fromHtml(estimatedValueText));
					priceDescriptionTextView.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			Log.e(MapFragment.TAG, "erro inesperado", e);
		}
	}

	/**
	 * Counts as moto-taxi only when the special-taxi option is selected and the config's
	 * special-taxi name equals moto taxi, ignoring case, after the accent-removal helper runs and
	 * hyphens become spaces. A name that comes out as Moto-Taxi therefore matches as Moto Taxi.
	 */
	public boolean isMotoTaxi() {
		if (request.isTaxiEspecial()) {
			String taxiEspecial = StringUtils.removeAccents(config.getTaxiEspecial()).replaceAll("-", " ");
			if (taxiEspecial.equalsIgnoreCase("moto taxi")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Seeds the search screen with the current destination text as the street and with the
	 * origin's sub-admin area, and passes the origin coordinates as the search base.
	 */
	private void searchDestination() {
		isSearchingDestinationAddress = true;
		Intent intent = new Intent(getActivity(), AddressSearchActivity.class);
		Address now = new Address(Locale.getDefault());
		now.setThoroughfare(destinationEditText.getText().toString());
		now.setSubAdminArea(originAddress.getSubAdminArea());
		intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, now);
		if (originAddress != null) {
			intent.putExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, new LatLng(originAddress.getLatitude(), originAddress.getLongitude()));
		}
		startActivityForResult(intent, REQUEST_CODE_SEARCH_DESTINATION);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_SET_PREFERENCES && resultCode == Activity.RESULT_OK) {
			this.request = (CallTaxiRequest) intent.getSerializableExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST);
			this.showRequest();
		
		} else if (requestCode == REQUEST_CODE_SET_COMPANY && resultCode == Activity.RESULT_OK) {
			this.request = (CallTaxiRequest) intent.getSerializableExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST);
			this.showRequest();
			
		} else if (requestCode == REQUEST_CODE_SET_PAYMENT && resultCode == Activity.RESULT_OK) {
			this.request = (CallTaxiRequest) intent.getSerializableExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST);
			this.showRequest();
			
		} else if (requestCode == REQUEST_CODE_SEARCH_DESTINATION) {
			if (resultCode == Activity.RESULT_OK) {
				// A destination picked here discards the link data, so the fare is computed from
				// the addresses instead of the link's fixed estimate.
				callTaxiLinkData = null;
				destinationAddress = (Address) intent.getExtras().get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
		        String destination = this.formatDestination(destinationAddress);
		        destinationEditText.setText(destination);
		        request.setDestination(destination);
				// Coordinates are stored only when both latitude and longitude are non-zero;
				// otherwise any earlier destinationLatLng stays.
				if (destinationAddress.getLatitude() != 0 && destinationAddress.getLongitude() != 0) {
					request.setDestinationLatLng(destinationAddress.getLatitude() + "," + destinationAddress.getLongitude());
				}
				
				if (this.config.isCalcularValorCorrida()) {
					// Clearing the stored route means the next estimate is not given the old
					// destination's distance and time.
					request.setRouteDistanceInKm(null);
					request.setRouteTimeInMinutes(null);
					this.showRequest();
				}
				
			} else {
				isSearchingDestinationAddress = false;
			}
		}
	}
	
	/**
	 * Builds a comma-joined label from the most specific part to the broadest, skipping empty
	 * parts and skipping the street when it equals the feature name. Example: feature Shopping X,
	 * street Rua A, number 100, sub-locality Centro, sub-admin area Cidade and admin area SP give
	 * Shopping X, Rua A, 100, Centro, Cidade, SP.
	 */
	private String formatDestination(Address address) {
		List<String> chunks = new ArrayList<>();
		if (!LangUtil.isNullOrEmpty(address.getFeatureName()))
			chunks.add(address.getFeatureName());
		if (!LangUtil.isNullOrEmpty(address.getThoroughfare())) {
			String street = address.getThoroughfare();
	        String number = address.getSubThoroughfare();
	        if (!LangUtil.isNullOrEmpty(number))
	        	street += ", " + number;
	        if (!chunks.contains(street))
	        	chunks.add(street);
		}
        if (!LangUtil.isNullOrEmpty(address.getSubLocality()))
        	chunks.add(address.getSubLocality());
        if (!LangUtil.isNullOrEmpty(address.getSubAdminArea()))
        	chunks.add(address.getSubAdminArea());
        if (!LangUtil.isNullOrEmpty(address.getAdminArea()))
        	chunks.add(address.getAdminArea());
        return TextUtils.join(", ", chunks);
	}

	/**
	 * Only when the number differs from the one the request came with is originAddress given the
	 * edited number and published through ModelLocator.addressModified.
	 */
	public void onBackPressed() {
		if (this.userHasChangedAddressNumber()) {
			originAddress.setSubThoroughfare(addressNumberEditText.getText().toString().trim());
			ModelLocator.addressModified = originAddress;
		}
	}
	
	/**
	 * Compares the trimmed field with the request's number and treats a null number as empty, so a
	 * null number and a blank field count as unchanged.
	 */
	public boolean userHasChangedAddressNumber() {
		String number = LangUtil.valueOrElse(request.getAddressNumber(), "");
		String newNumber = addressNumberEditText.getText().toString().trim();
		return !number.equals(newNumber);
	}
	
	/**
	 * First validation step, for the number field. Non-numeric text such as 12A, or a number
	 * outside 1 to 99999 such as 0 or 100000, shows an invalid-number warning: OK continues with
	 * validateOtherFieldsAndContinue and cancel stops. An empty number asks whether to go on, and
	 * yes goes straight to confirmCall, skipping the other checks. A valid number proceeds
	 * directly.
	 */
	private void validateRequestNumberAndContinue() {		
		long number = 0; 
		String nr = addressNumberEditText.getText().toString().trim();
		boolean isValidNumber = true;
		try {
			number = Long.parseLong(nr);
		} catch (Exception e) {
			isValidNumber = false;
		}
		
		if (!nr.equals("") && !isValidNumber) {
			String msg = String.format(getResources().getString(R.string.invalid_street_number), addressNumberEditText.getText().toString());
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.attention)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CallTaxiFragment.this.validateOtherFieldsAndContinue();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		
		} else if (nr.equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
			alertDialogBuilder.setMessage(getResources().getString(R.string.empty_street_number));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CallTaxiFragment.this.confirmCall();
				}
			});
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		} else if (number <= 0 || number > 99999L) {
			String msg = String.format(getResources().getString(R.string.invalid_street_number), addressNumberEditText.getText().toString());
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.attention)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CallTaxiFragment.this.validateOtherFieldsAndContinue();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		} else {
			validateOtherFieldsAndContinue();
		}
	}
	
	private void validateOtherFieldsAndContinue() {
		// The checks run in order and stop at the first failure with a dialog. If the number
		// differs from the request's, ignoring case, the user is asked to confirm, and yes jumps
		// to confirmCall without the later checks.
		if (!request.getAddressNumber().equalsIgnoreCase(addressNumberEditText.getText().toString().trim())) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
			alertDialogBuilder.setMessage(
					String.format(
							getResources().getString(R.string.street_number_not_found),
					  		addressNumberEditText.getText().toString(),
					  		addressEditText.getText().toString()));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CallTaxiFragment.this.confirmCall();
				}
			});
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		} else if (LangUtil.isNullOrEmpty(request.getPayment())) {
			AppUtils.showSimpleDialog(
					getActivity(),
					getResources().getString(R.string.attention),
					"Selecione uma forma de pagamento.", "OK", (dialog, which) -> {

                        if(request.getRequestType() == null){
                            AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.select_request_type), "OK");
                        } else {
                            Intent intent = new Intent(getActivity(), CallTaxiPaymentActivity.class);
                            intent.putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
                            startActivityForResult(intent, REQUEST_CODE_SET_PAYMENT);
                        }
                    });

		} else if (CallTaxiPaymentActivity.isPaymentEticket(request.getPayment()) && LangUtil.isNullOrEmpty(request.getSenhaEticket())) {
			AppUtils.showSimpleDialog(
					getActivity(),
					getResources().getString(R.string.attention),
					getResources().getString(R.string.eticket_password_missing), "OK");

		} else if (CallTaxiPaymentActivity.isPaymentCreditCard(request.getPayment()) && !isCreditCardValid()) {
			AppUtils.showSimpleDialog(
					getActivity(),
					getResources().getString(R.string.attention),
					"Selecione um cartão de crédito.", "OK");

		} else if (request.getRequestType().equals("empresa") && config.showExtra1() && !isExtra1Valid()) {
			AppUtils.showSimpleDialog(
					getActivity(),
					getResources().getString(R.string.attention),
					"Selecione um valor para o campo " + request.getExtra1(), "OK");
				
		} else if (request.getRequestType().equals("empresa") && config.showExtra2() && !isExtra2Valid()) {
				AppUtils.showSimpleDialog(
						getActivity(),
						getResources().getString(R.string.attention),
						"Selecione um valor para o campo " + request.getExtra2(), "OK");
			
		} else if (request.getDate() != null && !isSelectedDateValid()) {
			AppUtils.showSimpleDialog(
					getActivity(),
					getResources().getString(R.string.attention),
					getResources().getString(R.string.minimum_date_warning), "OK");
		} else if(!isCarTypeValid()){
            AppUtils.showSimpleDialog(
                    getActivity(),
                    getResources().getString(R.string.attention),
                    getResources().getString(R.string.car_type_required), "OK");
        } else if(!isDriverLanguageValid()){
            AppUtils.showSimpleDialog(
                    getActivity(),
                    getResources().getString(R.string.attention),
                    getResources().getString(R.string.driver_lang_required), "OK");
        } else {
			confirmCall();
		}
	}
	
	/**
	 * When the config forces a card, the selected alias must name a card stored in
	 * CreditCardRepository. Otherwise any option other than the select placeholder passes,
	 * including no option, since null is compared as an empty string.
	 */
	private boolean isCreditCardValid() {
		if(config.forcarInformarCartao()) {
			return new CreditCardRepository().findByAlias(request.getCreditCardOption()) != null;
		}
		
		String ccardSelect = getResources().getString(R.string.ccard_select);
		String ccardOption = LangUtil.valueOrElse(request.getCreditCardOption(), "");
		
		return !ccardOption.equals(ccardSelect);
	}

	/**
	 * The select placeholder string counts as no choice, and so does null.
	 */
	private boolean isExtra1Valid() {
		return this.request.getExtra1() != null && !this.request.getExtra1().equals(getResources().getString(R.string.select));
	}

	private boolean isExtra2Valid() {
		return this.request.getExtra2() != null && !this.request.getExtra2().equals(getResources().getString(R.string.select));
	}	

	/**
	 * Now plus 30 minutes. isSelectedDateValid requires the booking to be strictly after this
	 * instant.
	 */
	private Date getBookingMinimumValidDate() {
		Calendar now = Calendar.getInstance();
    	now.add(Calendar.MINUTE, BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE);
    	return now.getTime();
	}
	
	private boolean isSelectedDateValid() {
		if (request.getDate().after(this.getBookingMinimumValidDate())) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Car type and driver language are required only when the config offers a list to choose from.
     */
    private boolean isCarTypeValid() {
        if(config.getCarTypeList().isEmpty()) return true;
        return !LangUtil.isNullOrEmpty(request.getCarType());
    }

    private boolean isDriverLanguageValid() {
        if(config.getDriverLanguageList().isEmpty()) return true;
        return !LangUtil.isNullOrEmpty(request.getDriverLanguage());
    }
	
	/**
	 * Opens a date and time picker preset to the current booking, or to now plus 31 minutes, one
	 * minute past the minimum lead so the preset passes. Set accepts only times at least 30
	 * minutes ahead, stores them and redraws. Reset clears the booking and redraws. Cancel leaves
	 * the request unchanged.
	 */
	private void showDateTimeDialog() {
		final Dialog mDateTimeDialog;
		final DateTimePicker mDateTimePicker;

    	mDateTimeDialog = new Dialog(getActivity());
    	RelativeLayout mDateTimeDialogView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.date_time_dialog, null);
    	mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
    
    	Calendar now = Calendar.getInstance();
		if (request.getDate() != null) {
			now.setTime(request.getDate());
		} else {
			now.add(Calendar.MINUTE, 31);
		}
		mDateTimePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		mDateTimePicker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    
		// Follows the system 12/24-hour setting. When the setting is unset and getString returns
		// null, the picker uses the 12-hour view.
		String timeFormat = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		boolean is24HourFormat = (timeFormat != null && !timeFormat.equals("12"));
		Button setButton = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			mDateTimePicker.clearFocus();
    			Calendar now = Calendar.getInstance();
				now.add(Calendar.MINUTE, BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE);
				Date date = now.getTime();
	        	// The check uses the time of the tap, not the time the dialog opened, so a preset
	        	// in a dialog left open too long is rejected.
	        	if (mDateTimePicker.getDateTimeMillis() < date.getTime()) {
	        		AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.minimum_date_warning), "OK");
	        	
	        	} else {
	        		mDateTimeDialog.dismiss();
	        		request.setDate(new Date(mDateTimePicker.getDateTimeMillis()));
	        		showRequest();
				}
    		}
    	});
    	Button cancelButton = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
    	AutofitHelper.create(cancelButton).setMaxLines(1);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});
    	Button resetButton = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
    	resetButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			mDateTimePicker.reset();
    			mDateTimeDialog.cancel();
    			request.setDate(null);
	        	showRequest();
    		}
    	});
    
    	mDateTimePicker.setIs24HourView(is24HourFormat);
    
    	//No title on the dialog window
    	mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    	// Assigning the layout view to the dialog
    	mDateTimeDialog.setContentView(mDateTimeDialogView);
    
    	// Showing the dialog
    	mDateTimeDialog.show();
    }
	
	/**
	 * Builds the confirmation text from the displayed address plus city and state, for example Rua
	 * A, 100, Cidade, SP, and from the vehicle label. A booked ride uses the schedule message with
	 * day/month and hour:minute. Only yes continues to callTaxi.
	 */
	private void confirmCall() {
		List<String> addressParts = new ArrayList<>();
		if (!LangUtil.isNullOrEmpty(request.getAddress()))
			addressParts.add(addressEditText.getText().toString());
        if (!LangUtil.isNullOrEmpty(request.getCity()))
        	addressParts.add(request.getCity());
        if (!LangUtil.isNullOrEmpty(request.getState()))
        	addressParts.add(request.getState());
		String address = TextUtils.join(", ", addressParts);
        
		String type = getVehicleTypeName();
		
		String msg = "";
        // Locale.US keeps digits and separators fixed whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.US);
        SimpleDateFormat st = new SimpleDateFormat("HH:mm", Locale.US);
        if (request.getDate() != null) {
			msg = String.format(getResources().getString(R.string.request_schedule_confirmation), type, sdf.format(request.getDate()), st.format(request.getDate()), address);
		} else {
			msg = String.format(getResources().getString(R.string.request_confirmation), type, address);
		}
        
        // The warning is appended after a blank line to every confirmation.
        msg += "\n\n" + getResources().getString(R.string.request_warning);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CallTaxiFragment.this.callTaxi();
			}
		});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The confirmation uses the config's special-taxi name only when that option is selected and
	 * the name, after the accent-removal helper and lowercasing, contains taxi. Otherwise it uses
	 * the generic taxi label.
	 */
	private String getVehicleTypeName() {
		if (this.request.isTaxiEspecial()) {
			String taxiEspecial = StringUtils.removeAccents(this.config.getTaxiEspecial()).toLowerCase();
			if (taxiEspecial.contains("taxi"))
				return this.config.getTaxiEspecial();
		}
		return getString(R.string.taxi);
	}
	
	/**
	 * Package-private because CallTaxiResultHandler calls it again after the user answers the
	 * server's question. It saves the origin as a favorite when the box is checked and a name is
	 * given, copies the edited fields into the request, shows a non-cancelable spinner that the
	 * handler dismisses, and sends the request.
	 */
	final void callTaxi() {
		if (favoriteCheckBox.isChecked() && !"".equals(favoriteEditText.getText().toString())) {
			FavoriteAddress favoriteAddress = new FavoriteAddress(favoriteEditText.getText().toString(), originAddress, addressNumberEditText.getText().toString());
			favoriteAddress.setReference(referenceEditText.getText().toString());
			new FavoriteAddressRepository().addFavorite(favoriteAddress);
		}
		
		// These copies run on every send, so a resend from the handler carries the same field
		// values.
		request.setAddress(addressEditText.getText().toString());
		request.setAddressNumber(addressNumberEditText.getText().toString());
		request.setReference(referenceEditText.getText().toString());	
		
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getResources().getString(R.string.call_taxi_wait));
        dialog.setCancelable(false);
        dialog.show();
        
        // The handler keeps the fragment and the spinner; the reply arrives through onSucess or
        // onFailure.
        TaxifoneServiceClientFactory.create().call(request, new CallTaxiResultHandler(this, dialog));
	}

    private boolean thereIsNoCompanyOptionToChoose(Company company) {
		return false;
	}
}
