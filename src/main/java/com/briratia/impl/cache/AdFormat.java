package com.briratia.impl.cache;

/**
 * The layout an offer is meant for, as the reply's load type codes it.
 */
public enum AdFormat {
    SMALL_BANNER(1),
    RECTANGLE_BANNER(2);

    private final int value;

    AdFormat(int value) {
        this.value = value;
    }

    /**
     * Null for a missing (-1) or unknown load type.
     */
    public static AdFormat fromValue(int value) {
        for (AdFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return null;
    }
}
