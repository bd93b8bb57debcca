package com.dorteren.navi;

import android.app.Application;

import com.dorteren.navi.utils.ImageCache;

public class CjtApplication extends Application {
	private static CjtApplication instance;
	public static String TAG = "Cjt";

    /**
     * instance is assigned only in onCreate, so getInstance returns null until the application
     * object has been created.
     */
    public static CjtApplication getInstance(){
        return instance;
    }

    private ImageCache mImageCache;

    @Override
    public void onCreate() {    
        super.onCreate();

        mImageCache = new ImageCache();
        instance = this;
    }
    
    public ImageCache getImageCache() {
        return mImageCache;
    }
    
}
