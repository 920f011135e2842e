/*
 * Checks that ServersByLocationService.update, given a city address, replaces the stored host list
 * and port with what DispatchStub answers, and that shouldUpdateServers then asks for a new update
 * only for a different city. Preferences is the state the test and the service share: the test
 * seeds the hosts, the current host, the port and the app-version key, and the service reads and
 * rewrites them.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Location;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DispatchStub;
import stubserver.StubServer;

/** serversByLocation against the dispatch stand-in, which names itself as the servers. */
@RunWith(RobolectricTestRunner.class)
public class ServersByLocationServiceTest {

    private StubServer server;

    @After
    public void stopStandIn() {
        server.stop();
        // The host string and port overrides go back to null after each test, so the next test
        // starts without them.
        Preferences.service.setHostsStringOverride(null);
        Preferences.service.setHostsPortOverride(null);
    }

    /**
     * Same state and coordinates on every call, so two addresses differ only in the city kept as
     * subAdminArea.
     */
    private static Address address(String city) {
        Address address = new Address(Locale.US);
        address.setSubAdminArea(city);
        address.setAdminArea("SP");
        address.setLatitude(-22.9);
        address.setLongitude(-47.06);
        return address;
    }

    @Test
    public void updateUsesTheServersNamedForTheCityAskedFor() throws Exception {
        server = StubServer.start();
        new DispatchStub(server);
        Preferences.service.setHostsString("127.0.0.2,127.0.0.1");
        Preferences.service.setHostsCurrentHost("127.0.0.1");
        // The stored port is the one the local server actually bound.
        Preferences.service.setHostsPort(String.valueOf(server.port));
        PreferencesUtils.setString(Preferences.service.HOSTS_APP_VERSION_PREFS_KEY,
                TaxifoneClientApplication.getVersionNameWithoutDots());
        ServersByLocationService service = new ServersByLocationService();

        assertTrue(service.update(address("Campinas")));
        // The two seeded hosts are replaced by the single host the stub names, and the port is
        // still the stub's.
        assertEquals(Arrays.asList("127.0.0.1"), Preferences.service.getHostsList());
        assertEquals(String.valueOf(server.port), Preferences.service.getHostsPort());
        // Campinas was just used, so no update is needed; Santos is a different city, so one is.
        assertFalse(service.shouldUpdateServers(address("Campinas")));
        assertTrue(service.shouldUpdateServers(address("Santos")));

        // Updating from a bare Location also succeeds, and afterwards Campinas no longer counts as
        // the current city.
        assertTrue(service.update(new Location("gps")));
        assertTrue(service.shouldUpdateServers(address("Campinas")));
    }
}
