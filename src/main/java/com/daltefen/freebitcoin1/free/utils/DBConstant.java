/*
 * Names the SQLite tables and columns used by the app's database code, and groups column names
 * into arrays for the faucet and news tables. The arrays can refer to COLUMN before its
 * declaration because its fields are compile-time string constants.
 */
package com.daltefen.freebitcoin1.free.utils;

public final class DBConstant {

    private DBConstant() {
    }

    /**
     * Table names, written into SQL as identifiers.
     */
    public final static class TABLE {
        public final static String FAUCET = "FAUCET";
        public final static String FAUCET_TYPE = "FAUCET_TYPE";
        public final static String FAUCET_ROTATOR = "FAUCET_ROTATOR";
        public final static String FAUCET_ROTATOR_MAP = "FAUCET_ROTATOR_MAP";
        public final static String NEWS = "NEWS";
        public final static String CONFIG = "CONFIG";
    }

    /**
     * Twenty-eight faucet columns. When the array is passed as a query projection, the cursor
     * returns columns in this order, so index-based reads must follow it. EDIT_DATE, DESCRIPTION,
     * NAME and FAUCETBOX_URL are not part of it.
     */
    public final static String[] faucet = {COLUMN.FAUCET_ID, COLUMN.FAUCET_NAME, COLUMN.FAUCET_URL, COLUMN.FAUCET_DESCRIPTION,
            COLUMN.FAUCET_TYPE_ID, COLUMN.ENABLED, COLUMN.CREATION_DATE,
            COLUMN.MIN_GAIN, COLUMN.MAX_GAIN, COLUMN.TIMER, COLUMN.LAST_CLAIM, COLUMN.USER_AGENT_FAKE, COLUMN.SPECIAL, COLUMN.EMPTY,
            COLUMN.DELETED, COLUMN.NEED_REFRESH, COLUMN.JAVASCRIPT, COLUMN.HARD, COLUMN.CUSTOM, COLUMN.CUSTOM_JS,
            COLUMN.PAYOUT_TYPE, COLUMN.VOTE_DOWN, COLUMN.VOTE_UP, COLUMN.SAFETY_LIMIT, COLUMN.NEED_REGISTRATION, COLUMN.CASHOUT,
            COLUMN.SUBMIT_BUTTON, COLUMN.REDIR_ALLOW
    };

    /**
     * News columns with the date first. NEWS_ID, NEWS_DATE and NEWS_TITLE map to the plain names
     * ID, DATE and TITLE.
     */
    public final static String[] news = {COLUMN.NEWS_DATE, COLUMN.NEWS_ID,
            COLUMN.NEWS_MESSAGE, COLUMN.READ, COLUMN.NEWS_TITLE};

    public final static class COLUMN {
        public static final String FAUCET_ID = "FAUCET_ID";
        public static final String FAUCET_DESCRIPTION = "FAUCET_DESCRIPTION";
        public static final String FAUCET_NAME = "FAUCET_NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String FAUCET_TYPE_ID = "FAUCET_TYPE_ID";
        public static final String FAUCET_URL = "FAUCET_URL";
        public static final String NAME = "NAME";
        public static final String ENABLED = "ENABLED";
        public static final String CREATION_DATE = "CREATION_DATE";
        public static final String EDIT_DATE = "EDIT_DATE";
        public static final String USER_AGENT_FAKE = "USER_AGENT_FAKE";
        public static final String SPECIAL = "SPECIAL";
        public static final String MIN_GAIN = "MIN_GAIN";
        public static final String MAX_GAIN = "MAX_GAIN";
        public static final String TIMER = "TIMER";
        public static final String LAST_CLAIM = "LAST_CLAIM";
        public static final String EMPTY = "EMPTY";
        public static final String DELETED = "DELETED";
        public static final String NEED_REFRESH = "NEED_REFRESH";
        public static final String JAVASCRIPT = "JAVASCRIPT";
        public static final String HARD = "HARD";
        public static final String CUSTOM = "CUSTOM";
        public static final String CUSTOM_JS = "CUSTOM_JS";
        public static final String PAYOUT_TYPE = "PAYOUT_TYPE";
        public static final String VOTE_UP = "VOTE_UP";
        public static final String VOTE_DOWN = "VOTE_DOWN";
        public static final String SAFETY_LIMIT = "SAFETY_LIMIT";
        public static final String FAUCETBOX_URL = "FAUCETBOX_URL";

        public static final String FAUCET_ROTATOR_ID = "FAUCET_ROTATOR_ID";
        public static final String SEQUENCE = "SEQUENCE";

        /**
         * These four hold mixed-case text, unlike the upper-case identifiers around them.
         */
        public static final String BITCOIN = "BitCoin";
        public static final String LITECOIN = "LiteCoin";
        public static final String DOGECOIN = "DogeCoin";
        public static final String PEERCOIN = "PeerCoin";
        public static final String COIN_NAME = "COIN_NAME";
        public static final String VALUE = "VALUE";
        public static final String KEY = "KEY";

        public static final String NEWS_ID = "ID";
        public static final String NEWS_TITLE = "TITLE";
        public static final String NEWS_DATE = "DATE";
        public static final String NEWS_MESSAGE = "MESSAGE";
        /**
         * NEWS_READ and READ share the value READ, so both name the same column.
         */
        public static final String NEWS_READ = "READ";
        public static final String READ = "READ";
        /**
         * The Java name differs from the stored column name, so queries see this column as REG.
         */
        public static final String NEED_REGISTRATION = "REG";

        public static final String CASHOUT = "CASHOUT";

        public static final String ADDRESS = "ADDRESS";

        public static final String SUBMIT_BUTTON = "SUBMIT_BUTTON";
        public static final String REDIR_ALLOW = "REDIR_ALLOW";
    }
}
