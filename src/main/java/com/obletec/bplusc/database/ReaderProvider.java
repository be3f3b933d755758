/*
 * Exposes one SQLite database, opened through ReaderOpenHelper, as content URIs under a single
 * authority, and routes each call through one static UriMatcher. Each registered URI is either a
 * table path, meaning the whole table, or that path plus a numeric segment, meaning one row whose
 * key column differs by table. query, update and delete branch on the matched code to pick the
 * table and, for single-row codes, narrow the where clause with the id taken from path segment 1;
 * insert accepts only table-path codes. The matcher and the per-table projection maps are static,
 * built once in the static initializer, and shared by all instances. Queries register for change
 * notifications on the caller's URI, and every update and delete, plus each successful insert,
 * fires one.
 */
package com.obletec.bplusc.database;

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
import android.text.TextUtils;

import com.obletec.bplusc.util.NLog;

import java.util.HashMap;

/**
 * Callers reach it through a ContentResolver; onCreate only builds the helper, so the database is
 * opened by the first query or write.
 */
public class ReaderProvider extends ContentProvider {

    /**
     * Table names used both as SQL table names and, for most routes, as the URI path; the bookmark
     * route uses the path bookmark but reads and writes SYSTEM_BOOKMARK_TABLE_NAME.
     */
    public static final String CHANNEL_TABLE_NAME = "channel";
    public static final String CATALOG_TABLE_NAME = "catalog";
    public static final String USER_BOOKMARK_TABLE_NAME = "userbookmark";
    public static final String SYSTEM_BOOKMARK_TABLE_NAME = "systembookmark";
    public static final String FOLDER_TABLE_NAME = "folder";
    public static final String DOCUMENT_TABLE_NAME = "document";
    public static final String DOWNLOAD_TABLE_NAME = "download";
    public static final String FASCICLE_TABLE_NAME = "fascicle";
    public static final String SHELF_BOOKMARK_TABLE_NAME = "shelfbookmark";
    public static final String USER_CLICK_COUNT_TABLE_NAME = "userclickcount";
    public static final String WELCOME_INFO_TABLE_NAME = "welcomeinfo";
    public static final String PUSH_INF_TABLE_NAME = "pushinf";
    public static final String GEXIN_PUSH_TABLE_NAME = "gexinpush";
    public static final String SCRAWL_COUNT_TABLE_NAME = "scrawlcount";
    public static final String CHANNEL_TAG_TABLE_NAME = "channeltag";
    
    public static final String VERSION_DATA = "versiondata";
    public static final String RECOMMEND_BOOK = "recommendbook";
    public static final String PAPER_WELCOME = "paperwelcome";

    public static final String LOCAL_SHOPPINGCART_TABLE_NAME = "shoppingcart";

    /**
     * Maps a URI to one of the codes below; it is built with NO_MATCH, so an unregistered URI
     * yields -1 and falls to each switch's default branch.
     */
    private static final UriMatcher mSUriMatcher;

    /**
     * Each table family gets its own hundred: the table-path code is base + 1 and the single-row
     * code base + 2, so CATALOG is 201 and CATALOG_ID is 202.
     */
    private static final int CHANNEL_BASE = 100;
    private static final int CATALOG_BASE = 200;
    private static final int BOOKMARK_BASE = 300;
    private static final int DOCUMENT_BASE = 400;
    private static final int DOWNLOAD_BASE = 500;
    private static final int USER_CLICK_COUNT_BASE = 600;
    private static final int SCRAWL_COUNT_BASE = 700;
    private static final int CHANNEL_TAG_BASE = 800;

    private static final int CHANNELS = CHANNEL_BASE + 1;
    private static final int CHANNEL_ID = CHANNEL_BASE + 2;
    private static final int CATALOG = CATALOG_BASE + 1;
    private static final int CATALOG_ID = CATALOG_BASE + 2;
    private static final int BOOKMARK = BOOKMARK_BASE + 1;
    private static final int BOOKMARK_ID = BOOKMARK_BASE + 2;
    private static final int DOCUMENT = DOCUMENT_BASE + 1;
    private static final int DOCUMENT_ID = DOCUMENT_BASE + 2;
    private static final int DOWNLOAD = DOWNLOAD_BASE + 1;
    private static final int DOWNLOAD_ID = DOWNLOAD_BASE + 2;
    private static final int USER_CLICK_COUNT = USER_CLICK_COUNT_BASE + 1;
    private static final int USER_CLICK_COUNT_ID = USER_CLICK_COUNT_BASE + 2;
    private static final int SCRAWL_COUNT = SCRAWL_COUNT_BASE + 1;
    private static final int SCRAWL_COUNT_ID = SCRAWL_COUNT_BASE + 2;
    /**
     * The channel tag pair follows another scheme: base + 1 (801) is registered for the bare table
     * path and base + 2 (802) for the path with a numeric id.
     */
    private static final int CHANNEL_TAG_ID = CHANNEL_TAG_BASE + 1;
    private static final int CHANNEL_TAG_TIMESTAMP = CHANNEL_TAG_BASE + 2;

    /**
     * Projection maps handed to SQLiteQueryBuilder in query; each maps a column name a caller may
     * request to the column actually selected. All entries are identity mappings, so each map acts
     * as a column list: the builder refuses a plain column name missing from the map, and a null
     * projection selects every mapped column.
     */
    private static HashMap mSChannelProjectionMap;
    private static HashMap mSContentProjectionMap;
    private static HashMap mSCatalogProjectionMap;
    private static HashMap mSBookmarkProjectionMap;
    private static HashMap mSDownloadProjectionMap;
    private static HashMap mSUserClickCountProjectionMap;
    private static HashMap mSScrawlCountProjectionMap;
    private static HashMap mSChannelTagProjectionMap;

    /**
     * Created in onCreate and used by every query and write; it is the only instance state.
     */
    private ReaderOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; getReadableDatabase or
        // getWritableDatabase does that on first use, so onCreate stays cheap and returns true to
        // signal the provider loaded.
        mOpenHelper = new ReaderOpenHelper(getContext());
        return true;
    }

    /**
     * Builds the query in two passes over the matched code: the first picks the table, projection
     * map and any id restriction, the second decides whether the caller's sort order survives. The
     * caller's selection and arguments go to the builder unchanged, and an unmatched URI throws
     * before any database work.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (mSUriMatcher.match(uri)) {
            case CHANNELS:
                qb.setTables(CHANNEL_TABLE_NAME);
                qb.setProjectionMap(mSChannelProjectionMap);
                break;

            case CHANNEL_ID:
                qb.setTables(CHANNEL_TABLE_NAME);
                qb.setProjectionMap(mSChannelProjectionMap);
                // Path segment 1 is the id that the /# pattern matched, segment 0 being the table
                // path; for channel/5 this appends id=5.
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
                break;

            case CATALOG:
                qb.setTables(CATALOG_TABLE_NAME);
                qb.setProjectionMap(mSCatalogProjectionMap);
                break;

            case CATALOG_ID:
                qb.setTables(CATALOG_TABLE_NAME);
                qb.setProjectionMap(mSCatalogProjectionMap);
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
                break;

            case BOOKMARK:
                qb.setTables(SYSTEM_BOOKMARK_TABLE_NAME);
                qb.setProjectionMap(mSBookmarkProjectionMap);
                break;

            // Bookmark rows are keyed by bookmark_id, and document and download rows by _id,
            // rather than id; update and delete use the same key columns.
            case BOOKMARK_ID:
                qb.setTables(SYSTEM_BOOKMARK_TABLE_NAME);
                qb.setProjectionMap(mSBookmarkProjectionMap);
                qb.appendWhere("bookmark_id=" + uri.getPathSegments().get(1));
                break;

            case DOCUMENT:
                qb.setTables(DOCUMENT_TABLE_NAME);
                qb.setProjectionMap(mSContentProjectionMap);
                break;

            case DOCUMENT_ID:
                qb.setTables(DOCUMENT_TABLE_NAME);
                qb.setProjectionMap(mSContentProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case DOWNLOAD:
                qb.setTables(DOWNLOAD_TABLE_NAME);
                qb.setProjectionMap(mSDownloadProjectionMap);
                break;
            case DOWNLOAD_ID:
                qb.setTables(DOWNLOAD_TABLE_NAME);
                qb.setProjectionMap(mSDownloadProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case USER_CLICK_COUNT:
                qb.setTables(USER_CLICK_COUNT_TABLE_NAME);
                qb.setProjectionMap(mSUserClickCountProjectionMap);
                break;
            case USER_CLICK_COUNT_ID:
                qb.setTables(USER_CLICK_COUNT_TABLE_NAME);
                qb.setProjectionMap(mSUserClickCountProjectionMap);
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
                break;
            case SCRAWL_COUNT:
                qb.setTables(SCRAWL_COUNT_TABLE_NAME);
                qb.setProjectionMap(mSScrawlCountProjectionMap);
                break;
            case SCRAWL_COUNT_ID:
                qb.setTables(SCRAWL_COUNT_TABLE_NAME);
                qb.setProjectionMap(mSScrawlCountProjectionMap);
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
                break;
            // The bare channeltag path lands here with no id restriction, so it reads the whole
            // table subject only to the caller's selection.
            case CHANNEL_TAG_ID:
                qb.setTables(CHANNEL_TAG_TABLE_NAME);
                qb.setProjectionMap(mSChannelTagProjectionMap);
                break;    
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The click count, scrawl count and channel tag tables ignore the caller's sort order
        String orderBy = sortOrder;

        // Re-matches the URI because the first switch kept no code; any code not listed leaves the
        // caller's order in place, null included.
        switch (mSUriMatcher.match(uri)) {
            case USER_CLICK_COUNT:
            case USER_CLICK_COUNT_ID:
                orderBy = null;
                break;
            case SCRAWL_COUNT:
            case SCRAWL_COUNT_ID:
                orderBy = null;
                break;
            case CHANNEL_TAG_ID:
                orderBy = null;
                break;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Group-by and having are null; the builder wraps the appended id text in parentheses and
        // ANDs the caller's selection after it, so channel/5 with selection name=? runs WHERE
        // (id=5) AND (name=?).
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor is returned open; the caller owns it and must close it.
        return c;
    }

    /**
     * Returns a dir MIME type for table-path codes and an item type for single-row codes; a code
     * with no case here throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (mSUriMatcher.match(uri)) {
            case CHANNELS:
                type = "vnd.android.cursor.dir/vnd.ophone.channel";
                break;

            case CHANNEL_ID:
                type = "vnd.android.cursor.item/vnd.ophone.channel";
                break;

            case CATALOG:
                type = "vnd.android.cursor.dir/vnd.ophone.catalog";
                break;

            case CATALOG_ID:
                type = "vnd.android.cursor.item/vnd.ophone.catalog";
                break;

            // The bookmark codes return the same MIME strings as the catalog codes above.
            case BOOKMARK:
                type = "vnd.android.cursor.dir/vnd.ophone.catalog";
                break;

            case BOOKMARK_ID:
                type = "vnd.android.cursor.item/vnd.ophone.catalog";
                break;
            case DOCUMENT:
                type = "vnd.android.cursor.dir/vnd.ophone.document";
                break;

            case DOCUMENT_ID:
                type = "vnd.android.cursor.item/vnd.ophone.document";
                break;
            case DOWNLOAD:
                type = "vnd.android.cursor.dir/vnd.ophone.download";
                break;
            case DOWNLOAD_ID:
                type = "vnd.android.cursor.item/vnd.ophone.download";
                break;
            case USER_CLICK_COUNT:
                type = "vnd.android.cursor.dir/vnd.ophone.userclickcount";
                break;
            case USER_CLICK_COUNT_ID:
                type = "vnd.android.cursor.item/vnd.ophone.userclickcount";
                break;
            case SCRAWL_COUNT:
                type = "vnd.android.cursor.dir/vnd.ophone.scrawlcount";
                break;
            case SCRAWL_COUNT_ID:
                type = "vnd.android.cursor.item/vnd.ophone.scrawlcount";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Only table-path codes are accepted; a URI ending in an id matches an item code that has no
     * case here and throws SQLException. The second argument of each db.insert names the column
     * SQLite sets to NULL when values is empty, so an empty ContentValues still gives a valid
     * insert statement.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mSUriMatcher.match(uri)) {
            case CHANNELS:
                rowId = db.insert(CHANNEL_TABLE_NAME, "name", values);
                break;
            case CATALOG:
                // Catalog passes no null-column hack, so an empty values makes the statement fail
                // and db.insert reports -1 instead of throwing.
                rowId = db.insert(CATALOG_TABLE_NAME, null, values);
                break;
            case BOOKMARK:
                rowId = db.insert(SYSTEM_BOOKMARK_TABLE_NAME, "content_name", values);
                break;
            case DOCUMENT:
                rowId = db.insert(DOCUMENT_TABLE_NAME, "doc", values);
                break;
            case DOWNLOAD:
                rowId = db.insert(DOWNLOAD_TABLE_NAME, "name", values);
                break;
            case USER_CLICK_COUNT:
                rowId = db.insert(USER_CLICK_COUNT_TABLE_NAME, "user_id", values);
                break;
            case SCRAWL_COUNT:
                rowId = db.insert(SCRAWL_COUNT_TABLE_NAME, "user_id", values);
                break;    
            // The bare channeltag path inserts here, with id as the null-column hack.
            case CHANNEL_TAG_ID:
                rowId = db.insert(CHANNEL_TAG_TABLE_NAME, "id", values);
                break;    
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        // db.insert returns -1 on failure, so only a positive row id is taken as success.
        if (rowId > 0) {

            // The returned and notified URI is the table URI that was written, with the new row
            // id appended. For example, row 12 gives that URI followed by "/12".
            Uri url = ContentUris.withAppendedId(uri,
                    rowId);

            getContext().getContentResolver().notifyChange(url, null);
            return url;

        }

        // A failed insert returns null and sends no change notification, so callers must check for
        // null rather than expect an exception.
        return null;
    }

    /**
     * Table-path codes pass the caller's selection through unchanged, so a null selection deletes
     * every row of that table. Single-row codes other than channel bind the id as a ? argument
     * through idWhere and idArgs, while channel splices the id into the where text.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        StringBuilder sb;
        switch (mSUriMatcher.match(uri)) {
            case CHANNELS:
                count = db.delete(CHANNEL_TABLE_NAME, selection, selectionArgs);
                break;

            case CHANNEL_ID:
                String id = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("id=").append(id);
                // The caller's selection is wrapped in parentheses before AND is added, so an OR
                // inside it cannot widen the match beyond this id; channel/3 with selection name=?
                // gives id=3 AND (name=?).
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.delete(CHANNEL_TABLE_NAME, sb.toString(),
                        selectionArgs);
                break;

            case CATALOG:
                count = db.delete(CATALOG_TABLE_NAME, selection, selectionArgs);
                break;
            case BOOKMARK:
                count = db.delete(SYSTEM_BOOKMARK_TABLE_NAME, selection, selectionArgs);
                break;
            case DOCUMENT:
                count = db.delete(DOCUMENT_TABLE_NAME, selection, selectionArgs);
                break;
            case DOWNLOAD:
                count = db.delete(DOWNLOAD_TABLE_NAME, selection, selectionArgs);
                break;
            case USER_CLICK_COUNT:
                count = db.delete(USER_CLICK_COUNT_TABLE_NAME, selection, selectionArgs);
                break;
            case SCRAWL_COUNT:
                count = db.delete(SCRAWL_COUNT_TABLE_NAME, selection, selectionArgs);
                break;
            // From here on single-row deletes bind the key as an argument; idWhere puts the key
            // placeholder first and idArgs puts the id first, and that shared order keeps each
            // value paired with its placeholder.
            case CATALOG_ID:
                count = db.delete(CATALOG_TABLE_NAME, idWhere("id", selection), idArgs(uri, selectionArgs));
                break;
            case BOOKMARK_ID:
                count = db.delete(SYSTEM_BOOKMARK_TABLE_NAME, idWhere("bookmark_id", selection), idArgs(uri, selectionArgs));
                break;
            case DOCUMENT_ID:
                count = db.delete(DOCUMENT_TABLE_NAME, idWhere("_id", selection), idArgs(uri, selectionArgs));
                break;
            case DOWNLOAD_ID:
                count = db.delete(DOWNLOAD_TABLE_NAME, idWhere("_id", selection), idArgs(uri, selectionArgs));
                break;
            case USER_CLICK_COUNT_ID:
                count = db.delete(USER_CLICK_COUNT_TABLE_NAME, idWhere("id", selection), idArgs(uri, selectionArgs));
                break;
            case SCRAWL_COUNT_ID:
                count = db.delete(SCRAWL_COUNT_TABLE_NAME, idWhere("id", selection), idArgs(uri, selectionArgs));
                break;
            // The bare channeltag path deletes by the caller's selection alone.
            case CHANNEL_TAG_ID:
                count = db.delete(CHANNEL_TAG_TABLE_NAME, selection, selectionArgs);
                break;    

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Fires even when count is 0, on the URI exactly as the caller gave it.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /** The where clause for one row by key: the row id is bound as the first argument. */
    private static String idWhere(String key, String selection) {
        // concatenateWhere returns the key test alone when selection is empty, and otherwise wraps
        // both sides: key _id with selection doc=? gives (_id=?) AND (doc=?).
        return DatabaseUtils.concatenateWhere(key + "=?", selection);
    }

    /** The row id from the URI, followed by the selection's own arguments. */
    private static String[] idArgs(Uri uri, String[] selectionArgs) {
        // Segment 1 is the digits matched by the /# pattern; they are bound as a string into the
        // key's ? slot.
        String[] id = { uri.getPathSegments().get(1) };
        // Null caller arguments leave just the id; otherwise appendSelectionArgs gives a new array
        // with the id first, so {"7"} plus {"x"} becomes {"7","x"}, matching (_id=?) AND (doc=?).
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    /**
     * Routes like delete, but every single-row code, channel included, splices the id into the
     * where text and wraps the caller's selection in parentheses, so the caller's arguments bind
     * only placeholders inside that selection. Table-path codes with a null selection update every
     * row of the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        StringBuilder sb;
        // Matches the URI once just for the log line; the switch below matches again.
        NLog.i("reader_dev", "update...mSUriMatcher.match(url)" + mSUriMatcher.match(uri));
        switch (mSUriMatcher.match(uri)) {
            case CHANNELS:
                count = db.update(CHANNEL_TABLE_NAME, values, selection,
                        selectionArgs);
                break;

            case CHANNEL_ID:
                String id = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("id=").append(id);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(CHANNEL_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;

            case CATALOG:
                count = db.update(CATALOG_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case CATALOG_ID:
                // For catalog/12 with no selection the where is just id=12; TextUtils.isEmpty
                // treats both null and an empty string as no selection.
                String catalogId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("id=").append(catalogId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(CATALOG_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;
            case BOOKMARK:
                count = db.update(SYSTEM_BOOKMARK_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case BOOKMARK_ID:
                String bookmarkId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                // Bookmark rows are keyed by bookmark_id, as in query and delete.
                sb.append("bookmark_id=").append(bookmarkId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(SYSTEM_BOOKMARK_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;

            case DOCUMENT:
                count = db.update(DOCUMENT_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case DOCUMENT_ID:
                String documentId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("_id=").append(documentId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(DOCUMENT_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;
            case DOWNLOAD:
                count = db.update(DOWNLOAD_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case DOWNLOAD_ID:
                String downloadId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("_id=").append(downloadId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(DOWNLOAD_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;

            case USER_CLICK_COUNT:
                count = db.update(USER_CLICK_COUNT_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case USER_CLICK_COUNT_ID:
                String userClickCountId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("id=").append(userClickCountId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(USER_CLICK_COUNT_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;
            // Only the table-path scrawl count update logs its selection, values and resulting row
            // count.
            case SCRAWL_COUNT: {
                NLog.i("reader_dev", "update...mSUriMatcher.match(url)....where" + selection);
                NLog.i("reader_dev", "update...mSUriMatcher.match(url)....values" + values);
                count = db.update(SCRAWL_COUNT_TABLE_NAME, values, selection, selectionArgs);
                NLog.i("reader_dev", "update...mSUriMatcher.match(url)....count" + count);
                break;
            }        
            case SCRAWL_COUNT_ID: {
                String scrawlCountId = uri.getPathSegments().get(1);
                sb = new StringBuilder();
                sb.append("id=").append(scrawlCountId);
                sb.append(!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')')
                        : "");
                count = db.update(SCRAWL_COUNT_TABLE_NAME, values, sb.toString(),
                        selectionArgs);
                break;
            }
            // The bare channeltag path updates by the caller's selection alone; a null selection
            // touches every row.
            case CHANNEL_TAG_ID:
                count = db.update(CHANNEL_TAG_TABLE_NAME, values, selection, selectionArgs);
                break;     
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, this notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    static {

        // Runs once when the class loads, before onCreate, so every instance shares the same
        // matcher and maps.
        mSUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 目录
        mSUriMatcher.addURI("com.ophone.reader", CHANNEL_TABLE_NAME,
                CHANNELS);

        // The # wildcard matches a segment of digits only, so channel/abc finds no code and each
        // method's default branch handles it.
        mSUriMatcher.addURI("com.ophone.reader", CHANNEL_TABLE_NAME
                + "/#", CHANNEL_ID);

        // 目录内容
        mSUriMatcher.addURI("com.ophone.reader", CATALOG_TABLE_NAME,
                CATALOG);

        mSUriMatcher.addURI("com.ophone.reader", CATALOG_TABLE_NAME
                + "/#", CATALOG_ID);
        // 书签
        mSUriMatcher.addURI("com.ophone.reader",
                "bookmark", BOOKMARK);

        // The bookmark routes use the path bookmark, not the table name they act on.
        mSUriMatcher.addURI("com.ophone.reader", "bookmark"
                + "/#", BOOKMARK_ID);

        // 文档内容
        mSUriMatcher.addURI("com.ophone.reader", DOCUMENT_TABLE_NAME,
                DOCUMENT);

        mSUriMatcher.addURI("com.ophone.reader", DOCUMENT_TABLE_NAME
                + "/#", DOCUMENT_ID);

        mSUriMatcher.addURI("com.ophone.reader", DOWNLOAD_TABLE_NAME,
                DOWNLOAD);

        mSUriMatcher.addURI("com.ophone.reader", DOWNLOAD_TABLE_NAME
                + "/#", DOWNLOAD_ID);
        // Appending an empty string leaves the path as the bare table name.
        mSUriMatcher.addURI("com.ophone.reader", USER_CLICK_COUNT_TABLE_NAME
                + "", USER_CLICK_COUNT);

        mSUriMatcher.addURI("com.ophone.reader", USER_CLICK_COUNT_TABLE_NAME
                + "/#", USER_CLICK_COUNT_ID);

        mSUriMatcher.addURI("com.ophone.reader", SCRAWL_COUNT_TABLE_NAME
                + "", SCRAWL_COUNT);

        mSUriMatcher.addURI("com.ophone.reader", SCRAWL_COUNT_TABLE_NAME
                + "/#", SCRAWL_COUNT_ID);
        
        // The bare channeltag path is registered under CHANNEL_TAG_ID, the code that the query,
        // insert, update and delete switches match for this table.
        mSUriMatcher.addURI("com.ophone.reader", CHANNEL_TAG_TABLE_NAME
                + "", CHANNEL_TAG_ID);

        mSUriMatcher.addURI("com.ophone.reader", CHANNEL_TAG_TABLE_NAME
                + "/#", CHANNEL_TAG_TIMESTAMP);
        
        // Channel queries may name only id, name and image, and a null projection returns those
        // three.
        mSChannelProjectionMap = new HashMap();
        mSChannelProjectionMap.put("id", "id");
        mSChannelProjectionMap.put("name", "name");
        mSChannelProjectionMap.put("image", "image");

        // Document queries may name _id, request and doc; _id is also the key the single-row
        // document routes filter on.
        mSContentProjectionMap = new HashMap();
        mSContentProjectionMap.put("_id",
                "_id");
        mSContentProjectionMap.put("request",
                "request");
        mSContentProjectionMap.put("doc",
                "doc");
        mSCatalogProjectionMap = new HashMap();
        mSCatalogProjectionMap.put("id", "id");
        mSCatalogProjectionMap.put("order_id",
                "order_id");
        mSCatalogProjectionMap.put("name", "name");
        mSCatalogProjectionMap.put("recommend",
                "recommend");
        mSCatalogProjectionMap.put("has_child",
                "has_child");
        mSCatalogProjectionMap.put("image", "image");
        mSCatalogProjectionMap.put("type", "type");
        mSCatalogProjectionMap.put("parent", "parent");

        // Bookmark queries can return only these eight content, chapter, logo and position
        // columns.
        mSBookmarkProjectionMap = new HashMap();
        mSBookmarkProjectionMap.put("content_id", "content_id");
        mSBookmarkProjectionMap.put("content_type", "content_type");
        mSBookmarkProjectionMap.put("content_name", "content_name");
        mSBookmarkProjectionMap.put("chapter_id", "chapter_id");
        mSBookmarkProjectionMap.put("chapter_name", "chapter_name");
        mSBookmarkProjectionMap.put("big_logo", "big_logo");
        mSBookmarkProjectionMap.put("small_logo", "small_logo");
        mSBookmarkProjectionMap.put("position", "position");

        // The widest map; any download column a caller requests must be one of these names.
        mSDownloadProjectionMap = new HashMap();
        mSDownloadProjectionMap.put("_id", "_id");
        mSDownloadProjectionMap.put("name", "name");
        mSDownloadProjectionMap.put("type", "type");
        mSDownloadProjectionMap.put("size", "size");
        mSDownloadProjectionMap.put("uri", "uri");
        mSDownloadProjectionMap.put("content_id", "content_id");
        mSDownloadProjectionMap.put("content_name", "content_name");
        mSDownloadProjectionMap.put("download_time", "download_time");
        mSDownloadProjectionMap.put("path", "path");
        mSDownloadProjectionMap.put("send_url", "send_url");
        mSDownloadProjectionMap.put("download_size",
                "download_size");
        mSDownloadProjectionMap.put("image_path",
                "image_path");
        mSDownloadProjectionMap.put("charge_mode",
                "charge_mode");
        mSDownloadProjectionMap.put("content_type",
                "content_type");
        mSDownloadProjectionMap.put("chapter_id",
                "chapter_id");
        mSDownloadProjectionMap.put("speed",
                "speed");
        mSDownloadProjectionMap.put("image_uri",
                "image_uri");
        mSDownloadProjectionMap.put("chapter_name",
                "chapter_name");
        mSDownloadProjectionMap.put("page",
                "page");
        mSDownloadProjectionMap.put("desc",
                "desc");
        mSDownloadProjectionMap.put("initial",
                "initial");
        mSDownloadProjectionMap.put("update_order",
                "update_order");
        mSDownloadProjectionMap.put("mime_type",
                "mime_type");
        mSDownloadProjectionMap.put("read_progress",
                "read_progress");
        mSDownloadProjectionMap.put("is_ordered",
                "is_ordered");
        // Click count queries may name id, user_id and count.
        mSUserClickCountProjectionMap = new HashMap<String, String>();
        mSUserClickCountProjectionMap.put("id", "id");
        mSUserClickCountProjectionMap.put("user_id", "user_id");
        mSUserClickCountProjectionMap.put("count", "count");

        // Keys and values must match the table's column names exactly, since the builder puts each
        // value into the SQL as written.
        mSScrawlCountProjectionMap = new HashMap<String, String>();
        mSScrawlCountProjectionMap.put("id", "id");
        mSScrawlCountProjectionMap.put("user_id", "user_id");
        mSScrawlCountProjectionMap.put("user_clicked_falg",
                "user_clicked_falg");
        mSScrawlCountProjectionMap.put("user_comic_clicked_falg",
                "user_comic_clicked_falg");
        mSScrawlCountProjectionMap.put("user_magzine_clicked_falg",
                "user_magzine_clicked_falg");
        mSScrawlCountProjectionMap.put("user_bookshelf_clicked_falg",
                "user_bookshelf_clicked_falg");
        mSScrawlCountProjectionMap.put("user_book_clicked_falg",
                "user_book_clicked_falg");
        mSScrawlCountProjectionMap.put("user_mnpaper_clicked_falg",
                "user_mnpaper_clicked_falg");
        mSScrawlCountProjectionMap.put("user_mnpaper_menu_clicked_falg",
        		"user_mnpaper_menu_clicked_falg");
        mSScrawlCountProjectionMap.put("client_version",
                "client_version");
        mSScrawlCountProjectionMap.put("magzine_client_version",
                "magzine_client_version");
        mSScrawlCountProjectionMap.put("comic_client_version",
                "comic_client_version");
        mSScrawlCountProjectionMap.put("bookshelf_client_version",
                "bookshelf_client_version");
        mSScrawlCountProjectionMap.put("book_client_version",
                "book_client_version");
        mSScrawlCountProjectionMap.put("mnpaper_client_version",
                "mnpaper_client_version");
        mSScrawlCountProjectionMap.put("mnpaper_menu_client_version",
        		"mnpaper_menu_client_version");   
        
        // Channel tag queries can return only id and timestamp.
        mSChannelTagProjectionMap = new HashMap<String, String>();
        mSChannelTagProjectionMap.put("id", "id");
        mSChannelTagProjectionMap.put("timestamp", "timestamp");
    }

}
