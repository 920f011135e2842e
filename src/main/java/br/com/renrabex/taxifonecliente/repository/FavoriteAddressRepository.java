/*
 * Keeps the user's favorite addresses, plus read-only preset ones taken from the stored server
 * config. The constructor loads the Favorites object once and caches it. addFavorite and
 * removeFavorite change that cached copy, then store it whole as JSON, so two repository instances
 * do not see each other's changes until recreated. Presets are parsed fresh on every
 * listWithPreLoaded call and are never stored with the user's favorites.
 */
package br.com.renrabex.taxifonecliente.repository;

import android.location.Address;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteAddressRepository {

    private static final String TAG = FavoriteAddressRepository.class.getSimpleName();
    private Favorites favorites;

    /**
     * A read or parse error is logged and, like an absent key, leaves an empty Favorites.
     */
    public FavoriteAddressRepository() {
        try {
            favorites = PreferencesUtils.getObject(Constants.PREF_FAVORITES, Favorites.class);
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
        }
        if (favorites == null) {
            favorites = new Favorites();
        }
    }

    public void addFavorite(FavoriteAddress favorite) {
        favorites.addFavorite(favorite);
        PreferencesUtils.setObject(Constants.PREF_FAVORITES, favorites);
    }

    public void removeFavorite(FavoriteAddress favorite) {
        favorites.removeFavorite(favorite);
        PreferencesUtils.setObject(Constants.PREF_FAVORITES, favorites);
    }

    /**
     * Returns the cached Favorites' own list, not a copy. Changes made to it are stored only on
     * the next add or remove.
     */
    public List<FavoriteAddress> list() {
        return favorites.getRecords();
    }

    /**
     * Presets come first, then the user's favorites, in a new list on each call.
     */
    public List<FavoriteAddress> listWithPreLoaded() {
        List<FavoriteAddress> allFavorites = new ArrayList<>();
        allFavorites.addAll(listPreLoaded());
        allFavorites.addAll(favorites.getRecords());
        return allFavorites;
    }

    /**
     * Parses the config's favoritos text as a JSON array, and a bad entry is skipped on its own. A
     * malformed array fails in the JSONArray constructor and returns an empty list, as do a
     * missing config or an empty string.
     */
    private List<FavoriteAddress> listPreLoaded() {
        // This local list shadows the favorites field.
        List<FavoriteAddress> favorites = new ArrayList<FavoriteAddress>();
        ConfigResponse configResponse = PreferencesUtils.getObject(Constants.PREF_CONFIG, ConfigResponse.class);
        String favoritosStr = configResponse == null ? null : configResponse.getFavoritos();
        if (StringUtils.isNullOrEmpty(favoritosStr)) {
            return favorites;
        }
        try {
            JSONArray json = new JSONArray(favoritosStr);
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject o = json.getJSONObject(i);
                    Address address = createAddress(o);
                    if (address == null) continue;
                    String name = o.getString("nome");
                    String number = o.getString("numero");
                    favorites.add(new FavoriteAddress(name, address, number));
                } catch (Exception e) {
                    Log.e(LogUtil.getTag(FavoriteAddressRepository.class), "erro ao ler favorito", e);
                }
            }
        } catch (Exception e) {
            Log.e(LogUtil.getTag(FavoriteAddressRepository.class), "erro ao ler favoritos", e);
        }
        return favorites;
    }

    /**
     * Builds an Address from the entry's fields with a fixed country name. Any missing or
     * non-numeric field makes it return null, so the entry is skipped. "numero" fills both
     * subThoroughfare here and the number given to FavoriteAddress.
     */
    private Address createAddress(JSONObject o) {
        Address address = null;
        try {
            address = new Address(Locale.getDefault());
            address.setThoroughfare(o.getString("logradouro"));
            address.setSubThoroughfare(o.getString("numero"));
            address.setSubLocality(o.getString("bairro"));
            address.setSubAdminArea(o.getString("cidade"));
            address.setAdminArea(o.getString("estado"));
            address.setCountryName("Brasil");
            address.setPostalCode(o.getString("cep"));
            address.setLatitude(o.getDouble("latitude"));
            address.setLongitude(o.getDouble("longitude"));
        } catch (Exception e) {
            Log.e(LogUtil.getTag(FavoriteAddressRepository.class), "erro ao ler favorito", e);
            return null;
        }
        return address;
    }

}
