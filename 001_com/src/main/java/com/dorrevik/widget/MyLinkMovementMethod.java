package com.dorrevik.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorrevik.fragment.FloatFragment;

/**
 * Link handling for message texts shown in the float panel: a tapped web link opens in the
 * panel's own web page rather than in a browser; other clickable text keeps its own action.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    private final FloatFragment floatFragment;

    public MyLinkMovementMethod(FloatFragment floatFragment) {
        this.floatFragment = floatFragment;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && floatFragment != null) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length > 0 && links[0] instanceof URLSpan) {
                    String url = ((URLSpan) links[0]).getURL();
                    floatFragment.openWebView("", url, url);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
