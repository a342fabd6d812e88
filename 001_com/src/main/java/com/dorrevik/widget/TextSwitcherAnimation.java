/*
 * Cycles a TextSwitcher through a list of texts on a main-thread Handler. create resets to the
 * first text, sets the slide-and-fade animations and, when there are two or more texts, queues the
 * next runnable. Each run advances marker, sets that text and queues itself again, until stop
 * clears running and removes the queued run.
 */
package com.dorrevik.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;

import java.util.List;

/**
 * Rolls a TextSwitcher (whose factory the caller has set) through a list of texts: each text
 * slides up into view, stays a few seconds, and gives way to the next, in a loop, until stop.
 */
public class TextSwitcherAnimation {

    private static final int DURATION = 500;
    private static final long DELAY = 3000;

    private final TextSwitcher textSwitcher;
    private final List<? extends CharSequence> texts;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The index of the text shown. It wraps with the list size, so three texts show 0, 1, 2, 0.
     */
    private int marker = 0;
    private boolean running = false;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || texts.isEmpty()) {
                return;
            }
            marker = (marker + 1) % texts.size();
            textSwitcher.setText(texts.get(marker));
            handler.postDelayed(this, DELAY);
        }
    };

    public TextSwitcherAnimation(TextSwitcher textSwitcher, List<? extends CharSequence> texts) {
        this.textSwitcher = textSwitcher;
        this.texts = texts;
    }

    /**
     * Shows the first text and starts rolling when there is more than one.
     */
    public void create() {
        // Stopping first keeps a repeated create from queuing a second loop.
        stop();
        marker = 0;
        if (texts == null || texts.isEmpty()) {
            return;
        }
        textSwitcher.setInAnimation(createAnim(true));
        textSwitcher.setOutAnimation(createAnim(false));
        // setCurrentText shows the first text without running the in animation.
        textSwitcher.setCurrentText(texts.get(0));
        if (texts.size() > 1) {
            running = true;
            handler.postDelayed(next, DELAY);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(next);
    }

    private Animation createAnim(boolean in) {
        AnimationSet set = new AnimationSet(true);
        // The incoming text slides from one own height below into place; the outgoing one slides
        // from its place to one height above, so texts roll upward.
        TranslateAnimation translate = in
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        AlphaAnimation alpha = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        // Both the slide and the fade run 500 ms together, since the set shares its timing with
        // its children.
        set.setDuration(DURATION);
        return set;
    }
}
