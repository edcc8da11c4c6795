package com.next.netcraft.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.next.netcraft.NCNativeActivity;

/**
 * Multi-line text field in its own window over the game, at the area the engine sets. Every call
 * is made on the UI thread. What the player types goes to NCNativeActivity.putMultlineEditetResult.
 */
public class MultilineEditor {

    private static MultilineEditor sInstance;

    private Activity mActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private EditText mEditText;
    private boolean isShowing;

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            NCNativeActivity.putMultlineEditetResult(s.toString());
        }
    };

    /**
     * One editor per activity; a new activity gets a new one.
     */
    public static MultilineEditor getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new MultilineEditor(activity);
        }
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.setVisible(false);
            sInstance = null;
        }
    }

    private MultilineEditor(Activity activity) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Touches outside the field still reach the game underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        mEditText = new EditText(activity);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.addTextChangedListener(mWatcher);
    }

    /**
     * fontColor is "#RRGGBB", "#AARRGGBB" or the same without "#"; fontSize is in pixels and
     * wordSpace in ems. The engine draws the hint itself, so hintFontSize sizes no text here.
     */
    public void setEditText(int maxCount, float hintFontSize, String fontColor, float wordSpace, int fontSize) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        mEditText.setTextColor(Color.parseColor(fontColor.startsWith("#") ? fontColor : "#" + fontColor));
        mEditText.setLetterSpacing(wordSpace);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    public void setArea(int width, int height, int x, int y) {
        mParams.width = width;
        mParams.height = height;
        mParams.x = x;
        mParams.y = y;
        if (isShowing) {
            mWindowManager.updateViewLayout(mEditText, mParams);
        }
    }

    /**
     * The engine's own text is not sent back to it.
     */
    public void setCurrentEditText(String text) {
        mEditText.removeTextChangedListener(mWatcher);
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
        mEditText.addTextChangedListener(mWatcher);
    }

    public void setVisible(boolean visible) {
        if (visible && !isShowing) {
            mWindowManager.addView(mEditText, mParams);
            isShowing = true;
            mEditText.requestFocus();
        } else if (!visible && isShowing) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            mWindowManager.removeViewImmediate(mEditText);
            isShowing = false;
        }
    }
}
