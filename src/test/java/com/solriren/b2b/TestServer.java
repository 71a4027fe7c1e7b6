package com.solriren.b2b;

import com.solriren.stub.server.ApiServer;

/**
 * Starts the backend stand-in (stubs/server) once and points the app at it through the
 * "b2b.api.host" system property read by URLDefinition.getApiHost().
 */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            server = ApiServer.start();
        }
        System.setProperty("b2b.api.host", server.baseUrl());
        return server;
    }

    public static ApiServer server() {
        return start();
    }
}
