/*
 * Names the ten ResourceTable columns from Constants and builds its CREATE statement in that
 * column order.
 */
package com.briratia.impl.storage;

import com.briratia.impl.Constants;

public final class ResourceTable {
    public static final String TABLE_NAME = Constants.RESOURCE_TABLE_NAME;
    public static final String COLUMN_KEY = Constants.RESOURCE_COLUMN_KEY;
    public static final String COLUMN_TIME = Constants.RESOURCE_COLUMN_TIME;
    public static final String COLUMN_TYPE = Constants.RESOURCE_COLUMN_TYPE;
    public static final String COLUMN_URL = Constants.RESOURCE_COLUMN_URL;
    public static final String COLUMN_ETAG = Constants.RESOURCE_COLUMN_ETAG;
    public static final String COLUMN_MIME = Constants.RESOURCE_COLUMN_MIME;
    public static final String COLUMN_SIZE = Constants.RESOURCE_COLUMN_SIZE;
    public static final String COLUMN_FLAGS = Constants.RESOURCE_COLUMN_FLAGS;
    public static final String COLUMN_EXTRA = Constants.RESOURCE_COLUMN_EXTRA;
    public static final String COLUMN_VERSION = Constants.RESOURCE_COLUMN_VERSION;

    /**
     * COLUMN_TIME, COLUMN_SIZE and COLUMN_FLAGS are followed by the integer separator, and
     * COLUMN_VERSION, last, is closed by SQL_INTEGER_END; these are the columns CacheManager
     * stores as numbers and reads with getLong or getInt.
     */
    public static final String CREATE_TABLE = Constants.SQL_CREATE_TABLE + TABLE_NAME
            + Constants.SQL_OPEN_COLUMNS + COLUMN_KEY + Constants.SQL_TEXT_NEXT + COLUMN_TIME
            + Constants.SQL_INTEGER_NEXT + COLUMN_TYPE + Constants.SQL_TEXT_NEXT + COLUMN_URL
            + Constants.SQL_TEXT_NEXT + COLUMN_ETAG + Constants.SQL_TEXT_NEXT + COLUMN_MIME
            + Constants.SQL_TEXT_NEXT + COLUMN_SIZE + Constants.SQL_INTEGER_NEXT + COLUMN_FLAGS
            + Constants.SQL_INTEGER_NEXT + COLUMN_EXTRA + Constants.SQL_TEXT_NEXT + COLUMN_VERSION
            + Constants.SQL_INTEGER_END;
}
