/*
 * Caches findViewById results per parent view in a SparseArray stored as that view's tag, so
 * repeated lookups of an id skip the tree search.
 */
package com.dorrevik.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 缓存findViewById的结果，存放在view的tag中的SparseArray里
 */
public class ViewCache {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View view, int id) {
		SparseArray<View> arrayView;

		// A tag of another type is overwritten. A failed lookup stores null, so that id is
		// searched again on the next call.
		if (view.getTag() != null && view.getTag() instanceof SparseArray<?>) {
			arrayView = (SparseArray<View>) view.getTag();
		} else {
			arrayView = new SparseArray<View>();
			view.setTag(arrayView);
		}

		View child = arrayView.get(id);

		if (child == null) {
			child = view.findViewById(id);
			arrayView.put(id, child);
		}

		return (T) child;
	}
}
