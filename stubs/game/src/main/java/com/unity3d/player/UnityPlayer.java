/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here). It is a plain view that lists the
 * messages the Java side sends to the game through UnitySendMessage, and it prints each one, so a run or
 * a test sees what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to the game, as "object.method(argument)", oldest first. */
    public static final List<String> messages = new ArrayList<>();
    private static UnityPlayer shown;
    private final TextView log;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.BLACK);
        log = new TextView(context);
        log.setTextColor(Color.WHITE);
        log.setText("Unity");
        addView(log);
        shown = this;
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        final String line = gameObject + "." + method + "(" + argument + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
        final UnityPlayer view = shown;
        if (view != null) {
            view.post(() -> view.log.append("\n" + line));
        }
    }

    public void configurationChanged(android.content.res.Configuration config) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void quit() {
        if (shown == this) {
            shown = null;
        }
    }
}
