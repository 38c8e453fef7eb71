// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.log;

import org.slf4j.LoggerFactory;

public class MechaLoggerFactory {
    public static MechaLogger getLogger(final Class<?> c) {
        return new MechaLogger(LoggerFactory.getLogger(c));
    }
}
