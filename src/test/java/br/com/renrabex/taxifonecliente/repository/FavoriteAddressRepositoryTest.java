/*
 * Checks that FavoriteAddressRepository keeps favorites in preferences, so new repository
 * instances see earlier changes. Saving a name again replaces its entry, and removal works with an
 * equal, freshly built favorite. With a config stored under "config", listWithPreLoaded puts the
 * favorites parsed from its JSON first, while list still returns only the stored ones.
 */
package br.com.renrabex.taxifonecliente.repository;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import br.com.renrabex.taxifonecliente.model.FavoriteAddress;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAddressRepositoryTest {

    /**
     * Every favorite shares the same coordinates and number "10", so only its name and street tell
     * entries apart.
     */
    private static FavoriteAddress favorite(String name, String street) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(street);
        address.setLatitude(-23.2);
        address.setLongitude(-45.9);
        return new FavoriteAddress(name, address, "10");
    }

    @Test
    public void addListAndRemoveAreKeptAcrossRepositories() {
        new FavoriteAddressRepository().addFavorite(favorite("Casa", "Rua A"));
        new FavoriteAddressRepository().addFavorite(favorite("Trabalho", "Rua B"));
        // Same name as the first entry: the list ends as [Trabalho, Casa on Rua C], so the newer
        // Casa replaces the older one and is placed after Trabalho.
        new FavoriteAddressRepository().addFavorite(favorite("Casa", "Rua C"));

        List<FavoriteAddress> list = new FavoriteAddressRepository().list();
        assertEquals(2, list.size());
        assertEquals("Trabalho", list.get(0).getName());
        assertEquals("Rua C", list.get(1).getAddress().getThoroughfare());
        assertEquals("10", list.get(1).getAddressNumber());

        // A new object equal in content to the stored entry is enough to remove it.
        new FavoriteAddressRepository().removeFavorite(favorite("Trabalho", "Rua B"));
        list = new FavoriteAddressRepository().list();
        assertEquals(1, list.size());
        assertEquals("Casa", list.get(0).getName());
    }

    @Test
    public void beforeAnyConfigOnlyTheStoredFavoritesAreListed() {
        new FavoriteAddressRepository().addFavorite(favorite("Casa", "Rua A"));
        // With no config stored, listWithPreLoaded adds nothing beyond the single stored favorite.
        assertEquals(1, new FavoriteAddressRepository().listWithPreLoaded().size());
    }

    @Test
    public void preLoadedFavoritesFromConfigComeFirst() {
        ConfigResponse config = new ConfigResponse();
        // Portuguese keys map onto the favorite: nome to name, numero to the address number,
        // cidade to the sub-admin area, estado to the admin area, and latitude/longitude to the
        // coordinates.
        config.setFavoritos("[{'nome':'Aeroporto','logradouro':'Av. Brig. Faria Lima','numero':'1941',"
                + "'bairro':'Putim','cidade':'São José dos Campos','estado':'SP','cep':'12227-000',"
                + "'latitude':-23.2286,'longitude':-45.8622}]");
        PreferencesUtils.setObject("config", config);
        new FavoriteAddressRepository().addFavorite(favorite("Casa", "Rua A"));

        FavoriteAddressRepository repository = new FavoriteAddressRepository();
        List<FavoriteAddress> all = repository.listWithPreLoaded();
        assertEquals(2, all.size());
        FavoriteAddress airport = all.get(0);
        assertEquals("Aeroporto", airport.getName());
        assertEquals("1941", airport.getAddressNumber());
        assertEquals("São José dos Campos", airport.getAddress().getSubAdminArea());
        assertEquals("SP", airport.getAddress().getAdminArea());
        assertEquals(-23.2286, airport.getAddress().getLatitude(), 1e-9);
        assertEquals("Casa", all.get(1).getName());
        // The preloaded entry is only merged in by listWithPreLoaded; list still returns one.
        assertEquals(1, repository.list().size());
    }
}
