package com.yunos.tv.core.config;

/**
 * The entrance a page was opened from; it goes with every tracking hit.
 */
public enum TvOptionsChannel {
    SEARCH
}
