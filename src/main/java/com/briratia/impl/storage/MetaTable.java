/*
 * Names the MetaTable columns and builds its CREATE statement, with COLUMN_TIME the only column
 * followed by the integer separator and COLUMN_NAME closing the list.
 */
package com.briratia.impl.storage;

import com.briratia.impl.Constants;

public final class MetaTable {
    public static final String TABLE_NAME = Constants.META_TABLE_NAME;
    public static final String COLUMN_KEY = Constants.META_COLUMN_KEY;
    public static final String COLUMN_VALUE = Constants.META_COLUMN_VALUE;
    public static final String COLUMN_TIME = Constants.META_COLUMN_TIME;
    public static final String COLUMN_NAME = Constants.META_COLUMN_NAME;

    public static final String CREATE_TABLE = Constants.SQL_CREATE_TABLE + TABLE_NAME
            + Constants.SQL_OPEN_COLUMNS + COLUMN_KEY + Constants.SQL_TEXT_NEXT + COLUMN_VALUE
            + Constants.SQL_TEXT_NEXT + COLUMN_TIME + Constants.SQL_INTEGER_NEXT + COLUMN_NAME
            + Constants.SQL_TEXT_END;

    /**
     * Fixed key of the single last-entry row used by saveEntry, getLastEntry and clearLastEntry.
     */
    public static final String KEY_LAST = Constants.META_KEY_LAST;
}
