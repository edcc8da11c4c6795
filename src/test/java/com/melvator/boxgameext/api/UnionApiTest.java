/*
 * Checks that UnionApi.updatePlugin posts its form parameters to the updatePlugin path under
 * AppConfig.BASE_URL, with a cookie built from BoxGameManager's deviceId, packageName and gameId,
 * and hands the server's body to the handler. A local HttpServer records what arrives; BASE_URL
 * and the singleton manager's fields are set for the call and restored whatever the outcome.
 */
package com.melvator.boxgameext.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melvator.boxgameext.BoxGameManager;
import com.melvator.common.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The box plugin's update request to the union API, through the served loopj, to a local server. */
@RunWith(RobolectricTestRunner.class)
public class UnionApiTest {

	@Test
	public void updateRequestPostsTheVersionWithTheGameCookie() throws Exception {
		final List<String> seen = new CopyOnWriteArrayList<>();
		final String answer = "{\"status\":200,\"data\":{\"updateFlag\":false}}";
		// Port 0 lets the system pick a free port; the handler runs on the server's thread, so
		// seen is a CopyOnWriteArrayList that the test thread reads afterwards.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			seen.add(exchange.getRequestHeaders().getFirst("Cookie"));
			// Each request adds three entries in order (method and path, Cookie header, body),
			// which the assertions read by index 0, 1 and 2.
			seen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String baseUrl = AppConfig.BASE_URL;
		AppConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		BoxGameManager manager = BoxGameManager.getInstance();
		manager.deviceId = "dev-1";
		manager.packageName = "com.next.netcraft";
		manager.gameId = "g-7";
		// A one-element array lets the anonymous handler store the reply; onFailure fills it too,
		// so a failed call ends the wait and shows its status and error in the assertion.
		final String[] reply = new String[1];
		try {
			RequestParams params = new RequestParams();
			params.put("version", 3);
			UnionApi.updatePlugin(params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String text) {
					reply[0] = text;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String text, Throwable error) {
					reply[0] = "failed " + statusCode + " " + error;
				}
			});
			// Waits up to 10 seconds; the handler's callbacks arrive through the main looper,
			// which Robolectric runs only when idled here.
			for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			AppConfig.BASE_URL = baseUrl;
			// The manager is a singleton shared with other tests, so its fields are emptied again.
			manager.deviceId = manager.packageName = manager.gameId = "";
			server.stop(0);
		}
		assertEquals(answer, reply[0]);
		assertEquals("POST /api/union/v1/game/updatePlugin", seen.get(0));
		// packageName is sent as the channel, and the three values are joined with ';' in this
		// order.
		assertEquals("deviceId=dev-1;channel=com.next.netcraft;gameId=g-7", seen.get(1));
		assertEquals("version=3", seen.get(2));
	}
}
