/*
 * Builds a non-cancelable confirmation dialog whose style, layout and view ids are looked up by
 * name in the host app's package at runtime. Message and button texts are applied once in build(),
 * but the click wrappers read the listener fields from the builder on each click.
 */
package com.melvator.boxgameext.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmDialogBuilder {
    private String positiveText;
    private Context context;
    private String message;
    private String negativeText;
    /**
     * Package-private so OkClickListener and CancelClickListener can read them when a button is
     * tapped.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }


    public StyledDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentLayout;
        Resources resources = context.getResources();
        // Lookups are by name, so the "Dialog" style and the layout and ids below must exist in
        // the host package; getIdentifier returns 0 when a name is absent.
        StyledDialog dialog = new StyledDialog(context, resources.getIdentifier("Dialog", "style", context.getPackageName()));
        dialog.setCancelable(false);
        contentLayout = inflater.inflate(resources.getIdentifier("boxgame_confirm_layout", "layout", context.getPackageName()), null);
        dialog.addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // set the message
        TextView txtMsg = (TextView)contentLayout.findViewById(resources.getIdentifier("txt_msg", "id", context.getPackageName()));
        txtMsg.setText(this.message);

        // set button text
        TextView txtOk = (TextView)contentLayout.findViewById(resources.getIdentifier("txt_ok", "id", context.getPackageName()));
        TextView txtCancel = (TextView)contentLayout.findViewById(resources.getIdentifier("txt_cancel", "id", context.getPackageName()));

        // A null text hides the button. A text with a null listener shows the button with no click
        // handler, so tapping it does nothing.
        if (positiveText != null) {
            txtOk.setText(positiveText);
            if (positiveListener != null) {
                txtOk.setOnClickListener(new OkClickListener(this, dialog));
            }
        } else {
            txtOk.setVisibility(View.GONE);
        }

        if (negativeText != null) {
            txtCancel.setText(negativeText);
            if (negativeListener != null) {
                txtCancel.setOnClickListener(new CancelClickListener(this, dialog));
            }
        } else {
            txtCancel.setVisibility(View.GONE);
        }
        dialog.setContentView(contentLayout);
        return dialog;
    }

    public ConfirmDialogBuilder setMessage(String msg) {
        message = msg;
        return this;
    }

    /**
     * Passing null text hides the positive button when build() runs; the listener is stored either
     * way.
     */
    public ConfirmDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /**
     * Passing null text hides the cancel button when build() runs.
     */
    public ConfirmDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }


}
