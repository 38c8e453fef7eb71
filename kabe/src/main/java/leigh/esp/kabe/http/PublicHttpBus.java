/*
 * Reuses the private bus's Jetty setup but puts in a handler that wraps each servlet request and
 * response in a ClientRequest and passes it to the given KabeServer.
 */
package leigh.esp.kabe.http;

import java.io.IOException;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Hands every request on its port, whatever its method, to the server's routing.
 */
public class PublicHttpBus extends PrivateHttpBus {
    public PublicHttpBus(final KabeServer kabe, final int port) {
        super(port, new AbstractHandler() {
            @Override
            public void handle(final String target, final Request baseRequest, final HttpServletRequest request,
                final HttpServletResponse response) throws IOException {
                // The request is marked handled before routing, so Jetty looks for no other
                // handler even if routing throws.
                baseRequest.setHandled(true);
                try {
                    kabe.handle(new ClientRequest(request, response));
                } catch (final ClassNotFoundException e) {
                    // This handle may throw only IOException, so a ClassNotFoundException from a
                    // service is wrapped in one.
                    throw new IOException(e);
                }
            }
        });
    }
}
