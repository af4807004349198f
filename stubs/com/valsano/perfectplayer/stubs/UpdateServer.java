// Stand-in for the update server, which can't be had here: serves the version info it is given.
package com.valsano.perfectplayer.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP server on 127.0.0.1 that answers GET /files/ppaLastVer.info with the info text it was
 * given, and 404 to anything else or while it has none. Requests reach it as a proxy, so the app's
 * URL stays as it is.
 */
public class UpdateServer implements AutoCloseable {
    private final HttpServer server;
    private volatile String info = null;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = info;
            if (body == null || !"/files/ppaLastVer.info".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The info file to serve; null answers 404. */
    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
