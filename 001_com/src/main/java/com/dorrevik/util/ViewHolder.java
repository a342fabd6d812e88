/*
 * Caches child-view lookups on a parent view's tag so repeated finds by id skip findViewById.
 */
package com.dorrevik.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder;
        if(view.getTag() != null && view.getTag() instanceof SparseArray){
             viewHolder = (SparseArray<View>) view.getTag();
        }else{
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
