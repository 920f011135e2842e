/*
 * The host's part for running the app here, shared by the start command and the screen tests: starts the stand-in
 * servers on a free local port, points the app's settings at them, and gives the device a network, a location
 * provider with a position in the stand-in's city, and the location permission.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.service.FoursquareService;
import br.com.renrabex.taxifonecliente.service.GooglePlaceService;
import br.com.renrabex.taxifonecliente.service.PropertiesUpdater;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.view.CallStatusFragment;
import br.com.zenrodex.commons.utils.PreferencesUtils;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

public class StandIns {

    /** Where the device is: Rua Sete de Setembro, in the stand-in's city. */
    public static final double LATITUDE = -23.1830;
    public static final double LONGITUDE = -45.8865;

    public final StubServer server;
    public final DispatchStub dispatch;

    private StandIns(StubServer server, DispatchStub dispatch) {
        this.server = server;
        this.dispatch = dispatch;
    }

    public static StandIns start() throws IOException {
        StubServer server = StubServer.start();
        DispatchStub dispatch = new DispatchStub(server);
        WebApiStub.register(server);
        PreferencesUtils.setString(PropertiesUpdater.CONFIG_URL_PREFS_KEY, server.baseUrl() + "/config/");
        PreferencesUtils.setString(TaxifoneServiceClient.FARE_LOOKUP_URL_PREFS_KEY, server.baseUrl() + "/consultar");
        PreferencesUtils.setString(GooglePlaceService.API_URL_PREFS_KEY, server.baseUrl() + "/maps/api/");
        PreferencesUtils.setString(FoursquareService.BASE_URL_PREFS_KEY, server.baseUrl() + "/v2/venues");
        PreferencesUtils.setString(CallStatusFragment.URL_SHORTENER_URL_PREFS_KEY, server.baseUrl() + "/urlshortener/v1/url");
        // The hosts serversByLocation picks live in memory; a run starts, like a new process, without them.
        Preferences.service.setHostsStringOverride(null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return new StandIns(server, dispatch);
    }

    public void stop() {
        server.stop();
    }
}
