/*
 * Serves on a free loopback port with the JDK's HttpServer. handle records each request's method,
 * raw query, first Cookie header and UTF-8 body into public fields, then replies 200 with the
 * fixed answer.
 */
package com.valvatia.clientside.xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * A server on loopback for the tests: it keeps what the last request carried and answers with
 * the given text.
 */
public class RecordingServer implements HttpHandler
{
    /**
     * The server thread writes these on each request, so they hold only the last one; tests read
     * them after the reply has arrived.
     */
    public String method, query, body, cookie;
    private final String answer;
    private final HttpServer http;

    public RecordingServer(String answer) throws IOException
    {
        this.answer = answer;
        // Port 0 lets the system pick a free port, which port() reports.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        method = exchange.getRequestMethod();
        query = exchange.getRequestURI().getRawQuery();
        cookie = exchange.getRequestHeaders().getFirst("Cookie");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        // The whole body is read before the reply is sent.
        for (int b; (b = in.read()) != -1;)
        {
            bytes.write(b);
        }
        body = bytes.toString("UTF-8");
        byte[] reply = answer.getBytes("UTF-8");
        // The length sent is the byte count, which differs from the character count for non-ASCII
        // text.
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
