/*
 * Looks up Android resource ids by name at run time. Plain lookups go through
 * Resources.getIdentifier with the app's own package name. Styles and styleables are instead read
 * by reflection from the nested classes of the package's R class and cached in static maps.
 * getStyleableMap turns a styleable id array and its attribute names into a map from each name to
 * its index in ascending id order.
 */
package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {

    private static final String ANIM = "anim";
    private static final String ID = "id";
    private static final String LAYOUT = "layout";
    private static final String STYLE = "style";
    private static final String COLOR = "color";
    private static final String DRAWABLE = "drawable";
    private static final String DIMEN = "dimen";
    private static final String STRING = "string";
    private static final String STYLEABLE = "styleable";
    private static final String RAW = "raw";
    private static final String INTEGER = "integer";
    private static final String ATTR = "attr";
    /**
     * Cache of every field of R.styleable, filled in one pass by getStyleableId; values are
     * whatever the fields hold, Integer or int[] in a generated R.
     */
    public static HashMap<String, Object> styleableMap = new HashMap<>();

    /**
     * Only names that resolved to an Integer are cached, so a miss is looked up again on every
     * call.
     */
    private static Map<String, Integer> styleMap = new HashMap<>();

    /**
     * Returns 0 when the app's package has no resource of that name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        String packName = context.getPackageName();
        return resources.getIdentifier(name, type, packName);
    }

    public static int getAnimId(Context context, String animName) {
        return getResourceId(context, animName, ANIM);
    }

    public static int getAttrId(Context context, String animName) {
        return getResourceId(context, animName, ATTR);
    }
    public static int getColorId(Context context, String colorName) {
        return getResourceId(context, colorName, COLOR);
    }
    public static int getStringId(Context context, String stringName) {
        return getResourceId(context, stringName, STRING);
    }
    public static int getDrawableId(Context context, String drawName) {
        return getResourceId(context, drawName, DRAWABLE);
    }
    public static int getDimenId(Context context, String dimenName) {
        return getResourceId(context, dimenName, DIMEN);
    }

    public static int getId(Context context, String idName) {
        return getResourceId(context, idName, ID);
    }

    public static int getLayoutId(Context context, String layoutName) {
        return getResourceId(context, layoutName, LAYOUT);
    }

    public static int getRawId(Context context, String rawName) {
        return getResourceId(context, rawName, RAW);
    }

    public static int getIntegerId(Context context, String rawName) {
        return getResourceId(context, rawName, INTEGER);
    }

    /**
     * Unlike the other getters, styles are found by reflecting on the package's R class rather
     * than through getIdentifier; a hit is cached, and a miss returns 0.
     */
    public static int getStyleId(Context context, String styleName) {
        if (styleMap.containsKey(styleName)) {
            Integer value = styleMap.get(styleName);
            if (value != null) {
                return value;
            }
        }
        int style = 0;
        Object roundId = reflectResourceId(context.getPackageName() + ".R", styleName, "style");
        if (roundId != null && (roundId instanceof Integer)) {
            style = (int) roundId;
            styleMap.put(styleName, style);
        }
        return style;
    }

    private static Object reflectResourceId(Context context, String name, String type) {
        return reflectResourceId(context.getPackageName() + ".R", name, type);
    }

    /**
     * Scans the public nested classes of className for one whose simple name equals type, then
     * returns the static value of its public field called name, e.g. ("com.app.R", "MyTheme",
     * "style") reads R.style.MyTheme. Returns null if the class or field is missing or reading it
     * fails.
     */
    private static Object reflectResourceId(String className, String name, String type) {
        try {
            Class clazz = Class.forName(className);
            for (Class $clazz : clazz.getClasses()) {
                String $clazzName = $clazz.getSimpleName();
                if ($clazzName.equals(type)) {
                    Field[] fields = $clazz.getFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.w("ResourceUtil", "cannot found R File:" + className);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * On a cache miss, every field of R.styleable is copied into styleableMap during the search,
     * so later lookups of any styleable name come from the map. Returns null if the name is not
     * found or reflection fails.
     */
    private static Object getStyleableId(Context context, String name) {
        Object result = null;
        if (styleableMap.containsKey(name)) {
            result = styleableMap.get(name);
            if (result != null) {
                return result;
            }
        }
        String rFileName = context.getPackageName() + ".R";
        try {
            Class rFileClass = Class.forName(rFileName);
            for (Class $clazz : rFileClass.getClasses()) {
                String $clazzName = $clazz.getSimpleName();
                if ($clazzName.equals("styleable")) {
                    Field[] fields = $clazz.getFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        styleableMap.put(fieldName, field.get(null));
                        if (fieldName.equals(name)) {
                            result = field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Unboxes the reflected value; a name that resolves to null or to an int[] makes this cast
     * throw.
     */
    public static int getStyleable(Context context, String name) {
        return (int) getStyleableId(context, name);
    }

    /**
     * For the array form of a styleable; returns null when the name is not found.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getStyleableId(context, name);
    }

    /**
     * Bubble-sorts styles ascending in place and swaps names along with them, so each name stays
     * paired with its id, then maps each name to its sorted position. E.g. styles {30,10,20} with
     * names {a,b,c} become {10,20,30} and {b,c,a}, giving b=0, c=1, a=2. Both caller arrays are
     * changed, and names must be at least as long as styles.
     */
    public static HashMap<String, Integer> getStyleableMap(int[] styles, String[] names) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < styles.length - 1; i++) {
            for (int j = 0; j < styles.length - 1 - i; j++) {
                if (styles[j] > styles[j + 1]) {
                    int temp = styles[j];
                    styles[j] = styles[j + 1];
                    styles[j + 1] = temp;

                    String tempName = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = tempName;
                }
            }
        }

        for (int i = 0, length = styles.length; i < length; i++) {
            map.put(names[i], i);
        }
        return map;
    }

}
