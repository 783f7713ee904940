/*
 * Holds a retry cap and an exponential delay curve; callers pass their own retry count to
 * shouldRetry, then to delayFor, and increment the count themselves.
 */
package app.backoff;

public class BackoffPolicy {

    private final int maxRetries;
    private final int initialDelay;
    private final double multiplier;

    public BackoffPolicy() {
        this(10, 500, 1.5);
    }

    public BackoffPolicy(int maxRetries) {
        this(maxRetries, 500, 1.5);
    }

    public BackoffPolicy(int maxRetries, int initialDelay, double multiplier) {
        this.maxRetries = maxRetries;
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
    }

    public long delayFor(int retries) {
        long theDelay = 0;
        // A count of 0 or below yields 0. With the defaults, 1 gives 500 and 3 gives 1125 (500 ×
        // 1.5²), truncated by the cast.
        if (retries > 0) {
            theDelay = (long) (initialDelay * Math.pow(multiplier, retries - 1));
        }
        return theDelay;
    }

    public boolean shouldRetry(int retries) {
        return retries < maxRetries;
    }

}
