package app.loader;

import android.os.SystemClock;

import java.util.Hashtable;

/**
 Prevents duplicate flood of events. Time between intervals is measured with {@link android.os.SystemClock#elapsedRealtime()} hence it is not subject to user tampering.
 */
public final class ThrottleGate {

    // =========================================================================================================================
    // Fields & Properties
    // =========================================================================================================================


    static Hashtable<String, Long> timestamps;

    // =========================================================================================================================
    // Methods
    // =========================================================================================================================


	public static boolean isIntervalElapsed(String name, Long intervalInMilliseconds) {
        // The table is created on first call, so callers need no setup step.
        if (timestamps == null) {
            timestamps = new Hashtable<String, Long>();
        }

        // First event is always let through
        if (!ThrottleGate.timestamps.containsKey(name)) {
            // This method only reads the table and never stores a timestamp, so a name with no
            // entry passes on every call.
            return true;
        }

        // Not first event: verify enough time has elapsed
        Long current = SystemClock.elapsedRealtime();
        Long previous = ThrottleGate.timestamps.get(name);

        // elapsedRealtime counts from boot and ignores wall-clock changes. With previous 1000,
        // current 1400 and interval 500, 400 < 500 gives false. A null interval throws on
        // unboxing.
        return (current - previous) >= intervalInMilliseconds;
    }
}
