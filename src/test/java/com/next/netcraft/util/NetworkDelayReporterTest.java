/*
 * Starts a local HttpServer that records each request URI, then points the JVM proxy properties
 * and NetworkDelayReporter.httpClient at it. The handler answers the first request with status 500
 * and every later one with 200, using the same JSONP body both times. The test checks three things
 * in order: the look-up started during setup, a report sent while the IP is still empty (which
 * only repeats the look-up), and the next report, which carries the IP. stop() puts the saved
 * properties back and stops the server.
 */
package com.next.netcraft.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.next.netcraft.NCNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The public IP look-up of onCreate (GetIp) and reportHttpResponse, sent to a local server that
 * stands as the proxy for their fixed hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDelayReporterTest {
	/**
	 * The server's handler thread appends to this list while the test thread polls its size, so it
	 * needs a list that is safe to share across threads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Both proxy values are read when the test instance is built, before the test overrides them,
	 * so stop() can put them back.
	 */
	private final String proxyHost = System.getProperty("http.proxyHost");
	private final String proxyPort = System.getProperty("http.proxyPort");
	private HttpServer proxy;

	@After
	public void stop() {
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		proxy.stop(0);
	}

	private static void restore(String key, String value) {
		// System.setProperty throws on a null value, so a property that was unset before the test
		// is cleared instead.
		if (value == null) System.clearProperty(key); else System.setProperty(key, value);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 s and idles the main looper on each pass so posted
		// callbacks run. On timeout it returns without failing and leaves the next assertion to
		// fail.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void reportWaitsForThePublicIpThenCarriesIt() throws Exception {
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// The first look-up fails; the next one answers.
			byte[] body = "callback({\"ip\":\"203.0.113.7\"})".getBytes(StandardCharsets.UTF_8);
			// The size is read after the add, so the first request sees 1 and gets 500; the second
			// sees 2 and gets 200.
			exchange.sendResponseHeaders(requests.size() == 1 ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		int port = proxy.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.dns1 = 0x0101A8C0;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);

		NCNativeActivity activity = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		// The reporter's client is pointed at the same server as the system properties, so
		// requests sent through either setting are recorded.
		NetworkDelayReporter.httpClient.setProxy("127.0.0.1", port);
		await(() -> requests.size() == 1);
		// The recorded URI is the full URL because a request sent to a proxy carries the whole URL
		// in its request line.
		assertEquals("http://isp.lookup.example/", requests.get(0));
		// The 500 answer left the IP empty.
		assertEquals("", activity.GetIp());

		// With no IP yet, a report only starts the look-up again.
		activity.reportHttpResponse("node-3", 87);
		await(() -> !activity.GetIp().isEmpty());
		assertEquals("203.0.113.7", activity.GetIp());
		// Exactly two requests were made, so the first report sent nothing besides the new
		// look-up.
		assertEquals(2, requests.size());

		activity.reportHttpResponse("node-3", 87);
		await(() -> requests.size() == 3);
		assertEquals("http://report.metrics.example/report?v=1&_aid=APP_ID&_mid=performance&_tid=netdelay"
				+ "&203.0.113.7&localdns=192.168.1.1&server=node-3&response=87ms", requests.get(2));
	}
}
