/*
 * The SMS order's cipher: a key given as hex text, and a symmetric cipher that XORs the data with
 * the key repeated over it, so the same call with the same key turns the result back.
 */
package com.solsatra.android.GloftAVEN;

public final class CipherUtil {
    /**
     * Two hex digits make a byte; an odd digit at the end fills the high half of a last byte. A
     * character that is no hex digit counts as 0xF, so any text gives bytes.
     */
    public static byte[] hexToBytes(String hex) {
        final byte[] bytes = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < hex.length(); i++) {
            final int digit = Character.digit(hex.charAt(i), 16) & 0xF;
            bytes[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return bytes;
    }

    /**
     * An empty key leaves the data as it is.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        final byte[] result = data.clone();
        for (int i = 0; key.length > 0 && i < result.length; i++) {
            result[i] ^= key[i % key.length];
        }
        return result;
    }
}
