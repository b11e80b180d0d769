/*
 * Names one SQLite table and its two columns; the outer class has a private constructor and only
 * groups these constants.
 */
package com.selnozo.kgd;

import android.provider.BaseColumns;

public final class DatabaseContract {

    private DatabaseContract() {}

    public static class TestTable implements BaseColumns {
        public static final String TABLE_NAME = "test";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_AGE = "age";
    }

}
