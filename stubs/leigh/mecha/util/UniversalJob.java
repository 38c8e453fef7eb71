// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

public class UniversalJob {
    /**
     * Logs the version with the Java version and the OS.
     */
    public static void banner(final MechaLogger logger, final String version) {
        logger.info("[version: {}] [java: {}] [os: {} {}]", version, System.getProperty("java.version"),
            System.getProperty("os.name"), System.getProperty("os.version"));
    }
}
