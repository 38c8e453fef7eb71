/*
 * Callback handed the response body stream after a PUT returns status 200.
 */
package leigh.esp.sdk;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseConsumer {
	
	void drainResponse(InputStream content) throws IOException;
}
