/*
 * Converts a Brazilian state name or two-letter code to its code, using a fixed table of the 27
 * federative units.
 */
package br.com.renrabex.taxifonecliente.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrazilUtils {

    /**
     * Keys are lower-case names without accents; values are the upper-case codes.
     */
    private static final Map<String, String> STATE_CODES = new HashMap<>();

    static {
        STATE_CODES.put("acre", "AC");
        STATE_CODES.put("alagoas", "AL");
        STATE_CODES.put("amapa", "AP");
        STATE_CODES.put("amazonas", "AM");
        STATE_CODES.put("bahia", "BA");
        STATE_CODES.put("ceara", "CE");
        STATE_CODES.put("distrito federal", "DF");
        STATE_CODES.put("espirito santo", "ES");
        STATE_CODES.put("goias", "GO");
        STATE_CODES.put("maranhao", "MA");
        STATE_CODES.put("mato grosso", "MT");
        STATE_CODES.put("mato grosso do sul", "MS");
        STATE_CODES.put("minas gerais", "MG");
        STATE_CODES.put("para", "PA");
        STATE_CODES.put("paraiba", "PB");
        STATE_CODES.put("parana", "PR");
        STATE_CODES.put("pernambuco", "PE");
        STATE_CODES.put("piaui", "PI");
        STATE_CODES.put("rio de janeiro", "RJ");
        STATE_CODES.put("rio grande do norte", "RN");
        STATE_CODES.put("rio grande do sul", "RS");
        STATE_CODES.put("rondonia", "RO");
        STATE_CODES.put("roraima", "RR");
        STATE_CODES.put("santa catarina", "SC");
        STATE_CODES.put("sao paulo", "SP");
        STATE_CODES.put("sergipe", "SE");
        STATE_CODES.put("tocantins", "TO");
    }

    private BrazilUtils() {
    }

    public static String stateNameToCode(String stateName) {
        String upper = stateName.toUpperCase(Locale.ENGLISH);
        // A code given in any case is accepted as is, e.g. "sp" becomes "SP"; containsValue scans
        // all entries.
        if (STATE_CODES.containsValue(upper)) {
            return upper;
        }
        // Otherwise the name goes through removeAccents and is lower-cased to match a key, e.g.
        // "Bahia" gives "bahia" and "BA". Unknown names, or ones with extra spaces, give null; a
        // null argument throws NullPointerException.
        return STATE_CODES.get(StringUtils.removeAccents(stateName).toLowerCase(Locale.ENGLISH));
    }
}
