package com.peldero.adhantimes;

import com.sun.net.httpserver.HttpServer;

import openmeteo.OpenMeteoServer;

import org.junit.rules.ExternalResource;

/** Starts the stand-in Open-Meteo server on a free port for each test and points OpenMeteo at it. */
public class StandInServer extends ExternalResource {

    HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = OpenMeteoServer.start(0);
        System.setProperty("openmeteo.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        server.stop(0);
        System.clearProperty("openmeteo.url");
    }
}
