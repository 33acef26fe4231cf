package com.yunos.tv.core.config;

/**
 * Where the current page was opened from, as Utils.getProperties() reports it with each hit.
 */
public class TvOptionsConfig {
    private static String voiceSystem;
    private static TvOptionsChannel channel;

    public static void setTvOptionVoiceSystem(String from) {
        voiceSystem = from;
    }

    public static void setTvOptionsChannel(TvOptionsChannel optionsChannel) {
        channel = optionsChannel;
    }

    public static String getTvOptionVoiceSystem() {
        return voiceSystem;
    }

    public static TvOptionsChannel getTvOptionsChannel() {
        return channel;
    }
}
