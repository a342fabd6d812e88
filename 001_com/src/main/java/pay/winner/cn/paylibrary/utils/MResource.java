/*
 * Resolves a resource id from its type and name, using reflection or Resources.getIdentifier
 * depending on PaySDK.payInitializationConfig.isIdMethod(). Either path returns 0 when the
 * resource isn't found or the lookup throws. A null context falls back to the context or package
 * name PaySDK saved in init, and the config read means init must run before any lookup.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 自己从R文件中获取资源id
 * 
 */
public class MResource {

	public static int getIdByName(Context context, String resType, String resName) {
		return PaySDK.payInitializationConfig.isIdMethod() ? getIdByReflection(context, resType, resName) : getIdByIdentifier(context, resType, resName);
	}

	private static int getIdByIdentifier(Context context, String resType, String resName) {
		int res = 0;
		try {
			if (context == null) {
				Resources resources = PaySDK.mContext.getResources();
				// Looks the name up in the app's own package, the one the resources are built into.
				res = resources.getIdentifier(resName, resType, PaySDK.mContext.getPackageName());
			} else {
				Resources resources = context.getResources();
				res = resources.getIdentifier(resName, resType, context.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private static int getIdByReflection(Context context, String resType, String resName) {
		String packageName = context == null ? PaySDK.getPackageName() : context.getPackageName();

		Class r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; i++) {
				// Nested R classes are named like "pkg.R$string", so the part after '$' is
				// compared with resType.
				if (classes[i].getName().split("\\$")[1].equals(resType)) {
					desireClass = classes[i];
					break;
				}
			}

			// A missing field throws NoSuchFieldException, which is caught, leaving 0; the
			// argument to getInt is ignored because the R fields are static.
			if (desireClass != null)
				id = desireClass.getField(resName).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;

	}
}
