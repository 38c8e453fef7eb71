// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

/**
 * Counts events and logs their rate per second about once a second.
 */
public class VelocityWatch {
    private final MechaLogger logger;
    private long count;
    private long since = System.nanoTime();

    public VelocityWatch(final MechaLogger logger) {
        this.logger = logger;
    }

    public void event(final String name) {
        count++;
        final long elapsed = System.nanoTime() - since;
        if (elapsed >= 1_000_000_000L) {
            logger.info("[{}] {} per second", name, Math.round(count * 1e9 / elapsed));
            count = 0;
            since = System.nanoTime();
        }
    }
}
