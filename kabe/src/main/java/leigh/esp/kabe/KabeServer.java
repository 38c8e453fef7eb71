/*
 * Runs a gateway process that routes each client request to a registered service by path. The
 * constructor builds a pooled outbound HTTP client and two buses on ports 8123 and 8124. The
 * thread body logs startup details, starts a runtime monitor, registers four services and only
 * then starts each bus. Services sit in a prefix map guarded by a read-write lock. Lookups pick
 * the longest matching prefix and evict any entry whose lastKnownGood is more than ten seconds
 * old, so a service stays reachable only while updateService keeps replacing it.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import leigh.BuildVersion;
import leigh.esp.eko.EkoService;
import leigh.esp.eko.StreamingTestService;
import leigh.esp.kabe.http.PrivateHttpBus;
import leigh.esp.kabe.http.PublicHttpBus;
import leigh.esp.keikai.service.KeikaiService;
import leigh.esp.ninsho.service.NinshoService;
import leigh.mecha.lang.DangerousRunnable;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.NumberUtil;
import leigh.mecha.util.RuntimeMonitor;
import leigh.mecha.util.UniversalJob;

import nl.basjes.collections.prefixmap.ASCIIPrefixMap;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class KabeServer implements DangerousRunnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(KabeServer.class);

    private final ArrayList<ServiceBus> serviceBuses = new ArrayList<>();
    /**
     * Keyed by service path; getLongestMatch lets a request such as /svc/a/b reach the service
     * registered at /svc.
     */
    private final ASCIIPrefixMap<Service> services = new ASCIIPrefixMap<>(false);
    /**
     * Guards services, which request threads read while updateService and stale-entry eviction
     * write.
     */
    private final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();

    private final CloseableHttpClient egressClient;

    public KabeServer() {
        final PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        // Increase max total connections to 10000
        cm.setMaxTotal(10000);
        // Increase default max connections per route to 128
        cm.setDefaultMaxPerRoute(128);

        final SocketConfig socketConfig = SocketConfig.custom()
            .setSoKeepAlive(true)
            .setTcpNoDelay(true)
            .build();

        egressClient = HttpClientBuilder.create()
            .setConnectionManager(cm)
            .setDefaultSocketConfig(socketConfig)
            .build();

        // Only the public bus gets a reference back to this server; the buses are not started
        // until every service below is registered.
        serviceBuses.add(new PublicHttpBus(this, 8123));
        serviceBuses.add(new PrivateHttpBus(8124));
    }

    /**
     * Runs the server on its own thread so that run() handles startup failures, then blocks until
     * that thread ends.
     */
    public static void main(final String[] args) throws Exception {
        final KabeServer kabe = new KabeServer();
        final Thread t = new Thread(kabe);
        t.start();
        t.join();
    }

    @Override
    public void runDangerously() throws Exception {
        logger.info(
            "\n" + "         _           _            _      \n" + "        /\\ \\        / /\\         /\\ \\    \n"
                + "       /  \\ \\      / /  \\       /  \\ \\   \n" + "      / /\\ \\ \\    / / /\\ \\__   / /\\ \\ \\  \n"
                + "     / / /\\ \\_\\  / / /\\ \\___\\ / / /\\ \\_\\ \n" + "    / /_/_ \\/_/  \\ \\ \\ \\/___// / /_/ / / \n"
                + "   / /____/\\      \\ \\ \\     / / /__\\/ /  \n" + "  / /\\____\\/  _    \\ \\ \\   / / /_____/   \n"
                + " / / /______ /_/\\__/ / /  / / /          \n" + "/ / /_______\\\\ \\/___/ /  / / /           \n"
                + "\\/__________/ \\_____\\/   \\/_/            \n" + "                                   "
        );
        UniversalJob.banner(logger, BuildVersion.ESP_PROD_STR);
        logger.info(
            "Hardware Configuration: [CPU cores: {}] [RAM max: {}]", Runtime.getRuntime().availableProcessors(),
            NumberUtil.humanByteSize(Runtime.getRuntime().maxMemory())
        );

        // The monitor runs on its own thread, separate from the startup sequence.
        final Thread t = new Thread(new RuntimeMonitor());
        t.start();

        // Services are registered before any bus starts, so the map is filled before the buses are
        // started.
        updateService(new KeikaiService(this));
        updateService(new EkoService());
        updateService(new NinshoService());
        updateService(new StreamingTestService());

        for (final ServiceBus sb : serviceBuses) {
            sb.start();
        }
    }

    /**
     * A service with the same path replaces the old entry, which also resets the age that
     * getService checks.
     */
    public void updateService(final Service service) {
        logger.debug("Updating service. [svc: {}]", service);
        serviceLock.writeLock().lock();
        try {
            services.put(service.getPath(), service);
        } finally {
            serviceLock.writeLock().unlock();
        }
    }

    public Service getService(final String path) {
        final Service s;
        // The read lock is released before any eviction because a ReentrantReadWriteLock cannot
        // upgrade a held read lock to a write lock; trying would deadlock.
        serviceLock.readLock().lock();
        try {
            s = services.getLongestMatch(path);
        } finally {
            serviceLock.readLock().unlock();
        }
        if (s != null) {
            // Services not refreshed within the last ten seconds are dropped
            final Duration age = Duration.between(s.lastKnownGood(), Instant.now());
            // For example, lastKnownGood 12 seconds ago gives an age of 12s > 10s, so the entry is
            // evicted; an age of exactly 10s is still served.
            if (age.compareTo(Duration.ofSeconds(10)) > 0) {
                serviceLock.writeLock().lock();
                try {
                    // A heartbeat may have replaced it since the lookup.
                    if (services.get(s.getPath()) == s) {
                        services.remove(s.getPath());
                    }
                } finally {
                    serviceLock.writeLock().unlock();
                }
                // Even if a fresh service replaced the stale one meanwhile, this call still
                // returns null and the request gets a 404.
                return null;
            } else {
                return s;
            }
        } else {
            return null;
        }
    }

    /**
     * Answers 404 when no live service matches; otherwise the service writes the response, and its
     * exceptions propagate to the bus.
     */
    public void handle(final ClientRequest request) throws IOException, ClassNotFoundException {
        final Service svc = getService(request.getPath());
        if (svc == null) {
            request.setStatus(404);
            return;
        }
        svc.handleClientRequest(request);
    }

    /**
     * One pooled client shared by every caller, with up to 10000 connections in total and 128 per
     * route.
     */
    public CloseableHttpClient getEgressClient() {
        return egressClient;
    }

    /**
     * Thread entry point. A startup exception is printed and ends the process, which would
     * otherwise serve nothing.
     */
    @Override
    public void run() {
        try {
            runDangerously();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
