// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

/**
 * Logs the memory in use and the thread count once a minute.
 */
public class RuntimeMonitor implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(RuntimeMonitor.class);

    @Override
    public void run() {
        final Runtime rt = Runtime.getRuntime();
        try {
            while (true) {
                logger.info("[memory used: {}] [threads: {}]", NumberUtil.humanByteSize(rt.totalMemory() - rt.freeMemory()),
                    Thread.activeCount());
                Thread.sleep(60_000);
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
