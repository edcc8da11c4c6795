/*
 * Starts NCNativeActivity under Robolectric and checks what it reports to the engine and what it
 * answers about the device during a run. ShadowNCNativeActivity records each engine call by name
 * and arguments; last(name) gives the arguments of the latest call with that name, or null when
 * there is none. Its reset before every test clears the record, so counts start at zero.
 */
package com.next.netcraft;

import static com.next.stub.ShadowNCNativeActivity.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.next.netcraft.util.DeviceUtils;
import com.next.stub.ShadowNCNativeActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/**
 * The game's run: the install's id over two runs, the flash page, screen off, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLifeTest {

	@Before
	public void reset() {
		ShadowNCNativeActivity.reset();
	}

	/**
	 * The number of recorded engine calls with this name, so a repeated report shows up as more
	 * than one.
	 */
	private static long count(String name) {
		return ShadowNCNativeActivity.calls.stream().filter(c -> c.name.equals(name)).count();
	}

	@Test
	public void idIsMadeOnceAndNewUserOnlyInTheRunThatMadeIt() throws Exception {
		// Robolectric starts each test with empty SharedPreferences, so this run makes the id and
		// counts as the new user, and a second getUUID must return the same value.
		NCNativeActivity first = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		String uuid = first.getUUID();
		assertNotNull(uuid);
		assertTrue(first.isNewUser());
		assertEquals(uuid, first.getUUID());

		// The flash page fades out and the device info reaches the engine.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(first.getWindowManager());
		View flash = windows.getViews().get(0);
		// Nothing reaches the engine before the flash page is dismissed.
		assertNull(last("saveDeviceInfo"));
		first.DisPalyFlashView();
		// A second of simulated main-looper time lets the fade end and the flash view be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertArrayEquals(new Object[]{uuid, Build.DEVICE, Build.VERSION.RELEASE}, last("saveDeviceInfo"));
		assertFalse(windows.getViews().contains(flash));

		// The next run is a new process of the same install.
		Field made = DeviceUtils.class.getDeclaredField("sMadeUuid");
		made.setAccessible(true);
		// Static fields outlive the activity within one JVM, so sMadeUuid is cleared as a new
		// process would start. The stored id stays in the preferences, getUuid reads it without
		// setting sMadeUuid, and isNewUser is then false.
		made.set(null, null);
		NCNativeActivity second = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		assertEquals(uuid, second.getUUID());
		assertFalse(second.isNewUser());
	}

	@Test
	public void screenOffReachesEngineOnceAtNextResume() {
		ActivityController<NCNativeActivity> game = Robolectric.buildActivity(NCNativeActivity.class).setup();
		// With the service created, a screen-off broadcast sent while the game is stopped is held
		// rather than reported at once, and the screen-on sent before it does not cancel it.
		ServiceController<YWorldService> service = Robolectric.buildService(YWorldService.class).create();
		game.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count("onScreenOff"));

		// Restarting reports it with the argument 1; a further pause and resume does not report it
		// again.
		game.restart().resume();
		assertArrayEquals(new Object[]{1}, last("onScreenOff"));
		game.pause().resume();
		assertEquals(1, count("onScreenOff"));

		// Once the service is destroyed, a new screen-off no longer reaches the engine.
		service.destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().resume();
		assertEquals(1, count("onScreenOff"));
	}

	@Test
	public void exitGameReportsAndClosesTheEngine() {
		Robolectric.buildActivity(NCNativeActivity.class).setup();
		NCNativeActivity.exitGame();
		// The exit is logged to analytics, and closing the engine is the last call the activity
		// makes.
		assertTrue(MobclickAgent.events.contains("onEvent(exitBoxGameInstall)"));
		assertEquals("closeNetCraft", ShadowNCNativeActivity.calls.get(ShadowNCNativeActivity.calls.size() - 1).name);
	}

	@Test
	@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
	public void queriesDescribeTheDevice() {
		NCNativeActivity game = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		assertEquals("zh_CN", game.getLanguage());
		assertEquals(2f, game.getDensity(), 0f);
		assertEquals(720, game.getDisplayWidth());
		assertEquals(1280, game.getDisplayHeight());
		assertEquals("mcboxol", game.getAndroidChannel());
		assertTrue(NCNativeActivity.getBaseDir().length() > 0);

		// Mobile data only, then Wi-Fi, then nothing connected.
		ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is a connected mobile one, so a network is
		// available but it is not Wi-Fi.
		assertFalse(game.isWifi());
		assertTrue(game.isNetworkAvailable());
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.isWifi());
		for (NetworkInfo info : net.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(game.isNetworkAvailable());

		// The "mcboxol" channel's login runs only while the box app runs a service.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "com.other";
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow keeps this same object, so changing its process below changes what
		// loginSdkIsRunning sees; a service in another process does not count.
		shadowOf(am).setServices(Collections.singletonList(service));
		assertFalse(game.loginSdkIsRunning());
		service.process = "com.melvator.boxgame";
		assertTrue(game.loginSdkIsRunning());
	}
}
