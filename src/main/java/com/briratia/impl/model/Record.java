/*
 * An immutable holder for one meta-table row: the key, its stored value and the time it was
 * stored.
 */
package com.briratia.impl.model;

/**
 * A timed row of the meta table: a key, its value and when it was stored.
 */
public final class Record {
    public final String key;
    public final String value;
    public final long time;

    public Record(String key, String value, long time) {
        this.key = key;
        this.value = value;
        this.time = time;
    }
}
