/*
 * Builds and runs a single HTTP GET whose URL is a base address plus an optional map of query
 * parameters, and exposes the status code, body and final URL afterwards. A caller picks an
 * implementation with Builder.create by type name, sets the URL, parameters and timeouts on the
 * returned builder, then calls build. One implementation uses the Apache DefaultHttpClient and the
 * other uses the HttpRequest library over HttpURLConnection. build fixes the URL and timeouts.
 * execute then sends the request, stores the results, and throws when the status is not 200.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.net.Uri;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class TaxifoneHttpClient {

    /**
     * Must be called before the getters, which return 0 and null until it has stored a result.
     */
    abstract void execute() throws Exception;

    abstract int getResponseCode();

    abstract String getResponseBody();

    abstract String getCompleteUrl();



    /**
     * These two names are the values create recognises, compared ignoring case.
     */
    public static String TYPE_APACHE = "ApacheHttpClient";
    public static String TYPE_HTTP_URL_REQUEST = "HttpUrlRequest";

    /**
     * Builder para HttpClients.
     */
    public static abstract class Builder {
        /**
         * Timeouts are in milliseconds; left unset they stay 0, which both underlying clients
         * treat as no timeout.
         */
        protected String baseUrl;
        protected Map<String, Object> urlParams;
        protected int connectTimeout;
        protected int readTimeout;

        /**
         * A null, empty or "apacheHttpClient"-style name in any case gives the Apache builder;
         * "httpurlrequest" in any case gives the HttpURLConnection one. Any other name throws
         * IllegalArgumentException.
         */
        public static TaxifoneHttpClient.Builder create(String httpClientType) {
            if (httpClientType == null || httpClientType.isEmpty() || httpClientType.equalsIgnoreCase(TaxifoneHttpClient.TYPE_APACHE)) {
                return new ApacheHttpClientBuilder();
            } else if (TaxifoneHttpClient.TYPE_HTTP_URL_REQUEST.equalsIgnoreCase(httpClientType)) {
                return new HttpUrlRequestHttpClientBuilder();
            } else {
                throw new IllegalArgumentException();
            }
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }


        public Builder setUrlParams(Map<String, Object> urlParams) {
            this.urlParams = urlParams;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public abstract TaxifoneHttpClient build();

        /**
         * Builder para o HttpClient Apache.
         */
        static class ApacheHttpClientBuilder extends Builder {
            @SuppressWarnings("deprecation")
            @Override
            public TaxifoneHttpClient build() {
                BasicHttpParams apacheHttpClientParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(apacheHttpClientParams, connectTimeout);
                HttpConnectionParams.setSoTimeout(apacheHttpClientParams, readTimeout);
                final HttpClient client = new DefaultHttpClient(apacheHttpClientParams);
                // With no parameter map the base URL is used as is. An empty map still appends "?"
                // followed by an empty query string.
                final String urlCompleta = urlParams == null ? baseUrl : baseUrl + "?" + toQueryString(urlParams);
                final HttpGet request = new HttpGet(urlCompleta);

                return new TaxifoneHttpClient(){

                    private String responseBody;
                    private int responseCode;

                    @Override
                    void execute() throws Exception {
                        HttpResponse response = client.execute(request);
                        HttpEntity entity = response.getEntity();

                        // Stays null when the entity has no Content-Type or no charset field; the
                        // catch swallows that lookup failure, and the reader then uses the
                        // platform default charset.
                        String charset = null;
                        try {
                            String baseType = response.getEntity().getContentType().getValue();
                            String[] contentTypeFields = baseType.split(";");
                            for (String contentTypeField : contentTypeFields) {
                                // For "text/html; charset=UTF-8" the split gives " charset=UTF-8",
                                // which trims to a match and yields "UTF-8".
                                if (contentTypeField.trim().startsWith("charset")) {
                                    charset = contentTypeField.split("=")[1].trim();
                                }
                            }
                        } catch (Exception e) { }

                        InputStream is = entity.getContent();
                        BufferedReader reader;
                        if (charset != null) {
                            reader = new BufferedReader(new InputStreamReader(is, charset));
                        } else {
                            reader = new BufferedReader(new InputStreamReader(is));
                        }

                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Prefixing each line with "\n" and trimming later joins lines with
                            // "\n" whatever terminator the server sent, so "a\r\nb" becomes
                            // "a\nb".
                            sb.append("\n").append(line);
                        }
                        reader.close();
                        // The connection manager is shut down after one read, so each built
                        // instance serves a single execute.
                        client.getConnectionManager().shutdown();
                        String responseBody = sb.toString().trim();

                        // The status is read only after the body has been consumed. On a non-200
                        // response the body goes into the exception message, and the responseBody
                        // field keeps its previous value.
                        this.responseCode = response.getStatusLine().getStatusCode();
                        if (this.responseCode != HttpURLConnection.HTTP_OK) {
                            throw new RuntimeException("status HTTP: " + responseCode + "; resposta: " + responseBody);
                        }
                        this.responseBody = responseBody;
                    }

                    @Override int getResponseCode() { return this.responseCode; }

                    @Override
                    String getResponseBody() {
                        return this.responseBody;
                    }

                    @Override
                    String getCompleteUrl() {
                        return urlCompleta;
                    }
                };
            }

            /**
             * Entries with null values are dropped, values are percent-encoded with Uri.encode,
             * and names are not encoded. Order follows the map's key iteration, so {"q":"a
             * b","x":null} becomes "q=a%20b".
             */
            private String toQueryString(Map<String, Object> params) {
                List<String> queryParams = new ArrayList<>();
                for (String paramName : params.keySet()) {
                    if (params.get(paramName) == null) {
                        continue;
                    }
                    String encodedValue = Uri.encode(params.get(paramName).toString());
                    queryParams.add(paramName + "=" + encodedValue);
                }
                return TextUtils.join("&", queryParams);
            }
        }

        /**
         * Builder para o HttpUrlConnection.
         */
        static class HttpUrlRequestHttpClientBuilder extends Builder {
            @Override
            @SuppressWarnings("deprecation")
            public TaxifoneHttpClient build() {
                // The true flag asks the library to encode the URL while appending urlParams to
                // it. The timeouts are set after this call but before execute sends the request.
                final HttpRequest request = HttpRequest.get(baseUrl, urlParams, true);
                // Captured from the request's string form at build time, before any request is
                // sent.
                final String urlCompleta = request.toString();
                request.connectTimeout(connectTimeout);
                request.readTimeout(readTimeout);

                return new TaxifoneHttpClient(){

                    private String responseBody;
                    private int responseCode;

                    @Override void execute() {
                        // Calling body() sends the request and reads the whole response, so code()
                        // afterwards reports that same exchange.
                        responseBody = request.body();
                        responseCode = request.code();
                        // Unlike the Apache variant, responseBody is already stored when a non-200
                        // status throws.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new RuntimeException("status HTTP: " + responseCode + "; resposta: " + responseBody);
                        }
                    }

                    @Override
                    int getResponseCode() {
                        return responseCode;
                    }

                    @Override
                    String getResponseBody() {
                        return responseBody;
                    }

                    @Override
                    String getCompleteUrl() {
                        return urlCompleta;
                    }
                };
            }
        }

    }
}
