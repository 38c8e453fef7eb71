// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.util;

public class NumberUtil {
    private static final String[] UNITS = {"B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB"};

    /**
     * A byte count in binary units, e.g. "1.5 GiB".
     */
    public static String humanByteSize(final long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return Math.round(size * 10) / 10.0 + " " + UNITS[unit];
    }
}
