// Stands in for the currency calculator server that CurrencyConverterDialog queries
// (http://www.google.com/ig/calculator?hl=en&q=<value><FROM>=?<TO>): a small HTTP server on
// loopback 127.0.0.3 port 80 (the test JVM's hosts file maps www.google.com there). It converts
// with its own small rate table and answers the JSON fields the dialog reads: lhs, rhs, error.
package com.google.ig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorServer {

    public static final String HOST = "127.0.0.3";
    public static final int PORT = 80;

    /** Units of each currency for one US dollar. */
    private static final Map<String, BigDecimal> RATES = new HashMap<String, BigDecimal>();
    static {
        RATES.put("USD", new BigDecimal("1"));
        RATES.put("EUR", new BigDecimal("0.92"));
        RATES.put("GBP", new BigDecimal("0.79"));
        RATES.put("CHF", new BigDecimal("0.88"));
        RATES.put("CAD", new BigDecimal("1.36"));
        RATES.put("AUD", new BigDecimal("1.52"));
        RATES.put("JPY", new BigDecimal("150"));
        RATES.put("VND", new BigDecimal("25000"));
    }

    /** The query's value: an amount followed by a code, "=?", and the target code, e.g. 10USD=?EUR. */
    private static final Pattern QUERY = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?)\\s*([A-Za-z]+)\\s*=\\?\\s*([A-Za-z]+)\\s*");

    private static HttpServer server;

    /** Starts the server once; a server already listening there (from another test sandbox) is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        s.createContext("/ig/calculator", CalculatorServer::handle);
        s.start();
        server = s;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(param(exchange.getRequestURI().getRawQuery(), "q")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Converts "10USD=?EUR"; an unreadable query or an unknown code gives the error field. */
    static String answer(String q) {
        Matcher m = QUERY.matcher(q);
        if (!m.matches()) {
            return json("", "", "4");
        }
        String from = m.group(2).toUpperCase();
        String to = m.group(3).toUpperCase();
        BigDecimal fromRate = RATES.get(from);
        BigDecimal toRate = RATES.get(to);
        if (fromRate == null || toRate == null) {
            return json("", "", "4");
        }
        BigDecimal value = new BigDecimal(m.group(1));
        BigDecimal result = value.multiply(toRate).divide(fromRate, 4, RoundingMode.HALF_UP).stripTrailingZeros();
        return json(value.toPlainString() + " " + from, result.toPlainString() + " " + to, "");
    }

    private static String json(String lhs, String rhs, String error) {
        return "{\"lhs\": \"" + lhs + "\", \"rhs\": \"" + rhs + "\", \"error\": \"" + error + "\"}";
    }
}
