/*
 * Wraps a SQLite database that SQLiteAssetHelper creates from a bundled asset and that holds
 * faucet, news, config and rotator tables. Read methods either hand back an open Cursor already
 * moved to its first row, which the caller must close, or walk the cursor into Faucet or News
 * objects and close the cursor and connection before returning. Update, delete and insert methods
 * each run one statement and then close the connection. Most flags are stored as the text 'true'
 * or 'false', while REDIR_ALLOW and SUBMIT_BUTTON are read through Utils.parseBooleanOneZero and
 * filtered against '0'. SQL scripts read line by line can be applied inside one transaction.
 */
package com.daltefen.freebitcoin1.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.daltefen.freebitcoin1.free.dto.Faucet;
import com.daltefen.freebitcoin1.free.dto.News;
import com.daltefen.freebitcoin1.free.utils.DBConstant;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens the connection through getWritableDatabase, so every call, including
 * pure reads, works on the same asset-backed file.
 */
public class FaucetDatabase extends SQLiteAssetHelper {
    /**
     * SQLiteAssetHelper finds the bundled asset by this name, so renaming it makes the helper
     * build a separate database from a differently named asset.
     */
    private static final String DATABASE_NAME = "faucetdb06.db";
    /**
     * Passed to the helper as the schema version; raising it makes SQLiteAssetHelper run its
     * upgrade handling on the next open.
     */
    private static final int DATABASE_VERSION = 1;


    public FaucetDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Delegates to SQLiteAssetHelper, where a stored database older than mVersion is replaced by a
     * fresh copy of the asset instead of being migrated, so local changes such as LAST_CLAIM or
     * READ values are lost.
     */
    @Override
    public void setForcedUpgrade(int mVersion) {
        super.setForcedUpgrade(mVersion);
    }

    /**
     * Builds the WHERE text from the flags and runs it on FAUCET; the caller owns the returned
     * cursor and must close it. order is placed into ORDER BY as raw SQL. When faucetType is null
     * no WHERE is added at all, so disabled, deleted, hard, registration and redirect rows all
     * come back.
     */
    public Cursor getFaucet(Integer faucetType, boolean includeHard, boolean isIncludeRegistration, String payoutType, boolean isIncludeRedirect, String order) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.faucet;
        String sqlTables = "FAUCET";
        Cursor c = null;

        // A null or empty order falls back to higher MIN_GAIN first, then shorter TIMER, higher
        // MAX_GAIN and newest FAUCET_ID as tie breakers.
        if (order == null || order.isEmpty()) {
            order = "MIN_GAIN DESC, TIMER ASC, MAX_GAIN DESC, FAUCET_ID DESC ";
        }

        String reg = "";
        String hard = "";
        String pay = "";
        String red = "";
        // A false flag excludes the matching rows; a true flag adds nothing, so rows with either
        // value are returned.
        if (!isIncludeRegistration) {
            reg = " AND REG = 'false' ";
        }
        if (!includeHard) {
            hard = " AND HARD = 'false' ";
        }
        // REDIR_ALLOW is compared with '0' instead of 'false', because that column uses the
        // one/zero encoding.
        if (!isIncludeRedirect) {
            red = " AND REDIR_ALLOW = '0'";
        }
        // The null check runs first so equalsIgnoreCase is never called on null; null, empty or
        // "all" means no payout filter. Single quotes are doubled, so O'x becomes 'O''x' inside
        // the literal.
        if (payoutType != null && !payoutType.equalsIgnoreCase("all") && !payoutType.isEmpty()) {
            pay = " AND PAYOUT_TYPE = '" + payoutType.replace("'", "''") + "' ";
        }
        qb.setTables(sqlTables);
        // Each filter string starts with " AND", so they can only follow the FAUCET_TYPE_ID
        // condition and are attached only together with it.
        if (faucetType != null) {
            qb.appendWhere("FAUCET_TYPE_ID=" + faucetType + " AND ENABLED='true' AND DELETED='false'" + hard + reg + pay + red);
        }
        c = qb.query(db, sqlSelect, null, null, null, null, order);

        // On an empty result moveToFirst returns false and the cursor reports isAfterLast, so
        // callers should check that before reading columns.
        c.moveToFirst();
        return c;
    }

    public Cursor getFaucetOrderVote(Integer faucetType, boolean includeHard, boolean isIncludeRegistration, String payoutType, boolean isIncludeRedirect) {
        // Ranks by net votes, so 7 up / 0 down (7) sorts above 10 up / 4 down (6);
        // MIN_GAIN breaks ties.
        String sortOrder = "VOTE_UP - VOTE_DOWN DESC, MIN_GAIN DESC";
        return this.getFaucet(faucetType, includeHard, isIncludeRegistration, payoutType, isIncludeRedirect, sortOrder);
    }


    /**
     * Newest faucets first; CREATION_DATE is the only sort key, and the same filters as getFaucet
     * apply.
     */
    public Cursor getFaucetOrderNew(Integer faucetType, boolean includeHard, boolean isIncludeRegistration, String payoutType, boolean isIncludeRedirect) {
        String sortOrder = "CREATION_DATE DESC ";
        return this.getFaucet(faucetType, includeHard, isIncludeRegistration, payoutType, isIncludeRedirect, sortOrder);
    }

    /**
     * Returns enabled, non-deleted faucets of one type, highest MIN_GAIN first, skipping the given
     * ids. The ids are bound as parameters, while faucetType is concatenated; a null type becomes
     * FAUCET_TYPE_ID=null, which matches no row, so the list is empty.
     */
    public List<Faucet> getFaucetByTypeExcludeFaucetIds(Integer faucetType, List<String> faucetIds) {
        List<Faucet> list = new ArrayList<>();
        String clause = "(";
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        String[] args = null;
        // For ids ["4","9"] the loop builds "(?,?)" with args ["4","9"]; a null or empty list
        // takes the else branch with args left null, so nothing is excluded.
        if (faucetIds != null && !faucetIds.isEmpty()) {
            args = new String[faucetIds.size()];
            for (int i = 0; i < faucetIds.size(); i++) {
                // A comma goes before every placeholder except the first, keeping the list valid
                // for any size.
                if (i != 0) {
                    clause += ",";
                }
                clause += "?";
                args[i] = faucetIds.get(i);
            }
            clause += ")";
            query = "select * from faucet where faucet_id not in " + clause + " and FAUCET_TYPE_ID=" + faucetType + " and enabled='true' and deleted='false' order by min_gain desc";

        } else {
            query = "select * from faucet where FAUCET_TYPE_ID=" + faucetType + " and enabled='true' and deleted='false' order by min_gain desc";

        }
        Cursor c = db.rawQuery(query, args);
        c.moveToFirst();

        c.moveToFirst();
        // The loop stops once the cursor passes the last row, so an empty result yields an empty
        // list.
        while (c.isAfterLast() == false) {
            String faucetName, faucetUrl, enabled, faucetDescription;
            Integer faucetId,min_claim,creationDate,faucetTypeId, lastClaim,claimTime;
            String max_claim;
            faucetName = c.getString(c.getColumnIndex("FAUCET_NAME"));
            faucetUrl = c.getString(c.getColumnIndex("FAUCET_URL"));
            enabled = c.getString(c.getColumnIndex("ENABLED"));
            faucetDescription = c.getString(c.getColumnIndex("FAUCET_DESCRIPTION"));
            faucetId = c.getInt(c.getColumnIndex("FAUCET_ID"));
            min_claim = c.getInt(c.getColumnIndex("MIN_GAIN"));
            // MAX_GAIN is read as text and converted with Integer.valueOf below, so a null or
            // non-numeric value throws NumberFormatException and aborts the whole list.
            max_claim = c.getString(c.getColumnIndex("MAX_GAIN"));
            creationDate = c.getInt(c.getColumnIndex("CREATION_DATE"));
            faucetTypeId = c.getInt(c.getColumnIndex("FAUCET_TYPE_ID"));
            lastClaim = c.getInt(c.getColumnIndex("LAST_CLAIM"));
            claimTime = c.getInt(c.getColumnIndex("TIMER"));
            String userAgentFake = c.getString(c.getColumnIndex("USER_AGENT_FAKE"));
            String specialFaucet = c.getString(c.getColumnIndex("SPECIAL"));
            String empty = c.getString(c.getColumnIndex("EMPTY"));
            String deleted = c.getString(c.getColumnIndex("DELETED"));
            String needRefresh = c.getString(c.getColumnIndex("NEED_REFRESH"));
            String javascript = c.getString(c.getColumnIndex("JAVASCRIPT"));
            String hard = c.getString(c.getColumnIndex("HARD"));
            String custom = c.getString(c.getColumnIndex("CUSTOM"));
            String customjs = c.getString(c.getColumnIndex("CUSTOM_JS"));
            String slimit = c.getString(c.getColumnIndex("SAFETY_LIMIT"));
            String reg = c.getString(c.getColumnIndex("REG"));
            String payout = c.getString(c.getColumnIndex("PAYOUT_TYPE"));
            String manCashout = c.getString(c.getColumnIndex("CASHOUT"));
            String rd = c.getString(c.getColumnIndex("REDIR_ALLOW"));
            String sb = c.getString(c.getColumnIndex("SUBMIT_BUTTON"));

            // Text flags go through Boolean.parseBoolean, so only "true" in any letter case gives
            // true and null gives false; SUBMIT_BUTTON and REDIR_ALLOW go through
            // Utils.parseBooleanOneZero. Integer ids are turned back into strings for the Faucet.
            Faucet f = new Faucet(String.valueOf(faucetId), faucetName, faucetUrl, faucetDescription, String.valueOf(faucetTypeId), Boolean.parseBoolean(enabled), Boolean.parseBoolean(specialFaucet), Boolean.parseBoolean(userAgentFake), creationDate, min_claim, Integer.valueOf(max_claim), claimTime,lastClaim, Boolean.parseBoolean(empty), Boolean.parseBoolean(deleted), Boolean.parseBoolean(needRefresh), Boolean.parseBoolean(javascript), Boolean.parseBoolean(hard), Boolean.parseBoolean(custom),customjs,slimit, Boolean.parseBoolean(reg), payout, Boolean.valueOf(manCashout), Utils.parseBooleanOneZero(sb), Utils.parseBooleanOneZero(rd));

            list.add(f);
            c.moveToNext();
        }

        // The Faucet objects hold copied values, so they stay usable after the cursor and
        // connection are closed here.
        c.close();
        db.close();

        return list;
    }

    /**
     * Lists faucets of one type for connection checks, including disabled ones, since only DELETED
     * is filtered. With a null type the WHERE is skipped and deleted rows are returned too.
     */
    public List<Faucet> getFaucetToCheckConnection(Integer faucetType) {
        List<Faucet> list = new ArrayList<Faucet>();

        String faucetName, faucetUrl, enabled, faucetDescription;
        Integer faucetId,min_claim,creationDate,faucetTypeId, lastClaim,claimTime;
        String max_claim;


        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.faucet;
        String sqlTables = "FAUCET";
        Cursor c = null;

        // SPECIAL is text, and 'true' sorts after 'false', so DESC places special faucets first;
        // the remaining keys order each group by gain and then newest id.
        String order = "SPECIAL DESC, MIN_GAIN DESC, MAX_GAIN DESC, FAUCET_ID DESC ";

        qb.setTables(sqlTables);
        if (faucetType != null) {
            qb.appendWhere("FAUCET_TYPE_ID=" + faucetType + "  and deleted='false' ");
        }

        c = qb.query(db, sqlSelect, null, null, null, null, order);

        c.moveToFirst();
        c.moveToFirst();
        // Same column mapping as getFaucetByTypeExcludeFaucetIds, so a row with a non-numeric
        // MAX_GAIN throws here as well.
        while (c.isAfterLast() == false) {

            faucetName = c.getString(c.getColumnIndex("FAUCET_NAME"));
            faucetUrl = c.getString(c.getColumnIndex("FAUCET_URL"));
            enabled = c.getString(c.getColumnIndex("ENABLED"));
            faucetDescription = c.getString(c.getColumnIndex("FAUCET_DESCRIPTION"));
            faucetId = c.getInt(c.getColumnIndex("FAUCET_ID"));
            min_claim = c.getInt(c.getColumnIndex("MIN_GAIN"));
            max_claim = c.getString(c.getColumnIndex("MAX_GAIN"));
            creationDate = c.getInt(c.getColumnIndex("CREATION_DATE"));
            faucetTypeId = c.getInt(c.getColumnIndex("FAUCET_TYPE_ID"));
            lastClaim = c.getInt(c.getColumnIndex("LAST_CLAIM"));
            claimTime = c.getInt(c.getColumnIndex("TIMER"));
            String userAgentFake = c.getString(c.getColumnIndex("USER_AGENT_FAKE"));
            String specialFaucet = c.getString(c.getColumnIndex("SPECIAL"));
            String empty = c.getString(c.getColumnIndex("EMPTY"));
            String deleted = c.getString(c.getColumnIndex("DELETED"));
            String needRefresh = c.getString(c.getColumnIndex("NEED_REFRESH"));
            String javascript = c.getString(c.getColumnIndex("JAVASCRIPT"));
            String hard = c.getString(c.getColumnIndex("HARD"));
            String custom = c.getString(c.getColumnIndex("CUSTOM"));
            String customjs = c.getString(c.getColumnIndex("CUSTOM_JS"));
            String slimit = c.getString(c.getColumnIndex("SAFETY_LIMIT"));
            String reg = c.getString(c.getColumnIndex("REG"));
            String payout = c.getString(c.getColumnIndex("PAYOUT_TYPE"));
            String manCashout = c.getString(c.getColumnIndex("CASHOUT"));
            String rd = c.getString(c.getColumnIndex("REDIR_ALLOW"));
            String sb = c.getString(c.getColumnIndex("SUBMIT_BUTTON"));

            Faucet f = new Faucet(String.valueOf(faucetId), faucetName, faucetUrl, faucetDescription, String.valueOf(faucetTypeId), Boolean.parseBoolean(enabled), Boolean.parseBoolean(specialFaucet), Boolean.parseBoolean(userAgentFake), creationDate, min_claim, Integer.valueOf(max_claim), claimTime,lastClaim, Boolean.parseBoolean(empty), Boolean.parseBoolean(deleted), Boolean.parseBoolean(needRefresh), Boolean.parseBoolean(javascript), Boolean.parseBoolean(hard), Boolean.parseBoolean(custom),customjs,slimit, Boolean.parseBoolean(reg), payout, Boolean.valueOf(manCashout), Utils.parseBooleanOneZero(sb), Utils.parseBooleanOneZero(rd));

            list.add(f);
            c.moveToNext();
        }

        c.close();
        db.close();
        return list;
    }


    /**
     * Looks up one faucet whatever its ENABLED or DELETED state. Returns null when nothing
     * matches, including a null faucetId, which becomes FAUCET_ID=null and matches no row.
     */
    public Faucet getFaucetById(Integer faucetId) {
        Faucet f = null;

        String faucetName, faucetUrl, enabled, faucetDescription;
        Integer id,min_claim,creationDate,faucetTypeId, lastClaim,claimTime;
        String max_claim;

        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.faucet;
        String sqlTables = "FAUCET";
        Cursor c = null;


        qb.setTables(sqlTables);
        qb.appendWhere("FAUCET_ID=" + faucetId);

        c = qb.query(db, sqlSelect, null, null, null, null, null);

        c.moveToFirst();
        c.moveToFirst();
        // The loop runs over every matching row but keeps only one Faucet; if several rows shared
        // an id, the last one read would be returned.
        while (c.isAfterLast() == false) {

            faucetName = c.getString(c.getColumnIndex("FAUCET_NAME"));
            faucetUrl = c.getString(c.getColumnIndex("FAUCET_URL"));
            enabled = c.getString(c.getColumnIndex("ENABLED"));
            faucetDescription = c.getString(c.getColumnIndex("FAUCET_DESCRIPTION"));
            id = c.getInt(c.getColumnIndex("FAUCET_ID"));
            min_claim = c.getInt(c.getColumnIndex("MIN_GAIN"));
            max_claim = c.getString(c.getColumnIndex("MAX_GAIN"));
            creationDate = c.getInt(c.getColumnIndex("CREATION_DATE"));
            faucetTypeId = c.getInt(c.getColumnIndex("FAUCET_TYPE_ID"));
            lastClaim = c.getInt(c.getColumnIndex("LAST_CLAIM"));
            claimTime = c.getInt(c.getColumnIndex("TIMER"));
            String userAgentFake = c.getString(c.getColumnIndex("USER_AGENT_FAKE"));
            String specialFaucet = c.getString(c.getColumnIndex("SPECIAL"));
            String empty = c.getString(c.getColumnIndex("EMPTY"));
            String deleted = c.getString(c.getColumnIndex("DELETED"));
            String needRefresh = c.getString(c.getColumnIndex("NEED_REFRESH"));
            String javascript = c.getString(c.getColumnIndex("JAVASCRIPT"));
            String hard = c.getString(c.getColumnIndex("HARD"));
            String custom = c.getString(c.getColumnIndex("CUSTOM"));
            String customjs = c.getString(c.getColumnIndex("CUSTOM_JS"));
            String slimit = c.getString(c.getColumnIndex("SAFETY_LIMIT"));
            String reg = c.getString(c.getColumnIndex("REG"));
            String payout = c.getString(c.getColumnIndex("PAYOUT_TYPE"));
            String manCashout = c.getString(c.getColumnIndex("CASHOUT"));
            String rd = c.getString(c.getColumnIndex("REDIR_ALLOW"));
            String sb = c.getString(c.getColumnIndex("SUBMIT_BUTTON"));

            // Reassigned on each pass, so f holds the most recently read row.
            f = new Faucet(String.valueOf(id), faucetName, faucetUrl, faucetDescription, String.valueOf(faucetTypeId), Boolean.parseBoolean(enabled), Boolean.parseBoolean(specialFaucet), Boolean.parseBoolean(userAgentFake), creationDate, min_claim, Integer.valueOf(max_claim), claimTime,lastClaim, Boolean.parseBoolean(empty), Boolean.parseBoolean(deleted), Boolean.parseBoolean(needRefresh), Boolean.parseBoolean(javascript), Boolean.parseBoolean(hard), Boolean.parseBoolean(custom),customjs,slimit, Boolean.parseBoolean(reg), payout, Boolean.valueOf(manCashout), Utils.parseBooleanOneZero(sb), Utils.parseBooleanOneZero(rd));

            c.moveToNext();
        }

        c.close();
        db.close();
        return f;
    }


    /**
     * Returns news newest ID first, keeping only items whose News.getUrl() is non-null; rows
     * failing that test are read and dropped.
     */
    public ArrayList<News> getNews() {
        ArrayList<News> list = new ArrayList<News>();

        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.news;
        String sqlTables = "NEWS";

        Cursor c = null;

        String order = "ID DESC ";

        qb.setTables(sqlTables);

        c = qb.query(db, sqlSelect, null, null, null, null, order);

        c.moveToFirst();


        c.moveToFirst();
        while (c.isAfterLast() == false) {

            // ID is read as an integer and passed on as text, the form setNewsRead's int id is
            // taken from by callers.
            String id = String.valueOf(c.getInt(c.getColumnIndex("ID")));
            String title = c.getString(c.getColumnIndex("TITLE"));
            String message = c.getString(c.getColumnIndex("MESSAGE"));
            String read = c.getString(c.getColumnIndex("READ"));
            String date = c.getString(c.getColumnIndex("DATE"));

            boolean isRead = false;
            // Null READ counts as unread, and any letter case of "true" counts as read.
            if (read != null) {
                if (read.equalsIgnoreCase("true")) {
                    isRead = true;
                }
            }

            News n = new News(id, title, message, date, isRead);
            if(n.getUrl() != null) {
                list.add(n);
            }
            c.moveToNext();
        }

        c.close();
        db.close();

        return list;
    }

    /**
     * COUNT(*) always yields exactly one row, so getInt(0) is valid and an empty CONFIG table
     * gives 0.
     */
    public int getFConfigCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT COUNT(*) FROM CONFIG";
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }


    public int getNewsCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows whose READ is exactly 'false' are counted, so the result drops by one after
        // setNewsRead on an unread item.
        String countQuery = "SELECT COUNT(*) FROM NEWS WHERE READ= 'false'";
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }

    /**
     * Counts faucets marked empty that are not deleted, the same rows getFaucetEmpty returns.
     */
    public int getFaucetEmptyCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String countQuery = "SELECT COUNT(*) FROM FAUCET WHERE EMPTY= 'true' and DELETED='false'" ;
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }

    public int getFaucetCountByUrlAndType(String url, int faucetType) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Quotes are doubled as in getFaucet; % and _ inside url keep their LIKE wildcard meaning.
        String countQuery = "SELECT COUNT(*) FROM FAUCET WHERE FAUCET_URL like '%" + url.toLowerCase().replace("'", "''") + "%' and DELETED='false' AND FAUCET_TYPE_ID="+faucetType ;
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }

    /**
     * Counts non-deleted faucets whose FAUCET_TYPE_ID equals the argument, whether enabled or not.
     */
    public int getFaucetCountById(int faucetType) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String countQuery = "SELECT COUNT(*) FROM FAUCET WHERE FAUCET_TYPE_ID=" + faucetType + " and DELETED='false'" ;
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }


    /**
     * Opening the database makes the helper create it from the asset if it is not there yet; any
     * failure is only logged, so callers get no exception or result to check.
     */
    public void testWritableDatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.close();
        } catch (Exception ex) {
            Utils.LOG("DB", ex.getMessage());
        }
    }

    public void setNewsRead(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Marks a single news row read; an id with no row changes nothing and raises no error.
        db.execSQL("UPDATE NEWS SET READ='true'" +  " WHERE ID=" + id);
        db.close();
    }

    public void resetFaucetTimer() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stores '0' as the last claim for every non-empty faucet; faucets marked empty keep their
        // stored LAST_CLAIM.
        db.execSQL("UPDATE FAUCET SET LAST_CLAIM='0' WHERE EMPTY='false'" );
        db.close();
    }

    public void updateFaucetTime(int faucet_id) {
        // An id of 0 is skipped before the database is opened, so nothing is written.
        if (faucet_id != 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The timestamp from Utils.getCurrentTimestamp is written as a quoted string, as is
            // the id.
            db.execSQL("UPDATE FAUCET SET LAST_CLAIM='" + Utils.getCurrentTimestamp() + "' WHERE FAUCET_ID='" + faucet_id + "'");
            db.close();
        }
    }

    public void updateFaucetTimeFromCheckEmpty(int faucet_id) {
        if (faucet_id != 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Same as updateFaucetTime but writes the value of Utils.getTimestampPlus1Hours,
            // giving faucets found empty a different LAST_CLAIM than a normal claim.
            db.execSQL("UPDATE FAUCET SET LAST_CLAIM='" + Utils.getTimestampPlus1Hours() + "' WHERE FAUCET_ID='" + faucet_id + "'");
            db.close();
        }
    }

    /**
     * Only rotators with ENABLED 'true' are returned; the cursor is left open for the caller to
     * close.
     */
    public Cursor getFaucetRotator() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;

        String query = "select r.* from faucet_rotator r where r.enabled='true';";
        c = db.rawQuery(query, null);

        c.moveToFirst();
        return c;
    }

    public void deleteFaucetRotatorById(int faucet_rotator_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the rotator row; its FAUCET_ROTATOR_MAP links remain until
        // deleteFaucetRotatorMapById is called for the same id.
        db.execSQL("delete from faucet_rotator where faucet_rotator_id = " + faucet_rotator_id+" ;");
        db.close();
    }

    public void deleteFaucetRotatorMapById(int faucet_rotator_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every faucet link of the rotator, leaving the FAUCET_ROTATOR row itself.
        db.execSQL("delete from faucet_rotator_map where faucet_rotator_id = " + faucet_rotator_id+" ;");
        db.close();
    }

    public void deleteFaucetFromRotatorById(int faucet_rotator_id, int faucet_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the link of one faucet from one rotator; the faucet and the rotator both stay.
        db.execSQL("delete from faucet_rotator_map where faucet_rotator_id = " + faucet_rotator_id+" and faucet_id = "+faucet_id+" ;");
        db.close();
    }

    /**
     * Returns the FAUCET_ROTATOR_ID of the first matching row. The name must exist:
     * on an empty result getInt(0) throws. Check with getFaucetRotatorByName first.
     */
    public int getFaucetRotatorIdByName(String rotatorName) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // A null name is concatenated as the text null, so the query looks for NAME='null'.
        String query = "SELECT FAUCET_ROTATOR_ID FROM FAUCET_ROTATOR WHERE NAME='" + (rotatorName != null ? rotatorName.replace("'", "''") : rotatorName) + "';";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int rotatorId = c.getInt(0);
        c.close();
        db.close();
        return rotatorId;
    }

    /**
     * Returns how many rotators have this exact name, so 0 means absent; it can exceed 1 because
     * addRotatorByName inserts without checking.
     */
    public int getFaucetRotatorByName(String rotatorName) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String q = "SELECT COUNT(*) FROM FAUCET_ROTATOR WHERE NAME='" + (rotatorName != null ? rotatorName.replace("'", "''") : rotatorName) + "';";
        Cursor mCount = db.rawQuery(q, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        db.close();
        return count;
    }


    /**
     * Returns the rotator's faucets with all FAUCET columns plus the map's sequence, ordered by
     * that sequence; faucets without a map row for this rotator are left out, and the caller
     * closes the cursor.
     */
    public Cursor getFaucetRotatorById(int faucet_rotator_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;

        String query = "select f.*, s.sequence from faucet f, faucet_rotator_map s where s.faucet_rotator_id = "+faucet_rotator_id+" and f.faucet_id = s.faucet_id and f.faucet_id in (select faucet_id from faucet_rotator_map where faucet_rotator_id = "+faucet_rotator_id+") order by s.sequence;";
        c = db.rawQuery(query, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Links a faucet to a rotator without setting a sequence. With CONFLICT_REPLACE, a row that
     * breaks a uniqueness constraint of the table is deleted and the new one inserted, so adding
     * an existing link does not fail.
     */
    public void insertFaucetRotatorMap(int rotator_id, String faucetId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FAUCET_ROTATOR_ID", rotator_id);
        values.put("FAUCET_ID", faucetId);

        // Inserting Row
        long row = db.insertWithOnConflict("FAUCET_ROTATOR_MAP", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns the new row id, or -1 when the insert fails.
        Utils.LOG("Record inserted: ",row+"");
        db.close(); // Closing database connection
    }

    /**
     * Lists special, enabled, non-deleted faucets by ascending FAUCET_ID; the caller owns and
     * closes the cursor.
     */
    public Cursor getFaucetSpecialRotator() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.faucet;
        String sqlTables = "FAUCET";
        Cursor c = null;
        String order = "FAUCET_ID ASC ";
        qb.setTables(sqlTables);
        qb.appendWhere("SPECIAL='true' AND ENABLED='true' and deleted='false'");
        c = qb.query(db, sqlSelect, null, null, null, null, order);
        c.moveToFirst();
        return c;
    }

    public void addRotatorByName(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Values are positional, so this depends on FAUCET_ROTATOR having four columns in this
        // order, with the last set to 'true'. Quotes become spaces instead of being doubled, so
        // "Bob's" is stored as "Bob s" and later lookups must pass that form.
        db.execSQL("INSERT INTO FAUCET_ROTATOR VALUES (null,'" + (name != null ? name.replace("'", " ") : name) + "',null,'true')");
        db.close();
    }

    /**
     * Runs one SQL statement per line inside a single transaction, skipping blank lines and lines
     * containing COMMIT; since the commit is done here. The reader is not closed here and stays
     * owned by the caller.
     */
    public void executeQueriesWithTransaction(BufferedReader d) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String query;
            while ((query = d.readLine()) != null) {
                if (query.isEmpty() == false) {
                    if (query.contains("COMMIT;") == false) {
                        Utils.LOG("Query: ", query);
                        // A failing statement is swallowed, and only messages containing "not an
                        // error" are logged, so the rest of the script still runs and is
                        // committed.
                        try {
                            db.execSQL(query);
                        } catch (Exception ioe) {
                            // getMessage can be null; calling contains on it then throws, which
                            // reaches the outer catch and ends the transaction without
                            // setTransactionSuccessful, so the whole script is rolled back.
                            if (ioe.getMessage().contains("not an error")) {
                                Utils.LOG("NOERROR ", ioe.getMessage());
                            }
                        }
                    }
                }
            }
            // An exception while reading skips this, and endTransaction in finally then rolls back
            // everything already executed.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            Utils.LOG("Error ", e.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; the
            // connection is closed in every case.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same as the reader version but opens the file itself and keeps COMMIT; lines, passing them
     * to execSQL like any other statement. The loop also needs ready() to be true on each round.
     */
    public void executeQueriesWithTransaction(File f) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            BufferedReader insertReader;
            InputStream insertsStream = new FileInputStream(f);
            insertReader = new BufferedReader(new InputStreamReader(insertsStream));

            String query;
            while (insertReader.ready() && (query = insertReader.readLine()) != null) {
                if (query.isEmpty() == false) {
                    Log.d("Query: ", query);
                    try {
                        db.execSQL(query);
                    } catch (Exception ioe) {
                        if (ioe.getMessage().contains("not an error")) {
                            Log.d("NOERROR ", ioe.getMessage());
                        }
                    }
                }
            }
            insertReader.close();
            // Reached only after the file is fully read and closed; any exception before this
            // leaves the transaction unmarked so it is rolled back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error ", e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Lists faucets marked empty and not deleted, most recently edited first; the cursor is left
     * open for the caller to close.
     */
    public Cursor getFaucetEmpty() {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = DBConstant.faucet;

        String sqlTables = "FAUCET";
        Cursor c = null;

        String order = "EDIT_DATE DESC ";

        qb.setTables(sqlTables);
        qb.appendWhere("EMPTY='true' and deleted='false'");
        c = qb.query(db, sqlSelect, null, null, null, null, order);

        c.moveToFirst();
        return c;
    }

}
