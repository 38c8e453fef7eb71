package leigh.esp.kabe.http;

import leigh.esp.kabe.ServiceBus;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * A Jetty server on a port. Not given the server, it reaches no service: it answers 200 to every
 * request, so a machine in front can see the server is up.
 */
public class PrivateHttpBus implements ServiceBus {
    private final Server server;

    public PrivateHttpBus(final int port) {
        this(port, new AbstractHandler() {
            @Override
            public void handle(final String target, final Request baseRequest, final HttpServletRequest request,
                final HttpServletResponse response) {
                baseRequest.setHandled(true);
            }
        });
    }

    protected PrivateHttpBus(final int port, final Handler handler) {
        server = new Server(port);
        server.setHandler(handler);
    }

    @Override
    public void start() throws Exception {
        server.start();
    }
}
