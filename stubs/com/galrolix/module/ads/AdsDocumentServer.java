// Stands in for the ads document server at AdsManager's URL
// (http://ads.example/android/expense_manager/ads.jsdb): a JDK HTTP server on this machine that
// serves the ads document. The host name is pointed at ADDRESS by the JVM's hosts file
// (-Djdk.net.hosts.file), so it listens there on port 80.
package com.galrolix.module.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdsDocumentServer {
    public static final String ADDRESS = "127.0.0.2";
    public static final int PORT = 80;
    public static final String PATH = "/android/expense_manager/ads.jsdb";

    /** The ads: id, type, target, location, expiredDate, priority, displayMode. */
    public static final String[][] ADS = {
            { "1", "text", "http://shop.example/", "Corner Shop, 1 Example Street", "2099-12-31", "1", "title" },
            { "2", "text", "http://market.example/", "Market Hall, 2 Sample Road", "2099-12-31", "2", "title" },
    };

    private static HttpServer server;

    /**
     * Starts serving the ads document unless it is served already. A test class loader of its own
     * gets a copy of this class: the port is then taken by the first copy, which serves the same
     * document.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), 0);
        } catch (BindException e) {
            return;
        }
        created.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = document().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        created.start();
        server = created;
    }

    /** The document AdsManager reads: schemaversion, lastid and the ads array. */
    static String document() {
        String[] names = { "id", "type", "target", "location", "expiredDate", "priority", "displayMode" };
        StringBuilder sb = new StringBuilder("{\"schemaversion\":\"1\",\"lastid\":\"")
                .append(ADS[ADS.length - 1][0]).append("\",\"ads\":[");
        for (int i = 0; i < ADS.length; i++) {
            sb.append(i > 0 ? ",{" : "{");
            for (int j = 0; j < names.length; j++) {
                sb.append(j > 0 ? "," : "").append('"').append(names[j]).append("\":\"").append(ADS[i][j]).append('"');
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }
}
