/*
 * Adds to IFragment the dialog operations: show and dismiss for both platform and support
 * managers, style, theme and cancelable settings, and the dialog create, cancel and dismiss
 * callbacks. AndroidAppDialogFragment implements it for platform managers and throws from the
 * support show variants.
 */
package com.dorrevik.fragment.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StyleRes;

public interface IDialogFragment extends IFragment {
    void show(android.support.v4.app.FragmentManager appFragmentManager, String tag);

    void show(android.app.FragmentManager appFragmentManager, String tag);

    int show(android.app.FragmentTransaction appFragmentManager, String tag);

    int show(android.support.v4.app.FragmentTransaction appFragmentManager, String tag);

    void setupDialog(Dialog dialog, int style);

    void dismissAllowingStateLoss();

    void dismiss();

    void setShowsDialog(boolean showsDialog);

    void setStyle(int style, @StyleRes int theme);

    Dialog getDialog();

    int getTheme();

    void setCancelable(boolean cancelable);

    boolean isCancelable();

    boolean getShowsDialog();

    Dialog onCreateDialog(Bundle savedInstanceState);

    void onCancel(DialogInterface dialog) ;

    void onDismiss(DialogInterface dialog);
}
