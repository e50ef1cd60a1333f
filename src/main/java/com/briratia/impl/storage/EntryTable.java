/*
 * Names the EntryTable columns from Constants and builds its CREATE statement by joining them with
 * SQL separator constants. CacheManager fills COLUMN_KEY, COLUMN_NAME, COLUMN_PATH, COLUMN_HOST
 * and COLUMN_TIME; COLUMN_PREFIX and COLUMN_SUFFIX appear only in the CREATE statement.
 */
package com.briratia.impl.storage;

import com.briratia.impl.Constants;

public final class EntryTable {
    public static final String TABLE_NAME = Constants.ENTRY_TABLE_NAME;
    public static final String COLUMN_KEY = Constants.ENTRY_COLUMN_KEY;
    public static final String COLUMN_HOST = Constants.ENTRY_COLUMN_HOST;
    public static final String COLUMN_PATH = Constants.ENTRY_COLUMN_PATH;
    public static final String COLUMN_NAME = Constants.ENTRY_COLUMN_NAME;
    public static final String COLUMN_TIME = Constants.ENTRY_COLUMN_TIME;
    private static String COLUMN_PREFIX = Constants.ENTRY_COLUMN_PREFIX;
    private static String COLUMN_SUFFIX = Constants.ENTRY_COLUMN_SUFFIX;

    /**
     * COLUMN_TIME is the one column followed by the integer separator; the others use the text
     * separator, and COLUMN_SUFFIX closes the list.
     */
    public static final String CREATE_TABLE = Constants.SQL_CREATE_TABLE + TABLE_NAME
            + Constants.SQL_OPEN_COLUMNS + COLUMN_KEY + Constants.SQL_TEXT_NEXT + COLUMN_HOST
            + Constants.SQL_TEXT_NEXT + COLUMN_PATH + Constants.SQL_TEXT_NEXT + COLUMN_NAME
            + Constants.SQL_TEXT_NEXT + COLUMN_TIME + Constants.SQL_INTEGER_NEXT + COLUMN_PREFIX
            + Constants.SQL_TEXT_NEXT + COLUMN_SUFFIX + Constants.SQL_TEXT_END;
}
