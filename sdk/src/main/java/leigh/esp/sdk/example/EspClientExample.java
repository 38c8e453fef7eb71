/*
 * Sends GET requests for /sys/time to a local server without end, reporting each completed request
 * as an event to a VelocityWatch.
 */
package leigh.esp.sdk.example;

import java.io.IOException;

import leigh.esp.sdk.ClientContext;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.VelocityWatch;

public class EspClientExample {

	private final static MechaLogger logger = MechaLoggerFactory.getLogger(EspClientExample.class);
	
	public static void main(String[] args) throws IOException, InterruptedException, ClassNotFoundException {
		
		VelocityWatch vw = new VelocityWatch(logger);
		
		ClientContext ctx = new ClientContext("http://localhost:8123");
		
		// Never exits normally; a non-200 status or I/O failure throws out of main.
		while(true) {
			ctx.request("/sys/time");
			vw.event("/sys/time");
		}
	}
}
