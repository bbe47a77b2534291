/*
 * Holds one mutable retry limit, six by default, shared package-wide.
 */
package com.solsatra.android.GloftAVEN;

final class RetryConfig {
    public static int maxAttempts = 6;
}
