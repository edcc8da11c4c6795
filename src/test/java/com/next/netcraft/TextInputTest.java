/*
 * Checks the engine's text input. showDialog starts ImeActivity under request 101 or EmojiActivity
 * under 102. The test builds that screen from the started intent, acts on it and replays its
 * result into the game with receiveResult. The game then reports the text, the keyboard height or
 * the action to the engine for last(), and keeps a dialog state and value that can be read back.
 * LandRenameActivity is also run alone to check the result it sets.
 */
package com.next.netcraft;

import static com.next.stub.ShadowNCNativeActivity.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.next.stub.ShadowNCNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The engine's text inputs: showDialog opens the screen, whose result goes back through
 * onActivityResult to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
	private NCNativeActivity game;

	@Before
	public void start() {
		ShadowNCNativeActivity.reset();
		game = Robolectric.buildActivity(NCNativeActivity.class).setup().get();
	}

	/** The screen that showDialog started, as Android starts it. */
	private IntentForResult started(Class<? extends Activity> type, int requestCode) {
		// Takes the next screen started for a result and checks its class and request code before
		// the test builds it.
		IntentForResult req = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(type.getName(), req.intent.getComponent().getClassName());
		assertEquals(requestCode, req.requestCode);
		return req;
	}

	/**
	 * The screen must have finished; its own result code and data intent are delivered to the game
	 * as Android would on return.
	 */
	private void giveBack(IntentForResult req, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void imeTextAndKeyboardHeightReachEngine() {
		game.showDialog("ime", "name?", "Steve", 0);
		// The state reads -1 right after showDialog, while the screen is still open.
		assertEquals(-1, game.getDialogState());
		IntentForResult req = started(ImeActivity.class, 101);
		ImeActivity ime = Robolectric.buildActivity(ImeActivity.class, req.intent).setup().get();
		EditText edit = ime.findViewById(R.id.m_ime_edit);
		assertEquals("Steve", edit.getText().toString());
		assertEquals("name?", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());

		edit.setText("Alex");
		// Set directly, so that 700 can be traced through the result into saveSoftKeyboardHeight.
		ime.softKeyboardHeight = 700;
		ime.findViewById(R.id.m_ime_done).performClick();
		giveBack(req, ime);

		assertArrayEquals(new Object[]{"Alex"}, last("putInputResult"));
		assertArrayEquals(new Object[]{700}, last("saveSoftKeyboardHeight"));
		// Reading the value changes the state: it reads 0 while text waits, getDialogValue returns
		// the text, and the state then reads -1 again.
		assertEquals(0, game.getDialogState());
		assertEquals("Alex", game.getDialogValue());
		assertEquals(-1, game.getDialogState());
	}

	@Test
	public void landRenamePasswordIsMaskedAndCancelSetsState1() {
		// land_rename with type 3 gives a masked password field in the same ImeActivity, under
		// m_land_edit.
		game.showDialog("land_rename", "password", "", 3);
		IntentForResult req = started(ImeActivity.class, 101);
		ImeActivity ime = Robolectric.buildActivity(ImeActivity.class, req.intent).setup().get();
		EditText edit = ime.findViewById(R.id.m_land_edit);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Back cancels: the state becomes 1 and no text reaches the engine.
		ime.onBackPressed();
		giveBack(req, ime);

		assertEquals(1, game.getDialogState());
		assertNull(last("putInputResult"));
	}

	@Test
	public void emojiTextAndActionReachEngine() {
		game.showDialog("emoji", "say", "hi", 0);
		IntentForResult req = started(EmojiActivity.class, 102);
		EmojiActivity emoji = Robolectric.buildActivity(EmojiActivity.class, req.intent).setup().get();
		((EditText) emoji.findViewById(R.id.m_emoji_edit)).append(" all");
		// The emoji button returns the field's text, the given "hi" plus the appended " all", with
		// the action switch_emoji.
		emoji.findViewById(R.id.m_emoji).performClick();
		giveBack(req, emoji);

		assertArrayEquals(new Object[]{"hi all"}, last("putInputResult"));
		assertArrayEquals(new Object[]{"switch_emoji"}, last("setInputAction"));
		assertEquals("hi all", game.getDialogValue());

		game.showDialog("emoji", "say", "", 0);
		req = started(EmojiActivity.class, 102);
		emoji = Robolectric.buildActivity(EmojiActivity.class, req.intent).setup().get();
		((EditText) emoji.findViewById(R.id.m_emoji_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done key on an empty field still returns, this time with the action send.
		giveBack(req, emoji);
		assertArrayEquals(new Object[]{"send"}, last("setInputAction"));
	}

	@Test
	public void landRenameActivityReturnsTextAndKeyboardHeight() {
		// The extras are given directly: hint, current text and editType 3, the same type that
		// masked the field above.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandRenameActivity.class)
				.putExtra("hint", "new name").putExtra("current", "Home").putExtra("editType", 3);
		LandRenameActivity screen = Robolectric.buildActivity(LandRenameActivity.class, intent).setup().get();
		EditText edit = screen.findViewById(R.id.m_land_edit);
		assertEquals("Home", edit.getText().toString());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

		edit.setText("Farm");
		screen.softKeyboardHeight = 640;
		screen.findViewById(R.id.m_land_done).performClick();

		assertTrue(screen.isFinishing());
		// The result must be RESULT_OK, with the text and the height under the text and
		// softKeyboardHeight keys.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("Farm", result.getStringExtra("text"));
		assertEquals(640, result.getIntExtra("softKeyboardHeight", 0));
	}
}
