/*
 * Looks up resource ids by name at run time instead of through compiled R constants. Most kinds go
 * through Resources.getIdentifier in the app's own package; styles and styleables are read by
 * reflection from nested classes of an R class, with results cached in styleMap and styleableMap
 * so the reflection runs once per name found. The R class used can be redirected through
 * Dorrevik's rFilePath.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.impl.Dorrevik;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceUtil {
	private static final String STRING = "string";
	private static final String INTEGER = "integer";
	private static final String STYLEABLE = "styleable";
	private static final String STYLE = "style";
	private static final String DRAWABLE = "drawable";
	private static final String LAYOUT = "layout";
	private static final String COLOR = "color";
	private static final String ID = "id";
	private static final String ANIM = "anim";
	private static final String ATTR = "attr";
	private static final String DIMEN = "dimen";
	private static final String RAW = "raw";
	private static final String BOOL = "bool";
	private static final String XML = "xml";
	private static final String MIPMAP = "mipmap";
	
	public static Map<String, Object> styleableMap = new ConcurrentHashMap<String, Object>();
	private static Map<String, Integer> styleMap = new HashMap<String, Integer>();
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers of every
	 * typed wrapper below must treat 0 as not found.
	 */
	public static int getResourceId(Context context, String rName, String type){
		Resources resources = context.getResources();
		// resources are looked up in the package they are built into (the program's own package)
		return resources.getIdentifier(rName, type, context.getPackageName());
	}

	
	public static int getAnimId(Context context, String rName){
		return getResourceId(context, rName, ANIM);
	}
	
	public static int getAttrId(Context context, String rName){
		return getResourceId(context, rName, ATTR);
	}
	
	public static int getColorId(Context context, String rName){
		return getResourceId(context, rName, COLOR);
	}
	
	
	public static int getStringId(Context context, String rName){
		return getResourceId(context, rName, STRING);
	}
	
	public static int getDrawableId(Context context, String rName){
		return getResourceId(context, rName, DRAWABLE);
	}
	
	public static int getDimenId(Context context, String rName){
		return getResourceId(context, rName, DIMEN);
	}
	public static int getId(Context context, String rName){
		return getResourceId(context, rName, ID);
	}
	
	public static int getLayoutId(Context context, String rName){
		return getResourceId(context, rName, LAYOUT);
	}
	
	public static int getRawId(Context context, String rName){
		return getResourceId(context, rName, RAW);
	}

	public static int getIntegerId(Context context, String rName){
		return getResourceId(context, rName, INTEGER);
	}

	public static int getMipmapId(Context context, String rName){
		return getResourceId(context, rName, MIPMAP);
	}

	/**
	 * Returns 0 when the style is not found; 0 is not cached, so a missing name is searched again
	 * on each call.
	 */
	public static int getStyleId(Context context, String rName) {
		if(styleMap.containsKey(rName)) {
			Integer id = styleMap.get(rName);
			if(id != null) {
				return id;
			}
		}
		Integer id = 0;
		String defaultRFile = context.getPackageName() + ".R";
		String rFile = defaultRFile;
		// A non-empty rFilePath replaces the package's own R class; if that class lacks the style
		// there is no second attempt with the package R.
		if(Dorrevik.getInstance() != null 
				&& !TextUtils.isEmpty(Dorrevik.getInstance().rFilePath)) {
			rFile = Dorrevik.getInstance().rFilePath;
		}
		Object styleId = reflectResourceId(rFile, rName, STYLE);
		if(styleId != null && styleId instanceof Integer) {
			id = (Integer) styleId;
			styleMap.put(rName, id);
		}
		return id;
		
	}

	private static Object reflectResourceId(Context context, String rName, String sourceName) {
		String rClassName = context.getPackageName() + ".R";
		
		return reflectResourceId(rClassName, rName, sourceName);
	}

	/**
	 * Finds the nested class of rClassName whose simple name equals sourceName, such as R.style,
	 * and reads the public static field named rName; returns null when the class, nested class or
	 * field is missing or reading fails.
	 */
	private static Object reflectResourceId(String rClassName, String rName, String sourceName) {
		Class<?>[] innerClasses;
		final Class<?> rLibClsss;
		try {
			rLibClsss = Class.forName(rClassName);
			innerClasses = rLibClsss.getClasses();

			for(Class<?> cls : innerClasses) {
				
				if(cls.getSimpleName().equals(sourceName)) {
					for(Field field : cls.getFields()) {
						if(field.getName().equals(rName)) {
							return field.get(null);
						}
					}
				}
			}
			
		} catch (ClassNotFoundException e1) {
			Log.w("ResourceUtil", "cannot found R File:" + rClassName);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Tries up to three R classes in order: rFilePath if set, com.dorrevik.reslib.R, then the
	 * package's R; the first non-null value wins and is cached by the inner method.
	 */
	private static Object getStyleableId(Context context, String rName) {
		if(styleableMap.containsKey(rName)) {
			Object id = styleableMap.get(rName);
			if(id != null) {
				return id;
			}
		}
		
		List<String> rFileList = new ArrayList<String>();
		String defaultRFile = context.getPackageName() + ".R";
		if(Dorrevik.getInstance() != null 
				&& !TextUtils.isEmpty(Dorrevik.getInstance().rFilePath)) {
			rFileList.add(Dorrevik.getInstance().rFilePath);
		}
		rFileList.add("com.dorrevik.reslib.R");
		rFileList.add(defaultRFile);
		
		
		for(String rFile : rFileList) {
			Object styleableId = getStyleableId(context, rName, rFile);
			if(styleableId != null) {
				return styleableId;
			}
		}
		
		return null;
	}
	
	private static Object getStyleableId(Context context, String rName, String rFile) {
		Class<?>[] styleableClasses;
		final Class<?> rLibClsss;
		try {
			rLibClsss = Class.forName(rFile);
			styleableClasses = rLibClsss.getClasses();

			for(Class<?> cls : styleableClasses) {
				
				if(cls.getSimpleName().equals(STYLEABLE)) {
					
						// getField throws when the name is absent, which is caught below and
						// yields null, letting the caller try the next R class.
						Object styleableId = cls.getField(rName).get(null);
						styleableMap.put(rName, styleableId);
						return styleableId;
				}
			}
			
		} catch (Exception e) {
			Log.w("com.dorrevik", "getStyleableId " + rName + ", " + rFile + ", " +  e);
		}
		return null;
	}

	/**
	 * Only for names whose styleable field is a single int attribute index; an int[] entry would
	 * fail the Integer cast. Returns 0 when no R class has the name.
	 */
	public static int getStyleable(Context context, String rName) {
		final Object styleableId = getStyleableId(context, rName);
		if(styleableId != null) {
			return (Integer) styleableId;
		}
		LogUtil.i("dorrevik", "styleable not exists " + rName);
		return 0;
	}

	public static int[] getStyleableArray(Context context, String rName) {
		
		// Counterpart for names that map to an attribute int[]; returns null when nothing is
		// found, and the cast throws if the cached value is an Integer.
		return (int[]) getStyleableId(context, rName);
	}

	/**
	 * Sorts fromArray ascending in place with a bubble sort, swapping toArray in step, then maps
	 * each name to its position in the sorted order. Both arrays are modified and toArray must be
	 * at least as long as fromArray. Example: values {30, 10, 20} with names {a, b, c} become {10,
	 * 20, 30} and {b, c, a}, giving b to 0, c to 1, a to 2.
	 */
	public static HashMap<String, Integer> getStyleableMap(int[] fromArray,
			String[] toArray) {
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();  
	    for(int i =0;i<fromArray.length-1;i++)  
	    {     
	        for(int j =0;j<fromArray.length-1-i;j++)  
	        {        
	            if(fromArray[j]>fromArray[j+1])  
	            {      
	                int temp = fromArray[j];     
	                fromArray[j] = fromArray[j+1];     
	                fromArray[j+1] = temp;
	                
	                String tempName = toArray[j];     
	                toArray[j] = toArray[j+1];     
	                toArray[j+1] = tempName; 
	                
	            }    
	        }
	    }
		
	    for(int i = 0; i < fromArray.length; i++)  
	    {     
	    	hashMap.put(toArray[i], i);
	    }
		return hashMap;
	}
}
