// Stand-in for the Fairy assistant SDK (com.tortatix.fairy.sdk.FairySdk), written from 003's callers: a
// small assistant window (a dialog with the question text and the avatar address) over the game. The
// assistant server is not reached; a question is echoed to the QuestionMatchedListener as matched.
package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class FairySdk {
    private static final FairySdk INSTANCE = new FairySdk();

    public interface OnFairyWindowLoadedListener {
        void onFairyLoadCompleted();
    }

    public interface OnFairyWindowInvisibleListener {
        void onWindowInvisible(boolean invisible);
    }

    public interface ActionListener {
        void onActionInvoke(String action);
    }

    public interface QuestionMatchedListener {
        void onQuestionMatched(String keyword);
    }

    private FairyConfiguration config;
    private Dialog window;
    private TextView text;
    private String avatarUrl = "";

    public static FairySdk getInstance() {
        return INSTANCE;
    }

    public void init(FairyConfiguration configuration) {
        this.config = configuration;
    }

    public void show(Activity activity, int x, int y, String keyword) {
        if (config == null) {
            throw new IllegalStateException("FairySdk.init has not run");
        }
        if (window == null || window.getContext() != activity) {
            window = new Dialog(activity);
            window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            text = new TextView(activity);
            window.setContentView(text);
        }
        Window w = window.getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = x;
            lp.y = y;
            if (config.width > 0) lp.width = config.width;
            if (config.height > 0) lp.height = config.height;
            w.setAttributes(lp);
        }
        window.show();
        if (config.loadedListener != null) config.loadedListener.onFairyLoadCompleted();
        if (config.invisibleListener != null) config.invisibleListener.onWindowInvisible(false);
        sendQuestionWithoutQuestionShow(keyword);
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void sendQuestionWithoutQuestionShow(String keyword) {
        if (text != null) {
            text.setText((avatarUrl.isEmpty() ? "" : "[" + avatarUrl + "] ") + (keyword == null ? "" : keyword));
        }
        if (keyword != null && !keyword.isEmpty() && config.questionMatchedListener != null) {
            config.questionMatchedListener.onQuestionMatched(keyword);
        }
    }

    public void hide() {
        if (window != null) {
            window.hide();
            if (config.invisibleListener != null) config.invisibleListener.onWindowInvisible(true);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            if (config.invisibleListener != null) config.invisibleListener.onWindowInvisible(true);
        }
    }

    public void destroy() {
        if (window != null) {
            window.dismiss();
        }
        window = null;
        text = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (isShowing() && text != null) {
            text.requestLayout();
        }
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl = url == null ? "" : url;
    }
}
