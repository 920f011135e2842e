/*
 * Stands in for the server during internal testing by overriding the request method of
 * TaxifoneServiceRequest. When isEnabled is false, every request goes to the inherited method, and
 * only a fixed note is logged in place of the reply body. When it is true, requests whose action
 * matches one of the handled names get a canned XML reply that declares ISO-8859-1, and any other
 * action still goes to the inherited method. Two static counters, shared by every instance, step
 * callStatus through a scripted ride, from waiting for a car to rating, and start over when a
 * different action breaks the run. Each canned request and the reply chosen for it are written to
 * the debug log.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;
import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.util.LogUtil;

import java.util.Map;

/**
 * Classe usada internamente para testar comunicação com servidor do serviço. Com a flag
 * isEnabled ligada, devolve respostas fixas para algumas ações em vez de consultar o servidor.
 */
public class FakeTaxifoneServiceRequest extends TaxifoneServiceRequest {

	// Quando verdadeira, responde com dados fixos em vez de consultar o servidor
	private boolean isEnabled = false;

	/**
	 * Number of config requests answered in a row by the fake path. It goes up after each fake
	 * config reply and drops to zero on any other fake-mode action. Because it is static, it is
	 * shared by all instances and is not reset when a new request object is created.
	 */
	private static int configConsecutiveCalls;
	/**
	 * Position in the scripted callStatus sequence: 0 picks the first reply, 1 to 5 pick the
	 * middle ones, and any other value picks the final one. It is static, so a ride script started
	 * through one instance continues through another. It is reset only by a fake-mode action other
	 * than callStatus or radar.
	 */
	private static int callStatusConsecutiveCalls;

	/**
	 * Passes every argument to the parent unchanged. All fake behaviour lives in the overridden
	 * request method, so this object can be used wherever a TaxifoneServiceRequest is expected.
	 */
	public FakeTaxifoneServiceRequest(String companyCode, int timeout, Context context,
			String versionNumber) {
		super(companyCode, timeout, context, versionNumber);
	}

	/**
	 * Chooses between the real request and a canned reply by action name. p holds the request
	 * parameters; here they are read only for logging and, for login, to pick the sub-action. The
	 * method returns the XML body as a String, or null for a login sub-action it does not handle,
	 * or whatever the inherited method returns on the fallthrough path.
	 */
	@Override
	protected String tryToRequestUrlUpToMaxAttempts(String host, String action,
			Map<String, Object> p) {

		// Stays null if no branch assigns it, which happens only for a login request whose
		// sub-action is neither login nor registry.
		String response = null;

		// With fake mode off, none of the code below runs, so both static counters keep their
		// values until fake mode is used again.
		if (isEnabled == false) {
			 response = super.tryToRequestUrlUpToMaxAttempts(host, action, p);
			 // A resposta real pode conter credenciais, por isso o corpo não é registrado
			 Log.d(LogUtil.getTag(getClass()), "resposta recebida");
			 return response;
		}

		// Só usa respostas seguidas para callStatus e config enquanto elas
		// estiverem sendo usadas consecutivamente
		if (action.equals("callStatus") == false &&
			action.equals("radar") == false)
			callStatusConsecutiveCalls = 0;

		// The config counter is reset by every other action, including callStatus. For example,
		// the sequence config, callStatus, config leaves the count at 1 after the second config,
		// not 2.
		if (action.equals("config") == false)
			configConsecutiveCalls = 0;

		// config returns the whole client setup in one reply: switches written as 0 or 1, option
		// lists separated by a vertical bar, map and tariff settings, and JSON arrays embedded as
		// text in favoritos and parceiros.
		if (action.equals("config")) {

			// Logs the action and the parameters as rendered by the inherited toQueryString, so
			// each canned reply in the log can be matched to the request that produced it.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			// The reply is a fixed string, so changing what the app receives in fake mode means
			// editing these literals. Elements with no content, such as image_splash and map_key,
			// are sent empty rather than left out.
			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
					+ "<response>"
					+ "<status>1</status>"
					+ "<particular>1</particular>"
					+ "<empresa>1</empresa>"
					+ "<accessibility>0</accessibility>"
					+ "<cpf>0</cpf>"
					+ "<agenda>1</agenda>"
					+ "<centro_custo>1|1,2</centro_custo>"
					+ "<rating>1</rating>"
					+ "<cancelar>0</cancelar>"
					+ "<quarto>0</quarto>"
					+ "<maxbagagens>0</maxbagagens>"
					+ "<maxpassageiros>0</maxpassageiros>"
					+ "<forma_pgto>Dinheiro|Paypal</forma_pgto>"
					+ "<forma_pgto_empresa>Dinheiro|Voucher|Cartao|e-Ticket|Outros</forma_pgto_empresa>"
					+ "<bandeiras_ccred>Visa|Mastercard|Amex</bandeiras_ccred>" // Bandeiras de Cartões de Crédito
					+ "<msg_chat_list>Ok|Mensagem longa do disponível para enviar para o motorista|Digitar mensagem</msg_chat_list>"
					+ "<image_splash></image_splash>"
					+ "<TemPedidoEmAndamento>0</TemPedidoEmAndamento>"
					+ "<QtdePedidosAgendados>3</QtdePedidosAgendados>"
					+ "<Msg_client></Msg_client>"
					+ "<map_type>google</map_type>"
					+ "<map_key></map_key>"
					+ "<place_autocomplete_key>YOUR_PLACES_API_KEY</place_autocomplete_key>"
					+ "<arcondicionado>false</arcondicionado>"
					+ "<calcula_valor_corrida>1</calcula_valor_corrida>"
					+ "<zoom_default>17</zoom_default>"
					+ "<url_menu>https://www.android.com/</url_menu>"
					+ "<forcar_informar_cartao>0</forcar_informar_cartao>"
					+ "<taxi_especial>Moto-Táxi</taxi_especial>"
					+ "<taxi_especial_msg>confima o táxi especial</taxi_especial_msg>"
					+ "<paypal_user>usuario_api.example.com</paypal_user>"
					+ "<paypal_pwd>YOUR_PAYPAL_PASSWORD</paypal_pwd>"
					+ "<paypal_signature>YOUR_PAYPAL_SIGNATURE</paypal_signature>"
					+ "<paypal_show_banner>0</paypal_show_banner>"
					+ "<favoritos>[{\"nome\": \"Escritório (pré-carregado)\", \"logradouro\": \"Rua Exemplo\", \"numero\": \"100\", \"bairro\": \"Barra Funda\", \"cidade\": \"São Paulo\", \"estado\": \"SP\", \"cep\": \"00000-000\", \"latitude\": -23.529895, \"longitude\": -46.663829}]</favoritos>"
					+ "<foursquare_client_id>"
					+ "YOUR_FOURSQUARE_CLIENT_ID"
					+ "</foursquare_client_id>"
					+ "<foursquare_client_secret>"
					+ "YOUR_FOURSQUARE_CLIENT_SECRET"
					+ "</foursquare_client_secret>"
					+ "<call_status_port>8759</call_status_port>"
					+ "<login_tab>login</login_tab>"
					+ "<fcbk>1</fcbk>"
					+ "<parceiros>["
					+ "{\"nome\": \"Teste 1\", \"telefone\": \"14-5555-6666\", \"cidade\": \"Marília\", \"estado\": \"SP\"},"
					+ "{\"nome\": \"Teste 2\", \"telefone\": \"14-6666-5555\", \"cidade\": \"Bauru\", \"estado\": \"SP\"},"
					+ "{\"nome\": \"Teste 3\", \"telefone\": \"??-5555-6666\", \"cidade\": \"Belo Horizonte\", \"estado\": \"MG\"}]</parceiros>"
					+ "<desconto>Desconto Especial</desconto>"
					+ "<desconto_default>0</desconto_default>"
					+ "<desconto_msg>Confirma o desconto especial?</desconto_msg>"
					+ "<desconto_valor>5%</desconto_valor>"
					+ "<car_type>A|B</car_type>"
					+ "<driver_language>|Inglês|Espanhol</driver_language>"
					+ "<radar_ip>203.0.113.10</radar_ip>"
					+ "<radar_port>8887</radar_port>"
					+ "<radar_timer></radar_timer>"
					+ "<promo_code></promo_code>"
					+ "<allow_change_address>0</allow_change_address>"
					+ "<address_autocomplete>1</address_autocomplete>"
					+ "<ask_gender>1</ask_gender>"
					+ "<moto_taxi>1</moto_taxi>"
					+ "<tarifa_cidade>São Paulo</tarifa_cidade>"
					+ "<tarifa_estado>SP</tarifa_estado>"
					+ "<tarifa_bandeirada>4.5</tarifa_bandeirada>"
					+ "<tarifa_km_b1>2.75</tarifa_km_b1>"
					+ "<tarifa_km_b2>3.73</tarifa_km_b2>"
					+ "<tarifa_moto_bandeirada>1.0</tarifa_moto_bandeirada>"
					+ "<tarifa_moto_km_b1>1.5</tarifa_moto_km_b1>"
					+ "<tarifa_moto_km_b2>2.0</tarifa_moto_km_b2>"
					+ "<tarifa_fator>1.1</tarifa_fator>"
					+ "<tarifa_msg>abc</tarifa_msg>"
					+ "<tarifa_bandeira1_inicio>7:00</tarifa_bandeira1_inicio>"
					+ "<tarifa_bandeira2_inicio>19:00</tarifa_bandeira2_inicio>"
					+ "<tarifa_bandeira1_inicio_sabado></tarifa_bandeira1_inicio_sabado>"
					+ "<tarifa_bandeira1_fim_sabado></tarifa_bandeira1_fim_sabado>"
					+ "<share_app>Taxifone\nhttps://play.google.com/store/apps/details?id=br.com.renrabex.taxifonecliente</share_app>"
					+ "<fixed_price>0</fixed_price>"
					+ "<ride_cost>fixed_with_discount</ride_cost>"
					+ "<ride_cost_descr_particular>Desc. Particular</ride_cost_descr_particular>"
					+ "<ride_cost_descr_company>Desc. Empresa</ride_cost_descr_company>"
					+ "<ride_cost_min>10.0</ride_cost_min>"
					+ "<straight_line_factor>1.8</straight_line_factor>"
					+ "<level_1_name>Nível A</level_1_name>"
					+ "<level_2_name>Nível B</level_2_name>"
					+ "<level_3_name>Nível C</level_3_name>"
					+ "<level_4_name>Nível D</level_4_name>"
					+ "<level_5_name>Nível E</level_5_name>"

					+ "<error></error>"
					+ "</response>";

			// Counted only after a fake config reply is built. Because the reset above runs first,
			// the value after this line is the length of the current unbroken run of config
			// requests; for example, three config calls in a row leave it at 3.
			configConsecutiveCalls++;
		} else if (action.equals("checkAuth")) {
			// checkAuth reports success with password_status 1 and a sample e-mail, whatever
			// parameters arrive.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
					+ "<response>"
					+ "<status>1</status>"
					+ "<password_status>1</password_status>"
					+ "<email>usuario@example.com</email>"
					+ "</response>";
		} else if (action.equals("setPassword")) {
			// setPassword accepts any request, answering status 1 with an empty error element.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
					+ "<response>"
					+ "<status>1</status>"
					+ "<error></error>"
					+ "</response>";
		} else if (action.equals("login")) {
			// The login action covers two operations, told apart by the action entry inside p.
			// Because equals is called directly on the value stored under that key, p must contain
			// an action entry before this branch runs.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			// Para ações diferentes de login e registry a resposta fica nula
			if (p.get("action").equals("login") == true) {
				// The login reply describes a corporate account. Its empresas element nests
				// companies, two levels, units, departments and cost centres as single-quoted
				// JSON. The default ids select unit 2, department 4 and cost centre E, and E does
				// appear in department 4's list alongside D.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<pin></pin>"
						+ "<name>Usuário Teste</name>"
						+ "<email>usuario@example.com</email>"
						+ "<companyid>3</companyid>"
						+ "<client_code>3089</client_code>"
						+ "<mobile>14900000000</mobile>"
						+ "<re>1</re>"
						+ "<account_type>corporate</account_type>"
						+ "<empresas>[{'nome': 'Empresa 1','id': 1,'extra1': 'Extra 1.1','extra1List': ['val 1', 'val 2'],'extra2': 'Extra 1.2','extra2List': null,'niveis1': [{'id': 1, 'nome': 'Nível 1 1', 'niveis2': [{'id': 1, 'nome': 'Nível 2 1', 'unidades': [{'id': 1, 'nome': 'Unidade 1', 'departamentos': [{'id': 1, 'nome': 'Departamento 1', 'centrosDeCusto': ['A', 'B']},{'id': 2, 'nome': 'Departamento 2', 'centrosDeCusto': ['A']}]},{'id': 2, 'nome': 'Unidade 2', 'departamentos': [{'id': 3, 'nome': 'Departamento 3', 'centrosDeCusto': ['C']},{'id': 4, 'nome': 'Departamento 4', 'centrosDeCusto': ['D','E']}]}]}]}]}]</empresas>"
						+ "<empresa_id_default>1</empresa_id_default>"
						+ "<nivel1_id_default>1</nivel1_id_default>"
						+ "<nivel2_id_default>1</nivel2_id_default>"
						+ "<unidade_id_default>2</unidade_id_default>"
						+ "<departamento_id_default>4</departamento_id_default>"
						+ "<centro_custo_default>E</centro_custo_default>"

						+ "<paypal_plus_balance></paypal_plus_balance>"
						+ "<paypal_plus_remcard></paypal_plus_remcard>"
						+ "<error></error>"
						+ "</response>";
			}
			else if (p.get("action").equals("registry") == true) {
				// The registry reply returns the same sample name, mobile and e-mail as login, but
				// with pin 0 and with cpf, re and companyid left empty.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<pin>0</pin>"
						+ "<error></error>"
						+ "<mobile>14900000000</mobile>"
						+ "<name>Usuário Teste</name>"
						+ "<cpf></cpf>"
						+ "<email>usuario@example.com</email>"
						+ "<re></re>"
						+ "<companyid></companyid>"
						+ "</response>";
			}
		} else if (action.equals("call")) {
			// Placing a ride succeeds with a fixed order code. This branch does not touch the
			// callStatus counter itself, but the reset near the top has already set it to 0,
			// because call is neither callStatus nor radar. The next callStatus therefore begins
			// with the first reply.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
					+ "<response>"
					+ "<status>1</status>"
					+ "<error></error>"
					+ "<code>2055</code>"
					+ "<obs>Acesse a funcao para acompanhar seu pedido. OBRIGADO!</obs>"
					+ "</response>";
		} else if (action.equals("callStatus")) {
			// Each callStatus answer depends on how many callStatus replies came just before it,
			// and radar requests in between do not break the run. radar itself is not faked and
			// goes to the inherited request. For example, the sequence call, callStatus,
			// callStatus, radar, callStatus sees counter values 0, 1 and 2, giving the waiting
			// reply, the first ENCAMINHADA reply with prices, and then the second ENCAMINHADA
			// reply.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			// Chamada aguardando um veículo (primeira resposta após chamar o táxi)
			if (callStatusConsecutiveCalls == 0) {
				// The first reply leaves taxi position, prefix, model and phone empty, so there is
				// no car to show yet. The passenger and destination coordinates are the same in
				// every step of the script.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi></lat_taxi>"
						+ "<lng_taxi></lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix></prefix>"
						+ "<model></model>"
						+ "<phone></phone>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0856 - Servidor Taxifone</coop>"
						+ "<obs>Localizando veículo...</obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>ABERTA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<title>Teste 1</title>"
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			// Resposta com ride_status = "ENCAMINHADA" e valores da corrida
			} else if (callStatusConsecutiveCalls == 1) {
				// Only this step carries price elements, and they add up: 150.00 gross minus 25.00
				// discount gives the 125.00 total.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.530055</lat_taxi>"
						+ "<lng_taxi>-46.657694</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7702</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>abc</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>ENCAMINHADA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<title>Teste 2</title>"
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "<price_gross>150.00</price_gross>"
						+ "<price_discount>25.00</price_discount>"
						+ "<price_total>125.00</price_total>"
						+ "</response>";
			// Enviar resposta callStatus consecutiva com ride_status = "ENCAMINHADA"
			} else if (callStatusConsecutiveCalls == 2) {
				// The status matches the previous step, but the taxi has moved closer to the
				// passenger position and the prefix differs, so a position update arrives without
				// a status change.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.528858</lat_taxi>"
						+ "<lng_taxi>-46.662627</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7701</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>abc</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>ENCAMINHADA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<title>Teste 3</title>"
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			// Enviar resposta callStatus consecutiva com ride_status = "INICIADA"
			} else if (callStatusConsecutiveCalls == 3) {
				// From this step on the status is INICIADA. The taxi starts at the same
				// coordinates as in the previous step, and the following steps move it toward the
				// destination.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.528858</lat_taxi>"
						+ "<lng_taxi>-46.662627</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7702</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>14-90000-0000</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>INICIADA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			// Corrida em andamento, táxi se aproximando do destino
			} else if (callStatusConsecutiveCalls == 4) {
				// Taxi latitude goes from -23.528858 to -23.603457, part of the way toward the
				// destination latitude of -23.746518.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.603457</lat_taxi>"
						+ "<lng_taxi>-46.651138</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7702</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>14-90000-0000</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>INICIADA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			// Corrida em andamento, táxi se aproximando do destino
			} else if (callStatusConsecutiveCalls == 5) {
				// Latitude advances again to -23.685856, still short of the destination.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.685856</lat_taxi>"
						+ "<lng_taxi>-46.607879</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7702</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>14-90000-0000</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>14-3000-0000</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>INICIADA</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			// Mostrar layout para finalização da corrida
			} else {
				// Any counter value not matched above lands here. So every callStatus from the
				// seventh in a run onward returns this final reply, with the taxi at the
				// destination coordinates and the status set to AVALIAR.
				response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
						+ "<response>"
						+ "<status>1</status>"
						+ "<lat_taxi>-23.746518</lat_taxi>"
						+ "<lng_taxi>-46.577719</lng_taxi>"
						+ "<lat_passenger>-23.529872</lat_passenger>"
						+ "<lng_passenger>-46.663857</lng_passenger>"
						+ "<prefix>7702</prefix>"
						+ "<model>teste</model>"
						+ "<phone_motorista>14-90000-0000</phone_motorista>"
						+ "<nome_motorista>Fulano de Tal</nome_motorista>"
						+ "<phone_cooperativa>11-5555-6666</phone_cooperativa>"
						+ "<nome_cooperativa>Central Exemplo</nome_cooperativa>"
						+ "<coop>Pedido: 0804 - OS: 260099 - Central Exemplo - (11)4000-0000</coop>"
						+ "<obs></obs>"
						+ "<code>804</code>"
						+ "<Msg_client></Msg_client>"
						+ "<ride_status>AVALIAR</ride_status>" // ABERTA ---> ENCAMINHADA ---> INICIADA ---> AVALIAR
						+ "<destination>R. Teste, 200 - Bairro Modelo, São Bernardo do Campo - SP</destination>"
						+ "<lat_destination>-23.746518</lat_destination>"
						+ "<lng_destination>-46.577719</lng_destination>"
						+ "</response>";
			}

			// Incremented after every callStatus reply, including the final one. The counter keeps
			// growing while the run continues, and the final reply simply repeats.
			callStatusConsecutiveCalls++;
		} else if (action.equals("history")) {
			// history returns seven fixed entries, all with status CANCELADA and an empty
			// date_scheduled.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?> "
					+" <response>"
					+"<agenda>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>153595</code><date>201510151625</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA MODELO, 10</address>"
					+"<district>PROFESSOR ANTONIO DA SILVA PENTEADO</district>"
					+"<city>MARILIA</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status><code>136329</code>"
					+"<date>201510061534</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>136288</code><date>201510061519</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>136199</code><date>201510061438</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>136196</code><date>201510061438</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>134632</code><date>201510051857</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"<taxi>"
					+"<status>CANCELADA</status>"
					+"<code>134575</code><date>201510051819</date>"
					+"<date_scheduled></date_scheduled>"
					+"<address>RUA EXEMPLO, 100 - BL 1, AP 1</address>"
					+"<district>BARRA FUNDA</district>"
					+"<city>SAO PAULO</city>"
					+"<state>SP</state>"
					+"</taxi>"
					+"</agenda>"
					+"</response>";

		} else if (action.equals("status")) {
			// status returns one ride's details. Unlike the other faked actions that send a status
			// element, here it holds a ride state word rather than 1.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"+
					"  <response>"+
					"<status>CANCELADA</status>"+
					"<taxi_id>7702</taxi_id>" +
					"<model>AAA-1234 / SPIN/BRANCA</model>" +
					"<obs>2015 /</obs>" +
					"<code>7153595</code>" +
					"<date>201510151625</date>" +
					"<date_scheduled></date_scheduled>" +
					"<address>RUA MODELO, 10</address>" +
					"<district>PROFESSOR ANTONIO DA SILVA PENTEADO</district>" +
					"<city>MARILIA</city>" +
					"<state>SP</state>" +
					"<destination>teste</destination>" +
					"<price></price>" +
					"<discount>30%</discount>" +
					"</response>";

		} else if (action.equals("getpaypalplustoken")) {
			// The PayPal token reply holds an empty token element and no status element.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"+
					"  <response>"+
					"<token></token>" +
					"</response>";
		} else if (action.equals("getpaypalplustoken")) {
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"+
					"  <response>"+
					"<token></token>" +
					"</response>";
		} else if (action.equals("currentStatus")) {
			// Reports no ride in progress and zero scheduled rides, while the fake config reply
			// announces three scheduled rides.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?> "+
					"<response>"+
					"<status>1</status>"+
					"<TemPedidoEmAndamento>0</TemPedidoEmAndamento>"+
					"<QtdePedidosAgendados>0</QtdePedidosAgendados>"+
					"<Msg_client></Msg_client>"+
					"<error></error>"+
					"</response>";
		} else if (action.equals("changeDestination")) {
			// Accepts any destination change and returns a confirmation text in msg.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?> " +
					"<response>" +
					"<status>1</status>" +
					"<error></error>" +
					"<msg>Destino alterado com sucesso!</msg>" +
					"</response>";

		} else if (action.equals("originNonStandard")) {
			// Returns discount text and value along with fixed_price 0. Here the discount value is
			// a currency amount, whereas the config reply gives it as a percentage.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
					"<response>" +
					"<status>1</status>" +
					"<error></error>" +
					"<msg></msg>" +
					"<desconto>Desconto Especial</desconto>" +
					"<desconto_msg>desconto_msg?</desconto_msg>" +
					"<desconto_valor>R$1.00</desconto_valor>" +
					"<fixed_price>0</fixed_price>" +
					"<ride_cost_descr_particular>Mensagem particular</ride_cost_descr_particular>" +
					"<ride_cost_descr_company>Mensagem empresa</ride_cost_descr_company>" +
					"</response>";
		} else if (action.equals("serversByLocation")) {
			// servers and ports are each a comma-separated list of two placeholder entries.
			Log.d(LogUtil.getTag(getClass()), "requisição fake: " + action + "?" + toQueryString(p));

			response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
					"<response>" +
					"<status>1</status>" +
					"<servers>a,b</servers>" +
					"<ports>a,b</ports>" +
					"</response>";
		} else
			response = super.tryToRequestUrlUpToMaxAttempts(host, action, p);

		// Logs the full body chosen above. It is null in the unhandled login case; otherwise it is
		// either the canned reply or what the inherited method returned for an action not listed.
		Log.d(LogUtil.getTag(getClass()), "resposta: " + response);
		return response;
	};
}
