/*
 * Turns the encrypted SMS order into text that an SMS carries: Base64.
 */
package com.solsatra.android.GloftAVEN;

import java.util.Base64;

public final class BinaryEncoder {
    public final char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }
}
