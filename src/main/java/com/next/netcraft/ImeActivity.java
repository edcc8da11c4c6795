/*
 * Collects one line of text in one of two layouts, chosen by an inputType extra of "ime" or
 * "land_rename", and returns it to the caller. onCreate checks the extras and the chosen views,
 * and setupInput fills the field from hint, current and editType and opens the keyboard.
 * finishWithResult returns the text and the last measured keyboard height as RESULT_OK. The done
 * button, the editor's Done action and the keyboard closing after it was seen all finish the same
 * way, and none of them sends an action extra.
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

public class ImeActivity extends Activity {

    private TextView doneButton;
    private EditText editText;

    public static boolean sent = false;

    /**
     * Toggling flips the keyboard's state instead of forcing it open; the cursor is then moved
     * past the last character.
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
        // Hiding needs a window token, so both the focused view and its token are checked; with no
        // focus nothing happens, which also covers the early exits in onCreate that come before
        // any layout is set.
        if (m.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Takes the extras bundle from onCreate, which has already returned if it was null; editType 3
     * selects a masked password field, and every other value gives plain text.
     */
    private void setupInput(Bundle bundle) {
        int inputType;
        String hint;
        String current;
        if(bundle != null) {
            hint = bundle.getString("hint");
            current = bundle.getString("current");
            inputType = bundle.getInt("editType");

            this.editText.setHint(hint);
            this.editText.setText(current);
            this.editText.setSelection(current.length());
            if(inputType == 3) {
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else {
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        // Clearing the static flag here is what lets the showKeyboard call at the end of this
        // method open the keyboard.
        sent = false;
        int currentInputActionId = editText.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard out of full-screen extract mode in landscape.
        editText.setImeOptions(currentInputActionId|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithResult(ImeActivity.this.editText.getText().toString());
                }
                // false leaves the default Done handling in place after the result has been set.
                return false;
            }
        });

        showKeyboard();
    }

    private final int defaultEditType = 3;

    public void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        // Only the text and the latest keyboard height are returned; the height is 0 on the early
        // exits because no layout has been measured yet.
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

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to edit, so an empty text is returned at once.
        if(bundle==null) {
            finishWithResult("");
            return;
        }

        String inputType = bundle.getString("inputType");
        // Each known value picks a layout together with its own done-button and edit-field ids; an
        // unknown value leaves both views null.
        if(inputType.equals("ime")) {
            setContentView(R.layout.ime_activity);
            doneButton = (TextView) findViewById(R.id.m_ime_done);
            editText = (EditText) findViewById(R.id.m_ime_edit);
        }else if(inputType.equals("land_rename")) {
            setContentView(R.layout.land_rename_activity);
            doneButton = (TextView) findViewById(R.id.m_land_done);
            editText = (EditText) findViewById(R.id.m_land_edit);
        }

        // Catches an unknown inputType, or a layout without the expected ids, and returns empty
        // text instead of continuing.
        if(doneButton == null || editText == null) {
            finishWithResult("");
            return;
        }

        setupInput(bundle);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(editText.getText().toString());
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
                // The keyboard counts as shown once the gap is more than a third of the root
                // height, for example above 640 on a 1920 root; an exact 0 after that means it
                // closed, and the current text is submitted.
                if (softKeyboardHeight > screenHeight/3) {
                    keyboardShown = true;
                }

                if(keyboardShown && softKeyboardHeight == 0) {
                    finishWithResult(editText.getText().toString());
                }
            }
        });
    }
}
