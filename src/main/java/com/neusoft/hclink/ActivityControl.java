package com.neusoft.hclink;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The library's open activities, so that exit() can close them all.
 */
public class ActivityControl {

    private static ActivityControl instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityControl getInstance() {
        if (instance == null) {
            instance = new ActivityControl();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
