/*
 * Builds fixed-width string keys by zero-padding each integer to eight digits and joining them,
 * with an optional trailing suffix.
 */
package com.qihoo360.newssdk.format;

public class KeyFormatter {
    public static String formatPair(int termId, int groupId) {
        // Example: termId 12 and groupId 345 give "0000001200000345"; a value needing more than
        // eight characters widens its field.
        return String.format("%08d%08d", (Object[]) new Integer[]{termId, groupId});
    }

    public static String formatPairWithSuffix(int termId, int groupId, String keySuffix) {
        return String.format("%08d%08d%s", termId, groupId, keySuffix);
    }

    public static String formatTripleWithSuffix(int termId, int groupId, int entityId, String keySuffix) {
        return String.format("%08d%08d%08d%s", termId, groupId, entityId, keySuffix);
    }

    public static String formatPairWithSuffixAlt(int termId, int groupId, String keySuffix) {
        return String.format("%08d%08d%s", termId, groupId, keySuffix);
    }
}
