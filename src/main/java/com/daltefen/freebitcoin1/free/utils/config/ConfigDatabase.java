package com.daltefen.freebitcoin1.free.utils.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton helper that owns both config tables; every read and write opens the database through
 * it.
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    // Database Info
    public static final String DATABASE_NAME = "Config.db";
    /**
     * Raising this makes the next open run onUpgrade, which drops and recreates both tables and
     * loses all stored rows.
     */
    public  static final int DATABASE_VERSION = 1;

    // Singleton de la classe - (Disponible un objecte unic accessible a totes les parts)
    private static ConfigDatabase sInstance;

    // Constructor de la classe
    private ConfigDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Retorna la instancia unica, creant-la si encara no existeix
    public static synchronized ConfigDatabase getInstance(Context context) {
        // Usa l'applicationContext per a evitar problemes de memoria com si s'ha de tancar l'app
        if (sInstance == null) {
            // Keeps only the application context, so the cached instance never holds an activity.
            // The method is synchronized, so concurrent first calls create a single instance.
            sInstance = new ConfigDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ConfigDb.SQL_CREATE_BANNEDRES_ENTRIES);
        db.execSQL(ConfigDb.SQL_CREATE_CONFIG_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Esborra tota la info i reinicia la bases de dades
        db.execSQL(ConfigDb.SQL_DROP_BANNEDRES_ENTRIES);
        db.execSQL(ConfigDb.SQL_DROP_CONFIG_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower version on disk is handled the same way: both tables are wiped and rebuilt.
        onUpgrade(db, oldVersion, newVersion);
    }

    // Elimina totes les entrades de configuracio
    public void deleteConfig() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(ConfigDb.SQL_DELETE_CONFIG_ENTRIES);
    }

    // Elimina totes les entrades de recursos bloquejats
    public void deleteBannedAd() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(ConfigDb.SQL_DELETE_BANNEDRES_ENTRIES);
    }

    // Insereix una entrada de configuracio a la BBDD
    public void addConfig(String key, String value) {
        // Crea i/o obre
        SQLiteDatabase db = getWritableDatabase();

        // Nothing prevents duplicate keys, so each call adds a new row. If the insert throws, the
        // transaction ends without being marked successful, so it rolls back and the error is only
        // logged.
        db.beginTransaction();
        try {
            // Columna & Valor
            ContentValues values = new ContentValues();
            values.put(ConfigDb.Config.COLUMN_KEY, key);
            values.put(ConfigDb.Config.COLUMN_VALUE, value);

            // Insereix l'entrada (primer paràmetre nom de la taula)
            db.insertOrThrow(ConfigDb.Config.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ERROR", "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
    }

    // Insereix un recurs bloquejat a la BBDD
    public void addBannedRes(String u) {
        // Crea i/o obre
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Columna & Valor
            ContentValues values = new ContentValues();
            values.put(ConfigDb.BannedRes.COLUMN_URL, u);

            // Insereix l'entrada (primer paràmetre nom de la taula)
            db.insertOrThrow(ConfigDb.BannedRes.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ERROR", "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
    }

    // Obte el valor de configuracio per a la clau (l'ultim si n'hi ha diversos)
    public String getConfig(String key) {
        // An empty string is returned when the key is absent or the query fails, so callers cannot
        // tell those cases from a stored empty value.
        String ret = "";
        String POSTS_SELECT_QUERY = String.format("SELECT value FROM %s where key = ?", ConfigDb.Config.TABLE_NAME);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, new String[]{String.valueOf(key)});

        try {
            if (cursor.moveToFirst()) {
                // Every matching row overwrites ret, so with duplicate keys the value of the final
                // row in cursor order wins.
                do {
                    ret = cursor.getString(cursor.getColumnIndex(ConfigDb.Config.COLUMN_VALUE));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ERRORE", "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    // Indica si algun recurs bloquejat conte el text donat
    public boolean isABannedRes(String key) {
        boolean ret = false;
        String POSTS_SELECT_QUERY = String.format("SELECT * FROM %s where u like ?", ConfigDb.BannedRes.TABLE_NAME);

        SQLiteDatabase db = getReadableDatabase();
        // Matches any stored entry that contains key as a substring, case-insensitively for ASCII.
        // A % or _ inside key also acts as a wildcard.
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, new String[]{"%" + key + "%"});

        try {
            if (cursor.moveToFirst()) {
                do {
                    // ret becomes true on the first matching row; the remaining iterations do not
                    // change the result.
                    cursor.getString(cursor.getColumnIndex(ConfigDb.BannedRes.COLUMN_URL));
                    ret = true;
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ERRORE", "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    // Obte tots els recursos bloquejats
    public List<String> getBannedRes() {
        // Returns an empty list when the table is empty or the query fails.
        List<String> ret = new ArrayList<String>();
        String POSTS_SELECT_QUERY = String.format("SELECT * FROM %s ", ConfigDb.BannedRes.TABLE_NAME);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String u = cursor.getString(cursor.getColumnIndex(ConfigDb.BannedRes.COLUMN_URL));
                    ret.add(u);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ERRORE", "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }
}
