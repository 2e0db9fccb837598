package me.evrerex.datas.lunar.object;

import java.time.Duration;

/**
 * A message that Lunar Client shows for the given time.
 */
public class LCNotification {

    private final String message;
    private final Duration duration;

    public LCNotification(String message, Duration duration) {
        this.message = message;
        // Sent as whole milliseconds, so smaller parts are dropped. A null duration fails in
        // sendNotification.
        this.duration = duration;
    }

    public String getMessage() {
        return message;
    }

    public Duration getDuration() {
        return duration;
    }
}
