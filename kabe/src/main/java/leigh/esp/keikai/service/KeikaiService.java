package leigh.esp.keikai.service;

import java.io.IOException;

import leigh.eo.EO;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.Service;
import leigh.esp.kabe.http.ProxyService;

import org.nustaq.serialization.FSTConfiguration;

/**
 * Heartbeat of the remote nodes. Each one sends an EO holding gridPrefix and remoteBaseUrl, which
 * (re)registers a ProxyService from that prefix to that node.
 */
public class KeikaiService implements Service {
    private final KabeServer kabe;

    public KeikaiService(final KabeServer kabe) {
        this.kabe = kabe;
    }

    @Override
    public String getPath() {
        return "/keikai";
    }

    @Override
    public void handleClientRequest(final ClientRequest request) throws IOException {
        // The SDK sends default-config FST bytes.
        final EO eo = (EO) FSTConfiguration.getDefaultConfiguration().asObject(request.getInputStream().readAllBytes());
        final Object gridPrefix = eo.get("gridPrefix");
        final Object remoteBaseUrl = eo.get("remoteBaseUrl");
        if (gridPrefix == null || remoteBaseUrl == null) {
            request.setStatus(400);
            return;
        }
        kabe.updateService(new ProxyService(kabe.getEgressClient(), remoteBaseUrl.toString(), gridPrefix.toString()));
    }
}
