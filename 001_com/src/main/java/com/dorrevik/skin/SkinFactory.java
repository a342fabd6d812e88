/*
 * LayoutInflater factory that builds each inflated view itself and, when that succeeds, applies
 * the view's XML skin attributes through SkinHelper. A short tag name is resolved against Android
 * framework packages, and a name containing a dot is treated as a full class name.
 */
package com.dorrevik.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 皮肤 Factory
 *
 */

public class SkinFactory implements LayoutInflater.Factory2 {

    /**
     * The goal of this class is to create skins support
     * @param name view name
     * @param context  context
     * @param attrs attrs
     * @return view to be created
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View view = createView(name,context,attrs);

        if(view != null) {
            SkinHelper.applySkin(view, attrs);
        }

        return view;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;
        int indexOfDot = name.indexOf('.');
        // With no dot, View and ViewGroup try android.view., WebView tries android.webkit., and
        // any other name, or a failed attempt, uses android.widget.; for example, TextView becomes
        // android.widget.TextView.
        if(-1 == indexOfDot) {
            if("View".equalsIgnoreCase(name) || "ViewGroup".equalsIgnoreCase(name)) {
                view = createView(name,context, attrs, "android.view.");
            } else if("WebView".equalsIgnoreCase(name)) {
                view = createView(name,context, attrs, "android.webkit.");
            }
            if(view == null) {
                view = createView(name, context, attrs, "android.widget.");
            }

        } else {
            view = createView(name, context, attrs, null);
        }

        return view;
    }



    private View createView(String name, Context context, AttributeSet attrs, String prefix) {
        View view = null;
        try {
            // Any failure yields null, and a null from the factory leaves the inflater to create
            // the view its usual way, without a skin.
            view = LayoutInflater.from(context).createView(name, prefix, attrs);
        } catch (Exception e) {
            // ignore
        }

        return view;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The parent is ignored, so both overloads behave the same.
        return onCreateView(name, context, attrs);
    }

}
