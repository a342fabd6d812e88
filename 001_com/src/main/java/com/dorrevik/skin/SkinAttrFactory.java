package com.dorrevik.skin;

import java.util.ArrayList;
import java.util.List;

/**
 *  create all pair of attr name and Skin attr
 *
 */

public class SkinAttrFactory {


    private static List<AbstractSkinAttrFactory> factories = new ArrayList<>();

    /**
     * the factory added last is asked first, so its skin attrs take precedence over those of
     * factories added before it.
     */
    public static void addSkinAttrFactory(AbstractSkinAttrFactory factory) {
        // The newest factory goes to index 0, so create asks it first.
        factories.add(0, factory);

        // register attr name to skin helper.
        List<String> attrNameList = factory.getAttrNameList();
        if (attrNameList != null && !attrNameList.isEmpty()) {
            for (String attrName : attrNameList) {
                // SkinHelper keeps each name once, even if several factories list it.
                SkinHelper.registerAttrName(attrName);
            }
        }
    }

    public static BaseSkinAttr create(String attrName) {
        BaseSkinAttr skinAttr = null;

        // The first non-null result wins; null when no factory handles the name.
        for(AbstractSkinAttrFactory factory : factories) {
            skinAttr = factory.create(attrName);
            if(skinAttr != null) {
                break;
            }
        }

        return skinAttr;
    }

}
