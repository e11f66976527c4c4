package com.peldelix.sdk.events;

/**
 * Events fired through the Bus.
 */
public class Event {

    public enum Type {
        ACTIVITY_ON_RESUME,
        ACTIVITY_ON_PAUSE,
        SOCIAL_BAR_OPEN,
        SOCIAL_BAR_CLOSE
    }
}
