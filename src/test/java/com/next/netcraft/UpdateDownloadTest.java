/*
 * Checks startUpdateByURL against a local HttpServer that serves a 20000-byte package at
 * /game.apk. Each request is counted, and requests up to failUntil get a 404. When hold is set,
 * every request after the first sends 8192 bytes, then waits up to 5 s on the latch before sending
 * the rest, so a test can act mid-download. The outcome shows in a dated file under external
 * storage and in the update dialog, toasts and started activities. Setup drains the start's own
 * screens and toasts so only the update's remain.
 */
package com.next.netcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * startUpdateByURL on a channel without a store app: the package is downloaded from a local HTTP
 * server behind the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	/**
	 * Filled with 7s in setup; its length is what the saved file is compared against.
	 */
	private static final byte[] APK = new byte[20000];
	private HttpServer server;
	/**
	 * Counts every request across attempts and retries, 404s included.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/** Requests up to this number answer 404. */
	private int failUntil;
	/** When set, the package body stops after 8 KB until it counts down. */
	private CountDownLatch hold;
	private NCNativeActivity game;
	private String url;

	@Before
	public void start() throws Exception {
		Arrays.fill(APK, (byte) 7);
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			int n = requests.incrementAndGet();
			try (OutputStream out = exchange.getResponseBody()) {
				if (n <= failUntil) {
					// The declared length of 9 matches the bytes of the body text.
					exchange.sendResponseHeaders(404, 9);
					out.write("not found".getBytes());
					return;
				}
				exchange.sendResponseHeaders(200, APK.length);
				// The first request is never held, so with hold set it is the second request that
				// stalls after 8192 bytes.
				if (hold != null && n > 1) {
					out.write(APK, 0, 8192);
					out.flush();
					// Waits at most 5 s, so a test that never counts down cannot hold the server
					// thread forever.
					hold.await(5, TimeUnit.SECONDS);
					out.write(APK, 8192, APK.length - 8192);
				} else {
					out.write(APK);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		game = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		// Each call takes one intent off the queue, so the empty loop drains them all.
		while (shadowOf(game).getNextStartedActivity() != null) {
			// the start's own screens (login) are not the update's
		}
		// nor is the start's toast that the box is missing
		ShadowToast.reset();
	}

	@After
	public void stop() {
		// A delay of 0 closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * Polls up to 500 times at 20 ms, 10 s in all, idling the main looper so results posted from
	 * the download thread are handled, and fails if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private File downloaded() {
		// Built from today's date as yyMMdd, the name the downloaded file is expected to have.
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		return new File(Environment.getExternalStorageDirectory(), "netcraft/download/netcraft-" + day + ".apk");
	}

	private Dialog updateDialog() {
		// Idles first so that a dialog posted to the main thread has been shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadDialog);
		return dialog;
	}

	@Test
	public void packageSignedLikeTheAppIsOfferedForInstall() throws Exception {
		// The installed package and the archive at the download path get the same signature, the
		// case in which the install screen is expected.
		Signature signer = new Signature("30820001");
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[]{signer};
		PackageInfo archive = new PackageInfo();
		archive.packageName = game.getPackageName();
		archive.signatures = new Signature[]{signer};
		shadowOf(game.getPackageManager()).setPackageArchiveInfo(downloaded().getPath(), archive);

		game.startUpdateByURL(url, false);
		Dialog dialog = updateDialog();
		// The dialog is expected to close when the download ends, so its final progress and title
		// are read only after that.
		await(() -> !dialog.isShowing());

		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_progressbar)).getProgress());
		assertEquals("下载进度：100%", ((TextView) dialog.findViewById(R.id.id_title)).getText().toString());
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded().getPath(), install.getData().getPath());
		assertEquals(APK.length, downloaded().length());
	}

	@Test
	public void channelWithAStoreAppOpensTheStore() {
		// The channel meta-data is changed only for the second activity built below, and restored
		// in finally so the other tests keep the default channel.
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData;
		meta.putString("UMENG_CHANNEL", "yingyongbao");
		try {
			NCNativeActivity store = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
			while (shadowOf(store).getNextStartedActivity() != null) {
				// the start's own screens
			}
			store.startUpdateByURL(url, true);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			meta.putString("UMENG_CHANNEL", "mcboxol");
		}
		// The market intent started by the second activity is expected to show up here too.
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());
		assertEquals("com.tencent.android.qqdownloader", market.getPackage());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		// No request reached the server, so nothing was downloaded.
		assertEquals(0, requests.get());
	}

	@Test
	public void errorIsRetriedAndAMismatchedPackageDeleted() throws Exception {
		// With failUntil at 2, the first two requests get 404. Four requests in all are expected,
		// and with no signature set up the package is not kept and no install screen starts.
		failUntil = 2;
		game.startUpdateByURL(url, true);
		Dialog dialog = updateDialog();
		// the first try fails: the 404 is a missing source file, and it is tried again
		await(() -> !dialog.isShowing());
		assertTrue(ShadowToast.showedToast("下载失败：找不到文件"));

		assertEquals(4, requests.get());
		assertFalse(downloaded().exists());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// The latch stalls the second request after 8 KB, which leaves time to press cancel
		// mid-body.
		hold = new CountDownLatch(1);
		game.startUpdateByURL(url, false);
		Dialog dialog = updateDialog();
		await(() -> requests.get() == 2);
		dialog.findViewById(R.id.yy_id_update_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Released only after cancel, so the rest of the body reaches a download that was already
		// cancelled.
		hold.countDown();

		// Half a second lets the download thread take the rest and stop; no file, toast or install
		// screen may follow.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(downloaded().exists());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
