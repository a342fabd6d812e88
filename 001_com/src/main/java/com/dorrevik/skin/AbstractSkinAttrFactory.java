/*
 * Maps skin attribute names to BaseSkinAttr handlers and lists the names it handles.
 */
package com.dorrevik.skin;

import java.util.List;

public abstract class AbstractSkinAttrFactory {

    public abstract BaseSkinAttr create(String attrName);

    public abstract List<String> getAttrNameList();
}
