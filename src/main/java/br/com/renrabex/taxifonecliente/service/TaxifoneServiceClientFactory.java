/*
 * Builds the remote service client from the app's company code resource, language, version name
 * without dots, context and debug flag.
 */
package br.com.renrabex.taxifonecliente.service;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;

public class TaxifoneServiceClientFactory {
    /**
     * Request timeout in milliseconds: 15 × 1000 gives 15 seconds.
     */
    private static final int REQUEST_TIMEOUT_IN_MILIS = 15 * 1000;

    public static TaxifoneServiceClient create() {
        Boolean isDebugMode = TaxifoneClientApplication.isDebuggable();
        return TaxifoneServiceClient.create(
                TaxifoneClientApplication.getContext().getResources().getString(R.string.company_code),
                REQUEST_TIMEOUT_IN_MILIS,
                TaxifoneClientApplication.getLanguage(),
                TaxifoneClientApplication.getVersionNameWithoutDots(),
                TaxifoneClientApplication.getContext(),
                isDebugMode
        );
    }

}
