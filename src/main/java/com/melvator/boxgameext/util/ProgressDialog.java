/*
 * Keeps one shared progress dialog, created by getInstance with the first context passed and
 * cleared by dismissDialog. showProgress must run first, because it inflates the layout and binds
 * the message and percent views that showMessage, setPercent and setPercentVisible write to.
 */
package com.melvator.boxgameext.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog {
    private TextView percentText;
    private TextView messageText;
    private static ProgressDialog instance;
    private Context context;

    private ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Later calls ignore their context argument until dismissDialog resets the instance.
     */
    public static ProgressDialog getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressDialog(context);
        }
        return instance;
    }

    /**
     * Clears the shared instance and context so the next getInstance builds a fresh dialog; a
     * repeated call does nothing because context is already null.
     */
    public void dismissDialog() {
        if (this.context != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            instance = null;
            this.context = null;
        }
    }


    public void showMessage(String message) {
        // Returns silently after dismissDialog; otherwise messageText must already be bound by
        // showProgress.
        if (this.context == null || instance == null) {
            return;
        }
        messageText.setText(message);
        if (!instance.isShowing()) {
            instance.show();
        }
    }

    public void showProgress(String message, boolean canBack) {
        instance.setCancelable(canBack);
        instance.setCanceledOnTouchOutside(false);


        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentLayout;
        Resources resources = this.context.getResources();

        contentLayout = inflater.inflate(resources.getIdentifier("boxgame_progress_layout", "layout", context.getPackageName()), null);
        messageText = (TextView)contentLayout.findViewById(resources.getIdentifier("txt_msg", "id", context.getPackageName()));

        percentText = (TextView)contentLayout.findViewById(resources.getIdentifier("txt_percent", "id", context.getPackageName()));
        messageText.setText(message);

        Window window = instance.getWindow();
        // Anchors the dialog at the top of the screen on a transparent window background.
        window.setGravity(Gravity.TOP);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instance.show();
        instance.setContentView(contentLayout);
    }

    /**
     * Shows e.g. "42%"; showProgress must have bound percentText first.
     */
    public void setPercent(int percent) {
        this.percentText.setText(percent + "%");
    }

    public void setPercentVisible(boolean visible) {
        this.percentText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
