// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.log;

import org.slf4j.Logger;

/**
 * Hands messages with {} placeholders on to SLF4J.
 */
public class MechaLogger {
    private final Logger logger;

    MechaLogger(final Logger logger) {
        this.logger = logger;
    }

    public void info(final String format, final Object... args) {
        logger.info(format, args);
    }

    public void debug(final String format, final Object... args) {
        logger.debug(format, args);
    }
}
