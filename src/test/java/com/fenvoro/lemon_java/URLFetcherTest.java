package com.fenvoro.lemon_java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's HTTP client fetching from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream requestBody = exchange.getRequestBody();
            String sent = new String(requestBody.readAllBytes(), StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/page");
            byte[] body = (found ? exchange.getRequestMethod() + " page" + sent : "no such page")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void fetchReportsStatusAndBody() {
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(url("/page"));

        assertEquals("GET page", fetcher.StartNativeCallback());
        assertEquals(200, fetcher.getResponseCodeNativeCallback());
        assertFalse(fetcher.isTimeoutNativeCallback());
    }

    @Test
    public void postDataIsSentAndErrorPagesAreStillRead() {
        URLFetcher post = URLFetcher.getInstanceNativeCallback(url("/page"));
        post.setPostDataNativeCallback(" a=1");
        assertEquals("POST page a=1", post.StartNativeCallback());

        URLFetcher missing = URLFetcher.getInstanceNativeCallback(url("/gone"));
        assertEquals("no such page", missing.StartNativeCallback());
        assertEquals(404, missing.getResponseCodeNativeCallback());
    }
}
