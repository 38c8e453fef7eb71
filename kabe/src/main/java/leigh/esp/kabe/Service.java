package leigh.esp.kabe;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;

/**
 * A handler registered under a path prefix. Serializable because the prefix map takes only
 * serializable values.
 */
public interface Service extends Serializable {
    String getPath();

    /**
     * The last time the service was known to be up; the server drops it ten seconds later. The
     * built-in services answer now, so they never expire.
     */
    default Instant lastKnownGood() {
        return Instant.now();
    }

    void handleClientRequest(ClientRequest request) throws IOException, ClassNotFoundException;
}
