/*
 * Serves two kinds of requests to the app through a content provider. openFile maps a content URI
 * to a file under the app cache directory, downloading the remote original on a cache miss and
 * returning a read-only descriptor, or nothing for preload requests. query, insert and delete work
 * on a SQLite table named "data" through DBHelper, addressing either the whole table or the rows
 * for one date, and they register and send change notifications so that open cursors stay current.
 * update changes nothing.
 */
package tw.com.ct.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zaldano.android.app.App;
import com.zaldano.android.net.SynchronousDownloader;
import com.zaldano.android.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import tw.com.ct.config.Config;

public class MyContentProvider extends ContentProvider {
    private static final String LOGTAG = "MyContentProvider";

    /**
     * Codes returned by mUriMatcher: 1 for the "date" path and 2 for "date/<value>".
     */
    private static final int INCOMING_DATE_COLLECTION = 1;
    private static final int INCOMING_DATE_SINGLE = 2;

    private static final UriMatcher mUriMatcher;
    public static final String AUTHORITY = "cn.com.melmerio.anr.provider";
    public static final String CONTENT_ROOT_URL = "content://" + AUTHORITY
            + "/";

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only URIs under Config.AUTHORITY are matched, so query, insert and delete reject any
        // other authority.
        mUriMatcher.addURI(Config.AUTHORITY, "date", INCOMING_DATE_COLLECTION);
        mUriMatcher.addURI(Config.AUTHORITY, "date/*", INCOMING_DATE_SINGLE);
    }

    /**
     * Restricts queries to the date, url and cache_string columns; SQLiteQueryBuilder rejects a
     * requested column that is not in this map.
     */
    private static HashMap<String, String> mProjectionMap;

    static {
        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put("date", "date");
        mProjectionMap.put("url", "url");
        mProjectionMap.put("cache_string",
                "cache_string");
    }

    private DBHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is opened later by the get*Database calls.
        mDbHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        Logger.d(LOGTAG, "openFile->" + uri.toString());
        String path = uri.getPath();

        // Path layout: /<pid>/<date>/<original url without scheme>
        int s0 = path.indexOf('/', 1);
        int s1 = path.indexOf('/', s0 + 1);
        int e0 = path.indexOf('/', s0);

        String pid = path.substring(1, e0);
        String date = path.substring(s0 + 1, s1);
        String orgUrl = "http://" + path.substring(s1 + 1);
        boolean isPreload = false;
        String query = uri.getQuery();
        if (query != null) {
            // A bare "preload" query marks the request and is not sent on; any other query is
            // added to the remote URL, and so to the cache name built from it.
            if (query.equals("preload")) {
                isPreload = true;
            } else {
                orgUrl += "?" + query;
            }
        }

        if (orgUrl == null || date == null) {
            throw new FileNotFoundException("Invalid parameters.");
        }

        StringBuilder fpath = new StringBuilder();
        fpath.append(App.getCacheDirPath()).append(pid).append("/")
                .append(date).append("/");
        fpath.append(Config.toCacheName(orgUrl));

        File outFile = new File(fpath.toString());
        // Both the file and its pid/date folder must resolve inside the cache directory, which
        // rejects segments such as ".." that would climb out of it.
        if (!isInCacheDir(fpath.toString())
                || !isInCacheDir(App.getCacheDirPath() + pid + "/" + date)) {
            throw new FileNotFoundException("Invalid parameters.");
        }
        Logger.d(LOGTAG, "Searching file cache->" + fpath.toString());
        if (!outFile.exists()) {
            Logger.d(LOGTAG, "NOT exist in file cache, download it!");
            // On a cache miss the file is downloaded synchronously into cache/pid/date, so the
            // calling thread blocks until the download ends.
            SynchronousDownloader loader = new SynchronousDownloader();
            boolean isSuccess = loader.downloadSaveFile(orgUrl,
                    App.getCacheDirPath() + pid + "/" + date,
                    Config.toCacheName(orgUrl));
            if (!isSuccess) {
                Logger.e(LOGTAG, "Failed to download file : " + loader.getError().getMessage());
                // A download failure reaches the caller as FileNotFoundException carrying the
                // downloader's error message.
                throw new FileNotFoundException(loader.getError().getMessage());
            }
        } else {
            Logger.d(LOGTAG, "Return from file cache!");
        }

        Logger.d(LOGTAG, "File path->" + outFile.getAbsolutePath());

        // A preload ends once the file is on disk and returns no descriptor; any other request
        // gets the cached file opened read-only.
        return isPreload ? null : ParcelFileDescriptor.open(outFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Compares canonical paths so that symlinks and ".." are resolved first; a separator is added
     * to the base so a sibling folder whose name merely begins with the cache folder's name does
     * not pass. IOException is turned into FileNotFoundException to fit openFile's throws clause.
     */
    private static boolean isInCacheDir(String path)
            throws FileNotFoundException {
        try {
            String base = new File(App.getCacheDirPath()).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Logger.d(LOGTAG, "query->" + uri.toString() + ", " + selection + "( "
                + selectionArgs + " )");
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (mUriMatcher.match(uri)) {
        case INCOMING_DATE_COLLECTION:
            qb.setTables("data");
            qb.setProjectionMap(mProjectionMap);
            break;
        case INCOMING_DATE_SINGLE:
            qb.setTables("data");
            qb.setProjectionMap(mProjectionMap);
            // For "date/<value>" the second path segment becomes an escaped date= condition, which
            // the builder ANDs with any selection from the caller.
            qb.appendWhere("date=");
            qb.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order given, rows come back ordered by date.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "date";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);

        // Lets the cursor be notified by the notifyChange calls in insert and delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Logger.d(LOGTAG, "insert->" + uri.toString() + "\n" + initialValues);

        // Inserts are accepted only on the collection URI, never on a single-date URI.
        if (mUriMatcher.match(uri) != INCOMING_DATE_COLLECTION) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // The values are copied so that filling in a missing date does not change the caller's
            // object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (values.containsKey("date") == false) {
            values.put("date", Config.NowDateString());
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = db.insert("data", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row ID yields a URI,
        // built from Config.ContentURI(null) and that ID; every other result throws SQLException.
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(Config.ContentURI(null),
                    rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.d(LOGTAG, "delete->" + uri.toString());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        String date;
        switch (mUriMatcher.match(uri)) {
        case INCOMING_DATE_COLLECTION:
            count = db.delete("data", selection, selectionArgs);
            break;
        case INCOMING_DATE_SINGLE:
            date = uri.getPathSegments().get(1);
            // The date from the URI is escaped and ANDed with the caller's selection, which is
            // wrapped in parentheses so its own OR terms cannot widen the delete.
            count = db.delete(
                    "data",
                    "date="
                            + DatabaseUtils.sqlEscapeString(date)
                            + (!TextUtils.isEmpty(selection) ? 
                                    " AND (" + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Logger.d(LOGTAG, "update->"+uri.toString());

        // Logs the request and reports zero changed rows without opening the database.
        return 0;
    }

}
