/*
 * Immutable connect settings made through the nested builder. The builder holds mutable values,
 * and build copies them into final fields that the getters read. Any value left unset keeps the
 * builder's default: no retries, and a 10000 ms timeout for both the link and service discovery.
 */
package com.zenrotec.goldensteward.library.connect.options;

/**
 * How hard a connect tries: retries and timeouts (ms) of the link and of service discovery.
 */
public class BleConnectOptions {
    private final int connectRetry;
    private final int connectTimeout;
    private final int serviceDiscoverRetry;
    private final int serviceDiscoverTimeout;

    /**
     * Each builder field is copied once here, so calling a builder setter later never changes an
     * options object that was already built.
     */
    private BleConnectOptions(Builder builder) {
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverRetry() {
        return serviceDiscoverRetry;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectRetry = 0;
        private int connectTimeout = 10000;
        private int serviceDiscoverRetry = 0;
        private int serviceDiscoverTimeout = 10000;

        /**
         * Each setter returns the builder so calls can be chained. No range check is made, so zero
         * or negative values pass through unchanged.
         */
        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        /**
         * Every call makes a new, independent object, so one builder can be reused for several
         * option sets.
         */
        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
