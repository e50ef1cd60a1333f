/*
 * Holds the one constant naming the SDK, and the class cannot be instantiated.
 */
package com.briratia.impl.cache;

/**
 * The SDK's name in report headers.
 */
public final class SdkConstants {
    public static final String sdkName = "briratia-ads";

    private SdkConstants() {
    }
}
