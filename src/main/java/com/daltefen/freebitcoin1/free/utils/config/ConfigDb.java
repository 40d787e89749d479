/*
 * Holds the table names, column names and SQL statements for two tables: config, with key and
 * value text columns, and bannedres, with one text column u. The create statements run when the
 * database is first built; an upgrade or downgrade runs the drop statements and then the create
 * ones, losing every row. The delete statements empty a table but keep it.
 */
package com.daltefen.freebitcoin1.free.utils.config;

import android.provider.BaseColumns;

public final class ConfigDb {

    /**
     * Key is not unique, so a key can be stored several times; a lookup returns the last row the
     * cursor reads.
     */
    public static class Config implements BaseColumns {
        public static final String TABLE_NAME = "config";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_VALUE = "value";
    }

    /**
     * Lookups treat the searched text as a substring of u, wrapping it in % for LIKE.
     */
    public static class BannedRes implements BaseColumns {
        public static final String TABLE_NAME = "bannedres";
        public static final String COLUMN_URL = "u";
    }


    // L'etiqueta per a les columnes de tipus text
    public static final String TEXT_TYPE = " TEXT";

    // Coma per a afeigir mes columnes...
    public static final String COMMA_SEP = ",";

    // Sentencies de creació de les taules, es fan servir al onCreate
    public static final String SQL_CREATE_CONFIG_ENTRIES =
            "CREATE TABLE " + ConfigDb.Config.TABLE_NAME + " (" +
                    ConfigDb.Config._ID + " INTEGER PRIMARY KEY," +
                    ConfigDb.Config.COLUMN_KEY + TEXT_TYPE + COMMA_SEP +
                    ConfigDb.Config.COLUMN_VALUE + TEXT_TYPE +
                    " )";

    public static final String SQL_CREATE_BANNEDRES_ENTRIES =
            "CREATE TABLE " + ConfigDb.BannedRes.TABLE_NAME + " (" +
                    ConfigDb.BannedRes._ID + " INTEGER PRIMARY KEY," +
                    ConfigDb.BannedRes.COLUMN_URL + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets the reset run even when a table is missing.
     */
    public static final String SQL_DROP_CONFIG_ENTRIES =
            "DROP TABLE IF EXISTS " + ConfigDb.Config.TABLE_NAME;

    public static final String SQL_DROP_BANNEDRES_ENTRIES =
            "DROP TABLE IF EXISTS " + ConfigDb.BannedRes.TABLE_NAME;

    // Sentencia per a eliminar-ho tot
    public static final String SQL_DELETE_CONFIG_ENTRIES =
            "DELETE FROM " + ConfigDb.Config.TABLE_NAME;

    public static final String SQL_DELETE_BANNEDRES_ENTRIES =
            "DELETE FROM " +ConfigDb.BannedRes.TABLE_NAME;
}
