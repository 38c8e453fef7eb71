/*
 * Streams a count of text lines taken from the path suffix. Each line is flushed and the thread
 * parks about 100 ms before the next, so a client sees output arrive piece by piece before the
 * response ends.
 */
package leigh.esp.eko;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;

/**
 * /sys/stream/N answers N numbered lines, each flushed on its own a short pause apart.
 */
public class StreamingTestService implements Service {
    @Override
    public String getPath() {
        return "/sys/stream";
    }

    @Override
    public void handleClientRequest(final ClientRequest request) throws IOException {
        final String count = request.getPath().substring(getPath().length());
        // The suffix must be a slash and one to nine digits, so the count fits an int and a query
        // or non-digit gets 400; /sys/stream/0 sends an empty 200.
        if (!count.matches("/\\d{1,9}")) {
            request.setStatus(400);
            return;
        }
        final int lines = Integer.parseInt(count.substring(1));
        request.setContentType("text/plain");
        final OutputStream out = request.getOutputStream();
        for (int i = 1; i <= lines; i++) {
            out.write(("line " + i + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            LockSupport.parkNanos(100_000_000L);
        }
    }
}
