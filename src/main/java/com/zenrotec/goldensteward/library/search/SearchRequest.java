/*
 * A BLE search given as a duration per pass and a pass count. The builder collects both values,
 * and getSearchTime multiplies them into one total.
 */
package com.zenrotec.goldensteward.library.search;

/**
 * A BLE search: times passes of duration ms each, run as one scan of duration × times ms.
 */
public class SearchRequest {
    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /**
     * The whole search time in ms.
     */
    public int getSearchTime() {
        // Example: duration 5000 and times 3 give 15000 ms. This is int multiplication, so very
        // large inputs overflow.
        return duration * times;
    }

    public static class Builder {
        private int duration;
        /**
         * Defaults to one pass, so a builder given only a duration still gives a time of duration
         * × 1. Duration defaults to 0, which gives a 0 ms search if it is never set.
         */
        private int times = 1;

        /**
         * Single-pass form; it delegates with times set to 1.
         */
        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
