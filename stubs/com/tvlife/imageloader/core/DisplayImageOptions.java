/*
 * Stand-in for the repackaged Universal Image Loader's display options: a thin wrapper that hands
 * on to com.nostra13.universalimageloader.core.DisplayImageOptions from the registry.
 */
package com.tvlife.imageloader.core;

public class DisplayImageOptions {
    private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public com.nostra13.universalimageloader.core.DisplayImageOptions getOptions() {
        return options;
    }

    /**
     * Only cacheOnDisc and cacheInMemory are offered, while Universal Image Loader's Builder also
     * sets placeholder images, displayers and decoding options.
     */
    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            builder.cacheOnDisk(cacheOnDisc);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
