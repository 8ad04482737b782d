package tw.com.ct.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of MyContentProvider: one table "data" of cached strings by date.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "appcache.db";
	/**
	 * Raising the version runs onUpgrade, which drops every cached row.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique constraint, so the same url can appear in several rows. Dates are
		// yyyyMMdd text, so "date < ?" in validateCache compares them in date order.
		db.execSQL("CREATE TABLE data (date TEXT, url TEXT, cache_string TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only cached data: start over
		db.execSQL("DROP TABLE IF EXISTS data");
		onCreate(db);
	}
}
