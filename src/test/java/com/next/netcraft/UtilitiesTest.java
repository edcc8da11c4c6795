/*
 * Checks small helpers: the floating memory window, dp and px conversion, MD5 of strings and the
 * vibrator wrappers. The window test runs at xhdpi so the density is 2, which the dp2px and px2dp
 * numbers rely on.
 */
package com.next.netcraft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.TextView;

import com.next.netcraft.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void floatLockWindowShowsMemoryUntilDismissed() {
		// The window manager is taken from the default application, so its views list is where the
		// overlay is expected to appear.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager)
				YWorldApplicationLike.getDefaultApplication().getSystemService(Context.WINDOW_SERVICE));
		FloatLockWindow overlay = FloatLockWindow.getInstance();
		// Showing twice must still add only one view.
		overlay.show();
		overlay.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows.getViews().size());
		TextView memory = (TextView) windows.getViews().get(0);
		// The text must look like A:…MB,U:…MB with digits, dots or commas, so either decimal
		// separator matches.
		assertTrue(memory.getText().toString(), memory.getText().toString().matches("A:[\\d.,]+MB,U:[\\d.,]+MB"));

		overlay.dissmiss();
		// Dismissing removes the view at once, before any looper idle.
		assertTrue(windows.getViews().isEmpty());
		// The refresh loop ends with the next tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second later nothing is scheduled, so the refresh loop did not post itself again.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// Util reaches the same application for the display density (2 at xhdpi).
		assertEquals(20, Util.dp2px(10));
		// 3 px at density 2 is 1.5 dp, and 2 is expected, so the half is rounded up.
		assertEquals(2, Util.px2dp(3));
	}

	@Test
	public void md5HashesTheUtf8Bytes() throws Exception {
		// Fixed digests are checked for a non-ASCII input and for the empty string.
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.hashString("中文"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hashString(""));
		// A longer mixed text of 30 repeats is checked against MessageDigest over its UTF-8 bytes;
		// %032x restores the leading zeros that BigInteger drops.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			text.append("方块").append(i);
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), MD5.hashString(text.toString()));
	}

	@Test
	public void vibratorGetsTheDurationAndPattern() {
		NCNativeActivity game = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		// game.vibrate must hand the 300 ms straight to the system vibrator.
		game.vibrate(300);
		assertEquals(300, vibrator.getMilliseconds());

		VibratorUtil.Vibrate(game, 120);
		assertEquals(120, vibrator.getMilliseconds());
		// With repeat true the pattern repeats from index 1; with false the repeat is -1, meaning
		// no repeat.
		VibratorUtil.Vibrate(game, new long[] {0, 50, 100}, true);
		assertArrayEquals(new long[] {0, 50, 100}, vibrator.getPattern());
		assertEquals(1, vibrator.getRepeat());
		VibratorUtil.Vibrate(game, new long[] {10, 20}, false);
		assertEquals(-1, vibrator.getRepeat());
	}
}
