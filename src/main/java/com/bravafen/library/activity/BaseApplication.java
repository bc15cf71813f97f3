package com.bravafen.library.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in the order they were created.
 */
public class BaseApplication extends Application {

    private final List<Activity> mActivityList = new ArrayList<Activity>();

    public void pushActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * Finishes every kept activity and empties the list.
     */
    public void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
