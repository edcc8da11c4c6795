/*
 * A plain Dialog constructed with an explicit theme resource id.
 */
package com.melvator.boxgameext.util;

import android.app.Dialog;
import android.content.Context;

public class StyledDialog extends Dialog {
    public StyledDialog(Context context, int theme) {
        super(context, theme);
    }
}
