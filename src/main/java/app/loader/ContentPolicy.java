/*
 * Constants only: every button interval shares INTERVAL of 500 ms, and secondary launches wait
 * twice as long, 1000 ms.
 */
package app.loader;

/**
 * Minimum times in ms between repeated button presses and between secondary content launches.
 */
public final class ContentPolicy {
    public static final long INTERVAL = 500L;
    public static final long DEFAULT_INTERVAL = INTERVAL;
    public static final long chromeButtonInterval = INTERVAL;
    public static final long buttonPressInterval = INTERVAL;
    public static final long secondaryLaunchInterval = 1000L;
}
