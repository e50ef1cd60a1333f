package com.briratia.impl.storage;

import com.briratia.impl.Constants;

/**
 * Rows are matched by COLUMN_KEY plus COLUMN_HOST. CacheManager stores the path argument in
 * COLUMN_HOST and the ip in COLUMN_PATH.
 */
public final class EntryTable {
    public static final String TABLE_NAME = Constants.rD;
    public static final String COLUMN_KEY = Constants.rE;
    public static final String COLUMN_HOST = Constants.rF;
    public static final String COLUMN_PATH = Constants.rG;
    public static final String COLUMN_NAME = Constants.rH;
    public static final String COLUMN_TIME = Constants.rI;
    private static String COLUMN_PREFIX = Constants.rJ;
    private static String COLUMN_SUFFIX = Constants.rK;

    public static final String CREATE_TABLE = Constants.rL + TABLE_NAME + Constants.rM + COLUMN_KEY + Constants.rN
            + COLUMN_HOST + Constants.rO + COLUMN_PATH + Constants.rP + COLUMN_NAME + Constants.rQ
            + COLUMN_TIME + Constants.rR + COLUMN_PREFIX + Constants.rS + COLUMN_SUFFIX + Constants.rT;
}
