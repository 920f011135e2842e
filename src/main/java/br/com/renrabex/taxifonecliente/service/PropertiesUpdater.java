/*
 * Downloads a per-company properties file over HTTP and copies the host list, the optional client
 * port and the current app version into the default shared preferences. updateIfNeeded runs
 * update, which is fetch then save, when no current host is stored or the stored version differs
 * from versionCode. fetch throws a RuntimeException on a non-200 response or an unreadable file,
 * so nothing is saved then. The HTTP call blocks the calling thread.
 */
package br.com.renrabex.taxifonecliente.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.zenrodex.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.remote.util.LogUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Properties;

public class PropertiesUpdater {
    /** Setting that points the properties file at another host. */
    public static final String CONFIG_URL_PREFS_KEY = "CONFIG_URL";

    private static final String CONFIG_URL = "https://www.config-host.example/config/";
    private String companyCode;
    private String versionCode;
    private Context context;

    public PropertiesUpdater(String companyCode, String versionCode, Context context) {
        this.companyCode = companyCode;
        this.versionCode = versionCode;
        this.context = context;
    }

    public void updateIfNeeded() {
        // se nunca atualizou ou a versao foi trocada
        if (Preferences.service.getHostsCurrentHost() == null
                || !versionCode.equals(Preferences.service.getHostsLastUpdateAppVersion())) {
            update();
        }
    }

    public void update() {
        Properties properties = fetch();
        save(properties);
    }

    public void save(Properties properties) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A missing hostsPref puts null, which the Android editor treats as a removal of that key.
        editor.putString("taxifoneService.hosts", properties.getProperty("hostsPref"));

        String port = properties.getProperty("portPrefClient");
        // The port is written only when non-empty, so an earlier stored port survives a file that
        // has none.
        if (port != null && port.length() > 0) {
            editor.putString("taxifoneService.hosts.port", port);
        }

        editor.putString("taxifoneService.hosts.appVersion", versionCode);

        // commit writes synchronously, so the values are stored when save returns.
        editor.commit();
    }

    public Properties fetch() {
        final InputStream stream = getConfigStreamWith("YOUR_USERNAME", "YOUR_PASSWORD");
        if(stream == null){
            throw new RuntimeException("erro ao ler properties");
        }
        return readProperties(stream);
    }

    private Properties readProperties(InputStream stream) {
        Properties properties = new Properties();
        try {
            properties.load(stream);
        } catch (Exception e) {
            throw new RuntimeException("erro ao ler properties", e);
        } finally {
            try {
                // Close errors are ignored so that they cannot replace the load result or its
                // exception.
                stream.close();
            } catch (Exception e) { }
        }
        return properties;
    }

    public InputStream getConfigStreamWith(String user, String password) {
        // The CONFIG_URL setting can override the base, which is joined with no separator, so an
        // override needs its trailing slash. Company code 12 appends "company_12.properties".
        String url = PreferencesUtils.getString(CONFIG_URL_PREFS_KEY, CONFIG_URL) + "company_" + this.companyCode + ".properties";
        Log.d(LogUtil.getTag(getClass()), "obtendo arquivo de configuração: " + url);

        HttpRequest request = HttpRequest.get(url);
        int code;
        // Basic auth is sent only when both user and password are non-empty.
        if(user != null && !user.isEmpty() && password != null && !password.isEmpty()){
            code = request.basic(user, password).code();
        }else {
            code = request.code();
        }
        // Any other status returns null, which fetch turns into an exception.
        if (code == HttpURLConnection.HTTP_OK) {
            return request.buffer();
        }
        Log.d(LogUtil.getTag(getClass()), "erro ao obter arquivo de configuração");
        return null;
    }
}
