package com.parse;

/**
 * Reaches the Parse SDK's package-private calls that tests need.
 */
public class ParseTestHelper {

    /** Forgets the last Parse.initialize, which outlives each Robolectric application. */
    public static void destroy() {
        Parse.destroy();
    }

    /**
     * Sets the initial delay before a failed Parse request is retried.
     */
    public static void setRetryDelay(long millis) {
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }
}
