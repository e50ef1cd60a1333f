package com.briratia.impl.storage;

import com.briratia.impl.Constants;

/**
 * Column names do not describe their data: COLUMN_TYPE holds url, COLUMN_URL title, COLUMN_ETAG
 * description, COLUMN_MIME packageName, COLUMN_FLAGS type and COLUMN_VERSION count.
 */
public final class ResourceTable {
    public static final String TABLE_NAME = Constants.qy;
    public static final String COLUMN_KEY = Constants.qz;
    public static final String COLUMN_TIME = Constants.qA;
    public static final String COLUMN_TYPE = Constants.qB;
    public static final String COLUMN_URL = Constants.qC;
    public static final String COLUMN_ETAG = Constants.qD;
    public static final String COLUMN_MIME = Constants.qE;
    public static final String COLUMN_SIZE = Constants.qF;
    public static final String COLUMN_FLAGS = Constants.qG;
    public static final String COLUMN_EXTRA = Constants.qH;
    public static final String COLUMN_VERSION = Constants.qI;

    /**
     * Each Constants fragment follows the column before it, so reordering columns means moving its
     * fragment too.
     */
    public static final String CREATE_TABLE = Constants.qJ + TABLE_NAME + Constants.qK + COLUMN_KEY + Constants.qL
            + COLUMN_TIME + Constants.qM + COLUMN_TYPE + Constants.qN + COLUMN_URL + Constants.qO
            + COLUMN_ETAG + Constants.qP + COLUMN_MIME + Constants.qQ + COLUMN_SIZE + Constants.qR
            + COLUMN_FLAGS + Constants.qS + COLUMN_EXTRA + Constants.qT + COLUMN_VERSION + Constants.qU;
}
