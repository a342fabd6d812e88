package com.dorrevik.util;

import android.content.Context;

/**
 * Resource ids the SDK's own code resolves by name at run time (it may run as a plug-in whose R
 * does not match the resource table it is loaded with). init fills the styleables; the drawable
 * and color holders are the last reflection fallback of SkinResUtil.
 */
public class Resource {

    public static void init(Context context) {
        styleable.CircleProgressBarStyle = ResourceUtil.getStyleableArray(context,
                "CircleProgressBarStyle");
    }

    public static final class drawable {
    }

    public static final class color {
    }

    public static final class styleable {
        /** Attributes of widget.CircleProgressBar: colour, stroke width. */
        public static int[] CircleProgressBarStyle;
    }
}
