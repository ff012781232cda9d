package com.cyvelor.calc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thin wrapper around the user_list SQLite table. Call open() before any query and close()
 * afterwards; mDbHelper and mDb are set only in open().
 */
public class UserDatabase {
	private static final String TAG = "NotesDbAdapter";

    public static final String CURRENT_ITEM = "current_item";
    public static final String ITEM_BEFORE = "item_before";
    public static final String ITEM_AFTER = "item_after";
    
    public static final String KEY_ROWID = "_id";
    /** user birthday date */
    public static final String KEY_DATE = "birthday";
    /** user name */
    public static final String KEY_NAME = "name";
    /** user surname */
    public static final String KEY_SURNAME = "surname";
    /** user age */
    public static final String KEY_AGE = "age";
    /** user gender */
    public static final String KEY_GENDER = "gender";
    /** user minimal HR */
    public static final String KEY_HRMIN = "min_hr";
    /** user maximal HR */
    public static final String KEY_HRMAX = "max_hr";
    /** user weight */
    public static final String KEY_WEIGHT = "weight";
    /** user height */
    public static final String KEY_GROWTH = "growth";
    /** lactate threshold */
    public static final String KEY_LACTATE_TR = "lactate_tr";
    /** user image */
    public static final String KEY_IMAGE = "image";

    private static final String TABLE_NAME = "user_list";
    public static final String DATABASE_NAME = "user_list";
    /**
     * Raising this number makes onUpgrade drop the table, which deletes every stored user.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Insertion order matters. It fixes both the column order of the CREATE TABLE statement and
     * the projection order of the fetch methods.
     */
    public static final Map<String, KeyType> MY_COLUMNS = create_columns();
    
    private static Map<String, KeyType> create_columns() {
		Map<String, KeyType> columns = new LinkedHashMap<String, KeyType>();
		columns.put(KEY_ROWID, new KeyType("KEY_ROWID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columns.put(KEY_DATE, new KeyType("KEY_DATE", "date"));
		columns.put(KEY_NAME, new KeyType("KEY_NAME", "text"));
		columns.put(KEY_SURNAME, new KeyType("KEY_SURNAME", "text"));
		columns.put(KEY_AGE, new KeyType("KEY_AGE", "real default 0"));
		columns.put(KEY_GENDER, new KeyType("KEY_GENDER", "integer default 0"));
		columns.put(KEY_WEIGHT, new KeyType("KEY_WEIGHT", "real default 0"));
		columns.put(KEY_GROWTH, new KeyType("KEY_GROWTH", "real default 0"));
		columns.put(KEY_HRMIN, new KeyType("KEY_HRMIN", "real default 55"));
		columns.put(KEY_HRMAX, new KeyType("KEY_HRMAX", "real default 190"));
		columns.put(KEY_LACTATE_TR, new KeyType("KEY_LACTATE_TR", "real default 170"));
		columns.put(KEY_IMAGE, new KeyType("KEY_IMAGE", "text"));
		return Collections.unmodifiableMap(columns);
    }
    
    /**
     * Builds e.g. "CREATE TABLE IF NOT EXISTS user_list ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,
     * birthday  date, ..., image  text);" with no comma after the last column.
     */
    private static String create_initial_string() {
    	String result = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( ";
    	Iterator<String> columns_i = MY_COLUMNS.keySet().iterator();
    	while (columns_i.hasNext()) {
			String key = columns_i.next();
			// Only the map key and the type string reach the SQL. The name field of KeyType is not
			// used here.
			if (columns_i.hasNext())
				result += key + "  " + MY_COLUMNS.get(key).getType() + ", ";
			else
				result += key + "  " + MY_COLUMNS.get(key).getType();
		}
    	result += ");";
    	return result;
    }
    
    /**
     * Needs open() first. It opens the database again through the helper to read its file path.
     */
    public String getPath() {
		return mDbHelper.getReadableDatabase().getPath();
    }

    private static class KeyType {
		private final String Name;
		private final String Type;

		public KeyType(String first, String second) {
		    this.Name = first;
		    this.Type = second;
		}
		public final String getName() { return Name; }
		public final String getType() { return Type; }
    }
    
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(create_initial_string());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing rows are not migrated. The table is recreated empty from MY_COLUMNS.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public UserDatabase(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the users database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public UserDatabase open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Create a new user row from the given values.
     * 
     * @param values column values of the new row
     * @return rowId, -1 if the insert failed, or null on an exception
     */
    public Long createNote(ContentValues values) {
        Long id = null;
        try {
        	id = mDb.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
		}
        return id;
    }

    /**
     * Delete the row with the given rowId
     * 
     * @param rowId id of row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteNote(long rowId) {

        // rowId is a long, so only digits end up in the where clause.
        return mDb.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over all rows in the database, newest birthday first
     * 
     * @return Cursor over all rows
     */
    public Cursor fetchAllNotes() {
    	int i = 0;
    	String [] keys = new String[MY_COLUMNS.size()];
    	Iterator<String> columns_i = MY_COLUMNS.keySet().iterator();
    	while (columns_i.hasNext())
    		keys[i++] = columns_i.next();
        // Returns every column in MY_COLUMNS, which lets callers look columns up by name.
        return mDb.query(TABLE_NAME, keys, null, null, null, null, KEY_DATE + " DESC");
    }

    /**
     * Return a Cursor positioned at the row that matches the given rowId
     * 
     * @param rowId id of row to retrieve
     * @return Cursor positioned to matching row, if found
     * @throws SQLException if the row could not be retrieved
     */
    public Cursor fetchNote(long rowId) throws SQLException {
    	int i = 0;
    	String [] keys = new String[MY_COLUMNS.size()];
    	Iterator<String> columns_i = MY_COLUMNS.keySet().iterator();
    	while (columns_i.hasNext())
    		keys[i++] = columns_i.next();
    	Cursor cursor =
            mDb.query(true, TABLE_NAME, keys, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
        // When no row matches, the cursor is left past the end, so callers should check its count.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Update the row with the given rowId using the values provided
     * 
     * @param rowId id of row to update
     * @param values column values to set
     * @return true if the row was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, ContentValues values) {
    	// Any exception is reported as false, the same result as when no row matches rowId.
    	try {
    		return mDb.update(TABLE_NAME, values, KEY_ROWID + "=" + rowId, null) > 0;
		} catch (Exception e) {
	    	return false;
		}
    }
}
