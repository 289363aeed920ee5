package com.belrivik.myearthlink.util;

import java.util.Locale;

/**
 * Turns a point in time into a short "how long ago" text for lists, e.g. "5 minutes ago".
 */
public final class TimeAgo {

    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeAgo() {
    }

    /**
     * @param seconds the time, in seconds since the epoch
     * @return "Just now" under a minute ago (or in the future), else the largest whole unit of
     * minutes, hours or days, e.g. "1 minute ago", "3 hours ago", "2 days ago"
     */
    public static String howLongAgo(long seconds) {
        long elapsed = System.currentTimeMillis() / 1000 - seconds;
        if (elapsed < MINUTE) {
            return "Just now";
        }
        if (elapsed < HOUR) {
            return plural(elapsed / MINUTE, "minute");
        }
        if (elapsed < DAY) {
            return plural(elapsed / HOUR, "hour");
        }
        return plural(elapsed / DAY, "day");
    }

    private static String plural(long count, String unit) {
        return String.format(Locale.US, "%d %s%s ago", count, unit, count == 1 ? "" : "s");
    }
}
