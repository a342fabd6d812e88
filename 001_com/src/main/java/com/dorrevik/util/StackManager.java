/*
 * Tracks live activities grouped by class name, so that every instance of one class, or of all
 * classes, can be finished together, and remembers one activity as current. Each activity has to
 * be added on creation and removed on destruction. Destroying the current activity clears the
 * current slot.
 */
package com.dorrevik.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackManager {

    public final static Map<String, List<Activity>> activitiesByName = new HashMap<String, List<Activity>>();
    private static Activity                         topActivity     = null;

    /**
     * Each onActivityCreated needs a matching onActivityDestroied, or the activity stays referenced. Registering an
     * instance twice lists it twice.
     */
    public static void onActivityCreated(Activity act) {
        String activityName = act.getClass().getName();
        // The list for a class is created when its first instance is registered.
        List<Activity> group = activitiesByName.get(activityName);
        if (group == null) {
            group = new ArrayList<Activity>();
            activitiesByName.put(activityName, group);
        }
        group.add(act);
    }

    public static void onActivityDestroied(Activity act) {
        String activityName = act.getClass().getName();
        List<Activity> group = activitiesByName.get(activityName);
        if (group != null) {
            group.remove(act);
        }
        // An identity check: the slot is cleared only when the destroyed instance is the one set
        // as current.
        if (act == topActivity) {
            setCurrentActivity(null);
        }
    }

    public static void setCurrentActivity(Activity act) {
        topActivity = act;
    }

    public final static void finishAll() {
        // finishByName empties lists but never removes keys, so iterating keySet here does not
        // change the map; the map is cleared only once every group is finished.
        for (String activityName : activitiesByName.keySet()) {
            finishByName(activityName);
        }
        activitiesByName.clear();
    }

    public final static void finishByName(String actName) {

        List<Activity> group = activitiesByName.get(actName);
        if (group != null && !group.isEmpty()) {
            for (Activity act : group) {
                if (act != null) {
                    act.finish();
                }
            }
            // Empties the list but keeps its key in the map.
            group.clear();
        }
    }
}
