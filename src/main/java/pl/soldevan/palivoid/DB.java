package pl.soldevan.palivoid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DB {

	public static final String PALIWA_KEY_TYP = "typ";
	public static final String PALIWA_KEY_ID = "_id";
	public static final String PALIWA_KEY_IS = "dostepne";
	public static final String STACJE_KEY_NAZWA = "nazwa";
	public static final String STACJE_KEY_ID = "_id";

	private static final String TAG = "DbAdapter";
	private DatabaseHelper mDbHelper;
	private boolean otwarta = false;
	private SQLiteDatabase mDb;
	public static final String BAZADANYCH = "Palivoid_database";

	private static final String TABELA_PALIWA = "paliwa";
	private static final String TABELA_STACJE = "stacje";
	private static final String DATABASE_PATH = "/data/data/pl.soldevan.palivoid/databases/";

	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;

	private static final String PALIWA_CREATE = "create table paliwa (_id integer primary key autoincrement, "
			+ PALIWA_KEY_TYP + " text not null);";

	private static final String STACJE_CREATE = "create table stacje (_id integer primary key autoincrement, "
			+ STACJE_KEY_NAZWA + " text unique);";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, BAZADANYCH, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PALIWA_CREATE);
			db.execSQL(STACJE_CREATE);

			// Wypelnij baze nazwami stacji
			for (String nazwa : Dane.NAZWY_STACJI) {
				ContentValues stacje = new ContentValues();
				stacje.put(DB.STACJE_KEY_NAZWA, nazwa);
				db.insert(DB.TABELA_STACJE, null, stacje);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS paliwa");
			db.execSQL("DROP TABLE IF EXISTS stacje");
			onCreate(db);
		}
	}

	public DB(Context ctx) {
		this.mCtx = ctx;
	}

	public DB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		otwarta = true;
		return this;
	}

	public void close() {
		mDbHelper.close();
		otwarta = false;
	}

	/**
	 * Create a new fuel type with the given typ. Returns the new rowId, or -1
	 * to indicate failure.
	 * 
	 * @param typ
	 *            the fuel type
	 * @return rowId or -1 if failed
	 */
	public long dodajTypPaliwa(String typ) {
		ContentValues iV = new ContentValues();
		iV.put(PALIWA_KEY_TYP, typ);

		return mDb.insert(TABELA_PALIWA, null, iV);
	}

	public long dodajTypPaliwa(long id, String typ) {
		ContentValues iV = new ContentValues();
		iV.put(PALIWA_KEY_ID, id);
		iV.put(PALIWA_KEY_TYP, typ);

		return mDb.insert(TABELA_PALIWA, null, iV);
	}

	/**
	 * Delete the fuel type with the given rowId
	 * 
	 * @param rowId
	 *            id of fuel type to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean usunTypPaliwa(long rowId) {

		return mDb.delete(TABELA_PALIWA,
				PALIWA_KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Usuwa wszystkie paliwa
	 * 
	 * @return true jesli usunal, false gdy nie
	 */
	public boolean usunWszystkiePaliwa() {

		return mDb.delete(TABELA_PALIWA, null, null) > 0;
	}

	/**
	 * Return a Cursor over all fuel types, sorted by id or by typ
	 * 
	 * @return Cursor over all fuel types, or null if the query failed
	 */
	public Cursor fetchAllPaliwa(boolean id) {

		Cursor cursor = null;
		try {
			cursor = mDb.query(TABELA_PALIWA, new String[] { PALIWA_KEY_ID,
					PALIWA_KEY_TYP }, null, null, null, null,
					(id ? PALIWA_KEY_ID : PALIWA_KEY_TYP) + " ASC");
		} catch (SQLException e) {
			Log.e("SQL query", e.getMessage());
		}
		return cursor;

	}

	/**
	 * Return a Cursor positioned at the fuel type that matches the given rowId
	 * 
	 * @param rowId
	 *            id of fuel type to retrieve
	 * @return Cursor positioned to matching fuel type, if found
	 */
	public Cursor pobierzPaliwo(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, TABELA_PALIWA, new String[] { PALIWA_KEY_ID,
				PALIWA_KEY_TYP }, PALIWA_KEY_ID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the fuel type with the given rowId to the typ passed in
	 * 
	 * @param rowId
	 *            id of fuel type to update
	 * @param typ
	 *            new fuel type value
	 * @return true if the fuel type was successfully updated, false otherwise
	 */
	public boolean updatePaliwo(long rowId, String typ) {
		ContentValues args = new ContentValues();
		args.put(PALIWA_KEY_TYP, typ);

		return mDb.update(TABELA_PALIWA, args, PALIWA_KEY_ID + "=" + rowId,
				null) > 0;
	}

	public long dodajStacje(String nazwa) {
		long id = -1;
		ContentValues wpis = new ContentValues();
		wpis.put(STACJE_KEY_NAZWA, nazwa);
		try {
			id = mDb.insertOrThrow(TABELA_STACJE, null, wpis);
		} catch (SQLiteConstraintException e) {
		}

		return id;
	}

	public Cursor pobierzNazwyStacji() {
		String kolumny[] = { STACJE_KEY_ID, STACJE_KEY_NAZWA };
		Cursor cursor = mDb.query(TABELA_STACJE, kolumny, null, null, null,
				null, STACJE_KEY_NAZWA + " ASC");
		return cursor;
	}

	public Cursor pobierzNazwyStacji(String filtr) {
		String kolumny[] = { STACJE_KEY_ID, STACJE_KEY_NAZWA };
		String where = null;
		String[] whereArgs = null;
		if (filtr != null) {
			where = STACJE_KEY_NAZWA + " LIKE ?";
			whereArgs = new String[] { filtr + "%" };
		}

		Cursor cursor = mDb.query(TABELA_STACJE, kolumny, where, whereArgs,
				null, null, STACJE_KEY_NAZWA + " ASC");
		return cursor;
	}

	/**
	 * Sprawdzam, czy baza juz istnieje
	 * 
	 * @return true, jesli baza exists, false jesli nie istnieje
	 */
	public boolean dataBaseExists() {
		File f = mCtx.getDatabasePath(BAZADANYCH);
		if (f.exists())
			return true;
		else
			return false;
	}

	/**
	 * Zwraca true, jesli baza jest otwarta Zwraca false, jesli baza jest
	 * zamknieta albo nie istnieje
	 */
	public boolean isOpen() {
		return otwarta;
	}
}
