/*
 * Routes a click on the dialog's cancel view to the builder's negative listener with the dialog
 * and BUTTON_NEGATIVE; it does not dismiss the dialog itself.
 */
package com.melvator.boxgameext.util;

import android.content.DialogInterface;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final StyledDialog dialog;
    final ConfirmDialogBuilder builder;

    CancelClickListener(ConfirmDialogBuilder builder, StyledDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
