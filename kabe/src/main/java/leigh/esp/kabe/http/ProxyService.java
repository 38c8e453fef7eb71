/*
 * Forwards a client request to a remote HTTP server as a GET and streams the reply back. The part
 * of the request path after the grid prefix is appended to remoteBaseUrl. The remote status and
 * content type are copied onto the client request. The body is copied in 4096-byte chunks, with a
 * flush after each chunk. The service registers under the grid prefix as its path, and its
 * lastKnownGood is fixed when it is constructed.
 */
package leigh.esp.kabe.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

public class ProxyService implements Service {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(ProxyService.class);

    private final CloseableHttpClient httpClient;
    private final String remoteBaseUrl;

    private final int prefixLength;
    /**
     * Captured once at construction and never refreshed here.
     */
    private final Instant lastKnownGood = Instant.now();
    private final String path;

    public ProxyService(final CloseableHttpClient httpClient, final String remoteBaseUrl, final String gridPrefix) {
        this.httpClient = httpClient;
        this.remoteBaseUrl = remoteBaseUrl;
        this.prefixLength = gridPrefix.length();
        this.path = gridPrefix;
    }

    @Override
    public String toString() {
        return "ProxyService{"
            + "httpClient=" + httpClient
            + ", remoteBaseUrl='" + remoteBaseUrl + '\''
            + ", prefixLength=" + prefixLength
            + ", lastKnownGood=" + lastKnownGood
            + ", path='" + path + '\''
            + '}';
    }

    @Override
    public void handleClientRequest(final ClientRequest clientRequest) throws IOException, ClassNotFoundException {
        // Relies on the request path starting with gridPrefix, as the longest-prefix lookup
        // ensures. With prefix /grid, the request /grid/x?y=1 leaves /x?y=1 and is forwarded, an
        // empty rest forwards to the base URL itself, and /gridx leaves x and gets a 404.
        final String requestPath = clientRequest.getPath().substring(prefixLength);
        // The rest must start a path segment or the query, or it would run on into the remote host.
        if (!requestPath.isEmpty() && "/?".indexOf(requestPath.charAt(0)) < 0) {
            clientRequest.setStatus(404);
            return;
        }
        final HttpGet get = new HttpGet(remoteBaseUrl + requestPath);
        logger.info("Starting new request handler. [url: {}]", requestPath);
        // Try-with-resources closes the response, which releases its connection back to the shared
        // pool.
        try (final CloseableHttpResponse response = httpClient.execute(get)) {
            // The status is set before the entity check, so replies without a body still carry the
            // remote status.
            clientRequest.setStatus(response.getStatusLine().getStatusCode());
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }
            final InputStream is = entity.getContent();
            final OutputStream out = clientRequest.getOutputStream();
            // The content type is copied only when the remote reply declares one.
            if (entity.getContentType() != null) {
                clientRequest.setContentType(entity.getContentType().getValue());
            }
            // Copies until read returns -1. Flushing each chunk passes data on as it arrives
            // instead of waiting for the whole remote body.
            while (true) {
                final byte[] buf = new byte[4096];
                final int rc = is.read(buf);
                logger.info("read(): {}", rc);
                if (rc < 0) {
                    break;
                }
                out.write(buf, 0, rc);
                out.flush();
            }
        }
    }

    @Override
    public Instant lastKnownGood() {
        return lastKnownGood;
    }

    @Override
    public String getPath() {
        return path;
    }
}
