package com.briratia;

/**
 * Why a load failed. Codes 2 to 6 are PlacementChecker's result codes.
 */
public enum AdError {
    NO_CONFIG(2, "no placement list"),
    UNKNOWN_PLACEMENT(3, "unknown placement"),
    TOO_FREQUENT(4, "too many requests"),
    NO_APP_KEY(5, "no app key"),
    TYPE_MISMATCH(6, "placement type mismatch"),
    NO_OFFERS(1001, "no offers"),
    NO_MATERIAL(1002, "no material");

    public final int code;
    public final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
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
