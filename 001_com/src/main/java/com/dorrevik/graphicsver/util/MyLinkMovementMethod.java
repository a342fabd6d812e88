/*
 * Lets a scrollable TextView also react to taps on ClickableSpan text. Each event first goes
 * through the scrolling handler. On down and up, the touch point is mapped to a character offset.
 * A span at that offset consumes the event, and its onClick fires only on up.
 */
package com.dorrevik.graphicsver.util;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyLinkMovementMethod extends ScrollingMovementMethod {
    private static MovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean ret = super.onTouchEvent(widget, buffer, event);

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. For example, y=50 with 10px top padding and scrollY 100 becomes layout
            // y=140.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            int end = layout.getLineEnd(line);

            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);

            // Touches outside the line's bounds, or where off + 1 reaches the line end, fall back
            // to the scrolling result.
            if (!bounds.contains(x, y) || off + 1 >= end)
                return ret;

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }

        return ret;
    }
}
