package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The token error dialog as the user centre pages open it: TokenErrorDialog, whose current
 * instance they read through getTokenErrorDialog.
 */
public class UCenterTokenErrorDialog extends TokenErrorDialog {

    public UCenterTokenErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The token error dialog up now, or null.
     */
    public static Dialog getTokenErrorDialog() {
        return getCurrent();
    }
}
