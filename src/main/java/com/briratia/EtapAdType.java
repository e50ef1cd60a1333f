package com.briratia;

/**
 * Ad types as the server's placement list codes them.
 */
public enum EtapAdType {
    NATIVE(1);

    private final int type;

    EtapAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
