package com.bravafen.fyh.app;

import com.bravafen.fyh.R;
import com.bravafen.library.activity.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and can close every open screen.
 */
public class App extends BaseApplication {

    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_app).build())
                .build());
    }

    /**
     * Finishes every open activity; the process itself is left to the system.
     */
    public void exitApplication() {
        finishAllActivities();
    }
}
