/*
 * Runs HttpDataService against a real JDK HttpServer on a free local port, one per test, to check
 * how each cache mode treats a revalidation, a vanished server and HTTP errors. The handler
 * answers /feed with the current body and a fixed Last-Modified date, or with 304 when the request
 * repeats that date. Every request's If-Modified-Since is logged, so tests can see whether the
 * service revalidated.
 */
package com.garlavo.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The HTTP data service's cache modes and errors, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpDataServiceTest {

    private static final String LAST_MODIFIED = "Mon, 07 Dec 2026 10:00:00 GMT";

    private HttpServer server;
    private String base;
    private String body = "first";
    /**
     * One entry per request in arrival order, null when the header was absent.
     */
    private final List<String> conditional = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real one once the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            conditional.add(since);
            if (path.equals("/feed") && LAST_MODIFIED.equals(since)) {
                // Length -1 sends the status with no body, as a 304 must have none.
                exchange.sendResponseHeaders(304, -1);
            } else if (path.equals("/feed")) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                // /missing gives 404 and any other path but /feed gives 500, both without a body.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 500, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String get(String path, HttpDataTask.CacheMode mode) throws Exception {
        HttpDataTask task = HttpDataTask.obtain(base + path);
        task.cacheMode = mode;
        return HttpDataService.getRemoteData(task);
    }

    @Test
    public void readCacheIfNeededRevalidatesAndServesTheCachedBodyOnNotModified() throws Exception {
        assertEquals("first", get("/feed", HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
        body = "second";
        // The server's body changed, but the second call sends the saved date, gets 304 and
        // returns the cached first body; the log proves it: no header on the first request, the
        // date on the second.
        assertEquals("first", get("/feed", HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
        assertNull(conditional.get(0));
        assertEquals(LAST_MODIFIED, conditional.get(1));
    }

    @Test
    public void whenTheServerIsGoneOnlyReadCacheOnErrorServesTheCache() throws Exception {
        assertEquals("first", get("/feed", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        server.stop(0);
        // With the server stopped, the cache-on-error mode falls back to the body cached by the
        // previous call.
        assertEquals("first", get("/feed", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR));
        try {
            get("/feed", HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
            fail("read-cache-if-needed answered with the server gone");
        } catch (ConnectionException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void httpErrorsSurfaceAsTheServicesOwnExceptions() throws Exception {
        try {
            get("/missing", HttpDataTask.CacheMode.READ_NETWORK_ONLY);
            fail("404 gave no exception");
        } catch (NotFoundException expected) {
            assertEquals("HTTP 404 error.", expected.getMessage());
        }
        try {
            get("/broken", HttpDataTask.CacheMode.READ_CACHE_ON_ERROR);
            fail("500 with nothing cached gave no exception");
        } catch (ConnectionException expected) {
            assertEquals("HTTP 500 error.", expected.getMessage());
        }
    }
}
