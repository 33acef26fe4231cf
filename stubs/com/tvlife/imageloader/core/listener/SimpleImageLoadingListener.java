/*
 * Stand-in for the repackaged Universal Image Loader's listener: the registry's
 * com.nostra13.universalimageloader SimpleImageLoadingListener under the name the app uses.
 */
package com.tvlife.imageloader.core.listener;

public class SimpleImageLoadingListener
        extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
}
