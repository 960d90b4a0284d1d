/*
 * Static helpers for null-or-empty checks, lowercase hex encoding and random identifiers; no
 * instance can be made and clone always throws.
 */
package com.milazo.common.util;

import java.util.UUID;

/**
 * String utility methods.
 */
public final class Strings {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Cannot create instance of a utility class.
    private Strings() {}

    /**
     * @param value the text to test, possibly null.
     * @return true if the text is null or has no characters.
     */
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * @param bytes the bytes to represent.
     * @return two lowercase hexadecimal digits per byte, in order.
     */
    public static String hex(final byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            // Masking after the shift drops the sign extension of negative bytes: -1 (0xFF) gives
            // 15 and 15, so "ff", and 0x1A gives "1a".
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * @return a new random unique identifier, usable as a file name.
     */
    public static String guid() {
        // UUID.toString yields 36 characters: hex digits in groups of 8, 4, 4, 4 and 12, joined by
        // hyphens.
        return UUID.randomUUID().toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
