package com.dorrevik.skin;

import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * to parse the attr value from attribute Set.
 *
 */

abstract class BaseSkinAttr {

    protected WeakReference<View> viewRef;

    protected AttributeSet attrs;

    public String attrName;

    public String attrValue;

    /**
     * if attrValue is @color, this is the name of color. for example : color.white.
     * and "white" is the entryName.
     */
    public String entryName;

    /**
     * <p>type of resource, Example: entryType is color when attrValue is @color/xxx,
     * entryType is colorValue when it is like #ffffff </p>
     * <p>Possible values: color drawable colorValue</p>
     */
    public String entryType;

    /**
     * Stores the attribute set and a weak view reference before parsing, so doApply can use both;
     * the weak reference keeps a skin attr from holding its view alive.
     */
    public final void apply(View view, AttributeSet attrs, String attrName, String attrValue) {
        this.attrs = attrs;
        viewRef = new WeakReference<>(view);
        parse(attrName,attrValue);
        doApply(view);
    }

    protected void parse(String attrName, String attrValue) {
        this.attrName = attrName;
        this.attrValue = attrValue;
        // "@color/white" gives entryName "white" and type "color". A value matching no prefix,
        // such as "?attr/x", leaves both fields unset, so no is...Type check matches. attrValue
        // must be non-null.
        if(attrValue.startsWith("@color/")) {
            this.entryName = attrValue.replace("@color/", "");
            this.entryType = "color";
        } else if(attrValue.startsWith("@drawable/")) {
            this.entryName = attrValue.replace("@drawable/", "");
            this.entryType = "drawable";
        }else if(attrValue.startsWith("#")){
            this.entryType = "colorValue";
            this.entryName = attrValue;
        }

    }

    public boolean isDrawableType() {
        return "drawable".equalsIgnoreCase(entryType);
    }

    public boolean isColorType() {
        return "color".equalsIgnoreCase(entryType);
    }

    public boolean isColorValueType() {
        return "colorValue".equalsIgnoreCase(entryType);
    }

    protected abstract void doApply(View view);


}
