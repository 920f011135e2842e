/*
 * Holds the app configuration that the server sends as XML and turns its raw text fields into
 * typed answers for the screens. The Simple XML mapping fills each @Element field by tag name with
 * strict=false and required=false, so unknown tags are ignored and absent tags leave the field
 * null. getInstance builds a preset object in code instead. Most settings arrive as "1"/"0" flags
 * or as lists separated by '|' or ','. The show/is helpers compare against "1", the list helpers
 * split the text, and several readers substitute a default when a value is null or empty.
 * getMapType also rewrites mapType to lower case as it reads it, so reading that field changes it.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Classe que contem as configuracoes do aplicativo
 */
@Root(strict = false)
public class ConfigResponse implements Serializable {

	/**
	 * Has the same text as MAP_TYPE_BING. getMapType returns it for a null or unrecognized
	 * map_type, and getMapKey(String) hands out its default key only when the resolved type is
	 * MAP_TYPE_BING, so changing this constant changes both behaviours for configs with no valid
	 * map_type.
	 */
	public static final String DEFAULT_MAP_TYPE = "bing";

	/**
	 * These three are the only values getMapType passes through. The comparison happens after
	 * lower-casing, so the constants must stay lower case or no server value could match them.
	 */
	public static final String MAP_TYPE_NATIVE = "native";
	public static final String MAP_TYPE_GOOGLE = "google";
	public static final String MAP_TYPE_BING = "bing";

	public static final String RIDE_COST_TYPE_HIDDEN = "hidden";
	public static final String RIDE_COST_TYPE_RANGE = "range";
	public static final String RIDE_COST_TYPE_ESTIMATION_WITHOUT_DISCOUNT = "estimation_without_discount";
	public static final String RIDE_COST_TYPE_ESTIMATION_WITH_DISCOUNT = "estimation_with_discount";
	public static final String RIDE_COST_TYPE_FIXED_WITHOUT_DISCOUNT = "fixed_without_discount";
	public static final String RIDE_COST_TYPE_FIXED_WITH_DISCOUNT = "fixed_with_discount";

	/**
	 * getInstance sets this to "1"; no helper in this class interprets it, so callers read it raw
	 * through getStatus.
	 */
	@Element(name = "status", required = false)
	private String status;

	/**
	 * Mostra botao para usuario particular
	 */
	@Element(name = "particular", required = false)
	private String particular;

	/**
	 * Mostra botao para usuario empresarial
	 */
	@Element(name = "empresa", required = false)
	private String empresa;

	/**
	 * Mostra opcao ar condicionado/acessibilidade na tela de fazer pedido
	 */
	@Element(name = "accessibility", required = false)
	private String accessibility;

	/**
	 * Centros de custo para usuario empresarial
	 */
	@Element(name = "centro_custo", required = false)
	private String centroCusto;

	/**
	 * Formas de pagamento pre definidas para usuario particular
	 */
	@Element(name = "forma_pgto", required = false)
	private String formaPgto;

	@Element(name = "error", required = false)
	private String error;

	@Element(name = "image_splash", required = false)
	private String imageSplash;

	/**
	 * Mostra CPF do usuario na tela de cadastro
	 */
	@Element(name = "cpf", required = false)
	private String cpf;

	/**
	 * Mostra o numero do quarto na tela exibida apos confirmar o pedido de
	 * corrida
	 */
	@Element(name = "quarto", required = false)
	private String quarto;

	/**
	 * Formas de pagamento pre definidas para usuario empresarial
	 */
	@Element(name = "forma_pgto_empresa", required = false)
	private String formaPgtoEmpresa;

	/**
	 * Mostra botao cancelar corrida para o usuario/cliente
	 */
	@Element(name = "cancelar", required = false)
	private String cancelar;

	/**
	 * Mostra opcao de avaliacao do motorista/corrida quando a corrida finaliza
	 */
	@Element(name = "rating", required = false)
	private String rating;

	/**
	 * Any non-empty text here makes hasDiscount true, but only while showParticular also holds;
	 * the content itself is never parsed in this class.
	 */
	@Element(name = "desconto_valor", required = false)
	private String descontoValor;

	/**
	 * Read by showAgenda, which is true only for exactly "1"; getInstance starts it at "0", so the
	 * preset config hides the option.
	 */
	@Element(name = "agenda", required = false)
	private String agenda;

	/**
	 * Decimal count kept as text. getMaxbagagensList parses it and offers every number from 0 up
	 * to it, while showQtdeBagagens hides the choice only for the exact text "0".
	 */
	@Element(name = "maxbagagens", required = false)
	private String maxbagagens;

	/**
	 * Decimal count kept as text. getMaxpassageirosList offers 1 up to this number, and
	 * showQtdePassageiros hides the choice only for the exact text "0".
	 */
	@Element(name = "maxpassageiros", required = false)
	private String maxpassageiros;

	/**
	 * Compared after trimming, so " 1 " still reports an order in progress while "true" does not.
	 */
	@Element(name = "TemPedidoEmAndamento", required = false)
	private String temPedidoEmAndamento;

	/**
	 * Parsed without trimming by getQtdePedidosAgendadosAsInt, so " 2" or a missing tag both read
	 * as 0 there.
	 */
	@Element(name = "QtdePedidosAgendados", required = false)
	private String qtdePedidosAgendados;

	@Element(name = "Msg_client", required = false)
	private String msgClient;

	/**
	 * Text with '|' between entries, split by getMsgChatListList; an empty or missing value yields
	 * an empty list.
	 */
	@Element(name = "msg_chat_list", required = false)
	private String msgChatList;

	/**
	 * Returned unchanged by getMapKey(); the getMapKey(String) overload swaps in the caller's
	 * default only when this is null and the resolved map type is MAP_TYPE_BING.
	 */
	@Element(name = "map_key", required = false)
	private String mapKey;

	/**
	 * getMapType lower-cases this field and writes it back on every read, so after the first read
	 * its case may differ from what the server sent.
	 */
	@Element(name = "map_type", required = false)
	private String mapType;

	/**
	 * Any non-empty text switches showExtra1 on; the value itself is not checked.
	 */
	@Element(name = "extra1", required = false)
	private String extra1;

	@Element(name = "extra2", required = false)
	private String extra2;

	/**
	 * showAirConditioner accepts exactly "true" or "1"; the check is case-sensitive, so "TRUE" or
	 * " 1" count as off.
	 */
	@Element(name = "arcondicionado", required = false)
	private String arCondicionado;

	/**
	 * Boxed Integer, so it stays null when the tag is absent and any caller that unboxes it must
	 * check for null first.
	 */
	@Element(name = "zoom_default", required = false)
	private Integer zoomDefault;

	@Element(name = "url_menu", required = false)
	private String urlMenu;

	/**
	 * Entries separated by '|', split by getRatingItensList.
	 */
	@Element(name = "rating_itens", required = false)
	private String ratingItens;

	@Element(name = "marketplace_id", required = false)
	private String marketplaceId;

	@Element(name = "publishable_key", required = false)
	private String publishableKey;

	/**
	 * Forcar o usuário informar um cartão de crédito válido no cadastro
	 */
	@Element(name = "forcar_informar_cartao", required = false)
	private String forcarInformarCartao;

	/**
	 * showTaxiEspecial turns on for any non-empty text here; showTaxiOpcional applies the same
	 * rule to taxiOpcional.
	 */
	@Element(name = "taxi_especial", required = false)
	private String taxiEspecial;

	@Element(name = "taxi_opcional", required = false)
	private String taxiOpcional;

	@Element(name = "taxi_especial_msg", required = false)
	private String taxiEspecialMsg;

	@Element(name = "taxi_opcional_msg", required = false)
	private String taxiOpcionalMsg;

	@Element(name = "paypal_user", required = false)
	private String paypalUser;

	@Element(name = "paypal_pwd", required = false)
	private String paypalPwd;

	@Element(name = "paypal_signature", required = false)
	private String paypalSignature;

	@Element(name = "favoritos", required = false)
	private String favoritos;

	/**
	 * isCalcularValorCorrida trims before comparing, so " 1" enables it and null disables it.
	 */
	@Element(name = "calcula_valor_corrida", required = false)
	private String calcularValorCorrida;

	/**
	 * Mostra banner do Paypal na tela do Wallet
	 */
	@Element(name = "paypal_show_banner", required = false)
	private Integer paypalShowBanner;

	/**
	 * Perfil a ser usado no Paypal Plus
	 */
	@Element(name = "paypal_plus_profile", required = false)
	private String paypalPlusProfile;

	/**
	 * Comma-separated list that getFoursquareClientIdsAndSecrets pairs by index with
	 * foursquareClientSecret; the two lists must keep the same order.
	 */
	@Element(name = "foursquare_client_id", required = false)
	private String foursquareClientId;

	@Element(name = "foursquare_client_secret", required = false)
	private String foursquareClientSecret;

	@Element(name = "call_status_port", required = false)
	private String callStatusPort;

	@Element(name = "login_tab", required = false)
	private String loginTab;

	@Element(name = "map_type_status", required = false)
	private String mapTypeStatus;

	@Element(name = "map_key_status", required = false)
	private String mapKeyStatus;

	/**
	 * 1: Mostra o botao do Facebook
	 * 0: Esconde o botao do Facebook
	 */
	@Element(name = "fcbk", required = false)
	private Integer facebook;

	@Element(name = "parceiros", required = false)
	private String parceiros;

	@Element(name = "desconto", required = false)
	private String desconto;

	@Element(name = "desconto_msg", required = false)
	private String descontoMsg;

	/**
	 * Entries separated by '|'; getCarTypeList splits them and returns an empty list for null or
	 * empty text.
	 */
	@Element(name = "car_type", required = false)
	private String carType;

	/**
	 * Entries separated by '|'; getDriverLanguageList splits them the same way as car_type.
	 */
	@Element(name = "driver_language", required = false)
	private String driverLanguage;

	/**
	 * IP para escutar o radar da empresa
	 */
	@Element(name = "radar_ip", required = false)
	private String radarIp;

	/**
	 * Porta para escutar o radar da empresa
	 */
	@Element(name = "radar_port", required = false)
	private String radarPort;

	/**
	 * Tempo em segundos para exibir o alerta quando chegar um radar
	 */
	@Element(name = "radar_timer", required = false)
	private Integer radarTimer;

	@Element(name = "promo_code", required = false)
	private String promoCode;

	/**
	 * Determinar se o cliente pode trocar o endereco ao fazer o pedido
	 */
	@Element(name = "allow_change_address", required = false)
	private String allowChangeAddress;

	/**
	 * isAddressAutocomplete treats null or empty as "0", so the feature is off unless the server
	 * sends "1".
	 */
	@Element(name = "address_autocomplete", required = false)
	private String addressAutocomplete;

	/**
	 * isAskGender treats null or empty as "0", so the question is off unless the server sends "1".
	 */
	@Element(name = "ask_gender", required = false)
	private String askGender;

	/**
	 * Entries separated by '|', split by getTarifaCidadeList.
	 */
	@Element(name = "tarifa_cidade", required = false)
	private String tarifaCidade;

	@Element(name = "tarifa_estado", required = false)
	private String tarifaEstado;

	/**
	 * Fare values are boxed Doubles with no fallback; a missing tag leaves null, and callers doing
	 * arithmetic on the getters must handle that.
	 */
	@Element(name = "tarifa_bandeirada", required = false)
	private Double tarifaBandeirada;

	@Element(name = "tarifa_km_b1", required = false)
	private Double tarifaKmB1;

	@Element(name = "tarifa_km_b2", required = false)
	private Double tarifaKmB2;

	@Element(name = "tarifa_moto_bandeirada", required = false)
	private Double tarifaMotoBandeirada;

	@Element(name = "tarifa_moto_km_b1", required = false)
	private Double tarifaMotoKmB1;

	@Element(name = "tarifa_moto_km_b2", required = false)
	private Double tarifaMotoKmB2;

	/**
	 * isMotoTaxi treats null or empty as "0", so this is off by default.
	 */
	@Element(name = "moto_taxi", required = false)
	private String motoTaxi;

	@Element(name = "tarifa_msg", required = false)
	private String tarifaMsg;

	@Element(name = "taxi_acessivel", required = false)
	private String taxiAcessivel;

	@Element(name = "tarifa_bandeira1_inicio", required = false)
	private String tarifaBandeira1Inicio;

	@Element(name = "tarifa_bandeira2_inicio", required = false)
	private String tarifaBandeira2Inicio;

	/**
	 * Entries separated by '|', returned as a list by getBandeirasCCred.
	 */
	@Element(name = "bandeiras_ccred", required = false)
	private String bandeirasCCred;

	/**
	 * getMultispectralApiKey replaces null or empty with a fixed literal, so that getter never
	 * returns null.
	 */
	@Element(name = "multispectral_api_key", required = false)
	private String multispectralApiKey;

	/**
	 * Botao de compartilhamento
	 * 0: parceiros do cliente
	 * 1: usuario atual (quem esta usando)
	 */
	@Element(name = "share_app", required = false)
	private String shareApp;

	/**
	 * isFixedPrice trims before comparing with "1"; null means off.
	 */
	@Element(name = "fixed_price", required = false)
	private String fixedPrice;

	@Element(name = "client_site", required = false)
	private String clientSite;

	@Element(name = "ride_cost", required = false)
	private String rideCost;

	@Element(name = "ride_cost_descr_particular", required = false)
	private String rideCostDescrParticular;

	@Element(name = "ride_cost_descr_company", required = false)
	private String rideCostDescrCompany;

	/**
	 * getExibirDescontoValor reads null or empty as "1", so showing the discount value is on
	 * unless the server turns it off.
	 */
	@Element(name = "exibir_desconto_valor", required = false)
	private String exibirDescontoValor;

	/**
	 * getDescontoDefault reads null or empty as "1", so isDescontoDefault is true unless the
	 * server sends another value.
	 */
	@Element(name = "desconto_default", required = false)
	private String descontoDefault;

	@Element(name = "tarifa_bandeira1_inicio_sabado", required = false)
	private String tarifaBandeira1InicioSabado;

	@Element(name = "tarifa_bandeira1_fim_sabado", required = false)
	private String tarifaBandeira1FimSabado;

	/**
	 * Returned raw by getGeocodeKeyGoogle with no fallback, unlike placeAutocompleteKey, so
	 * callers can receive null.
	 */
	@Element(name = "geocode_key_google", required = false)
	private String geocodeKeyGoogle;

	/**
	 * Boxed Double with no fallback; null when the tag is missing.
	 */
	@Element(name = "ride_cost_min", required = false)
	private Double rideCostMin;

	/**
	 * Google Places Autocomplete API Key
	 */
	@Element(name = "place_autocomplete_key", required = false)
	private String placeAutocompleteKey;

	/**
	 * getMustHaveStreetNumber reads null or empty as "0", so the street number is optional by
	 * default.
	 */
	@Element(name = "must_have_street_number", required = false)
	private String mustHaveStreetNumber;

	/**
	 * getShortRoute reads null or empty as "0", so isShortRoute is false by default.
	 */
	@Element(name = "short_route", required = false)
	private String shortRoute;

	/**
	 * isReportServiceError treats null or empty as "0", so reporting is off unless enabled.
	 */
	@Element(name = "report_service_error", required = false)
	private String reportServiceError;

	/**
	 * getStraightLineFactor substitutes 1.5 when this is null; an explicit 0.0 is passed through
	 * unchanged.
	 */
	@Element(name = "straight_line_factor", required = false)
	private Double straightLineFactor;

	/**
	 * JSON array text that getPriceTableItems parses into PriceTableItem objects on every call;
	 * nothing is cached.
	 */
	@Element(name = "price_table", required = false)
	private String priceTable;

	/**
	 * getTarifaFator turns both null and 0.0 into 1.0, so a zero factor can never be read back.
	 */
	@Element(name = "tarifa_fator", required = false)
	private Double tarifaFator;

	/**
	 * The five level names are plain text with no defaults; each getter may return null.
	 */
	@Element(name = "level_1_name", required = false)
	private String level1Name;

	@Element(name = "level_2_name", required = false)
	private String level2Name;

	@Element(name = "level_3_name", required = false)
	private String level3Name;

	@Element(name = "level_4_name", required = false)
	private String level4Name;

	@Element(name = "level_5_name", required = false)
	private String level5Name;

	private long lastUpdateDateMilis;

	/**
	 * Builds a config with preset values: most flags "1", rating and agenda "0", cash as the
	 * single personal payment method, three company payment methods, 3 bags and 5 passengers. It
	 * stamps the current time so getLastUpdateDate returns a fixed moment. Every other field stays
	 * null, so for example getMapType resolves to DEFAULT_MAP_TYPE and showFacebook is false.
	 */
	public static ConfigResponse getInstance()
	{
		ConfigResponse response = new ConfigResponse();
		response.setStatus("1");
		response.setParticular("1"); //기본값 1
		response.setEmpresa("1"); //기본값 1
		response.setAccessibility("1"); //기본값 1
		response.setRating("0"); //기본값 0
		response.setAgenda("0"); //기본값 0
		response.setCentroCusto("1"); //기본값 1
		response.setCpf("1"); //기본값 1
		response.setFormaPgto("Dinheiro"); //기본값 Dinheiro
		response.setFormaPgtoEmpresa("Dinheiro|Cartao|Outros"); //기본값 Dinheiro|Cartao|Outros
		response.setQuarto("1"); //기본값 1
		response.setCancelar("1"); //기본값 1
		response.setMaxbagagens("3"); //기본값 3
		response.setMaxpassageiros("5"); //기본값 5
		response.setLastUpdateDate(new Date());

		return response;
	}


	// centro_custo no formato "flag|centro1,centro2,..."
	public List<String> getCentrosDeCusto() {
		List<String> txts = new ArrayList<String>();

		if (this.centroCusto == null || this.centroCusto.length() == 0) {
			return txts;
		}

		// Only the section after the first '|' is used, and its comma-separated names are trimmed:
		// "1|A, B ,C" gives [A, B, C], "1" gives an empty list, and "1|A|B" gives just [A]. The
		// result is a mutable ArrayList.
		String[] vals = this.centroCusto.split("\\|");

		if (vals.length >= 2) {
			String[] ccustos = vals[1].split(",");

			for (String ccusto : ccustos) {
				txts.add(ccusto.trim());
			}
		}

		return txts;
	}

	/**
	 * Exact match against "1" with no trimming, so " 1" or "true" count as hidden; the other show
	 * helpers built on equals("1") behave the same way.
	 */
	public boolean showParticular() {
		if (getParticular() == null) {
			return false;
		}

		return getParticular().equals("1");
	}

	public boolean showEmpresa() {
		if (getEmpresa() == null) {
			return false;
		}

		return getEmpresa().equals("1");

	}

	/**
	 * Runs the same test as showEmpresa on the same empresa field, so both always agree.
	 */
	public boolean showRE() {
		if(getEmpresa() == null) { return false;  }
		return getEmpresa().equals("1");

	}

	public boolean showAccessibility() {
		if (getAccessibility() == null) {
			return false;
		}

		return getAccessibility().equals("1");
	}

	public boolean showRating() {
		if (getRating() == null) {
			return false;
		}

		return getRating().equals("1");
	}

	public boolean showCpf() {
		if (getCpf() == null) {
			return false;
		}

		return getCpf().equals("1");
	}

	public boolean showQuarto() {
		if (getQuarto() == null) {
			return false;
		}

		return getQuarto().equals("1");
	}

	public boolean showAgenda() {
		if (getAgenda() == null) {
			return false;
		}

		return getAgenda().equals("1");
	}

	/**
	 * Any value other than the exact text "0" shows the choice, including "" or non-numeric text,
	 * which getMaxpassageirosList would then fail to parse.
	 */
	public boolean showQtdePassageiros() {
		if (getMaxpassageiros() == null) {
			return false;
		}

		return !getMaxpassageiros().equals("0");
	}

	public boolean showQtdeBagagens() {
		if (getMaxbagagens() == null) {
			return false;
		}

		return !getMaxbagagens().equals("0");
	}

	/**
	 * Null or anything other than "1" disables cancelling; getInstance presets "1".
	 */
	public boolean canCancel() {
		if (getCancelar() == null) {
			return false;
		}

		return getCancelar().equals("1");
	}

	/**
	 * The flag is the text before the first '|': "1|X,Y" and a bare "1" both give true, while
	 * "0|X" gives false.
	 */
	public boolean showCentroCusto() {
		String centroCusto = getCentroCusto();

		if (centroCusto == null || centroCusto.equals("")) {
			return false;
		}

		String[] parts = centroCusto.split("\\|");

		return parts[0].equals("1");
	}

	/**
	 * Returns the second '|' section untrimmed and unsplit, so "1|A, B" gives "A, B", while "1" or
	 * an empty field gives "".
	 */
	public String getPreDefinedCentroCusto() {
		String centroCusto = getCentroCusto();

		if (centroCusto == null || centroCusto.equals("")) {
			return "";
		}

		String[] parts = centroCusto.split("\\|");

		if (parts.length >= 2) {
			return parts[1];
		} else {
			return "";
		}
	}

	/**
	 * String.split drops trailing empty pieces, so "Dinheiro|Cartao|" yields two entries while
	 * "|Cartao" yields ["", "Cartao"]. Arrays.asList gives a fixed-size list, so add or remove on
	 * it throws UnsupportedOperationException, unlike the empty ArrayList returned for null or
	 * empty input.
	 */
	public List<String> getFormaPagamentoList() {
		String formaPgto = getFormaPgto();

		if (formaPgto == null || formaPgto.equals("")) {
			return new ArrayList<String>();
		}

		String[] parts = formaPgto.split("\\|");

		return Arrays.asList(parts);
	}

	/**
	 * With getInstance's preset "Dinheiro|Cartao|Outros" this yields three entries; the fixed-size
	 * rule of Arrays.asList applies here too.
	 */
	public List<String> getFormaPgtoEmpresaList() {
		String formaPgtoEmpresa = getFormaPgtoEmpresa();

		if (formaPgtoEmpresa == null || formaPgtoEmpresa.equals("")) {
			return new ArrayList<>();
		}

		String[] parts = formaPgtoEmpresa.split("\\|");

		return Arrays.asList(parts);
	}

	/**
	 * Same splitting rule as the payment lists: '|' separators, trailing empties dropped, and a
	 * fixed-size result when non-empty.
	 */
	public List<String> getMsgChatListList() {
		if (msgChatList == null || msgChatList.length() == 0) {
			return new ArrayList<String>();
		}

		String[] parts = msgChatList.split("\\|");

		return Arrays.asList(parts);
	}

	/**
	 * Offers every count from 0 to the maximum inclusive: "3" gives ["0","1","2","3"] and "0"
	 * gives ["0"]. A null or non-numeric value makes Integer.parseInt throw NumberFormatException,
	 * so callers should check showQtdeBagagens and the value's format first.
	 */
	public List<String> getMaxbagagensList() {
		int val = Integer.parseInt(this.getMaxbagagens()) + 1;

		String[] bagagens = new String[val];

		for (int i = 0; i < val; i++) {
			bagagens[i] = Integer.toString(i);
		}

		return Arrays.asList(bagagens);
	}

	/**
	 * Offers counts starting at 1: "5" gives ["1".."5"] and "0" gives an empty list. A null or
	 * non-numeric value throws NumberFormatException, and a negative number fails when the array
	 * is created.
	 */
	public List<String> getMaxpassageirosList() {
		int val = Integer.parseInt(this.getMaxpassageiros());

		String[] passeiros = new String[val];

		for (int i = 0; i < val; i++) {
			passeiros[i] = Integer.toString(i + 1);
		}

		return Arrays.asList(passeiros);
	}

	public boolean isTemPedidoEmAndamento() {
		return temPedidoEmAndamento != null && temPedidoEmAndamento.trim().equals("1");
	}

	/**
	 * Any parse failure, including null, surrounding spaces or text such as "2.0", falls through
	 * to 0, so 0 cannot be told apart from a bad value.
	 */
	public int getQtdePedidosAgendadosAsInt() {
		try {
			return Integer.parseInt(this.qtdePedidosAgendados);
		} catch (Exception e) {
			// Nao faz nada. Apenas retorna 0 no final
		}

		return 0;
	}

	/**
	 * An unset time of 0 yields a fresh current Date on each call, so two calls can differ; once
	 * set, each call returns a new Date built from the stored milliseconds.
	 */
	public Date getLastUpdateDate() {
		if (this.lastUpdateDateMilis == 0) {
			return new Date();
		} else {
			return new Date(this.lastUpdateDateMilis);
		}
	}

	/**
	 * Keeps only the millisecond value, so later changes to the passed Date do not affect this
	 * object; a null date throws NullPointerException.
	 */
	public void setLastUpdateDate(Date date) {
		this.lastUpdateDateMilis = date.getTime();
	}

	/**
	 * The lower-cased value is stored back before validation. "GOOGLE" becomes and returns
	 * "google", while an unknown value stays in the field lower-cased but DEFAULT_MAP_TYPE is
	 * returned.
	 */
	public String getMapType() {
		if (mapType == null) {
			return DEFAULT_MAP_TYPE;
		}

		mapType = mapType.toLowerCase();

		if (!mapType.equals(MAP_TYPE_NATIVE) && !mapType.equals(MAP_TYPE_GOOGLE) && !mapType.equals(MAP_TYPE_BING)) {
			return DEFAULT_MAP_TYPE;
		}

		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	/**
	 * Because unknown and null map types resolve to MAP_TYPE_BING, a config with no map_type and
	 * no map_key returns defaultKey. A "google" config with no key returns null, and any stored
	 * key, even an empty string, is returned as-is.
	 */
	public String getMapKey(String defaultKey) {
		if (getMapType().equals(MAP_TYPE_BING) && mapKey == null) {
			return defaultKey;
		}

		return mapKey;
	}

	/**
	 * Empty text counts as off, the same as null; showExtra2 uses the same rule for extra2.
	 */
	public boolean showExtra1() {
		return extra1 != null && extra1.length() > 0;
	}

	public boolean showExtra2() {
		return extra2 != null && extra2.length() > 0;
	}

	/**
	 * Only the two exact strings "true" and "1" return true; every other value, including null,
	 * returns false.
	 */
	public boolean showAirConditioner() {
		if (arCondicionado == null) {
			return false;
		}

		if (arCondicionado.equals("true")) {
			return true;
		} else if (arCondicionado.equals("1")) {
			return true;
		}

		return false;
	}

	/**
	 * Null or empty gives a mutable empty list; otherwise the '|' split gives a fixed-size list
	 * with trailing empty entries dropped.
	 */
	public List<String> getBandeirasCCred() {
		String[] split;
		if (this.bandeirasCCred == null || this.bandeirasCCred.length() == 0) {
			return new ArrayList<>();
		}
		split = this.bandeirasCCred.split("\\|");
		return Arrays.asList(split);
	}

	public void setBandeirasCCred(final String bandeirasCCred) {
		this.bandeirasCCred = bandeirasCCred;
	}

	/**
	 * Same '|' splitting rule as getBandeirasCCred, applied to ratingItens.
	 */
	public List<String> getRatingItensList() {
		if (this.ratingItens == null || this.ratingItens.isEmpty()) {
			return new ArrayList<>();
		}
		return Arrays.asList(this.ratingItens.split("\\|"));
	}

	/**
	 * Null or anything other than exactly "1" means the card is not required.
	 */
	public boolean forcarInformarCartao() {
		if (this.getForcarInformarCartao() == null) {
			return false;
		}
		return this.getForcarInformarCartao().equals("1");
	}

	public boolean showTaxiEspecial() {
		return this.taxiEspecial != null && !this.taxiEspecial.isEmpty();
	}

	public boolean showTaxiOpcional() {
		return this.taxiOpcional != null && !this.taxiOpcional.isEmpty();
	}

	/**
	 * The null check comes first because comparing a null Integer with 1 would throw when it is
	 * unboxed; any number other than 1 is false.
	 */
	public boolean isPaypalShowBanner() {
		return this.paypalShowBanner != null && this.paypalShowBanner == 1;
	}

	/**
	 * Same null-then-unbox rule as isPaypalShowBanner, applied to facebook.
	 */
	public boolean showFacebook() {
		return this.facebook != null && this.facebook == 1;
	}

	public List<String> getCarTypeList() {
		if (this.carType == null || this.carType.isEmpty()) {
			return new ArrayList<>();
		}

		return Arrays.asList(this.carType.split("\\|"));
	}

	public List<String> getDriverLanguageList() {
		if (this.driverLanguage == null || this.driverLanguage.isEmpty()) {
			return new ArrayList<>();
		}

		return Arrays.asList(this.driverLanguage.split("\\|"));
	}

	public boolean isCalcularValorCorrida() {
		return this.calcularValorCorrida != null && this.calcularValorCorrida.trim().equals("1");
	}

	/**
	 * Unlike the neighbouring flags, null or empty defaults to "1", so changing the address is
	 * allowed unless the server says otherwise. Whitespace-only text is not empty, trims to "",
	 * and so disallows it.
	 */
	public boolean isAllowChangeAddress() {
		String val = this.allowChangeAddress;
		if (val == null || val.isEmpty()) {
			val = "1";
		}
		return val.trim().equals("1");
	}

	/**
	 * Null or empty default to "0"; surrounding spaces are trimmed, so " 1 " enables it.
	 */
	public boolean isAddressAutocomplete() {
		String val = this.addressAutocomplete;
		if (val == null || val.isEmpty()) {
			val = "0";
		}
		return val.trim().equals("1");
	}

	public boolean isAskGender() {
		String val = this.askGender;
		if (val == null || val.isEmpty()) {
			val = "0";
		}
		return val.trim().equals("1");
	}

	public boolean isMotoTaxi() {
		String val = this.motoTaxi;
		if (val == null || val.isEmpty()) {
			val = "0";
		}
		return val.trim().equals("1");
	}

	/**
	 * The fixed literal is returned for both null and empty, so callers cannot tell a missing key
	 * from the fallback by a null check.
	 */
	public String getMultispectralApiKey() {
		return this.multispectralApiKey != null && !this.multispectralApiKey.isEmpty() ? this.multispectralApiKey : "YOUR_MULTISPECTRAL_API_KEY";
	}

	/**
	 * Cria lista com client ids e secrets separados por virgulas (,)
	 * e respeitando as mesmas posicoes p acertar os pares de client_id/client_secret
	 *
	 * @return lista de ids/secrets
	 */
	public LinkedHashMap<String, String> getFoursquareClientIdsAndSecrets() {
		LinkedHashMap<String, String> list = new LinkedHashMap<>();

		// Both lists must be present and non-empty; if either is missing, the map is empty even
		// when the other has entries.
		if (this.foursquareClientId == null || this.foursquareClientId.isEmpty() || this.foursquareClientSecret == null || this.foursquareClientSecret.isEmpty()) {
			return list;
		}

		String[] ids = this.foursquareClientId.split(",");
		String[] secrets = this.foursquareClientSecret.split(",");

		// Ids and secrets are paired by position: ids "a,b" with secrets "x,y" give a->x and b->y.
		// An id without a secret at the same index is left out. Nothing is trimmed, so "a, b" yields
		// the key " b". A repeated id keeps its first position in the map but takes the later secret.
		for (int i = 0; i < ids.length && i < secrets.length; i++) {
			String id = ids[i];
			String secret = secrets[i];

			list.put(id, secret);
		}

		return list;
	}

	public boolean isFixedPrice() {
		return this.fixedPrice != null && this.fixedPrice.trim().equals("1");
	}

	/**
	 * Substitutes "1" for null or empty, so isDescontoDefault is true unless a different value
	 * arrives.
	 */
	public String getDescontoDefault() {
		return this.descontoDefault != null && !this.descontoDefault.isEmpty() ? this.descontoDefault : "1";
	}

	public boolean isDescontoDefault() {
		return this.getDescontoDefault().trim().equals("1");
	}

	public String getExibirDescontoValor() {
		return this.exibirDescontoValor != null && !this.exibirDescontoValor.isEmpty() ? this.exibirDescontoValor : "1";
	}

	public boolean isExibirDescontoValor() {
		return this.getExibirDescontoValor().trim().equals("1");
	}

	/**
	 * Depends on the particular flag as well as the discount value, so setting descontoValor alone
	 * has no effect while particular is not "1".
	 */
	public boolean hasDiscount() {
		return this.showParticular() && this.descontoValor != null && !this.descontoValor.isEmpty();
	}

	public List<String> getTarifaCidadeList() {
		if (this.tarifaCidade == null || this.tarifaCidade.isEmpty()) {
			return new ArrayList<>();
		}

		return Arrays.asList(this.tarifaCidade.split("\\|"));
	}

	/**
	 * Same fallback rule as getMultispectralApiKey: null or empty becomes a fixed literal, so the
	 * result is never null or empty.
	 */
	public String getPlaceAutocompleteKey() {
		return this.placeAutocompleteKey != null && !this.placeAutocompleteKey.isEmpty() ? this.placeAutocompleteKey : "YOUR_GOOGLE_PLACES_API_KEY";
	}

	/**
	 * Splits on ',' and trims each key, so "k1, k2" gives [k1, k2]. Because
	 * getPlaceAutocompleteKey always has text, an unset key yields a one-item list holding the
	 * fallback literal. The list is a mutable ArrayList.
	 */
	public List<String> getPlaceAutocompleteKeyList() {
		List<String> list = new ArrayList();
		if (this.getPlaceAutocompleteKey() != null && !this.getPlaceAutocompleteKey().isEmpty()) {
			String[] keys = this.getPlaceAutocompleteKey().split(",");
			for (String key : keys) {
				list.add(key.trim());
			}

			return list;
		} else {
			return list;
		}
	}

	public String getGeocodeKeyGoogle() {
		return this.geocodeKeyGoogle;
	}

	public boolean isReportServiceError() {
		String val = this.reportServiceError;
		if (val == null || val.isEmpty()) {
			val = "0";
		}
		return val.trim().equals("1");
	}

	/**
	 * Only null triggers the 1.5 default; any stored number, including 0.0, is returned unchanged.
	 */
	public Double getStraightLineFactor() {
		return this.straightLineFactor == null ? 1.5D : this.straightLineFactor;
	}

	/**
	 * A new Gson parses priceTable on every call, so the returned list is freshly built and edits
	 * to it are not kept. Malformed JSON makes Gson throw JsonSyntaxException to the caller.
	 */
	public List<PriceTableItem> getPriceTableItems() {
		if (this.priceTable != null && !this.priceTable.isEmpty()) {
			// The anonymous TypeToken subclass keeps the generic element type at runtime; without
			// it Gson could not know to build PriceTableItem objects for the list.
			Type type = (new TypeToken<ArrayList<PriceTableItem>>() {
			}).getType();
			return (new Gson()).fromJson(priceTable, type);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Both null and 0.0 become 1.0, so a factor of zero can never reach pricing through this
	 * getter.
	 */
	public Double getTarifaFator() {
		return this.tarifaFator != null && this.tarifaFator != 0.0D ? this.tarifaFator : 1.0D;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getParticular() {
		return this.particular;
	}

	public void setParticular(String particular) {
		this.particular = particular;
	}

	public String getEmpresa() {
		return this.empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getAccessibility() {
		return this.accessibility;
	}

	public void setAccessibility(String accessibility) {
		this.accessibility = accessibility;
	}

	public String getCentroCusto() {
		return this.centroCusto;
	}

	public void setCentroCusto(String centroCusto) {
		this.centroCusto = centroCusto;
	}

	public String getFormaPgto() {
		return this.formaPgto;
	}

	public void setFormaPgto(String formaPgto) {
		this.formaPgto = formaPgto;
	}

	public String getError() {
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getImageSplash() {
		return this.imageSplash;
	}

	public void setImageSplash(String imageSplash) {
		this.imageSplash = imageSplash;
	}

	public String getCpf() {
		return this.cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getQuarto() {
		return this.quarto;
	}

	public void setQuarto(String quarto) {
		this.quarto = quarto;
	}

	public String getFormaPgtoEmpresa() {
		return this.formaPgtoEmpresa;
	}

	public void setFormaPgtoEmpresa(String formaPgtoEmpresa) {
		this.formaPgtoEmpresa = formaPgtoEmpresa;
	}

	public String getCancelar() {
		return this.cancelar;
	}

	public void setCancelar(String cancelar) {
		this.cancelar = cancelar;
	}

	public String getRating() {
		return this.rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getAgenda() {
		return this.agenda;
	}

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}

	public String getMaxbagagens() {
		return this.maxbagagens;
	}

	public void setMaxbagagens(String maxbagagens) {
		this.maxbagagens = maxbagagens;
	}

	public String getMaxpassageiros() {
		return this.maxpassageiros;
	}

	public void setMaxpassageiros(String maxpassageiros) {
		this.maxpassageiros = maxpassageiros;
	}

	public String getTemPedidoEmAndamento() {
		return this.temPedidoEmAndamento;
	}

	public void setTemPedidoEmAndamento(String temPedidoEmAndamento) {
		this.temPedidoEmAndamento = temPedidoEmAndamento;
	}

	public String getQtdePedidosAgendados() {
		return this.qtdePedidosAgendados;
	}

	public void setQtdePedidosAgendados(String qtdePedidosAgendados) {
		this.qtdePedidosAgendados = qtdePedidosAgendados;
	}

	public String getMsgClient() {
		return this.msgClient;
	}

	public void setMsgClient(String msgClient) {
		this.msgClient = msgClient;
	}

	public String getMsgChatList() {
		return this.msgChatList;
	}

	public void setMsgChatList(String msgChatList) {
		this.msgChatList = msgChatList;
	}

	/**
	 * Raw value with no default, unlike getMapKey(String); may be null.
	 */
	public String getMapKey() {
		return this.mapKey;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public String getExtra1() {
		return this.extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return this.extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getArCondicionado() {
		return this.arCondicionado;
	}

	public void setArCondicionado(String arCondicionado) {
		this.arCondicionado = arCondicionado;
	}

	/**
	 * May return null when the server omitted zoom_default.
	 */
	public Integer getZoomDefault() {
		return this.zoomDefault;
	}

	public void setZoomDefault(Integer zoomDefault) {
		this.zoomDefault = zoomDefault;
	}

	public String getUrlMenu() {
		return this.urlMenu;
	}

	public void setUrlMenu(String urlMenu) {
		this.urlMenu = urlMenu;
	}

	public String getRatingItens() {
		return this.ratingItens;
	}

	public void setRatingItens(String ratingItens) {
		this.ratingItens = ratingItens;
	}

	public String getMarketplaceId() {
		return this.marketplaceId;
	}

	public void setMarketplaceId(String marketplaceId) {
		this.marketplaceId = marketplaceId;
	}

	public String getPublishableKey() {
		return this.publishableKey;
	}

	public void setPublishableKey(String publishableKey) {
		this.publishableKey = publishableKey;
	}

	public String getForcarInformarCartao() {
		return this.forcarInformarCartao;
	}

	public void setForcarInformarCartao(String forcarInformarCartao) {
		this.forcarInformarCartao = forcarInformarCartao;
	}

	public String getTaxiEspecial() {
		return this.taxiEspecial;
	}

	public String getTaxiOpcional() {
		return this.taxiOpcional;
	}

	public void setTaxiEspecial(String taxiEspecial) {
		this.taxiEspecial = taxiEspecial;
	}

	public void setTaxiOpcional(String taxiOpcional) {
		this.taxiOpcional = taxiOpcional;
	}

	public String getTaxiEspecialMsg() {
		return this.taxiEspecialMsg;
	}

	public String getTaxiOpcionalMsg() {
		return this.taxiOpcionalMsg;
	}

	public void setTaxiEspecialMsg(String taxiEspecialMsg) {
		this.taxiEspecialMsg = taxiEspecialMsg;
	}

	public void setTaxiOpcionalMsg(String taxiOpcionalMsg) {
		this.taxiOpcionalMsg = taxiOpcionalMsg;
	}

	public String getPaypalUser() {
		return this.paypalUser;
	}

	public void setPaypalUser(String paypalUser) {
		this.paypalUser = paypalUser;
	}

	public String getPaypalPwd() {
		return this.paypalPwd;
	}

	public void setPaypalPwd(String paypalPwd) {
		this.paypalPwd = paypalPwd;
	}

	public String getPaypalSignature() {
		return this.paypalSignature;
	}

	public void setPaypalSignature(String paypalSignature) {
		this.paypalSignature = paypalSignature;
	}

	public String getFavoritos() {
		return this.favoritos;
	}

	public void setFavoritos(String favoritos) {
		this.favoritos = favoritos;
	}

	public String getCalcularValorCorrida() {
		return this.calcularValorCorrida;
	}

	public void setCalcularValorCorrida(String calcularValorCorrida) {
		this.calcularValorCorrida = calcularValorCorrida;
	}

	/**
	 * Raw boxed value, possibly null; isPaypalShowBanner is the null-safe check.
	 */
	public Integer getPaypalShowBanner() {
		return this.paypalShowBanner;
	}

	public void setPaypalShowBanner(Integer paypalShowBanner) {
		this.paypalShowBanner = paypalShowBanner;
	}

	public String getPaypalPlusProfile() {
		return this.paypalPlusProfile;
	}

	public void setPaypalPlusProfile(String paypalPlusProfile) {
		this.paypalPlusProfile = paypalPlusProfile;
	}

	public String getFoursquareClientId() {
		return this.foursquareClientId;
	}

	public void setFoursquareClientId(String foursquareClientId) {
		this.foursquareClientId = foursquareClientId;
	}

	public String getFoursquareClientSecret() {
		return this.foursquareClientSecret;
	}

	public void setFoursquareClientSecret(String foursquareClientSecret) {
		this.foursquareClientSecret = foursquareClientSecret;
	}

	public String getCallStatusPort() {
		return this.callStatusPort;
	}

	public void setCallStatusPort(String callStatusPort) {
		this.callStatusPort = callStatusPort;
	}

	public String getLoginTab() {
		return this.loginTab;
	}

	public void setLoginTab(String loginTab) {
		this.loginTab = loginTab;
	}

	public String getMapTypeStatus() {
		return this.mapTypeStatus;
	}

	public void setMapTypeStatus(String mapTypeStatus) {
		this.mapTypeStatus = mapTypeStatus;
	}

	public String getMapKeyStatus() {
		return this.mapKeyStatus;
	}

	public void setMapKeyStatus(String mapKeyStatus) {
		this.mapKeyStatus = mapKeyStatus;
	}

	/**
	 * Raw boxed value, possibly null; showFacebook is the null-safe check.
	 */
	public Integer getFacebook() {
		return this.facebook;
	}

	public void setFacebook(Integer facebook) {
		this.facebook = facebook;
	}

	public String getParceiros() {
		return this.parceiros;
	}

	public void setParceiros(String parceiros) {
		this.parceiros = parceiros;
	}

	public String getDesconto() {
		return this.desconto;
	}

	public void setDesconto(String desconto) {
		this.desconto = desconto;
	}

	public String getDescontoMsg() {
		return this.descontoMsg;
	}

	public void setDescontoMsg(String descontoMsg) {
		this.descontoMsg = descontoMsg;
	}

	/**
	 * Stored as given; getCarTypeList splits it on '|' when read.
	 */
	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setDriverLanguage(String driverLanguage) {
		this.driverLanguage = driverLanguage;
	}

	public String getRadarIp() {
		return this.radarIp;
	}

	public String getRadarPort() {
		return this.radarPort;
	}

	/**
	 * Boxed seconds value that is null when radar_timer was absent, so callers must check before
	 * unboxing.
	 */
	public Integer getRadarTimer() {
		return this.radarTimer;
	}

	public String getPromoCode() {
		return this.promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	/**
	 * Raw value; isAllowChangeAddress is where null and empty turn into "allowed".
	 */
	public String getAllowChangeAddress() {
		return this.allowChangeAddress;
	}

	public void setAllowChangeAddress(String allowChangeAddress) {
		this.allowChangeAddress = allowChangeAddress;
	}

	public String getDescontoValor() {
		return this.descontoValor;
	}

	public void setDescontoValor(String descontoValor) {
		this.descontoValor = descontoValor;
	}

	public String getAddressAutocomplete() {
		return this.addressAutocomplete;
	}

	public void setAddressAutocomplete(String addressAutocomplete) {
		this.addressAutocomplete = addressAutocomplete;
	}

	/**
	 * Raw value; isAskGender applies the "0" default and the trimming.
	 */
	public String getAskGender() {
		return this.askGender;
	}

	public void setTarifaCidade(String tarifaCidade) {
		this.tarifaCidade = tarifaCidade;
	}

	public String getTarifaEstado() {
		return this.tarifaEstado;
	}

	public void setTarifaEstado(String tarifaEstado) {
		this.tarifaEstado = tarifaEstado;
	}

	/**
	 * May be null, since fares have no fallback value.
	 */
	public Double getTarifaBandeirada() {
		return this.tarifaBandeirada;
	}

	public void setTarifaBandeirada(Double tarifaBandeirada) {
		this.tarifaBandeirada = tarifaBandeirada;
	}

	public Double getTarifaKmB1() {
		return this.tarifaKmB1;
	}

	public void setTarifaKmB1(Double tarifaKmB1) {
		this.tarifaKmB1 = tarifaKmB1;
	}

	public Double getTarifaKmB2() {
		return this.tarifaKmB2;
	}

	public void setTarifaKmB2(Double tarifaKmB2) {
		this.tarifaKmB2 = tarifaKmB2;
	}

	/**
	 * A value of 0.0 or null stored here is read back as 1.0 by getTarifaFator.
	 */
	public void setTarifaFator(Double tarifaFator) {
		this.tarifaFator = tarifaFator;
	}

	public Double getTarifaMotoBandeirada() {
		return this.tarifaMotoBandeirada;
	}

	public void setTarifaMotoBandeirada(Double tarifaMotoBandeirada) {
		this.tarifaMotoBandeirada = tarifaMotoBandeirada;
	}

	public Double getTarifaMotoKmB1() {
		return this.tarifaMotoKmB1;
	}

	public void setTarifaMotoKmB1(Double tarifaMotoKmB1) {
		this.tarifaMotoKmB1 = tarifaMotoKmB1;
	}

	public Double getTarifaMotoKmB2() {
		return this.tarifaMotoKmB2;
	}

	public void setTarifaMotoKmB2(Double tarifaMotoKmB2) {
		this.tarifaMotoKmB2 = tarifaMotoKmB2;
	}

	/**
	 * Raw value; isMotoTaxi applies the "0" default.
	 */
	public String getMotoTaxi() {
		return this.motoTaxi;
	}

	public void setMotoTaxi(String motoTaxi) {
		this.motoTaxi = motoTaxi;
	}

	public String getTaxiAcessivel() {
		return this.taxiAcessivel;
	}

	public void setTaxiAcessivel(String taxiAcessivel) {
		this.taxiAcessivel = taxiAcessivel;
	}

	public String getTarifaMsg() {
		return this.tarifaMsg;
	}

	public void setTarifaMsg(String tarifaMsg) {
		this.tarifaMsg = tarifaMsg;
	}

	public String getTarifaBandeira1Inicio() {
		return this.tarifaBandeira1Inicio;
	}

	public void setTarifaBandeira1Inicio(String tarifaBandeira1Inicio) {
		this.tarifaBandeira1Inicio = tarifaBandeira1Inicio;
	}

	public String getTarifaBandeira2Inicio() {
		return this.tarifaBandeira2Inicio;
	}

	public void setTarifaBandeira2Inicio(String tarifaBandeira2Inicio) {
		this.tarifaBandeira2Inicio = tarifaBandeira2Inicio;
	}

	/**
	 * Storing null or "" makes getMultispectralApiKey return its fixed literal again.
	 */
	public void setMultispectralApiKey(String multispectralApiKey) {
		this.multispectralApiKey = multispectralApiKey;
	}

	public String getShareApp() {
		return this.shareApp;
	}

	public void setShareApp(String shareApp) {
		this.shareApp = shareApp;
	}

	public String getFixedPrice() {
		return this.fixedPrice;
	}

	public void setFixedPrice(String fixedPrice) {
		this.fixedPrice = fixedPrice;
	}

	public String getClientSite() {
		return this.clientSite;
	}

	public void setClientSite(String clientSite) {
		this.clientSite = clientSite;
	}

	public String getRideCost() {
		return this.rideCost;
	}

	public void setRideCost(String rideCost) {
		this.rideCost = rideCost;
	}

	public String getRideCostDescrParticular() {
		return this.rideCostDescrParticular;
	}

	/**
	 * Never returns null: a missing or empty value reads as "0".
	 */
	public String getMustHaveStreetNumber() {
		return this.mustHaveStreetNumber != null && !this.mustHaveStreetNumber.isEmpty() ? this.mustHaveStreetNumber : "0";
	}

	/**
	 * Trims before comparing, so " 1" requires the street number.
	 */
	public boolean isMustHaveStreetNumber() {
		return this.getMustHaveStreetNumber().trim().equals("1");
	}

	/**
	 * Never returns null: a missing or empty value reads as "0".
	 */
	public String getShortRoute() {
		return this.shortRoute != null && !this.shortRoute.isEmpty() ? this.shortRoute : "0";
	}

	public boolean isShortRoute() {
		return this.getShortRoute().trim().equals("1");
	}

	public void setRideCostDescrParticular(String rideCostDescrParticular) {
		this.rideCostDescrParticular = rideCostDescrParticular;
	}

	public String getRideCostDescrCompany() {
		return this.rideCostDescrCompany;
	}

	public void setRideCostDescrCompany(String rideCostDescrCompany) {
		this.rideCostDescrCompany = rideCostDescrCompany;
	}

	public void setExibirDescontoValor(String exibirDescontoValor) {
		this.exibirDescontoValor = exibirDescontoValor;
	}

	/**
	 * Storing null or "" makes getDescontoDefault read as "1" again.
	 */
	public void setDescontoDefault(String descontoDefault) {
		this.descontoDefault = descontoDefault;
	}

	public String getTarifaBandeira1InicioSabado() {
		return this.tarifaBandeira1InicioSabado;
	}

	public void setTarifaBandeira1InicioSabado(String tarifaBandeira1InicioSabado) {
		this.tarifaBandeira1InicioSabado = tarifaBandeira1InicioSabado;
	}

	public String getTarifaBandeira1FimSabado() {
		return this.tarifaBandeira1FimSabado;
	}

	public void setTarifaBandeira1FimSabado(String tarifaBandeira1FimSabado) {
		this.tarifaBandeira1FimSabado = tarifaBandeira1FimSabado;
	}

	/**
	 * Stored as given; its getter applies no fallback.
	 */
	public void setGeocodeKeyGoogle(String geocodeKeyGoogle) {
		this.geocodeKeyGoogle = geocodeKeyGoogle;
	}

	public Double getRideCostMin() {
		return this.rideCostMin;
	}

	public void setRideCostMin(Double rideCostMin) {
		this.rideCostMin = rideCostMin;
	}

	/**
	 * Storing null or "" makes both getPlaceAutocompleteKey and getPlaceAutocompleteKeyList fall
	 * back to the fixed literal.
	 */
	public void setPlaceAutocompleteKey(String placeAutocompleteKey) {
		this.placeAutocompleteKey = placeAutocompleteKey;
	}

	public String getReportServiceError() {
		return this.reportServiceError;
	}

	public void setReportServiceError(String reportServiceError) {
		this.reportServiceError = reportServiceError;
	}

	/**
	 * Storing null makes getStraightLineFactor return 1.5 again.
	 */
	public void setStraightLineFactor(Double straightLineFactor) {
		this.straightLineFactor = straightLineFactor;
	}

	public String getPriceTable() {
		return this.priceTable;
	}

	/**
	 * Not validated here; invalid JSON only surfaces as an exception on the next
	 * getPriceTableItems call.
	 */
	public void setPriceTable(String priceTable) {
		this.priceTable = priceTable;
	}

	/**
	 * Plain getter with no default; callers must handle null when level_1_name was absent, and the
	 * same holds for the other level names.
	 */
	public String getLevel1Name() {
		return this.level1Name;
	}

	public void setLevel1Name(String level1Name) {
		this.level1Name = level1Name;
	}

	public String getLevel2Name() {
		return this.level2Name;
	}

	public void setLevel2Name(String level2Name) {
		this.level2Name = level2Name;
	}

	public String getLevel3Name() {
		return this.level3Name;
	}

	public void setLevel3Name(String level3Name) {
		this.level3Name = level3Name;
	}

	public String getLevel4Name() {
		return this.level4Name;
	}

	public void setLevel4Name(String level4Name) {
		this.level4Name = level4Name;
	}

	public String getLevel5Name() {
		return this.level5Name;
	}

	public void setLevel5Name(String level5Name) {
		this.level5Name = level5Name;
	}

}
