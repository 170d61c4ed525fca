/*
 * Opens URL connections using the shared timeouts from ConnectionConfiguration, sets an HTTP
 * method and default headers when asked, and appends query parameters to URLs. Timeouts are read
 * on every call, so changing the static fields affects only connections opened afterwards.
 */
package com.drarerio.net;

import com.drarerio.net.constant.RequestMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

public class ConnectionUtils {

    public static URLConnection getURLConnection(String endpoint) throws IOException {
        final URL url = new URL(endpoint);
        final URLConnection connection = url.openConnection();
        connection.setConnectTimeout(ConnectionConfiguration.ConnectTimeout);
        connection.setReadTimeout(ConnectionConfiguration.ReadTimeout);
        return connection;
    }

    public static URLConnection getURLConnection(String endpoint, RequestMethod method, Map<String, String> defaultRequestProperties) throws IOException {
        final URLConnection connection = getURLConnection(endpoint);
        // Only HttpURLConnection has a request method, so other connection types, such as file
        // URLs, are returned without one.
        if(connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method.toString());
        }
        
        // add default request properties
        if(defaultRequestProperties != null && defaultRequestProperties.size() > 0) {
            for(Map.Entry<String, String> entry : defaultRequestProperties.entrySet()) {
                // setRequestProperty replaces any earlier value with the same key, so each default
                // header ends up with exactly one value.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        
        return connection;
    }

    /**
     * Returns baseUrl unchanged when paramsMap is null.
     */
    static String appendMapToUrl(String baseUrl, Map<String, String> paramsMap) {
        if(paramsMap != null) {
            final StringBuilder sb = new StringBuilder(baseUrl);
            final int lastQuestionMark = baseUrl.lastIndexOf('?');

            boolean params = false;

            if(lastQuestionMark >= 0) {
                // Any text after the last '?' means parameters already follow, so the next one needs
                // a leading '&'.
                params = lastQuestionMark < baseUrl.length() - 1;
            } else {
                sb.append("?");
            }

            for(Map.Entry<String, String> param : paramsMap.entrySet()) {
                final String name = param.getKey();
                final String value = param.getValue();
                final String format = params ? "&%s=%s" : "%s=%s";
                sb.append(String.format(Locale.ENGLISH, format, name, value));
                params = true;
            }
            baseUrl = sb.toString();
        }
        return baseUrl;
    }
}
