/*
 * Drives consent on the calling Activity. Both entry points first pass the app's label to the
 * shared presenter. openUserTerm then either reports agree at once for stored consent or shows a
 * dialog whose buttons send the player's answer to the callback. The terms page can be opened from
 * the dialog as often as the player likes.
 */
package com.brimemex.userterm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.util.UserTermStorage;

/**
 * The user-terms step. openUserTerm asks for consent once: a player who agreed before goes on at
 * once; otherwise a dialog offers the terms page, agree and disagree. openComplianceOnWebView
 * shows the terms page.
 */
public enum UserTermApi {
    INSTANCE;

    /**
     * A single presenter is kept for the enum's lifetime, and setup reconfigures it on every call.
     */
    private final UserTermPresenter presenter = new UserTermPresenter();

    public void openUserTerm(final Activity activity, final IUserTermCallback callback) {
        setup(activity);
        // With stored consent, no dialog appears. initSdk runs first, and it ignores every call
        // after the first, so repeat calls stay cheap.
        if (UserTermStorage.isAgreed(activity)) {
            UserTermInitializer.INSTANCE.initSdk(activity.getApplicationContext());
            callback.agree();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后开始游戏。")
                .setCancelable(false)
                .setNeutralButton("查看协议", null)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.disagree();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The presenter handles the agreement before the caller is told.
                        presenter.agreeUserTerm();
                        callback.agree();
                    }
                })
                .create();
        // Putting the listener on the Button itself replaces the dialog's own handler, which would
        // otherwise dismiss the dialog after any button press.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The terms page opens over the dialog, which stays until the player answers.
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        presenter.showUserTerm(activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Shows the terms page only; it neither asks for consent nor records it.
     */
    public void openComplianceOnWebView(Activity activity) {
        setup(activity);
        presenter.showUserTerm(activity);
    }

    /**
     * A null label becomes an empty string, so the presenter always gets a non-null name.
     */
    private void setup(Activity activity) {
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        presenter.setup(activity, 0, label == null ? "" : label.toString(), 0);
    }
}
