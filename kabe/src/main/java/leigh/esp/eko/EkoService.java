/*
 * Serves two checks under one prefix. A request for exactly /sys/time gets the current instant as
 * UTF-8 text, and every other request routed here has its body copied back unchanged.
 */
package leigh.esp.eko;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;

/**
 * /sys/time answers the server's current time; any other path under /sys echoes the request body.
 */
public class EkoService implements Service {
    @Override
    public String getPath() {
        return "/sys";
    }

    @Override
    public void handleClientRequest(final ClientRequest request) throws IOException {
        // getPath keeps the query, so a request for /sys/time?x falls to the echo branch.
        if (request.getPath().equals("/sys/time")) {
            request.setContentType("text/plain");
            request.getOutputStream().write(Instant.now().toString().getBytes(StandardCharsets.UTF_8));
        } else {
            request.setContentType("application/fst");
            request.getInputStream().transferTo(request.getOutputStream());
        }
    }
}
