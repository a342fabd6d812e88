/*
 * Finds Android resource ids by name in two ways. getResourceId and its typed wrappers ask
 * Resources.getIdentifier in a fixed package. Style and styleable lookups instead read public
 * static fields of the nested classes of the app's generated R class by reflection. Reflection
 * results are cached in static maps. getStyleableMap sorts a parallel id/name pair and maps each
 * name to its sorted position.
 */
package com.dorrevik.graphicsver.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {
    private static final String INTEGER = "integer";
    private static final String ID = "id";
    private static final String DRAWABLE = "drawable";
    private static final String DIMEN = "dimen";
    private static final String STRING = "string";
    private static final String COLOR = "color";
    private static final String ANIM = "anim";
    private static final String LAYOUT = "layout";
    private static final String ATTR = "attr";
    private static final String RAW = "raw";
    private static final String STYLE = "style";
    private static final String STYLEABLE = "styleable";


    /**
     * Looks up the name in package "com.dorrevik", the package the resources are built into.
     * getIdentifier returns 0 when the name is not found.
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, type, "com.dorrevik");
    }
    
    public static int getAnimId(Context context, String name) {
    	return getResourceId(context, name, ANIM);
    }
    
    public static int getAttrId(Context context, String name) {
    	return getResourceId(context, name, ATTR);
    }
    
    public static int getColorId(Context context, String name) {
    	return getResourceId(context, name, COLOR);
    }
    
    public static int getStringId(Context context, String name) {
    	return getResourceId(context, name, STRING);
    }
    
    public static int getDrawableId(Context context, String name) {
    	return getResourceId(context, name, DRAWABLE);
    }
    
    public static int getDimenId(Context context, String name) {
    	return getResourceId(context, name, DIMEN);
    }
    
    public static int getId(Context context, String name) {
    	return getResourceId(context, name, ID);
    }
    
    public static int getLayoutId(Context context, String name) {
    	return getResourceId(context, name, LAYOUT);
    }
    
    public static int getRawId(Context context, String name) {
        return getResourceId(context, name, RAW);
    }
    
    public static int getIntegerId(Context context, String name) {
    	return getResourceId(context, name, INTEGER);
    }

    /**
     * Only successful lookups are cached, so a missing name is looked up by reflection again on
     * every call.
     */
    private static Map<String, Integer> styleMap = new HashMap<String, Integer>();

    /**
     * 利用反射从R里面获取 style id
     */
    public static int getStyleId(Context context, String name) {

        Integer id = null;
        if (styleMap.containsKey(name)) {
            id = styleMap.get(name);
            if (id != null) {
                return id;
            }
        }
        // A miss returns 0, the same value getIdentifier gives for a name it cannot find.
        id = 0;
        // The R class path comes from context.getPackageName(), which can differ from the fixed
        // package that getResourceId uses.
        Object styleId = reflectResourceId(context.getPackageName() + ".R", name, STYLE);
        if (styleId != null && styleId instanceof Integer) {
            id = (Integer) styleId;
            styleMap.put(name, id);
        }

        return id;
    }

    @SuppressWarnings("unused")
    private static Object reflectResourceId(Context context, String name, String type) {
        String path = context.getPackageName() + ".R";
        return reflectResourceId(path, name, type);
    }

    /**
     * Finds the nested class whose simple name equals type (for example "style" for R.style) and
     * returns its public field named name. Returns null when the class, nested class or field is
     * absent or the read fails. ClassNotFoundException is logged; other exceptions are ignored.
     */
    private static Object reflectResourceId(String path, String name, String type) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(path);
            Class<?>[] classes = clazz.getClasses();
            for (Class<?> cls : classes) {
                if ((cls.getSimpleName()).equals(type)) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.w("ResourceUtil", "cannot found R File:" + path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Filled with every field of R.styleable during a reflective scan, so values are Integer or
     * int[] depending on the field.
     */
    public static HashMap<String, Object> styleableMap = new HashMap<String, Object>();

    private static Object getStyleableId(Context context, String name) {
        Object object = null;
        if (styleableMap.containsKey(name)) {
            object = styleableMap.get(name);
            if (object != null) {
                return object;
            }
        }
        String rFilePath = context.getPackageName() + ".R";
        Class<?>[] classes;
        try {
            Class<?> clazz = Class.forName(rFilePath);
            classes = clazz.getClasses();

            // One scan caches every styleable field, so later lookups of other names come from the
            // map. A name absent from R has no non-null entry and triggers a full rescan each
            // time.
            for (Class<?> cls : classes) {
                if ((cls.getSimpleName()).equals(STYLEABLE)) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        String itemName = field.getName();
                        // 利用 HashMap 缓存所有 styleable 字段, 减少反射
                        styleableMap.put(itemName, field.get(null));
                        if (itemName.equals(name)) {
                            object = field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object;
    }

    /**
     * Unboxing a null result (unknown name) throws NullPointerException, and an int[] field throws
     * ClassCastException.
     */
    public static int getStyleable(Context context, String name) {
        return (Integer) getStyleableId(context, name);
    }

    /**
     * Returns null for an unknown name, and an Integer field throws ClassCastException.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getStyleableId(context, name);
    }

    /**
     * 按 id 升序同步排序两个数组,
     * 返回名称到排序后下标的 map
     */
    public static HashMap<String, Integer> getStyleableMap(int[] styles, String[] names) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Bubble sort on styles that swaps names in step, so each name stays with its id; both
        // arrays are changed in place. Example: styles {30,10,20} with names {a,b,c} become
        // {10,20,30} and {b,c,a}, giving b→0, c→1, a→2.
        for (int i = 0; i < styles.length - 1; i++) {
            for (int j = 0; j < styles.length - 1 - i; j++) {
                if (styles[j] > styles[j + 1]) {
                    int a = styles[j];
                    styles[j] = styles[j + 1];
                    styles[j + 1] = a;
                    String b = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = b;
                }
            }
        }
        // names must be at least as long as styles, and a duplicate name keeps its later index.
        for (int i = 0; i < styles.length; i++) {
            map.put(names[i], i);
        }
        return map;

    }
}
