/*
 * Holds preference keys, account and PIN status codes, and helpers around a cached address list.
 * Both saveAtualLocationBairro overloads extract the sub-locality of an Address into the static
 * bairro field and the PREF_AERORODO_LOCALITY preference. getAddressFromSharedPreference reads the
 * cached list back only while that locality and the stored week number still match.
 */
package br.com.renrabex.taxifonecliente.local;

import android.location.Address;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
	public static final int ACCOUNT_COMPANY = 1;

    public static final int ACCOUNT_PERSON = 2;

    public static final int STATUS_PIN_NOT_CHECKED = 1;
    public static final int STATUS_PIN_CHECKED = 2;

    public static final String PREF_CONFIG = "config";
    public static final String PREF_ACCOUNT = "account";
    public static final String PREF_ACCOUNT_TYPE = "account_type";
    public static final String PREF_FAVORITES = "favorites";
    public static final String PREF_AERORODO = "aerorodo";
    public static final String PREF_AERORODO_LOCALITY = "aerorodo_locality";
    public static final String PREF_AERORODO_WEEKNUMBER = "aerorodo_weeknumber";
    public static final String PREF_PIN = "pin";
    public static final String PREF_ACCOUNT_STATUS = "account_status";
    public static final String PREF_LOGIN_RESPONSE = "login_response";
    public static final String VERSION = "201";
    public static final boolean AutoFitText =true;
    public static final boolean salvarAeroportoERodoviariaPorSemana=true;
    public static boolean resetCompany = false;

    /**
     * Last sub-locality extracted by either saveAtualLocationBairro overload; shared static state,
     * null until one succeeds.
     */
    public static String bairro;

    /**
     * Reads the first address only, through Gson's JSON form of the list, where fields appear
     * under their Java names such as mSubLocality. An empty list or a missing key throws
     * JSONException, which is logged, and bairro and the preference stay unchanged.
     */
    public static void saveAtualLocationBairro(List<Address> listAdress) {
        try {
            JSONArray jsonArray = null;
            Gson gson = new Gson();
            jsonArray = new JSONArray(gson.toJson(listAdress));
            Log.i("getBairro", jsonArray.toString());

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            bairro = jsonObject.getString("mSubLocality");

            PreferencesUtils.setString(PREF_AERORODO_LOCALITY, bairro);
        } catch (JSONException e) {
            Log.e("getbairro", e.toString());
        }
    }

    public static void saveAtualLocationBairro(Address address) {
        try {
            JSONObject jsonAddress = null;
            Gson gson = new Gson();
            jsonAddress = new JSONObject(gson.toJson(address));
            Log.i("getBairro", jsonAddress.toString());
            bairro = jsonAddress.getString("mSubLocality");

            PreferencesUtils.setString(PREF_AERORODO_LOCALITY, bairro);
        } catch (JSONException e) {
            Log.e("getbairro", e.toString());
        }
    }


    /**
     * Returns the list stored under PREF_AERORODO only when the current week of the year equals
     * the saved week number and local equals the saved locality. Any mismatch, and any exception
     * such as a null local, gives null. Example: saved week 12 with a matching locality, called in
     * week 13, returns null.
     */
    public static List<Address> getAddressFromSharedPreference(String local){
        try {
            if (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) != PreferencesUtils.getInt(Constants.PREF_AERORODO_WEEKNUMBER)) {
                return null;
            } else if(local.equals(PreferencesUtils.getString(Constants.PREF_AERORODO_LOCALITY))){
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                return new Gson().fromJson(PreferencesUtils.getString(PREF_AERORODO), type);
            }else return null;
        }catch (Exception er){
            return null;
        }
    }
}
