/*
 * Stand-in for the company's dispatch server: the properties file that names its hosts, every method the app calls as
 * GET /<method>?<params> answered in XML, the driver picture and the fare lookup (/consultar). It keeps accounts and
 * rides in memory. Its config reply is dispatch-config.xml, its fare table dispatch-fares.csv and its corporate
 * employees dispatch-employees.csv.
 */
package stubserver;

import com.paypal.billing.PayPalBilling;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Answers each dispatch method from two in-memory lists, accounts and rides, seeded from resource
 * files when it is built, so its replies are made up and show nothing of how the real server
 * decides. handle records the parameters in received, answer picks a method by the path, and the
 * helpers map, find and xml build the records and the XML reply.
 */
public class DispatchStub {

    /** What callStatus shows on each poll of a ride; the last step repeats until the ride is rated. */
    private static final String[] RIDE_STEPS =
            {"ABERTA", "ENCAMINHADA", "ENCAMINHADA", "INICIADA", "INICIADA", "AVALIAR"};
    private static final String[] ACCOUNT_FIELDS =
            {"name", "gender", "mobile", "email", "cpf", "companyid", "re", "fcbkid"};
    private static final String[] RIDE_FIELDS = {"address", "number", "district", "city", "state", "destination"};

    /** The hosts its properties file names: itself, unless a test says otherwise. */
    public String hostsPref;

    private final StubServer server;
    private final String host;
    private final List<String[]> fares;
    // Fields starting with "_" are kept by the stand-in and never sent.
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final List<Map<String, String>> rides = new ArrayList<>();  // newest first
    private final Random random = new Random();
    /** What the app sent last to each method (its parameters), for the tests to see. */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();

    public DispatchStub(StubServer server) throws IOException {
        this.server = server;
        this.host = server.http.getAddress().getAddress().getHostAddress();
        this.hostsPref = host;
        this.fares = csv("dispatch-fares.csv");
        for (String[] employee : csv("dispatch-employees.csv")) {
            accounts.add(map("companyid", employee[0], "re", employee[1], "name", employee[2], "email", employee[3]));
        }
        server.http.createContext("/", this::handle);
        server.http.createContext("/config/", exchange -> StubServer.reply(exchange, 200, "text/plain",
                "hostsPref=" + hostsPref + "\nportPrefClient=" + server.port + "\n"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubServer.query(exchange);
        p.values().removeIf(String::isEmpty);
        received.put(exchange.getRequestURI().getPath().substring(1), p);
        try {
            String xml = answer(exchange.getRequestURI().getPath().substring(1), p);
            StubServer.reply(exchange, xml == null ? 404 : 200, "text/xml", xml == null ? "método desconhecido" : xml);
        } catch (RuntimeException e) {
            StubServer.reply(exchange, 500, "text/plain", e.toString());
        }
    }

    private String answer(String method, Map<String, String> p) throws IOException {
        switch (method) {
            case "config":
                return String.join("\n", lines("dispatch-config.xml"))
                        .replace("@host@", host).replace("@port@", String.valueOf(server.port));
            case "currentStatus": return currentStatus(p.get("mobile"));
            case "login": return login(p);
            case "pinValidated": return pinValidated(p);
            case "setPassword": return setPassword(p);
            case "checkAuth": return checkAuth(p);
            case "checkCorporateRegistry": return checkCorporateRegistry(p);
            case "getfcbkuser": return facebookUser(p.get("id"));
            case "call": return call(p);
            case "callStatus": return callStatus(p.get("mobile"));
            case "cancel": return cancel(p.get("code"));
            case "rating": return rating(p.get("code"));
            case "changeDestination": return changeDestination(p);
            case "history": return rides(p.get("mobile"), false);
            case "agenda": return rides(p.get("mobile"), true);
            case "status": return status(p.get("code"));
            case "radar": return radar(p);
            case "driverpicture": return driverPicture(p.get("prefixo"), p.get("cod_qru"));
            case "originNonStandard":
                return fare(p.get("city"), p.get("state")) == null
                        ? error("0", "Origem fora da área atendida.") : xml(map("status", "1"));
            case "consultar": return fareLookup(p.get("cidade"), p.get("estado"));
            case "serversByLocation":
                return xml(map("status", "1", "servers", host, "ports", String.valueOf(server.port)));
            case "serviceError": return xml(map("status", "1"));
            // The token is a made-up string with a random number, not one obtained from PayPal.
            case "getpaypalplustoken": return xml(map("token", "stand-in-" + random.nextInt(1000000)));
            case "executePaypalPayment": // only a payment the payer approved at PayPal
                return PayPalBilling.takeApproved(p.get("paymentid"))
                        ? xml(map("status", "1")) : error("0", "Pagamento não aprovado.");
            default: return null;
        }
    }

    // Accounts: registry gives a PIN, pinValidated clears it, login checks e-mail and password hash.

    private String login(Map<String, String> p) {
        Map<String, String> account = find(accounts, "email", p.get("email"));
        if ("registry".equals(p.get("action"))) {
            String password = account == null ? null : account.get("_password");
            if (password != null && !password.equals(p.get("password"))) {
                return error("0", "E-mail já cadastrado.");
            }
            if (account == null) {
                account = map("_pin", String.valueOf(1000 + random.nextInt(9000)));
                accounts.add(account);
            }
            update(account, p);
            return account(account);
        }
        boolean facebook = account != null && p.get("fcbkid") != null && p.get("fcbkid").equals(account.get("fcbkid"));
        if (account == null || !(facebook || isPassword(account, p.get("password")))) {
            return error("0", "E-mail ou senha inválidos.");
        }
        if (account.get("_pin") != null) {
            return error("4", "PIN não validado.");
        }
        if ("update".equals(p.get("action"))) {
            update(account, p);
        }
        return account(account);
    }

    private static boolean isPassword(Map<String, String> account, String password) {
        return password != null && password.equals(account.get("_password"));
    }

    private static void update(Map<String, String> account, Map<String, String> p) {
        for (String field : ACCOUNT_FIELDS) {
            if (p.containsKey(field)) {
                account.put(field, p.get(field));
            }
        }
        if (account.get("_password") == null || p.containsKey("new_pswrd")) {
            account.put("_password", p.getOrDefault("new_pswrd", p.get("password")));
        }
        if (account.get("fcbkid") != null) {
            account.putIfAbsent("_password", "fb-" + account.get("fcbkid"));  // the app keeps and sends this one
        }
    }

    private static String account(Map<String, String> account) {
        Map<String, String> reply = map("status", "1", "pin", account.get("_pin"),
                "account_type", account.get("companyid") == null ? "particular" : "corporate");
        reply.putAll(account);
        return xml(reply);
    }

    private String pinValidated(Map<String, String> p) {
        Map<String, String> account = find(accounts, "email", p.get("email"), "_password", p.get("password"));
        if (account == null) {
            return error("0", "E-mail ou senha inválidos.");
        }
        account.remove("_pin");
        return xml(map("status", "1"));
    }

    private String setPassword(Map<String, String> p) {
        Map<String, String> account = find(accounts, "email", p.get("email"));
        if (account == null) {
            account = find(accounts, "mobile", p.get("mobile"));
        }
        if (account == null) {
            return error("0", "Cadastro não encontrado.");
        }
        account.put("_password", p.get("password"));
        return xml(map("status", "1"));
    }

    private String checkAuth(Map<String, String> p) {
        Map<String, String> account = p.get("fcbkid") != null
                ? find(accounts, "fcbkid", p.get("fcbkid")) : find(accounts, "mobile", p.get("mobile"));
        if (account == null) {
            return error("0", "Cadastro não encontrado.");
        }
        return xml(map("status", "1", "email", account.get("email"),
                "password_status", account.get("_password") == null ? "0" : "1"));
    }

    private String checkCorporateRegistry(Map<String, String> p) {
        Map<String, String> account = find(accounts, "companyid", p.get("companyid"), "re", p.get("re"));
        if (account == null) {
            return error("0", "Funcionário não encontrado.");
        }
        return xml(map("status", "1", "name", account.get("name"), "email", account.get("email"),
                "password", account.get("_password")));
    }

    private String facebookUser(String id) {
        Map<String, String> account = find(accounts, "fcbkid", id);
        return account == null ? error("0", "Cadastro não encontrado.")
                : xml(map("status", "1", "name", account.get("name"), "email", account.get("email")));
    }

    // Rides: call gives a code; callStatus moves the ride one step per poll with a taxi coming to it.

    private String call(Map<String, String> p) {
        Map<String, String> account = find(accounts, "email", p.get("email"));
        if (account == null || !isPassword(account, p.get("password"))) {
            return error("9", "Autenticação inválida.");
        }
        String mobile = p.get("mobile");
        if (p.get("date") == null && isActive(current(mobile)) && !"yes".equals(p.get("answer"))) {
            return xml(map("status", "3", "question", "Você já tem uma corrida em andamento. Pedir outro táxi?"));
        }
        String code = String.valueOf(1001 + rides.size());
        Map<String, String> ride = map("status", "ABERTA", "code", code,
                "date", new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date()),
                "date_scheduled", p.get("date"), "price", p.get("estimated_value"), "_owner", mobile, "_step", "0",
                "_origin", p.get("latlng"), "_destination", p.get("destination_latlng"));
        for (String field : RIDE_FIELDS) {
            ride.put(field, p.get(field));
        }
        rides.add(0, ride);
        return xml(map("status", "1", "code", code,
                "obs", p.get("date") == null ? "Acompanhe o táxi pelo aplicativo." : "Corrida agendada."));
    }

    /** The caller's latest ride for now (not scheduled), or null. */
    private Map<String, String> current(String mobile) {
        for (Map<String, String> ride : rides) {
            if (Objects.equals(mobile, ride.get("_owner")) && ride.get("date_scheduled") == null) {
                return ride;
            }
        }
        return null;
    }

    private static boolean isScheduled(Map<String, String> ride) {
        return ride.get("date_scheduled") != null && ride.get("status").equals("ABERTA");
    }

    private static boolean isActive(Map<String, String> ride) {
        return ride != null && !ride.get("status").equals("CANCELADA") && !ride.get("status").equals("CONCLUIDA");
    }

    private String callStatus(String mobile) {
        Map<String, String> ride = current(mobile);
        if (ride == null || ride.get("status").equals("CONCLUIDA")) {
            return xml(map("status", "1", "ride_status", "FECHAR"));
        }
        double[] origin = point(ride.get("_origin"));
        double[] destination = ride.get("_destination") == null ? origin : point(ride.get("_destination"));
        Map<String, String> reply = map("status", "1", "code", ride.get("code"), "ride_status", ride.get("status"),
                "lat_passenger", String.valueOf(origin[0]), "lng_passenger", String.valueOf(origin[1]),
                "destination", ride.get("destination"));
        if (ride.get("_destination") != null) {
            reply.putAll(map("lat_destination", String.valueOf(destination[0]),
                    "lng_destination", String.valueOf(destination[1])));
        }
        if (ride.get("status").equals("CANCELADA")) {
            return xml(reply);
        }
        // Unlike a real dispatch, a ride moves on polls alone. On a new ride, the first poll shows
        // ABERTA, the second ENCAMINHADA with the taxi at the start point, and the fourth INICIADA
        // with it at the passenger. From the sixth poll on, the ride shows AVALIAR with the taxi
        // at the destination, because the step is capped at 5.
        int step = Math.min(Integer.parseInt(ride.get("_step")), RIDE_STEPS.length - 1);
        ride.put("_step", String.valueOf(step + 1));
        ride.put("status", RIDE_STEPS[step]);
        reply.put("ride_status", RIDE_STEPS[step]);
        if (step > 0) {
            // The taxi starts about 1.5 km away, reaches the passenger at step 3 and the destination at step 5.
            double[] start = {origin[0] + 0.01, origin[1] + 0.01};
            double[] taxi = step <= 3
                    ? between(start, origin, (step - 1) / 2.0) : between(origin, destination, (step - 3) / 2.0);
            ride.put("taxi_id", "7" + ride.get("code"));
            // Model, driver name and phone are the same for every ride. Only the prefix varies: 7
            // followed by the ride code, so the first ride, code 1001, gets taxi 71001.
            reply.putAll(map("prefix", ride.get("taxi_id"), "model", "Spin Branca", "nome_motorista", "José Pereira",
                    "phone_motorista", "11990000000", "lat_taxi", String.format(Locale.US, "%.6f", taxi[0]),
                    "lng_taxi", String.format(Locale.US, "%.6f", taxi[1])));
        }
        if (step == RIDE_STEPS.length - 1 && ride.get("price") != null) {
            reply.putAll(map("price_gross", ride.get("price"), "price_discount", "0.00",
                    "price_total", ride.get("price")));
        }
        return xml(reply);
    }

    private String cancel(String code) {
        Map<String, String> ride = find(rides, "code", code);
        if (ride == null || !(ride.get("status").equals("ABERTA") || ride.get("status").equals("ENCAMINHADA"))) {
            return error("0", "Esta corrida não pode ser cancelada.");
        }
        ride.put("status", "CANCELADA");
        return xml(map("status", "1"));
    }

    private String rating(String code) {
        Map<String, String> ride = find(rides, "code", code);
        if (ride == null || !(ride.get("status").equals("INICIADA") || ride.get("status").equals("AVALIAR"))) {
            return error("0", "Esta corrida não pode ser avaliada.");
        }
        ride.put("status", "CONCLUIDA");
        return xml(map("status", "1"));
    }

    private String changeDestination(Map<String, String> p) {
        Map<String, String> ride = find(rides, "code", p.get("qru"));
        if (!isActive(ride) || ride.get("status").equals("AVALIAR")) {
            return error("0", "Não é possível alterar o destino desta corrida.");
        }
        ride.put("destination", p.get("destination"));
        ride.put("_destination", p.get("destination_latlng"));
        return xml(map("status", "1", "msg", "Destino alterado para " + p.get("destination") + "."));
    }

    /** The caller's rides, newest first; scheduled only lists the open scheduled ones. */
    private String rides(String mobile, boolean scheduled) {
        StringBuilder list = new StringBuilder();
        for (Map<String, String> ride : rides) {
            if (Objects.equals(mobile, ride.get("_owner")) && (!scheduled || isScheduled(ride))) {
                list.append("<taxi>").append(elements(ride)).append("</taxi>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><agenda>" + list + "</agenda></response>";
    }

    private String status(String code) {
        Map<String, String> ride = find(rides, "code", code);
        return ride == null ? error("0", "Corrida não encontrada.") : xml(ride);
    }

    private String currentStatus(String mobile) {
        int scheduled = 0;
        for (Map<String, String> ride : rides) {
            if (Objects.equals(mobile, ride.get("_owner")) && isScheduled(ride)) {
                scheduled++;
            }
        }
        return xml(map("status", "1", "TemPedidoEmAndamento", isActive(current(mobile)) ? "1" : "0",
                "QtdePedidosAgendados", String.valueOf(scheduled)));
    }

    /** Up to five taxis spread around the point, inside the radius (metres); the ETA is to the nearest at 30 km/h. */
    private static String radar(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("customer_lat").replace(',', '.'));
        double lng = Double.parseDouble(p.get("customer_lng").replace(',', '.'));
        int radius = Integer.parseInt(p.get("radius"));
        int count = Math.min(Integer.parseInt(p.get("numberOfCabs")), 5);
        List<String> cars = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The cabs are invented, not looked up. With radius 1000 and four cabs, cab i sits
            // (i+1)·200 m from the point, at angles 0, 90, 180 and 270 degrees. Metres become
            // degrees at 111320 m per degree of latitude, and longitude is scaled by the cosine of
            // the latitude.
            double metres = radius * (i + 1) / (count + 1.0);
            double angle = 2 * Math.PI * i / count;
            cars.add(String.format(Locale.US, "{\"driver_number\":\"%d\",\"taxi_lat\":%.6f,\"taxi_lng\":%.6f}", 101 + i,
                    lat + metres * Math.cos(angle) / 111320,
                    lng + metres * Math.sin(angle) / (111320 * Math.cos(Math.toRadians(lat)))));
        }
        // The ETA in minutes takes 500 m per minute to the nearest cab. In the example above that
        // is ceil(200/500) = 1, and any result is raised to at least 1.
        String eta = count == 0 ? null : String.valueOf((int) Math.max(1, Math.ceil(radius / (count + 1.0) / 500)));
        return xml(map("status", "1", "carlist", String.join(",", cars), "eta", eta));
    }

    /** A square PNG in a colour of the taxi, for the taxi of that ride. */
    private String driverPicture(String prefix, String code) throws IOException {
        if (find(rides, "code", code, "taxi_id", prefix) == null) {
            return error("0", "Foto não encontrada.");
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        // Not a photo but a 64-pixel square of one colour from the prefix's hash, so the same taxi
        // always gets the same colour.
        graphics.setColor(new Color(prefix.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return xml(map("status", "1", "image", Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    // Fares: the city's row, else the state's capital (tem_cadastro 0), else an error.

    private String fareLookup(String city, String state) {
        String[] fare = fare(city, state);
        if (fare == null) {
            return xml(map("status", "2", "erro", "Cidade não atendida.", "tem_cadastro", "0"));
        }
        return xml(map("status", "1", "tem_cadastro", fare[0].equalsIgnoreCase(city) ? "1" : "0",
                "valor_bandeirada", fare[2], "valor_km_b1", fare[3], "valor_km_b2", fare[4],
                "valor_moto_bandeirada", fare[5], "valor_moto_km_b1", fare[6], "valor_moto_km_b2", fare[7]));
    }

    private String[] fare(String city, String state) {
        String[] capital = null;
        for (String[] fare : fares) {
            if (fare[1].equalsIgnoreCase(state)) {
                if (fare[0].equalsIgnoreCase(city)) {
                    return fare;
                }
                capital = capital == null ? fare : capital;
            }
        }
        return capital;
    }

    // Helpers

    private static Map<String, String> map(String... namesAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** The first record whose fields have all the given non-null values, or null. */
    private static Map<String, String> find(List<Map<String, String>> records, String... namesAndValues) {
        for (Map<String, String> record : records) {
            boolean matches = true;
            for (int i = 0; i < namesAndValues.length; i += 2) {
                matches &= namesAndValues[i + 1] != null && namesAndValues[i + 1].equals(record.get(namesAndValues[i]));
            }
            if (matches) {
                return record;
            }
        }
        return null;
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double[] between(double[] from, double[] to, double fraction) {
        return new double[]{from[0] + (to[0] - from[0]) * fraction, from[1] + (to[1] - from[1]) * fraction};
    }

    private static String error(String status, String message) {
        return xml(map("status", status, "error", message));
    }

    private static String xml(Map<String, String> elements) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + elements(elements) + "</response>";
    }

    /** The record's fields as XML elements, leaving out null values and the stand-in's own "_" fields. */
    private static String elements(Map<String, String> record) {
        StringBuilder xml = new StringBuilder();
        record.forEach((name, value) -> {
            if (value != null && !name.startsWith("_")) {
                xml.append('<').append(name).append('>')
                        .append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append('>');
            }
        });
        return xml.toString();
    }

    private static List<String> lines(String resource) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DispatchStub.class.getResourceAsStream(resource), "UTF-8"))) {
            return in.lines().collect(Collectors.toList());
        }
    }

    private static List<String[]> csv(String resource) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(resource)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(";"));
            }
        }
        return rows;
    }
}
