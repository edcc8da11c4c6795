/*
 * Forwards a click on the dialog's OK view to the builder's positive listener with the dialog and
 * BUTTON_POSITIVE, reading the listener at click time.
 */
package com.melvator.boxgameext.util;

import android.content.DialogInterface;
import android.view.View;

class OkClickListener implements View.OnClickListener {
    final StyledDialog dialog;
    final ConfirmDialogBuilder builder;

    OkClickListener(ConfirmDialogBuilder builder, StyledDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
