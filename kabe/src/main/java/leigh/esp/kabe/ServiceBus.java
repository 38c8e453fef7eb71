package leigh.esp.kabe;

/**
 * A listener that takes requests from the network.
 */
public interface ServiceBus {
    void start() throws Exception;
}
