/*
 * Keeps one API server for the whole test JVM, started on first use and reused afterwards. Each
 * start() call also writes the server's base URL into the "b2b.api.host" property again. A test
 * that pointed the app elsewhere can therefore restore it just by calling start(). page fetches a
 * URL and checks it is a 200 UTF-8 HTML response before returning the body.
 */
package com.solriren.b2b;

import com.solriren.stub.server.ApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/**
 * Starts the backend stand-in (stubs/server) once and points the app at it through the
 * "b2b.api.host" system property read by URLDefinition.getApiHost().
 */
public final class TestServer {
    /**
     * Shared by every test class. It is only assigned inside the synchronized start(), so
     * concurrent first calls create a single server.
     */
    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            server = ApiServer.start();
        }
        // Written on every call, not only the first, so an overwritten host property goes back to
        // this server.
        System.setProperty("b2b.api.host", server.baseUrl());
        return server;
    }

    /**
     * Same as start(); callers use it when they only want the server's request helpers.
     */
    public static ApiServer server() {
        return start();
    }

    /** The HTML page the server answers at url (which the app opens in its web view). */
    public static String page(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The content type must match this exact string, charset spelling included.
        assertEquals("text/html; charset=utf-8", page.getContentType());
        try (Scanner in = new Scanner(page.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter (start of input) makes the scanner return the whole body as a
            // single token.
            return in.useDelimiter("\\A").next();
        }
    }
}
