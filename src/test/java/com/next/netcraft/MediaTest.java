/*
 * Checks the activity's audio playback, voice recording and help-video overlay under Robolectric.
 * Time is moved by idling the main looper, and the engine's side is read through
 * ShadowNCNativeActivity.last. Setup packs a 64-byte help.mp4 into a temporary asset zip and makes
 * ShadowMediaPlayer report a 30000 ms duration for any source. Only then does it build the
 * activity, so every test starts with a fresh game whose media last 30 s. The help-video tests
 * find the overlay as the newest window view and press its buttons with a touch pair.
 */
package com.next.netcraft;

import static com.next.stub.ShadowNCNativeActivity.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.next.stub.ShadowMicrophone;
import com.next.stub.ShadowNCNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine's sounds and its help video (playHelpMedia) over the game, and whether that was
 * watched to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private NCNativeActivity game;

	@Before
	public void start() throws Exception {
		// Runs first, so that the last() lookups in each test are expected to see only that test's
		// engine calls, as the null check in the audio test relies on.
		ShadowNCNativeActivity.reset();
		// The game's help video, stored uncompressed as openFd needs.
		byte[] video = new byte[64];
		// A STORED zip entry must carry its size and CRC before its data is written, or
		// ZipOutputStream rejects it, so both are worked out from the 64 zero bytes up front.
		CRC32 crc = new CRC32();
		crc.update(video);
		ZipEntry entry = new ZipEntry("assets/netcraft/res/help_media/help.mp4");
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(video.length);
		entry.setCrc(crc.getValue());
		// The temporary zip is added as an extra asset path, so the entry name places help.mp4
		// under netcraft/res/help_media in the app's assets.
		File assets = File.createTempFile("assets", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(assets))) {
			out.putNextEntry(entry);
			out.write(video);
		}
		RuntimeEnvironment.getApplication().getAssets().addAssetPath(assets.getPath());
		// Every player reports 30 s with no prepare delay; the 10, 30 and 31 s idles in the tests
		// are chosen around that length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Built after the asset path and media provider are set, since setup runs create, start
		// and resume at once.
		game = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
	}

	/**
	 * Moves the main looper's clock forward by the given seconds, running each task that falls
	 * due, which is how playback reaches its end.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The overlay is taken to be the last view added to the activity's window manager, so this
	 * must be called after playHelpMedia has added it.
	 */
	private View overlay() {
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * Delivers a press as a down then up touch event at (0,0) with zero times, reaching views
	 * through dispatchTouchEvent rather than performClick.
	 */
	private static void release(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void audioClipStopsOrPlaysToItsEnd() {
		// Clip 1 is stopped 10 s in; the next 30 s pass its 30 s length, yet no playAudioFinish
		// may appear, so a stopped clip reports nothing.
		assertTrue(game.playAudio("/sdcard/voice/1.amr"));
		idle(10);
		assertTrue(game.stopAudio());
		idle(30);
		assertNull(last("playAudioFinish"));
		// Clip 2 is left alone: 31 s passes the 30 s duration, so the finish callback carries its
		// path.
		assertTrue(game.playAudio("/sdcard/voice/2.amr"));
		idle(31);
		assertArrayEquals(new Object[]{"/sdcard/voice/2.amr"}, last("playAudioFinish"));
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void recordingGoesToTheAudioDirClearedOfOldClips() throws Exception {
		// A stale clip is planted first so that creatAudioDir can be seen to empty the directory
		// it is given.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
		dir.mkdirs();
		File old = new File(dir, "old.amr");
		old.createNewFile();
		game.creatAudioDir(dir.getPath() + "/");
		assertFalse(old.exists());

		// The recorder is usable once its 2 s probe has passed.
		ShadowMicrophone.amplitude = 1000;
		// Retries every 50 ms up to 100 times, 5 s in all, which covers the 2 s probe; the loop
		// ends at the first true.
		for (int i = 0; i < 100 && !game.audioRecordStart(); i++) {
			Thread.sleep(50);
		}
		// The MediaRecorder is reached by reflection through the private audioRecorder field and
		// then its recorder field, so renaming either breaks this test.
		Field field = NCNativeActivity.class.getDeclaredField("audioRecorder");
		field.setAccessible(true);
		Object recorder = field.get(game);
		field = recorder.getClass().getDeclaredField("recorder");
		field.setAccessible(true);
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) field.get(recorder));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(new File(dir, "tmp.amr").getPath(), mic.getOutputPath());
		assertEquals(60, last("updateRecordInfo")[0]);
		assertTrue(game.audioRecordStop());
		// A successful stop returns the shadow recorder to its initial state.
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, mic.getState());

		// after the 10 s auto stop there is nothing left to stop
		assertTrue(game.audioRecordStart());
		// 11 s passes the 10 s automatic stop, after which audioRecordStop returns false because
		// nothing is recording.
		idle(11);
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, mic.getState());
		assertFalse(game.audioRecordStop());
	}

	@Test
	public void helpVideoWatchedToTheEndReportsTrue() {
		// 31 s passes the 30 s video, so the finished panel with the reward text is expected.
		game.playHelpMedia(1, "help.mp4", "100 coins");
		idle(31);
		View media = overlay();
		assertEquals(View.VISIBLE, media.findViewById(R.id.media_known).getVisibility());
		assertEquals("您获得了奖励：100 coins", ((TextView) media.findViewById(R.id.media_known_reward)).getText().toString());
		// Pressing OK is expected to report true to the engine and to remove the overlay from the
		// window manager.
		release(media.findViewById(R.id.media_known_ok));
		assertArrayEquals(new Object[]{true}, last("endPlayHelpMedia"));
		assertFalse(((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews().contains(media));
	}

	@Test
	public void helpVideoClosedEarlyReportsFalseAfterContinue() {
		game.playHelpMedia(1, "help.mp4", "100 coins");
		// At 10 s into a 30 s video, closing asks for confirmation and shows 20 s left.
		idle(10);
		View media = overlay();
		release(media.findViewById(R.id.close));
		assertEquals(View.VISIBLE, media.findViewById(R.id.close_confirm).getVisibility());
		assertEquals("视频剩余时间：20s", ((TextView) media.findViewById(R.id.media_left_time)).getText().toString());
		// Continue hides the prompt; closing again and confirming then reports false, since the
		// video did not end.
		release(media.findViewById(R.id.close_confirm_continue));
		assertEquals(View.GONE, media.findViewById(R.id.close_confirm).getVisibility());

		release(media.findViewById(R.id.close));
		release(media.findViewById(R.id.close_confirm_ok));
		assertArrayEquals(new Object[]{false}, last("endPlayHelpMedia"));
	}

	@Test
	public void helpVideoThatCannotOpenIsClosedAndTheNextPlays() {
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
		// The window count is taken before the failed open, so it can be compared once that open
		// has been cleaned up.
		int before = views.size();
		// missing.mp4 is not in the asset zip, so within a second false must be reported and the
		// window count must be back to where it was.
		game.playHelpMedia(1, "missing.mp4", "100 coins");
		idle(1);
		assertArrayEquals(new Object[]{false}, last("endPlayHelpMedia"));
		assertEquals(before, views.size());

		// A later request still plays to the end, so the failed one left nothing that blocks the
		// next.
		game.playHelpMedia(1, "help.mp4", "100 coins");
		idle(31);
		assertEquals(View.VISIBLE, overlay().findViewById(R.id.media_known).getVisibility());
	}
}
