package net.mitatia.andcad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics host name points at this machine in the tests (src/test/resources/hosts), so
 * the post reaches a listener of the test's own and never the real service. That listener
 * speaks TLS with a certificate made for the name (src/test/resources/stats.p12), which the
 * tests alone trust (surefire's argLine makes it their trust store).
 */
@RunWith(HostRunner.class)
public class StatsTest {

	/**
	 * The password must match the one the store was made with.
	 */
	private static final String STORE = "src/test/resources/stats.p12", PASSWORD = "teststats"; // as in pom.xml

	@Test
	public void theStartPostsTheUsageOnceToTheNamedAddressOverTls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(STORE), PASSWORD.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only the server's own key is given. No trust managers are needed, since the client is
		// not asked for a certificate.
		tls.init(kmf.getKeyManagers(), null, null);

		BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		// Port 443 is the default HTTPS port of the host name, which the test hosts file points at
		// 127.0.0.1.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/android/andcad_stats.php", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Host.launch();
			// Waits up to 20 seconds for the launch to post.
			String post = posts.poll(20, TimeUnit.SECONDS);
			assertNotNull("no post arrived", post);
			assertTrue(post, post.startsWith("POST ") && post.contains("phone_id"));
			// A second post within a second means the usage was sent more than once.
			assertNull(posts.poll(1, TimeUnit.SECONDS));
		} finally {
			// Stopping frees port 443 for the next test.
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheAppGoesOnQuietly() {
		// With no listener, the call must return without throwing.
		DataProvider.andcad_stats(RuntimeEnvironment.getApplication());
	}
}
