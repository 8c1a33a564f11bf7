/*
 * Stand-in for the outside security library's class of this name, which can't be had here. It
 * passes requests on to the secured service's URL as they are: it signs in nowhere, since a
 * sign-in service is not rebuilt here.
 */
package org.n52.security.service.facade;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The client of one secured service.
 */
public class SecuritySystemClient {

    private final String url;

    public SecuritySystemClient(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * Sends a request to the secured service, with the query appended to its URL, and returns the
     * connection once the service has answered: its status, content type and body are read there.
     */
    public HttpURLConnection send(String method, String query, String contentType, byte[] body) throws IOException {
        String target = query == null ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (body.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        connection.getResponseCode();
        return connection;
    }
}
