package com.briratia.impl.storage;

import com.briratia.impl.Constants;

/**
 * Holds the last-entry row and the timed rows. COLUMN_NAME, stored unencoded, tells them apart.
 */
public final class MetaTable {
    public static final String TABLE_NAME = Constants.qV;
    public static final String COLUMN_KEY = Constants.qW;
    public static final String COLUMN_VALUE = Constants.qX;
    public static final String COLUMN_TIME = Constants.qY;
    public static final String COLUMN_NAME = Constants.qZ;

    public static final String CREATE_TABLE = Constants.ra + TABLE_NAME + Constants.rb + COLUMN_KEY + Constants.rc
            + COLUMN_VALUE + Constants.rd + COLUMN_TIME + Constants.re + COLUMN_NAME + Constants.rf;

    /**
     * The key of the single row used by getLastEntry, saveEntry and clearLastEntry. It is encoded
     * before use.
     */
    public static final String KEY_LAST = Constants.rg;
}
