// Stand-in for the maker's library, which no registry serves: only the members called.
package leigh.mecha.lang;

/**
 * A Runnable whose work may throw.
 */
public interface DangerousRunnable extends Runnable {
    void runDangerously() throws Exception;
}
