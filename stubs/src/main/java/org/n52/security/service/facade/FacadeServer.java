/*
 * Stand-in for the outside security library's class of this name, which can't be had here: an
 * HTTP server of the JDK that passes each request for <path>/<facade name> on to that facade's
 * security system client and hands the answer back.
 */
package org.n52.security.service.facade;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A facade server on the address of its config. The list of facades is read on each request, so
 * facades added or deleted while the server runs count at once.
 */
public class FacadeServer {

    private final HttpServer httpServer;

    /** Binds the config's address; a port in use or a host that can't be resolved fails here. */
    public FacadeServer(FacadeServerConfig config, final List<Facade> facades) throws IOException {
        final String context = config.getFacadesPath() + "/";
        httpServer = HttpServer.create();
        httpServer.createContext(context, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(context.length());
                Facade facade = null;
                for (Facade candidate : facades) {
                    if (candidate.getFacadeName().equals(name)) {
                        facade = candidate;
                    }
                }
                int status = HttpURLConnection.HTTP_NOT_FOUND;
                String contentType = null;
                byte[] answer = ("No facade " + name).getBytes("UTF-8");
                if (facade != null) {
                    try {
                        HttpURLConnection connection = facade.getSecuritySystemClient().send(exchange.getRequestMethod(),
                                exchange.getRequestURI().getRawQuery(),
                                exchange.getRequestHeaders().getFirst("Content-Type"),
                                exchange.getRequestBody().readAllBytes());
                        status = connection.getResponseCode();
                        contentType = connection.getContentType();
                        InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        answer = in == null ? new byte[0] : in.readAllBytes();
                    } catch (IOException e) {
                        status = HttpURLConnection.HTTP_BAD_GATEWAY;
                        answer = e.toString().getBytes("UTF-8");
                    }
                }
                if (contentType != null) {
                    exchange.getResponseHeaders().set("Content-Type", contentType);
                }
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        httpServer.bind(config.getServerSocketAddress(), 0);
    }

    public void start() {
        httpServer.start();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        httpServer.stop(0);
    }
}
