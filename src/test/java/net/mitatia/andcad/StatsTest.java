package net.mitatia.andcad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics host name points at this machine in the tests (src/test/resources/hosts), so
 * the post reaches a listener of the test's own and never the real service.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void theStartPostsTheUsageOnceToTheNamedAddress() throws Exception {
		BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/andcad_stats.php", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Host.launch();
			String post = posts.poll(20, TimeUnit.SECONDS);
			assertNotNull("no post arrived", post);
			assertTrue(post, post.startsWith("POST ") && post.contains("phone_id"));
			assertNull(posts.poll(1, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheAppGoesOnQuietly() {
		DataProvider.andcad_stats(RuntimeEnvironment.getApplication());
	}
}
