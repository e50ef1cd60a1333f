package com.briratia;

/**
 * Why a load failed. Codes 2 to 6 are PlacementChecker's result codes.
 */
public enum AdError {
    NO_CONFIG(2),
    UNKNOWN_PLACEMENT(3),
    TOO_FREQUENT(4),
    NO_APP_KEY(5),
    TYPE_MISMATCH(6),
    NO_OFFERS(1001),
    NO_MATERIAL(1002);

    public final int code;

    AdError(int code) {
        this.code = code;
    }

    /**
     * Maps a PlacementChecker result code; any code without its own value gives NO_OFFERS.
     */
    public static AdError fromStatus(int status) {
        for (AdError error : values()) {
            if (error.code == status) {
                return error;
            }
        }
        return NO_OFFERS;
    }
}
