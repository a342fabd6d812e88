/*
 * Text skin attribute: parse records either a @string/ reference name or a literal, and doApply
 * sets a TextView's text from the skin string table or from that literal.
 */
package com.dorrevik.skin;

import android.view.View;
import android.widget.TextView;

/**
 * 文字属性
 */
public class TextAttr extends BaseSkinAttr {

    @Override
    public void parse(String attrName, String attrValueRefId) {
        super.parse(attrName, attrValueRefId);

        // "@string/title" gives entryName title with type string, while "Hello" is kept as-is
        // under type stringValue.
        if (attrValueRefId.startsWith("@string/")) {
            entryName = attrValueRefId.replace("@string/", "");
            entryType = "string";
        } else {
            entryType = "stringValue";
            entryName = attrValueRefId;
        }
    }

    @Override
    public void doApply(View view) {
        if (view instanceof TextView) {
            // After the first call, init returns the existing instance.
            SkinResFileUtil skinResFileUtil = SkinResFileUtil.init(view.getContext());
            if (isStringType()){
                ((TextView) view).setText(skinResFileUtil.getString(entryName));
            } else {
                ((TextView) view).setText(entryName);
            }
        }
    }

    boolean isStringType() {
        return "string".equalsIgnoreCase(entryType);
    }
}
