package leigh.esp.sdk;

import java.io.IOException;

import leigh.eo.EO;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.nustaq.serialization.FSTConfiguration;

public class ClientContext {

	private final static MechaLogger logger = MechaLoggerFactory.getLogger(ClientContext.class);
	
	private final CloseableHttpClient httpClient;
	private final String doorUrl;
	
	
	public ClientContext(String doorUrl) {

		this.doorUrl = doorUrl;

		// A single doorUrl is one route, so at most 20 requests run concurrently; others wait for
		// a connection.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		cm.setMaxTotal(200);
		cm.setDefaultMaxPerRoute(20);
		httpClient = HttpClientBuilder.create()
		        .setConnectionManager(cm)
		        .build();
	}
	
	
	/**
	 * Sends a request to 'doorUrl' + 'path' and ignores any results.
	 * 
	 * @param path
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void request(final String path) throws IOException, InterruptedException 
	{				
		final HttpGet get = new HttpGet(doorUrl + path);
		// Closing the response frees its pooled connection, also when the status check throws.
		try (CloseableHttpResponse response = httpClient.execute(get)) {
			if (response.getStatusLine().getStatusCode() != 200)
				throw new IOException("ESP returned other than 200.");
		}
	}
	
	/**
	 * Sends data to 'doorUrl' + 'path' and ignores any results.
	 * 
	 * @param path
	 * @param data
	 * @throws IOException
	 */
	public void request(final String path, final EO data) throws IOException
	{
		request(path, data, null);
	}
	
	/**
	 * Sends data to 'doorUrl' + 'path' and also consumes the result of the request (passed into ResponseConsumer).
	 * 
	 * @param path
	 * @param data
	 * @param consumer - A call-back to consume the stream of data back.
	 * @throws IOException
	 */
	public void request(final String path, final EO data, ResponseConsumer consumer) throws IOException
	{
		// The whole EO is held in memory as default-config FST bytes, which the server must
		// decode.
		final FSTConfiguration conf = FSTConfiguration.getDefaultConfiguration();
		final HttpPut put = new HttpPut(doorUrl + path);
		put.setHeader("Content-type", "application/fst");
		put.setEntity(new ByteArrayEntity( conf.asByteArray(data) ));
		
		try (CloseableHttpResponse response = httpClient.execute(put);) {
			
			if (response.getStatusLine().getStatusCode() != 200)
				throw new IOException("ESP returned other than 200.");
			
			// The stream is only readable inside drainResponse; the response is closed right
			// after.
			if (consumer != null)
				consumer.drainResponse(response.getEntity().getContent());
		}
	}
}
