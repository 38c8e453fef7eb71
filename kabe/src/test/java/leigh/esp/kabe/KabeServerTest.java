/*
 * Starts the real server once for all tests through its main, then drives it over HTTP. Tests use
 * the SDK's ClientContext on the public port, and a raw HttpURLConnection where a status code must
 * be read. The tests share that one server instance.
 */
package leigh.esp.kabe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;

import leigh.eo.EO;
import leigh.esp.sdk.ClientContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nustaq.serialization.FSTConfiguration;

/**
 * Starts the server as its main does and calls it through the SDK.
 */
class KabeServerTest {
    /**
     * This is the same default configuration KeikaiService decodes with, so bytes built here parse
     * there.
     */
    private static final FSTConfiguration FST = FSTConfiguration.getDefaultConfiguration();
    private final ClientContext ctx = new ClientContext("http://localhost:8123");

    /**
     * main returns once both buses serve: the private bus answers 200 at once.
     */
    @BeforeAll
    static void start() throws Exception {
        KabeServer.main(new String[0]);
        assertEquals(200, status("http://localhost:8124/up", new byte[0]));
    }

    /**
     * setDoOutput makes this a POST. getResponseCode returns 4xx codes instead of throwing, unlike
     * ctx.request.
     */
    private static int status(final String url, final byte[] body) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        return c.getResponseCode();
    }

    private static EO eo(final String... namesAndValues) {
        final EO eo = new EO();
        // Arguments pair up as a name then its value. An odd count fails on the last name with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            eo.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return eo;
    }

    @Test
    void routesByPrefixAndRefusesUnknownPaths() throws Exception {
        ctx.request("/sys/time");
        // A path with no registered prefix makes the SDK call throw IOException.
        assertThrows(IOException.class, () -> ctx.request("/nothing/here"));
    }

    @Test
    void heartbeatRegistersProxy() throws Exception {
        // Points /grid at this server's own /sys, so /grid/time below goes through the proxy to
        // /sys/time.
        ctx.request("/keikai", eo("gridPrefix", "/grid", "remoteBaseUrl", "http://localhost:8123/sys"));
        ctx.request("/grid/time");
        // The EO lacks remoteBaseUrl, so KeikaiService answers 400 and registers nothing.
        assertEquals(400, status("http://localhost:8123/keikai", FST.asByteArray(eo("gridPrefix", "/grid2"))));
        // A path running on past the prefix is not the prefix's: /gridtime would reach /systime.
        assertEquals(404, status("http://localhost:8123/gridtime", new byte[0]));
        // The private bus answers with no content type.
        ctx.request("/keikai", eo("gridPrefix", "/up", "remoteBaseUrl", "http://localhost:8124"));
        // /up/x is proxied to the private bus, which answers 200 to any path.
        assertEquals(200, status("http://localhost:8123/up/x", new byte[0]));
    }

    @Test
    void dropsServiceOlderThanTenSeconds() {
        final KabeServer kabe = new KabeServer();
        kabe.updateService(new Service() {
            @Override
            public String getPath() {
                return "/old";
            }

            @Override
            public Instant lastKnownGood() {
                // 10.5 seconds ago is just past the ten-second limit, so the lookup below finds
                // nothing.
                return Instant.now().minusMillis(10_500);
            }

            @Override
            public void handleClientRequest(final ClientRequest request) {
            }
        });
        assertNull(kabe.getService("/old/x"));
    }

    @Test
    void echoesEo() throws Exception {
        final EO sent = eo("name", "value");
        final Object[] back = new Object[1];
        // The echo copies the FST body unchanged, so decoding it gives an equal map.
        ctx.request("/sys/echo", sent, in -> back[0] = FST.asObject(in.readAllBytes()));
        assertEquals(sent, back[0]);
    }

    @Test
    void streamsNumberedLines() throws Exception {
        final ByteArrayOutputStream lines = new ByteArrayOutputStream();
        ctx.request("/sys/stream/3", new EO(), in -> in.transferTo(lines));
        assertEquals("line 1\nline 2\nline 3\n", lines.toString());
        // "x" fails the digit check, so the handler answers 400 before writing anything.
        assertEquals(400, status("http://localhost:8123/sys/stream/x", new byte[0]));
    }

    @Test
    void ninshoRefuses() throws Exception {
        assertEquals(401, status("http://localhost:8123/ninsho", new byte[0]));
    }
}
