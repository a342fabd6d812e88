/*
 * Skin attribute factory for the dcn_ XML attributes. getAttrNameList names the attributes
 * SkinHelper should look up, and create returns a new handler for a name, or null when no handler
 * exists.
 */
package com.dorrevik.skin;

import java.util.ArrayList;
import java.util.List;

public class DcnSkinAttrFactory extends AbstractSkinAttrFactory {

    public static final String SK_BACKGROUND_ATTR_NAME = "dcn_background";

    public final static String SK_SRC_ATTR_NAME = "dcn_src";

    public final static String SK_TEXTCOLOR_ATTR_NAME = "dcn_textColor";

    public final static String SK_TEXT_ATTR_NAME = "dcn_text";

    public final static String SK_STYLE_ATTR_NAME = "dcn_style";

    public final static String SK_SHADOWCOLOR_ATTR_NAME = "dcn_shadowColor";

    public final static String SK_TEXT_HINT_COLOR = "dcn_textColorHint";

    @Override
    public List<String> getAttrNameList() {
        // Only these four are registered, so dcn_text, dcn_style and dcn_shadowColor are never
        // looked up through SkinHelper.
        List<String> attrs = new ArrayList<>();
        attrs.add(SK_BACKGROUND_ATTR_NAME);
        attrs.add(SK_SRC_ATTR_NAME);
        attrs.add(SK_TEXTCOLOR_ATTR_NAME);
        attrs.add(SK_TEXT_HINT_COLOR);
        return attrs;
    }

    @Override
    public BaseSkinAttr create(String attrName) {
        BaseSkinAttr skinAttr = null;
        if(SK_BACKGROUND_ATTR_NAME.equalsIgnoreCase(attrName)) {
            skinAttr = new BackgroundAttr();
        } else if(SK_TEXTCOLOR_ATTR_NAME.equalsIgnoreCase(attrName)) {
            skinAttr = new TextColorAttr();
        } else if(SK_TEXT_ATTR_NAME.equalsIgnoreCase(attrName)
                || SK_STYLE_ATTR_NAME.equalsIgnoreCase(attrName)
                || SK_SHADOWCOLOR_ATTR_NAME.equalsIgnoreCase(attrName)) {
            // these attrs have no skin attr yet
        }else if(SK_SRC_ATTR_NAME.equals(attrName)) {
            // dcn_src and dcn_textColorHint are matched exactly and case-sensitively, unlike the
            // names checked above.
            skinAttr = new SrcAttr();
        } else if(SK_TEXT_HINT_COLOR.equals(attrName)){
            skinAttr = new TextHintColorAttr();
        }



        // Null, for unknown names or names without a handler, lets SkinAttrFactory try the next
        // factory.
        return skinAttr;
    }
}
