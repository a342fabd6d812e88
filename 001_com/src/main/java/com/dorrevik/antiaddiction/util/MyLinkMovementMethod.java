/*
 * Scrolling movement method for a TextView that also runs ClickableSpan clicks. Each touch first
 * goes to the scrolling behaviour. DOWN and UP events are then mapped to a character offset, and a
 * span at that offset takes the event, with its click fired on UP. A single shared instance is
 * created on the first getInstance call and handed out after that.
 */
package com.dorrevik.antiaddiction.util;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyLinkMovementMethod extends ScrollingMovementMethod {

    /**
     * Shared instance, created on the first getInstance call without any locking.
     */
    private static MovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        // Scrolling is handled first, so drags still scroll; this result is returned whenever no
        // span takes the event.
        boolean touch = super.onTouchEvent(widget, buffer, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates by removing padding and then adding
            // the scroll offset, e.g. a tap at y=120 with top padding 20 and scrollY 300 lands at
            // layout y=400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Holds the offset just past the hit line's last character.
            int height = layout.getLineEnd(line);

            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);
            // Taps outside the line's bounds, or whose offset plus one reaches the line end, fall
            // back to the scroll result; e.g. for a line ending at offset 20, offset 19 is
            // rejected.
            if (!bounds.contains(x, y) || (off + 1) >= height) {
                return touch;
            }
            ClickableSpan[] link = buffer.getSpans(
                    off, off, ClickableSpan.class);

            // A DOWN over a span is also reported as handled, but only an UP runs onClick, and
            // only on the first span returned.
            if (link.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }
        return touch;
    }

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }
}
