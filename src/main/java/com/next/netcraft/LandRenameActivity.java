/*
 * An activity for editing one text value. It reads hint, current text and editType from the intent
 * extras, opens the soft keyboard, and returns the typed text with the measured keyboard height as
 * RESULT_OK. The result is sent by one of three paths: a tap on the done view, the IME Done
 * action, or the layout listener noticing the keyboard close after it was seen open. The static
 * is_finish flag records that a result was sent, and processIME opens the keyboard only while it
 * is false.
 */
package com.next.netcraft;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class LandRenameActivity extends Activity {

    /**
     * These are the editType codes. Codes 1 and 2 and any unknown value all map to plain text, and
     * only 3 adds the password variation.
     */
    private final int MultiLineTextInput = 1;
    private final int SingleLineTextInput = 2;
    private final int SingleLinePasswordInput = 3;

    private LinearLayout mBlankView;
    private EditText mTextInputWidget;
    private TextView m_done;
    /**
     * The flag is static, so it outlives one instance. initTextInput resets it each time the
     * activity is created.
     */
    public static boolean is_finish = false;
    /**
     * This holds the last measured gap between the root view height and the visible frame height,
     * which includes the keyboard while it is open.
     */
    public int softKeyboardHeight = 0;
    public boolean can_finish = false;
    private boolean isUserClicked;
    private boolean isUserEntered;
    private boolean isExpired;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_rename_activity);

        m_done = findViewById(R.id.m_land_done);

        mTextInputWidget = (EditText) findViewById(R.id.m_land_edit);

        initTextInput();

        m_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushResult(mTextInputWidget.getText().toString());
            }
        });
        mBlankView = findViewById(R.id.input_layout_container);

        //全局的view
        rootView = getWindow().getDecorView();
        //添加全局输入框的监听对象
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //计算出可见屏幕的高度
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                //获得屏幕整体的高度
                int screenHeight = rootView.getRootView().getHeight();
                // Example: with a root height of 1920 and a visible frame from 0 to 1200, the
                // difference is 720. That is more than 1920 / 3 = 640, so the keyboard counts as
                // open.
                int heightDifference = screenHeight - (rect.bottom - rect.top);
                softKeyboardHeight = heightDifference;
                if(softKeyboardHeight > screenHeight / 3){
                    can_finish = true;
                }
                // can_finish is never reset. Once the keyboard has been seen open, any later
                // layout pass where the difference is exactly 0 sends the current text.
                if(can_finish && softKeyboardHeight == 0){
                    pushResult(mTextInputWidget.getText().toString());
                }
            }
        });
    }

    private void initTextInput() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String hint = b.getString("hint");
            String current = b.getString("current");
            // getInt returns 0 when the key is missing, which falls to the default plain-text
            // branch.
            int editType = b.getInt("editType");
            mTextInputWidget.setHint(hint);
            mTextInputWidget.setText(current);
            // When extras exist, a "current" string is expected, because its length is read to put
            // the cursor at the end.
            mTextInputWidget.setSelection(current.length());
            switch (editType) {
                case MultiLineTextInput:
                    mTextInputWidget.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case SingleLineTextInput:
                    mTextInputWidget.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case SingleLinePasswordInput:
                    mTextInputWidget.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                default:
                    mTextInputWidget.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        is_finish = false;
        int imeOptions = mTextInputWidget.getImeOptions();
        // NO_EXTRACT_UI keeps the IME from taking over the screen in its full-screen extract mode,
        // so this layout stays visible.
        mTextInputWidget.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mTextInputWidget.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pushResult(mTextInputWidget.getText().toString());
                }

                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });

        processIME();
    }

    public void processIME() {
        if (!is_finish) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it opens the keyboard only when it is
            // currently hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mTextInputWidget.setSelection(mTextInputWidget.getText().length());
        }
    }

    /**
     * setResult runs before finish so the caller receives "text" and "softKeyboardHeight". Setting
     * is_finish stops processIME from reopening the keyboard.
     */
    public void pushResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("softKeyboardHeight", softKeyboardHeight);

        setResult(Activity.RESULT_OK, intent);
        hideIme();
        is_finish = true;
        finish();
    }

    private void hideIme() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an IME is active and a focused view has a window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
