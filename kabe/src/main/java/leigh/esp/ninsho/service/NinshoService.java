package leigh.esp.ninsho.service;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;

/**
 * Stand-in for the authentication service, which is not rebuilt here: it refuses every request
 * with 401.
 */
public class NinshoService implements Service {
    @Override
    public String getPath() {
        return "/ninsho";
    }

    @Override
    public void handleClientRequest(final ClientRequest request) {
        request.setStatus(401);
    }
}
