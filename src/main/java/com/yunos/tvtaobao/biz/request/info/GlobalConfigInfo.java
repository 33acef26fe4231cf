package com.yunos.tvtaobao.biz.request.info;

/**
 * The app's global configuration from the server; null until one is received.
 */
public class GlobalConfigInfo {
    private static final GlobalConfigInfo INSTANCE = new GlobalConfigInfo();
    private GlobalConfig globalConfig;

    public static GlobalConfigInfo getInstance() {
        return INSTANCE;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public static class GlobalConfig {
        private boolean beta;

        public boolean isBeta() {
            return beta;
        }
    }
}
