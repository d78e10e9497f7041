/*
 * Keeps three single-value settings in a local SQLite database: a subject value, a text size and a
 * push value, each in its own table and meant to live in the row with _id 1. A caller builds the
 * adapter with a Context and opens it with openToRead or openToWrite. On the first open of a new
 * database file, the helper's onCreate makes all three tables. A caller can then use the count and
 * has methods to see whether a row exists, insert it once with the insert or set methods, change
 * it with the update methods and read it with the get methods. Every data method works through the
 * sqLiteDatabase field set by the last open call, and close releases the helper.
 */
package SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteAdapter {
    /**
     * Name of the database file given to the helper; the table and column constants below are
     * concatenated straight into SQL strings.
     */
    public static final String databaseName = "aftenposten";
    public static final String databaseTable = "tema";
    public static final String databaseTableText = "skrift";
    public static final String databaseTablePush = "push";
    /**
     * Stays at 1, and onUpgrade is empty, so raising it would run no schema change.
     */
    public static final int databaseVersion = 1;

    public static final String inputId = "_id";
    public static final String inputSubject = "tema";
    public static final String inputText = "skriftstorrelse";
    public static final String inputPush = "skalpushe";

    private Context context;
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase	sqLiteDatabase;

    //Create database
    private static final String SCRIPT_CREATE_DATABASE =
            "create table if not exists " + databaseTable + " ("
                    + inputId + " integer primary key autoincrement, "
                    + inputSubject + " TEXT);";
    /**
     * Each create script makes an _id autoincrement key plus one TEXT column; "if not exists" lets
     * a script run against a file where the table is already present.
     */
    private static final String SCRIPT_CREATE_DATABASE_TEXT =
            "create table if not exists " + databaseTableText + " ("
                    + inputId + " integer primary key autoincrement, "
                    + inputText + " TEXT);";
    private static final String SCRIPT_CREATE_DATABASE_PUSH =
            "create table if not exists " + databaseTablePush + " ("
                    + inputId + " integer primary key autoincrement, "
                    + inputPush + " TEXT);";
    /**
     * SQLiteOpenHelper calls onCreate only when the database file has no schema yet, at the first
     * getReadableDatabase or getWritableDatabase.
     */
    public class SQLiteHelper extends SQLiteOpenHelper
    {

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // All three tables are created in the same onCreate, so a database made at version 1
            // has all of them.
            db.execSQL(SCRIPT_CREATE_DATABASE);
            db.execSQL(SCRIPT_CREATE_DATABASE_TEXT);
            db.execSQL(SCRIPT_CREATE_DATABASE_PUSH);
        }

        /**
         * Does nothing; SQLiteOpenHelper calls it only when the stored version is lower than
         * databaseVersion.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    /**
     * Only stores the Context; no database is opened until openToRead or openToWrite.
     */
    public SQLiteAdapter(Context c)
    {
        context = c;
    }
    /**
     * Builds a new helper on each call and asks it for a readable database, then returns this so
     * calls can be chained, e.g. new SQLiteAdapter(c).openToRead().countRows(). If opening throws,
     * the exception is caught here and sqLiteDatabase keeps its earlier value, which may be null.
     */
    public SQLiteAdapter openToRead() throws android.database.SQLException
    {
        try {
            sqLiteHelper = new SQLiteHelper(context, databaseName, null, databaseVersion);
            sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Works like openToRead but asks for a writable database, which the insert, update and delete
     * methods need.
     */
    public SQLiteAdapter openToWrite() throws android.database.SQLException
    {
        try {
            sqLiteHelper = new SQLiteHelper(context, databaseName, null, databaseVersion);
            sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Closes the helper and with it the database it opened; sqLiteHelper is null until an open
     * call has run.
     */
    public void close()
    {
        sqLiteHelper.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(String nyescenario[], int index)
    {
        ContentValues contentValues = new ContentValues();

        return sqLiteDatabase.insert(databaseTable, null, contentValues);
    }

    /**
     * Removes every row of the subject table and returns how many were deleted; because the key is
     * AUTOINCREMENT, a later insert gets an _id above the old ones, not 1.
     */
    public int deleteAll()
    {
        return sqLiteDatabase.delete(databaseTable, null, null);
    }

    /**
     * The id is concatenated into the where clause, e.g. rowId 3 gives "_id=3".
     */
    public void delete_byID(int rowId)
    {
        sqLiteDatabase.delete(databaseTable, inputId + "=" + rowId, null);
    }
    public void update_byID(int rowId, String produkt, String antall, String lokalnr)
    {
        ContentValues updateValues = new ContentValues();
        sqLiteDatabase.update(databaseTable, updateValues, inputId + "=" + rowId, null);
    }
    /**
     * Reads column 1, the tema column after _id at index 0, from the row with _id 1. That row must
     * exist, because getString fails when moveToFirst finds no row.
     */
    public String getSubject(String scenario)
    {
        Cursor mCount = sqLiteDatabase.rawQuery("select * from " + databaseTable + " where _id=1", null);
        mCount.moveToFirst();
        String tema = mCount.getString(1);
        mCount.close();
        return tema;
    }
    /**
     * count(*) always returns one row, so moveToFirst succeeds; the catch returns 0 when the query
     * fails, for example when no database was opened.
     */
    public int countRows()
    {
        int count = 0;
        try {
            Cursor mCount = sqLiteDatabase.rawQuery("select count(*) from " + databaseTable, null);
            mCount.moveToFirst();
            count = mCount.getInt(0);
            mCount.close();
        } catch (Exception ignored) {
            count = 0;
        }
        return count;
    }

    /**
     * Updates only the row with _id 1; if that row is absent nothing changes, so insertSubject has
     * to have run first.
     */
    public void setSubject(String nyescenario){
        ContentValues updateValues = new ContentValues();
        updateValues.put(inputSubject, nyescenario);
        sqLiteDatabase.update(databaseTable, updateValues, inputId + "=" + 1, null);

    }
    /**
     * Inserts a row whose tema is 0; because the column has TEXT affinity, SQLite stores it as the
     * text "0".
     */
    public long insertSubject(){
        ContentValues contentValues = new ContentValues();
        contentValues.put(inputSubject, 0);

        return sqLiteDatabase.insert(databaseTable, null, contentValues);
    }

    /**
     * Inserts a new row on every call. Only the first row of a fresh table gets _id 1, which
     * updateTextSize and getTextSize use, so later changes go through updateTextSize. A value such
     * as 16 is stored as the text "16".
     */
    public long setTextSize(int scenario){
        ContentValues contentValues = new ContentValues();
        contentValues.put(inputText, scenario);
        return sqLiteDatabase.insert(databaseTableText, null, contentValues);
    }
    public void updateTextSize(int nyescenario){
        ContentValues updateValues = new ContentValues();
        updateValues.put(inputText, nyescenario);
        sqLiteDatabase.update(databaseTableText, updateValues, inputId + "=" + 1, null);

    }
    /**
     * Returns the row count of the text size table: 0 when it is empty or when the query fails.
     */
    public int hasTextSize() {
        int count = 0;
        try {
            Cursor mCount = sqLiteDatabase.rawQuery("select count(*) from " + databaseTableText, null);
            mCount.moveToFirst();
            count = mCount.getInt(0);
            mCount.close();
        } catch (Exception ignored) {
            count = 0;
        }
        return count;
    }

    /**
     * _id is compared with the string '1', which SQLite converts to the integer 1 because of the
     * column's integer affinity. Column 1 is read as text and parsed, e.g. "16" gives 16; the call
     * fails if row 1 is missing or its text is not a number.
     */
    public int getTextSize(){
        String tema = "";
        Cursor mCount = sqLiteDatabase.rawQuery("select * from " + databaseTableText + " where _id='1'", null);
        mCount.moveToFirst();
        tema = mCount.getString(1);
        mCount.close();
        return Integer.parseInt(tema);
    }

    /**
     * Counts rows the same way as hasTextSize, for the push table.
     */
    public int hasPush() {
        int count = 0;
        try {
            Cursor mCount = sqLiteDatabase.rawQuery("select count(*) from " + databaseTablePush, null);
            mCount.moveToFirst();
            count = mCount.getInt(0);
            mCount.close();
        } catch (Exception ignored) {
            count = 0;
        }
        return count;
    }
    /**
     * Like setTextSize, each call adds a row, while the read and update methods use only the row
     * with _id 1.
     */
    public long setPush(int push){
        ContentValues contentValues = new ContentValues();
        contentValues.put(inputPush, push);
        return sqLiteDatabase.insert(databaseTablePush, null, contentValues);
    }
    /**
     * Changes the push value stored in the row with _id 1.
     */
    public void updatePush(int push){
        ContentValues updateValues = new ContentValues();
        updateValues.put(inputPush, push);
        sqLiteDatabase.update(databaseTablePush, updateValues, inputId + "=" + 1, null);

    }
    /**
     * Parses column 1 of the row with _id 1 as an int, e.g. stored "1" gives 1; fails if that row
     * is absent or the text is not a number.
     */
    public int getPush(){
        String tema = "";
        Cursor mCount = sqLiteDatabase.rawQuery("select * from " + databaseTablePush + " where _id='1'", null);
        mCount.moveToFirst();
        tema = mCount.getString(1);
        mCount.close();
        return Integer.parseInt(tema);
    }
}
