package com.adventnet.sym.adsm.asa.core.aws.authorization;

/**
 * Helpers for building the canonical request of the AWS V4 signature.
 */
public final class SigningUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SigningUtils() {
    }

    /** Lower-case hex encoding of the bytes. */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }

    /**
     * Appends the value to the builder trimmed, with each run of white space inside it replaced by
     * one space.
     */
    public static void removeContiguousWhiteSpace(StringBuilder builder, String value) {
        String trimmed = value.trim();
        boolean lastWasSpace = false;
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isWhitespace(c)) {
                if (!lastWasSpace) {
                    builder.append(' ');
                }
                lastWasSpace = true;
            } else {
                builder.append(c);
                lastWasSpace = false;
            }
        }
    }
}
