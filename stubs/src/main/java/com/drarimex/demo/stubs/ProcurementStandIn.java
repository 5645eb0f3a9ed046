/*
 * Stand-in for the procurement API server, which can't be had here. It serves, over HTTPS on
 * 127.0.0.1:443, only the routes that the jobs call, from an in-memory store loaded from a JSON
 * file: {"supplier_information":[...], "suppliers":[...], "invoices":[...]}. Its key comes from
 * -Djavax.net.ssl.keyStore (stubs/standin.p12).
 */
package com.drarimex.demo.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

/**
 * Each request under /api/ is split into path segments. A GET on one segment filters that
 * collection by its query; [gt] compares strings, not numbers. Two segments return the record with
 * that id, after a PUT has merged the body into it. A POST on three segments appends the body to
 * that record's remit-to-addresses under a random UUID. A PUT on four segments merges the body
 * into the matching address. Changes stay in the in-memory store, which record() exposes, and any
 * other request gets a 404 with an error JSON.
 */
public class ProcurementStandIn {

    private final JSONObject store;
    private final HttpsServer server;

    /**
     * args[0] is the JSON file that the store is loaded from.
     */
    public static void main(String[] args) throws Exception {
        start(args[0]);
        System.out.println("Stand-in for the procurement API listening on https://127.0.0.1:443");
    }

    public static ProcurementStandIn start(String dataFile) throws Exception {
        return new ProcurementStandIn(JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)));
    }

    private ProcurementStandIn(JSONObject store) throws Exception {
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The record of the collection with this id, or null.
     */
    public JSONObject record(String collection, String id) {
        return find(store.getJSONArray(collection), id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .lines().collect(Collectors.joining("\n"));
        System.out.println(method + " " + path + (query == null ? "" : "?" + query) + " " + body);

        // <collection> | <collection>/<id> | suppliers/<id>/addresses | suppliers/<id>/addresses/<address-id>
        String[] parts = path.substring("/api/".length()).split("/");
        JSONObject record = parts.length > 1 ? record(parts[0], parts[1]) : null;
        Object result = null;
        if (parts.length == 1 && "GET".equals(method)) {
            result = select(store.getJSONArray(parts[0]), query);
        } else if (record != null && parts.length == 2) {
            if ("PUT".equals(method)) {
                record.putAll(JSON.parseObject(body));
            }
            result = record;
        } else if (record != null && parts.length == 3 && "POST".equals(method)) {
            JSONObject address = JSON.parseObject(body);
            address.put("id", UUID.randomUUID().toString());
            record.getJSONArray("remit-to-addresses").add(address);
            result = address;
        } else if (record != null && parts.length == 4 && "PUT".equals(method)) {
            JSONObject address = find(record.getJSONArray("remit-to-addresses"), parts[3]);
            if (address != null) {
                address.putAll(JSON.parseObject(body));
            }
            result = address;
        }

        byte[] response = (result == null ? "{\"error\":\"not found\"}" : JSON.toJSONString(result))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(result == null ? 404 : 200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    /**
     * The records that match every name=value parameter of the raw query; name[gt]=value matches
     * a field that compares greater. Empty parameters are ignored.
     */
    private static JSONArray select(JSONArray records, String query) {
        JSONArray matches = new JSONArray();
        for (int i = 0; records != null && i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            boolean match = true;
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.isEmpty()) {
                    continue;
                }
                String[] nameValue = param.split("=", 2);
                String value = nameValue.length > 1 ? nameValue[1] : "";
                boolean greater = nameValue[0].endsWith("[gt]");
                String field = record.getString(greater ? nameValue[0].substring(0, nameValue[0].length() - 4) : nameValue[0]);
                match &= field != null && (greater ? field.compareTo(value) > 0 : field.equals(value));
            }
            if (match) {
                matches.add(record);
            }
        }
        return matches;
    }

    private static JSONObject find(JSONArray records, String id) {
        for (int i = 0; records != null && i < records.size(); i++) {
            if (id.equals(records.getJSONObject(i).getString("id"))) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }
}
