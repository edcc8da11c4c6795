/*
 * The tests drive NCNativeActivity from its start, through the box's order service, against one
 * local HttpServer. setUp clears static singletons and flags by reflection, then starts a server
 * that returns the update answer and the APK bytes and collects each /data.do query as a decoded
 * map. It then points AppConfig.BASE_URL and the proxy properties at that server. Tests start the
 * activity with start(intent); loggedIn() does this after installing the box package and binding
 * BoxOrderService, then waits for the order and logs a user in. Outcomes are read from
 * ShadowNCNativeActivity.last, started intents, dialogs, toasts and collected reports. waitFor
 * idles the main looper while polling, and tearDown undoes the global settings.
 */
package com.next.netcraft.util.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvator.boxgame.aidl.Game;
import com.melvator.boxgameext.BoxGameManager;
import com.melvator.boxgameext.util.DownloadListener;
import com.melvator.boxgameext.util.DownloadTask;
import com.melvator.boxgameext.util.ProgressDialog;
import com.melvator.common.AppConfig;
import com.next.netcraft.NCNativeActivity;
import com.next.netcraft.R;
import com.next.stub.BoxOrderService;
import com.next.stub.ShadowNCNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The login through the box game plugin (job 14) and the plugin's jobs (22 to 27), from the
 * activity's start, with the box app's order service stand-in bound. The union API, the box
 * package download and (through the HTTP proxy setting) the report host are a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxGameLoginTest {

	/**
	 * These bytes are served at /BoxGame-2.apk and also packed into the asset zip, so each copied
	 * or downloaded file is compared against them.
	 */
	private static final byte[] APK = "box package 2".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the server thread and read by the test thread, so it is a list that is safe to
	 * share.
	 */
	private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
	/**
	 * Read at construction, before setUp replaces it, so tearDown can restore it.
	 */
	private final String baseUrl = AppConfig.BASE_URL;
	/**
	 * Holds the previous proxy values; an unset property is saved as the empty string because
	 * Properties cannot hold null, so it comes back as "".
	 */
	private final Properties proxy = new Properties();
	private HttpServer server;
	/**
	 * The default answer reports no update, so a start goes straight on to sending the order;
	 * boxUpdate replaces it.
	 */
	private String updateAnswer = "{\"status\":200,\"data\":{\"updateFlag\":false}}";
	private ActivityController<NCNativeActivity> controller;

	@Before
	public void setUp() throws Exception {
		// The plugin's singletons outlive a test here, as they outlive an activity on a device.
		clear(BoxGameManager.class, "instance");
		clear(ProgressDialog.class, "instance");
		// clear() sets boolean fields to false and all other fields to null.
		for (String name : new String[] {"game", "serviceUp", "gameStarted"}) {
			clear(BoxGameLoginAgent.class, name);
		}
		ShadowNCNativeActivity.reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			// Matched by suffix, so the check is found under whatever path BASE_URL gives it.
			if (path.endsWith("api/union/v1/game/updatePlugin")) {
				body = updateAnswer.getBytes();
			} else if (path.equals("/BoxGame-2.apk")) {
				body = APK;
			} else if (path.equals("/data.do")) {
				Map<String, String> report = new HashMap<>();
				// Each pair is split at its first '=', and a repeated key keeps its last value;
				// for example "eid=share&eid_desc=分享" becomes {eid=share, eid_desc=分享}.
				for (String pair : URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8").split("&")) {
					report.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
				reports.add(report);
			}
			// Any other path gets an empty 200 answer, so calls the test does not care about still
			// succeed.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		for (String key : new String[] {"http.proxyHost", "http.proxyPort"}) {
			proxy.setProperty(key, System.getProperty(key, ""));
		}
		AppConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		// putAll puts the saved proxy values back.
		System.getProperties().putAll(proxy);
		AppConfig.BASE_URL = baseUrl;
		server.stop(0);
	}

	@Test
	public void boxLoginReachesEngineAndReLoginOpensSwitchScreen() throws Exception {
		BoxOrderService box = loggedIn();
		assertEquals("game-1", box.reportGameKey);
		assertEquals("token-1", box.checkToken);
		assertEquals("com.next.verify", box.packageName);
		// setUser("bu-1", "key-1", …) reaches the engine as key, user id, then the check token
		// from the start intent.
		assertArrayEquals(new Object[] {"key-1", "bu-1", "token-1"}, ShadowNCNativeActivity.last("setOtherLoginParams"));
		assertEquals("bu-1", report("login_success").get("uid"));

		controller.get().reLoginAgentLogin();
		shadowOf(Looper.getMainLooper()).idle();
		// The switch screen gets back the same token, package name and game key that the box start
		// intent carried.
		Intent switchLogin = lastStarted();
		assertEquals("com.melvator.boxgame.activitys.SwitchLoginActivity", switchLogin.getComponent().getClassName());
		assertEquals("token-1", switchLogin.getStringExtra("intent_param_check_token"));
		assertEquals("com.next.verify", switchLogin.getStringExtra("intent_param_check_token_package_name"));
		assertEquals("game-1", ((Game) switchLogin.getParcelableExtra("intent_param_game_key")).getGameKey());
	}

	@Test
	public void launcherReturnKeepsTheGameAndASecondBoxStartSendsItsOrder() throws Exception {
		BoxOrderService box = loggedIn();
		// singleTask: the launcher icon brings the running game back through onNewIntent.
		controller.newIntent(launcher());
		// After the launcher return, a new login still carries token-1, so the launcher intent did
		// not replace the box's extras.
		box.setUser("bu-2", "key-2", 1);
		box.login();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] {"key-2", "bu-2", "token-1"}, ShadowNCNativeActivity.last("setOtherLoginParams"));

		// A second start by the box with a new token sends that token on to the order service.
		controller.newIntent(byBox("token-2"));
		waitFor(() -> "token-2".equals(box.checkToken));
	}

	@Test
	public void logoutSendsEmptyValues() throws Exception {
		loggedIn().logout();
		shadowOf(Looper.getMainLooper()).idle();
		// After a logout the engine gets three empty strings.
		assertArrayEquals(new Object[] {"", "", ""}, ShadowNCNativeActivity.last("setOtherLoginParams"));
	}

	@Test
	public void sessionReportsCarryTheSessionAndItsDuration() throws Exception {
		BoxOrderService box = loggedIn();
		// setExtraParam: the game's own value, sent as each report's gse.
		BoxGameManager.getInstance().setExtraParam("s7");
		box.startGame("g-1", "http://logo");
		// Advances the main looper's clock by a minute, so tasks delayed up to that long run
		// before the event is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// sendCommand: the game start's logo url becomes the ordered Game's user token.
		Field token = Game.class.getDeclaredField("userToken");
		token.setAccessible(true);
		assertEquals("http://logo", token.get(box.game));
		box.reportEvent("share", "分享");
		shadowOf(Looper.getMainLooper()).idle();
		// A real 20 ms pause. idleFor moves only the looper's clock, so this keeps the endup dur
		// at or above the asserted 20 even if it is measured by wall clock.
		Thread.sleep(20);
		// Destroying the activity ends the session, which produces the endup report.
		controller.pause().stop().destroy();
		waitFor(() -> report("endup") != null && report("share") != null && report("heartbeat") != null);
		String session = report("startup").get("session_id");
		// Thirty-six characters, the length of a UUID in its 8-4-4-4-12 text form.
		assertEquals(36, session.length());
		for (String eid : new String[] {"start_game", "heartbeat", "share", "endup"}) {
			// The eid is the failure message, so a failure names the report that broke.
			assertEquals(eid, session, report(eid).get("session_id"));
			assertEquals(eid, "game-1", report(eid).get("game"));
			assertEquals(eid, "s7", report(eid).get("gse"));
		}
		assertEquals("分享", report("share").get("eid_desc"));
		// setPackageName: the package the box passed, as the report's source.
		assertEquals("com.next.verify", report("startup").get("rso"));
		assertTrue(Long.parseLong(report("endup").get("dur")) >= 20);
		assertTrue(Long.parseLong(report("heartbeat").get("dur")) >= 0);
	}

	@Test
	public void aSecondGameStartLeavesNoHeartbeatAfterEndGame() throws Exception {
		BoxOrderService box = loggedIn();
		box.startGame("g-1", "http://logo");
		box.startGame("g-1", "http://logo");
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		// If either start left a heartbeat scheduled on the main looper after destroy, 125 s of
		// looper time would let it fire and log under ReportUtil.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportUtil")) {
			assertFalse(item.msg, item.msg.contains("eid=heartbeat"));
		}
	}

	@Test
	public void boxMissingWithTheApkInstallsIt() throws Exception {
		// Accepting the dialog copies the packaged APK out of the assets and starts an install of
		// the copy.
		Dialog dialog = installDialog(byBox("token-1"));
		dialog.findViewById(R.id.txt_ok).performClick();
		Intent install = lastStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "BoxGame/BoxGame.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertFalse(dialog.isShowing());
		// Accepting keeps the game running, so the engine is not closed.
		assertNull(ShadowNCNativeActivity.last("closeNetCraft"));
		waitFor(() -> report("install_sdk") != null);
	}

	@Test
	public void boxMissingWithTheApkDeclinedExitsTheGame() throws Exception {
		// Without the box only the launcher can start the game.
		installDialog(launcher()).findViewById(R.id.txt_cancel).performClick();
		assertNotNull(ShadowNCNativeActivity.last("closeNetCraft"));
	}

	@Test
	public void boxMissingWithoutTheApkShowsToast() {
		// Here the box package is not installed and no APK is in the assets, so the user gets only
		// a toast and no dialog.
		start();
		assertEquals("未检测到盒子游戏插件", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateIsDownloadedAndASameSignerBoxInstalled() throws Exception {
		BoxOrderService box = boxUpdate("/BoxGame-2.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.melvator.boxgame";
		// The signature matches the one installBox gives the installed package, so the downloaded
		// archive has the same signer.
		archive.signatures = new Signature[] {new Signature("0a0b")};
		// The download folder is fixed when DownloadTask is first loaded.
		Field saveDir = DownloadTask.class.getDeclaredField("saveDir");
		saveDir.setAccessible(true);
		String saved = saveDir.get(null) + "/BoxGame-2.apk";
		// Registers archive info for the path the download writes to, so the package manager can
		// read the downloaded file's package and signer.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved, archive);
		start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("盒子游戏插件升级中，请稍后...", text(progress, R.id.txt_msg));
		waitFor(() -> !progress.isShowing());
		// The install intent opens the downloaded file.
		assertEquals(new File(saved).getPath(), lastStarted().getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(new File(saved).toPath()));
		// While updating, no order reaches the service.
		assertNull(box.game);
	}

	@Test
	public void failedDownloadShowsItsMessage() throws Exception {
		// The leading ':' makes boxUpdate use a port that nothing listens on, so the download
		// fails.
		boxUpdate(":" + closedPort() + "/BoxGame-2.apk");
		start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "连接异常，请退出游戏重试！".equals(text(progress, R.id.txt_msg)));
		assertTrue(progress.isShowing());
		// After the failure the percentage is hidden, and the dialog stays up with the message.
		assertEquals(View.GONE, progress.findViewById(R.id.txt_percent).getVisibility());
	}

	@Test
	public void eachDownloadKeepsItsOwnUrlAndReportsOnTheMainThread() throws Exception {
		List<String> saved = new CopyOnWriteArrayList<>();
		List<Boolean> errorsOnMain = new CopyOnWriteArrayList<>();
		DownloadListener listener = new DownloadListener() {
			public void onError() {
				errorsOnMain.add(Looper.myLooper() == Looper.getMainLooper());
			}

			public void onProgress(int value, long total) {
			}

			public void onComplete(int value, String savePath) {
				saved.add(savePath);
			}
		};
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		DownloadTask first = new DownloadTask(host + "/BoxGame-2.apk", listener);
		// This second task is built but never run; the first still saves under its own name, so
		// building another task did not change the first one's URL.
		new DownloadTask(host + "/BoxGame-3.apk", listener);
		first.execute();
		waitFor(() -> !saved.isEmpty());
		assertTrue(saved.get(0).endsWith("/BoxGame-2.apk"));
		assertArrayEquals(APK, Files.readAllBytes(new File(saved.get(0)).toPath()));

		new DownloadTask("http://127.0.0.1:" + closedPort() + "/BoxGame-2.apk", listener).execute();
		waitFor(() -> !errorsOnMain.isEmpty());
		// The listener recorded whether onError ran on the main looper.
		assertTrue(errorsOnMain.get(0));
	}

	@Test
	public void progressDialogCancelledWithBackIsNotReused() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog first = ProgressDialog.getInstance(activity);
		first.showProgress("盒子游戏插件升级中，请稍后...", true);
		first.cancel();
		first.dismissDialog();
		// A dialog cancelled and then dismissed is dropped, so getInstance builds a new one.
		assertNotSame(first, ProgressDialog.getInstance(activity));
	}

	/** The box installed and bound, the game started by it, and its user logged in. */
	private BoxOrderService loggedIn() throws Exception {
		installBox();
		// The service is bound before the start, so it can take the order once the update check
		// finds nothing.
		BoxOrderService box = new BoxOrderService().bindFor(app);
		start();
		// No update: the order service is bound and the order sent.
		waitFor(() -> box.game != null);
		// This replaces the user on the order that was sent, ready for login().
		box.setUser("bu-1", "key-1", 2);
		box.login();
		// Both login reports must arrive before the tests read them.
		waitFor(() -> report("login_success") != null && report("click/login/wechat/success") != null);
		return box;
	}

	private Dialog installDialog(Intent intent) throws Exception {
		// A zip holding assets/BoxGame.apk is added as an asset path, so the app finds the APK
		// among its assets.
		File zip = File.createTempFile("assets", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/BoxGame.apk"));
			out.write(APK);
		}
		app.getAssets().addAssetPath(zip.getPath());
		start(intent);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到尚未安装盒子游戏插件！", text(dialog, R.id.txt_msg));
		return dialog;
	}

	private BoxOrderService boxUpdate(String url) {
		installBox();
		updateAnswer = "{\"status\":200,\"data\":{\"updateFlag\":true,\"updateUrl\":\"http://127.0.0.1"
				+ (url.startsWith(":") ? "" : ":" + server.getAddress().getPort()) + url + "\"}}";
		return new BoxOrderService().bindFor(app);
	}

	private void installBox() {
		PackageInfo box = new PackageInfo();
		box.packageName = "com.melvator.boxgame";
		box.versionCode = 3;
		box.signatures = new Signature[] {new Signature("0a0b")};
		shadowOf(app.getPackageManager()).installPackage(box);
	}

	private void start() {
		start(byBox("token-1"));
	}

	private void start(Intent intent) {
		// The controller is kept for lastStarted, newIntent and the later lifecycle calls.
		controller = Robolectric.buildActivity(NCNativeActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Started by the box: the extras that its login (BoxGameManager.switchLogin) sends. */
	private Intent byBox(String checkToken) {
		Intent intent = new Intent(app, NCNativeActivity.class);
		intent.putExtra("intent_param_game_key", new Game("game-1"));
		intent.putExtra("intent_param_check_token", checkToken);
		intent.putExtra("intent_param_check_token_package_name", "com.next.verify");
		return intent;
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, NCNativeActivity.class);
	}

	private Intent lastStarted() {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// started activity.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private Map<String, String> report(String eid) {
		// Returns the first report with that eid, or null when none has arrived yet, which the
		// waitFor conditions depend on.
		for (Map<String, String> report : reports) {
			if (eid.equals(report.get("eid"))) {
				return report;
			}
		}
		return null;
	}

	private static int closedPort() throws Exception {
		// The port is bound and then released, so a connection to it is refused unless something
		// else takes the port in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and idles the main looper on each pass; after 10 s it fails with
		// "timed out".
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// A primitive boolean field cannot be set to null, so it is set to false instead.
		field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
	}
}
