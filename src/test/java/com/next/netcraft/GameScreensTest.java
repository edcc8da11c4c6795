/*
 * Calls the methods the engine uses on NCNativeActivity to put screens over the game, then checks
 * what appears and what is reported back to the engine. Each test starts a fresh activity with the
 * call record cleared. Calls that queue work on the UI thread are followed by idle(), which runs
 * it. windows() lists the views added through the activity's WindowManager, which is where the
 * editor's window lives.
 */
package com.next.netcraft;

import static com.next.stub.ShadowNCNativeActivity.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.next.stub.ShadowNCNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * What the engine shows over the game through NCNativeActivity: the web page, the user agreement,
 * the multi-line editor and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
	private ActivityController<NCNativeActivity> controller;
	private NCNativeActivity game;

	@Before
	public void start() {
		ShadowNCNativeActivity.reset();
		controller = Robolectric.buildActivity(NCNativeActivity.class).setup();
		game = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
	}

	@Test
	public void webViewShowsUrlAgainWithAnotherUrlAndCloses() {
		// The dialog holds the page and its close button.
		game.ShowWebView("http://127.0.0.1:9/notice.html");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.web_view);
		assertEquals("http://127.0.0.1:9/notice.html", shadowOf(web).getLastLoadedUrl());
		// The page fills the window, and the window the screen.
		View window = dialog.getWindow().getDecorView();
		assertArrayEquals(new int[]{window.getWidth(), window.getHeight()}, new int[]{web.getMeasuredWidth(), web.getMeasuredHeight()});
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, window.getWidth());

		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());

		// A later call reuses the same dialog and WebView and only loads the new URL.
		game.ShowWebView("http://127.0.0.1:9/event.html");
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertEquals("http://127.0.0.1:9/event.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void userAgreementAgreeAndRefuseReachEngine() {
		// Both answers are tried in turn; getNextStartedActivity consumes each intent, so the
		// second pass sees only its own start.
		for (boolean agree : new boolean[]{true, false}) {
			// The first argument decides whether the box starts checked, so Agree starts enabled
			// for true, and Refuse is the button clicked in the false pass.
			game.ShowUserAgreement(agree, "terms");
			Intent intent = shadowOf(game).getNextStartedActivity();
			assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
			UserAgreementActivity screen = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
			assertEquals("terms", ((TextView) screen.findViewById(R.id.agreement_txt)).getText().toString());
			// Agree is enabled only while the box is checked.
			assertEquals(agree, screen.findViewById(R.id.agree_btn).isEnabled());

			screen.findViewById(agree ? R.id.agree_btn : R.id.refuse_btn).performClick();
			assertTrue(screen.isFinishing());
			assertArrayEquals(new Object[]{agree}, last("setIsAgreeUserAgreement"));
		}
	}

	@Test
	public void multilineEditorSendsTypedTextUpToMaxCount() {
		// maxCount is 5. FF00FF00 has no '#', so one is added and it parses as opaque green. 30 is
		// in pixels, so getTextSize is exactly 30.
		game.MultlineEditSetEditText(5, 12f, "FF00FF00", 0.1f, 30);
		game.MultlineEditSetArea(400, 200, 10, 20);
		game.MultlineEditetSetCurrentEditText("ab");
		game.MultlineEditSetVisable(true);
		idle();
		// The editor's EditText is the last window added.
		EditText edit = (EditText) windows().get(windows().size() - 1);
		WindowManager.LayoutParams area = (WindowManager.LayoutParams) edit.getLayoutParams();
		assertArrayEquals(new int[]{400, 200, 10, 20}, new int[]{area.width, area.height, area.x, area.y});
		assertEquals(Color.GREEN, edit.getCurrentTextColor());
		assertEquals(30f, edit.getTextSize(), 0f);
		assertEquals("ab", edit.getText().toString());
		// The engine's own text is not sent back to it.
		assertNull(last("putMultlineEditetResult"));

		// The length filter keeps 5 characters: ab plus cdefg is cut to abcde, and the watcher
		// reports that text.
		edit.append("cdefg");
		assertEquals("abcde", edit.getText().toString());
		assertArrayEquals(new Object[]{"abcde"}, last("putMultlineEditetResult"));

		// Changing the area while the editor is shown updates the window's layout in place.
		game.MultlineEditSetArea(300, 100, 0, 0);
		idle();
		assertEquals(300, edit.getLayoutParams().width);

		// Leaving the game hides the editor, and coming back leaves it hidden until the engine asks.
		controller.pause().resume();
		assertFalse(windows().contains(edit));
		game.MultlineEditSetVisable(true);
		idle();
		assertTrue(windows().contains(edit));
		// Destroying the activity removes the editor's window as well.
		controller.pause().stop().destroy();
		assertFalse(windows().contains(edit));
	}

	@Test
	public void toastShowsMessage() {
		// The toast is shown from the UI thread, so it exists only after idling.
		game.showAndroidToast("saved");
		idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}
}
