/*
 * Shows a dialog for an invalid token whose single button broadcasts a restart-game action. A
 * static field records the most recently constructed dialog until it is dismissed or its button is
 * pressed, and getCurrent exposes that dialog.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrevik.R;

/**
 * 令牌无效的对话框
 */
public class TokenErrorDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These initializers run after the BaseDialog constructor returns, so they see whatever
     * mContext that constructor set.
     */
    private LayoutInflater inflater = LayoutInflater.from(mContext);
    private View contentView = inflater.inflate(R.layout.dcn_token_error_dialog, null);
    private Button restartButton;
    /**
     * Shared by every instance; a newer dialog overwrites it, and dismissing any instance clears
     * it.
     */
    private static Dialog current = null;

    public TokenErrorDialog(Context context, int theme) {
        super(context, theme);
        setContentView(contentView);
        restartButton = (Button) contentView.findViewById(R.id.dcn_restart_button);
        restartButton.setOnClickListener(this);

        current = this;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                current = null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.dcn_restart_button){
            Intent intent = new Intent();
            intent.setAction("com.dorrevik.ACTION_RESTART_GAME");
            // Broadcasts the restart action and clears the static field, but does not dismiss this
            // dialog itself.
            mContext.sendBroadcast(intent);
            current = null;
        }
    }

    /**
     * Returns null when no dialog is recorded, so a caller can check this before showing another
     * one.
     */
    public static Dialog getCurrent() {
        return current;
    }
}
