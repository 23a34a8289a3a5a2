/*
 * Starts a loopback HttpServer that echoes the request method and body, and records the method and
 * Host header in a volatile field because the handler runs on the server's own thread. Fetchers
 * come from getInstanceNativeCallback and StartNativeCallback returns the response body, with the
 * status read afterwards. One test points the default ProxySelector at the server, and the
 * teardown restores the saved selector so that the next test connects directly.
 */
package com.fenvoro.lemon_java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's HTTP client fetching from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
    private HttpServer server;
    private volatile String seen;
    /**
     * Captured when the test instance is built, before any test swaps it, so stopServer can put it
     * back.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream requestBody = exchange.getRequestBody();
            String sent = new String(requestBody.readAllBytes(), StandardCharsets.UTF_8);
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host");
            if (exchange.getRequestMethod().equals("HEAD")) {
                // A length of -1 tells HttpServer the response has no body, as a HEAD reply must
                // not carry one.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            // Only "/page" gets 200 and an echo of "METHOD page" followed by the request body; any
            // other path gets 404 with a fixed text.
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
        ProxySelector.setDefault(systemProxies);
        server.stop(0);
    }

    /**
     * The system's proxy setting points at the server, which answers as the proxy. The address
     * prints as Android's proxy addresses do, "host:port". The proxy needs no sign-in: its empty
     * credentials are kept, so none are looked up.
     */
    private void useServerAsProxy() {
        int port = server.getAddress().getPort();
        ProxySetting noSignIn = new ProxySetting();
        noSignIn.mType = ProxySetting.ProxyTypeHTTP;
        noSignIn.mAddress = "127.0.0.1";
        noSignIn.mPort = port;
        // Registers an HTTP proxy at the server's address and port in LemonUtilities' static proxy
        // list.
        LemonUtilities.sProxySettings.add(noSignIn);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port) {
            @Override
            public String toString() {
                return "127.0.0.1:" + port;
            }
        };
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is routed through the server.
                return List.of(new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void fetchReportsStatusAndBody() {
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(url("/page"));

        // The echo ends right after "page" because a plain GET sends no body.
        assertEquals("GET page", fetcher.StartNativeCallback());
        assertEquals(200, fetcher.getResponseCodeNativeCallback());
        assertFalse(fetcher.isTimeoutNativeCallback());
    }

    @Test
    public void postDataIsSentAndErrorPagesAreStillRead() {
        URLFetcher post = URLFetcher.getInstanceNativeCallback(url("/page"));
        // The leading space makes the echo read "POST page a=1"; setting post data alone makes the
        // server see POST.
        post.setPostDataNativeCallback(" a=1");
        assertEquals("POST page a=1", post.StartNativeCallback());

        URLFetcher missing = URLFetcher.getInstanceNativeCallback(url("/gone"));
        // The body of an error response is still returned, along with its 404 status.
        assertEquals("no such page", missing.StartNativeCallback());
        assertEquals(404, missing.getResponseCodeNativeCallback());
    }

    @Test
    public void hostAndMethodAreSentThroughAProxy() {
        useServerAsProxy();
        URLFetcher fetcher = URLFetcher.getInstanceNativeCallback(url("/page"));
        fetcher.setHostnameNativeCallback("www.example.com");
        fetcher.setMethodNativeCallback("HEAD");

        // HEAD yields an empty body with status 200, and the recorded method and Host show the
        // request went out as set.
        assertEquals("", fetcher.StartNativeCallback());
        assertEquals(200, fetcher.getResponseCodeNativeCallback());
        assertEquals("HEAD www.example.com", seen);
    }
}
