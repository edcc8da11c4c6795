/*
 * Shows an edit field with a send button and an emoji-switch button, fills it from the launching
 * intent's hint, current and editType extras, and opens the soft keyboard straight away. Every way
 * out goes through finishWithResult, which returns the text, an action of "send" or
 * "switch_emoji", and the last measured keyboard height as RESULT_OK. A global layout listener
 * measures the keyboard from the window's visible frame and treats the keyboard closing, once it
 * has been seen open, as a send.
 */
package com.next.netcraft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.PushAgent;

public class EmojiActivity extends Activity {

    private TextView sendButton;
    private TextView switchEmojiButton;

    private EditText editText;

    /**
     * Static, so every instance shares it; setupInput clears it just before opening the keyboard,
     * finishWithResult sets it, and after that showKeyboard does nothing.
     */
    public static boolean sent = false;

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it open; the
     * selection call then puts the cursor after the last character.
     */
    public void showKeyboard() {
            if (!sent) {
                InputMethodManager m = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                editText.setSelection(editText.getText().length());
            }
    }

    private void hideKeyboard(){
        InputMethodManager m = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so both the focused view and its token are checked; with
        // nothing focused the keyboard is left as it is.
        if (m.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void setupInput() {
        int inputType;
        Bundle bundle = getIntent().getExtras();
        String hint;
        String current;
        if(bundle != null) {
            hint = bundle.getString("hint");
            current = bundle.getString("current");
            inputType = bundle.getInt("editType");

            this.editText.setHint(hint);
            this.editText.setText(current);
            this.editText.setSelection(current.length());
            // editType 3 masks the text as a password; any other value, including the 0 that
            // getInt returns when the extra is absent, gives plain text.
            if(inputType == 3) {
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else {
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        sent = false;
        int currentInputActionId = editText.getImeOptions();
        // Adding IME_FLAG_NO_EXTRACT_UI keeps the keyboard out of its full-screen editing mode in
        // landscape, so this activity's own field stays in view.
        editText.setImeOptions(currentInputActionId|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithResult(EmojiActivity.this.editText.getText().toString(), "send");
                }
                // Returning false lets the editor's default Done handling still run after the
                // result has been set.
                return false;
            }
        });

        showKeyboard();
    }

    private final int defaultEditType = 3;

    public void finishWithResult(String text, String action) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("action", action);
        // Holds whatever the layout listener measured last: a button press reports the open
        // keyboard's height, and a finish caused by the keyboard closing reports 0.
        intent.putExtra("softKeyboardHeight", softKeyboardHeight);
        setResult(RESULT_OK, intent);
        hideKeyboard();
        sent = true;
        finish();
    }

    public int softKeyboardHeight = 0;
    public boolean keyboardShown = false;

    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        setContentView(R.layout.emoji_activity);

        sendButton = (TextView) findViewById(R.id.m_send);
        switchEmojiButton = (TextView) findViewById(R.id.m_emoji);
        editText = (EditText) findViewById(R.id.m_emoji_edit);

        // setupInput uses editText, so it must run after the views are looked up.
        setupInput();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(editText.getText().toString(), "send");
            }
        });

        switchEmojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(editText.getText().toString(), "switch_emoji");
            }
        });

        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
                //通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
                decorView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = decorView.getRootView().getHeight();
                //计算屏幕高度与可见区域高度之差
                int heightDifference = screenHeight - (r.bottom - r.top);
                //高度差超过屏幕1/3，则判断软键盘为开启

                softKeyboardHeight = heightDifference;
                // Worked example: a 1920-pixel root view with a visible frame from 0 to 1100 gives
                // 820, which is above 640, so the keyboard counts as shown; nothing in this
                // activity resets keyboardShown.
                if (softKeyboardHeight > screenHeight/3) {
                    keyboardShown = true;
                }

                // Only an exact difference of 0 after the keyboard was seen finishes with "send",
                // so closing the keyboard submits the current text.
                if(keyboardShown && softKeyboardHeight == 0) {
                    finishWithResult(editText.getText().toString(), "send");
                }
            }
        });
    }
}
