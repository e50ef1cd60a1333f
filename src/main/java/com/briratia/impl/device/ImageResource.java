/*
 * Keeps the library's images as base64 text in enum constants, which callers read through
 * imageBase64.
 */
package com.briratia.impl.device;

/**
 * Images the library ships as base64 PNG data.
 */
public enum ImageResource {
    /** Placeholder art: a solid light-blue 40x12 bar shown on the redirecting screen. */
    REDIRECT_LOADING_IMG("iVBORw0KGgoAAAANSUhEUgAAACgAAAAMCAIAAACfoWgaAAAAHElEQVR42mOYcOrngCCGUYtHLR61eNTiUYuJRQDR4VvdTFVcSQAAAABJRU5ErkJggg==");

    public final String imageBase64;

    ImageResource(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
