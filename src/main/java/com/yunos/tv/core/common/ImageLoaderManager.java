/*
 * Wraps the process-wide Universal Image Loader behind a lazily built singleton; the first get()
 * initialises the loader with default settings from AppInfo.getContext().
 */
package com.yunos.tv.core.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tvlife.imageloader.core.DisplayImageOptions;
import com.tvlife.imageloader.core.listener.SimpleImageLoadingListener;
import com.yunos.tv.core.config.AppInfo;

/**
 * The app's image loader: one Universal Image Loader, set up with the application context on first
 * use.
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageLoaderManager() {
        // Skips init when something else already initialised the shared loader. AppInfo must hold
        // a context by then, which BaseActivity.onCreate provides.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(AppInfo.getContext()));
        }
    }

    public static synchronized ImageLoaderManager get() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView);
    }

    public void loadImage(String uri, DisplayImageOptions options, SimpleImageLoadingListener listener) {
        // The app's options object is unwrapped with getOptions() before it reaches the loader.
        imageLoader.loadImage(uri, options.getOptions(), listener);
    }
}
