// Stand-in for the Fairy assistant SDK (com.tortatix.fairy.sdk.FairySdk), written from 003's callers: a
// small assistant window (a dialog with the question, the answer and the avatar address) over the game. The
// assistant server is not reached: questions are matched against a small local answer list; a matched
// keyword goes to the QuestionMatchedListener, and its answer's action button to the ActionListener.
package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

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

    /** The local answers: keyword -> {answer, action}. */
    private static final Map<String, String[]> ANSWERS = new LinkedHashMap<>();

    static {
        ANSWERS.put("充值", new String[] {"充值请在商城点击元宝充值。", "open_recharge"});
        ANSWERS.put("门派", new String[] {"加入门派请在主界面点击门派。", "open_guild"});
        ANSWERS.put("客服", new String[] {"联系客服请点击下方按钮。", "open_service"});
    }

    private FairyConfiguration config;
    private Dialog window;
    private Activity owner;
    private TextView text;
    private Button action;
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
        if (window == null || owner != activity) {
            if (window != null) window.dismiss();
            owner = activity;
            window = new Dialog(activity);
            window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            text = new TextView(activity);
            action = new Button(activity);
            box.addView(text);
            box.addView(action);
            window.setContentView(box);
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
        final String[] answer = keyword == null ? null : ANSWERS.get(keyword.trim());
        if (text != null) {
            String q = keyword == null ? "" : keyword;
            String a = keyword == null || keyword.isEmpty() ? "" : answer == null ? "没有找到相关答案" : answer[0];
            text.setText((avatarUrl.isEmpty() ? "" : "[" + avatarUrl + "] ") + q + (a.isEmpty() ? "" : "\n" + a));
            action.setVisibility(answer == null ? android.view.View.GONE : android.view.View.VISIBLE);
            action.setText(answer == null ? "" : answer[1]);
            action.setOnClickListener(answer == null ? null : new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (config.actionListener != null) config.actionListener.onActionInvoke(answer[1]);
                }
            });
        }
        if (answer != null && config.questionMatchedListener != null) {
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
        owner = null;
        text = null;
        action = null;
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
