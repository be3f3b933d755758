/*
 * Builds and migrates the app's SQLite database through Android's SQLiteOpenHelper callbacks. When
 * no file exists, onCreate runs a fixed series of CREATE TABLE statements, most of them held in
 * the private create* helpers. When the stored version is lower than the requested one, onUpgrade
 * walks the tables one at a time. For each table it reads the stored CREATE statement from
 * sqlite_master, then either creates the table when it is absent or adds the missing columns with
 * ALTER TABLE when it is present. The download table can also be rebuilt: backupDownload copies
 * its rows into DownloadData objects, the table is dropped and remade by createDownload, and
 * recoverData writes the rows back.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class ReaderOpenHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which resolves it inside the app's database directory;
     * both constructors open this same file.
     */
    private static final String DATABASE_NAME = "reader.db";

    /**
     * Version requested by the one-argument constructor. A missing file leads to onCreate and then
     * this number is stored. A stored number below it leads to onUpgrade(db, stored, 25).
     */
    private static final int DATABASE_VERSION = 25;
    public static final int UPDATA_DATABASE_VERSION = 255;
    /**
     * Read only by onCreate: if it is false when the file is first created, the versiondata table
     * is not made. It is static and public, so every helper in the process shares it, and it must
     * be set before the first open to have any effect.
     */
    public static boolean autoCheckVersion = true;
    
	public ReaderOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a caller request any version. A value above the stored one reaches onUpgrade as
	 * newVersion, which feeds the version-15 check at the end of that method. A value below the
	 * stored one goes to onDowngrade, whose default implementation throws.
	 */
	public ReaderOpenHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

    /**
     * Reads every row of the existing download table into DownloadData objects so the rows survive
     * the drop-and-recreate step in onUpgrade. It returns an empty list when the table has no
     * rows.
     */
    private List backupDownload(SQLiteDatabase db)
    {
        List datas = new ArrayList();
        // Columns are read by position rather than by name. The indices below therefore follow the
        // column order of the table being replaced, which still carries fascicle_id and
        // fascicle_name, and not the order written by createDownload.
        Cursor cursor = db.rawQuery("select * from download", null);
        while (cursor.moveToNext())
        {
            DownloadData downloadData = new DownloadData();
            // Positions 4, 15, 21 and 22 are not read, so those values are not carried into the
            // backup objects.
            downloadData.id = cursor.getInt(0);
            downloadData.name = cursor.getString(1);
            downloadData.status = cursor.getInt(2);
            downloadData.totalSize = cursor.getString(3);
            downloadData.contentID = cursor.getString(5);
            downloadData.contentName = cursor.getString(6);
            downloadData.downloadTime = cursor.getLong(7);
            downloadData.localPath = cursor.getString(8);
            downloadData.URL = cursor.getString(9);
            downloadData.downloadSize = cursor.getInt(10);
            downloadData.localImagePath = cursor.getString(11);
            downloadData.chargeMode = cursor.getInt(12);
            downloadData.contentType = cursor.getString(13);
            downloadData.chapterID = cursor.getString(14);
            downloadData.imageURL = cursor.getString(16);
            downloadData.chapterName = cursor.getString(17);
            downloadData.position = cursor.getInt(18);
            downloadData.description = cursor.getString(19);
            downloadData.initial = cursor.getString(20);
            downloadData.updateDate = cursor.getLong(23);
            downloadData.mimeType = cursor.getString(24);
            downloadData.readProgress = cursor.getString(25);
            if (!"".equals(downloadData.imageURL) &&
                    !"null".equals(downloadData.imageURL) &&
                    null != downloadData.imageURL &&
                    downloadData.imageURL.contains("http://")) {
                downloadData.bigLogo = downloadData.localImagePath;
            }
            else {
                downloadData.bigLogo = downloadData.localImagePath;
            }
            downloadData.showBackGroudFlag = true;
            datas.add(downloadData);
        }
        // The cursor is closed only after the loop has read every row. Because the list holds
        // plain objects with no open cursor behind them, the caller can drop the table straight
        // afterwards.
        if (cursor != null) {
            cursor.close();
        }

        return datas;
    }

    /**
     * Creates the current download layout of thirty columns, numbered 0 to 29 in the trailing
     * notes. onCreate uses it for a new file, and onUpgrade uses it again after dropping the older
     * table, so both paths end with the same schema. The statement has no IF NOT EXISTS, so it
     * fails if a download table is already present.
     */
    private void createDownload(SQLiteDatabase db)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(" CREATE TABLE ");
        builder.append("download");
        builder.append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY,");           // no. = 0
        builder.append("name").append(" TEXT,");                         // name, 1
        builder.append("type").append(" TEXT,");                         // type, 2
        builder.append("size").append(" INTEGER,");                      // size, 3
        builder.append("uri").append(" TEXT,");                          // uri, 4
        builder.append("content_id").append(" TEXT,");                   // content id, 5
        builder.append("content_name").append(" TEXT,");                 // content name, 6
        // The LONG type name contains none of SQLite's affinity keywords, so this column gets
        // NUMERIC affinity; integer millisecond values are still stored exactly.
        builder.append("download_time").append(" LONG,");                // download time, 7
        builder.append("path").append(" TEXT,");                         // local path, 8
        builder.append("send_url").append(" TEXT,");                     // send url, 9
        builder.append("download_size").append(" INTEGER,");             // download size, 10
        builder.append("image_path").append(" TEXT,");                   // image local path, 11
        builder.append("charge_mode").append(" TEXT,");                  // charge mode, 12
        builder.append("content_type").append(" TEXT,");                 // content type, 13
        builder.append("chapter_id").append(" TEXT,");                   // chapter id, 14
        builder.append("speed").append(" TEXT,");                        // download speed, 15
        builder.append("image_uri").append(" TEXT,");                    // image url, 16
        builder.append("chapter_name").append(" TEXT,");                 // chapter name, 17
        builder.append("page").append(" INTEGER,");                      // page, 18
        builder.append("desc").append(" TEXT,");                         // description, 19
        builder.append("initial").append(" TEXT,");                      // initial, 20
        builder.append("update_order").append(" LONG,");                 // update order, 21
        builder.append("mime_type").append(" TEXT,");                    // mime type, 22
        builder.append("read_progress").append(" TEXT,");                // read progress, 23
        // Rows inserted without these two columns get is_ordered 1 and is_update -1. recoverData
        // still sets is_ordered explicitly.
        builder.append("is_ordered").append(" INTEGER DEFAULT 1,");      // is ordered, 24
        builder.append("is_update").append(" INTEGER DEFAULT -1,");      // is update, 25
        builder.append("book_mark_id").append(" TEXT ,"); // book mark id, 26
        builder.append("folder_id").append(" TEXT ,"); // folder id, 27
        builder.append("has_occured_pause").append(" INTEGER DEFAULT 0 ,"); // 28

        // This is the last column, so it has no trailing comma. When adding a column after it, a
        // comma must be added here as well, or the statement will not parse.
        builder.append("is_steal").append(" INTEGER DEFAULT 0");// is steal, 29
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Holds one row per fascicle, with its id, name, local path, URL, total and downloaded sizes,
     * status and MIME type, each tagged with a content_id. onUpgrade creates this table whenever
     * sqlite_master has no entry for it.
     */
    private void createFascicle(SQLiteDatabase db)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(" CREATE TABLE ");
        builder.append("fascicle");
        builder.append(" (");
        builder.append("_id").append(" INTEGER PRIMARY KEY,");           // no. = 0
        builder.append("content_id").append(" TEXT,");                   // content id, 1
        builder.append("fascicle_id").append(" TEXT,");                  // fascicle id, 2
        builder.append("fascicle_name").append(" TEXT,");                // fascicle name, 3
        builder.append("path").append(" TEXT,");                         // fascicle local path, 4
        builder.append("url").append(" TEXT,");                          // fascicle download url, 5
        builder.append("size").append(" INTEGER,");                      // fascicle size, 6
        builder.append("download_size").append(" INTEGER,");             // downloaded size, 7
        builder.append("status").append(" INTEGER,");                    // fascicle download status, 8
        builder.append("mime_type").append(" TEXT");                     // mime type, 9
        builder.append(");");
        db.execSQL(builder.toString());
    }
	
	/**
	 * folder_id is a TEXT primary key, so inserting an id that already exists fails under SQLite's
	 * default conflict rule. update_date gets NUMERIC affinity from its LONG type name.
	 */
	private void createFolder(SQLiteDatabase db){
		StringBuilder builder = new StringBuilder();
        builder.append(" CREATE TABLE ");
        builder.append("folder");
        builder.append(" (");
        builder.append("folder_id").append(" TEXT PRIMARY KEY,");   
        builder.append("folder_name").append(" TEXT,");  
        builder.append("update_date").append(" LONG");         
        builder.append(");");
        db.execSQL(builder.toString());
	}

	/**
	 * Every column except the integer key id is TEXT, including date and is_read. onUpgrade adds
	 * coverImg and isUnFold to older copies of this table that lack them.
	 */
	private void createGexinPush(SQLiteDatabase db){
		final String sql = "CREATE TABLE " + "gexinpush" + "("
				+ "id" + " INTEGER PRIMARY KEY,"
				+ "title" + " TEXT,"
				+ "msg" + " TEXT,"
				+ "contentId" + " TEXT,"
				+ "chapterId" + " TEXT,"
				+ "catalogId" + " TEXT,"
				+ "Recommended" + " TEXT,"
				+ "activityContType" + " TEXT,"
				+ "recommendType" + " TEXT,"
				+ "url" + " TEXT,"
				+ "contentType" + " TEXT,"
				+ "bType" + " TEXT,"
				+ "effectId" + " TEXT,"
				+ "picUrl" + " TEXT,"
				+ "picType" + " TEXT,"
				+ "date" + " TEXT,"
				+ "is_read" + " TEXT,"
				+ "coverImg" + " TEXT,"
				+ "isUnFold" + " TEXT"
				+");";
		db.execSQL(sql);
	}
	
    /**
     * Because of IF NOT EXISTS, running this against a file that already has shoppingcart changes
     * nothing. contentId is the key, so there is one row per content item, and count defaults to
     * the text '1' rather than an integer.
     */
    private void createLocalShoppingCart(SQLiteDatabase db) {
        db.execSQL("create table if not exists  shoppingcart (contentId  text Primary key, count TEXT default '1' );");
    }
    
	/**
	 * Holds the entries keyed by _id, with every other column stored as TEXT, including
	 * polling_time. onUpgrade creates it only when it is absent and never adds columns to it.
	 */
	private void createPaperWelcome(SQLiteDatabase db){
		final String sql = " CREATE TABLE "
				+ "paperwelcome"
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY,"
				+ "show_type"
				+ " TEXT,"
				+ "detail_url"
				+ " TEXT, "
				+ "image_url"
				+ " TEXT, "
				+ "share_text"
				+ " TEXT, "
				+ "polling_type"
				+ " TEXT, "
				+ "polling_time"
				+ " TEXT, "
				+ "online_url"
				+ " TEXT"
				+ ");";
		db.execSQL(sql);

	}
    
    /**
     * Seven columns are NOT NULL: recommend_msg_id, recommend_titile, recommend_desc,
     * recommend_type, content_type, ues_url and date. An insert that leaves any of them out is
     * rejected. content_id, recommend_msg_priority and recommend_terminal_node_id may be null.
     */
    private void createPushInf(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " +
                "pushinf" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY," +
                "recommend_msg_id" +
                " TEXT NOT NULL ," +
                "recommend_titile" +
                " TEXT NOT NULL ," +
                "recommend_desc" +
                " TEXT NOT NULL ," +
                "recommend_type" +
                " TEXT NOT NULL ," +
                "content_type" +
                " TEXT NOT NULL ," +
                "ues_url" +
                " TEXT NOT NULL ," +
                "content_id" +
                " TEXT," +
                "recommend_msg_priority" +
                " TEXT," +
                "recommend_terminal_node_id" +
                " TEXT," +
                "date" +
                " TEXT NOT NULL" +
                ")");
    }

    /**
     * user_id is the primary key, so the table holds one row per user. id is a plain INTEGER
     * column and not a rowid alias, because it is not the key. There are eight *_clicked_falg
     * columns defaulting to 0 and eight *_client_version TEXT columns, and onUpgrade checks for
     * each of these sixteen names.
     */
    private void createScrawlCountTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " +
                "scrawlcount" +
                " (" +
                "id" +
                " INTEGER," +
                "user_id" +
                " TEXT PRIMARY KEY," +
                "user_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_comic_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_magzine_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_bookshelf_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_book_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_mnpaper_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_mnpaper_menu_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "user_listen_clicked_falg" +
                " INTEGER DEFAULT 0," +
                
                "client_version" +
                " TEXT," +
                
                "magzine_client_version" +
                " TEXT," +
                
                "comic_client_version" +
                " TEXT," +
                
                "bookshelf_client_version" +
                " TEXT," +
                
                "book_client_version" +
                " TEXT," +
                
                "mnpaper_client_version" +
                " TEXT," +
                
                "mnpaper_menu_client_version" +
                " TEXT," +
                
                "listen_client_version" +
                " TEXT" +
                ");");
    }

    /**
     * The composite key (user, content_id) keeps one row per content item for each user, so the
     * same content_id can appear once for every user value. The layout matches systembookmark plus
     * is_steal and recordType. update_order defaults to CURRENT_TIMESTAMP, which SQLite fills with
     * the current UTC time as 'YYYY-MM-DD HH:MM:SS' text.
     */
    private void createShelfBookmark(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " +
                "shelfbookmark" +
                " (" +
                "user" +
                " TEXT," +
                "content_id" +
                " INTEGER NOT NULL, " +
                "content_name" +
                " TEXT NOT NULL, " +
                "content_type" +
                " INTEGER, " +
                "big_logo" +
                " TEXT, " +
                "small_logo" +
                " TEXT, " +
                "bookmark_id" +
                " INTEGER, " +
                "chapter_id" +
                " INTEGER, " +
                "chapter_name" +
                " TEXT, " +
                "position" +
                " INTEGER, " +
                "update_order" +
                " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "add_to_bookshelf" +
                " INTEGER DEFAULT 1, " +
                "is_update" +
                " INTEGER DEFAULT 0, " +
                "read_progress" +
                " TEXT, " +
                "folder_id" +
                " TEXT, " +
                "author_name" +
                " TEXT, " +
                "is_steal" +
                " INTEGER DEFAULT 0, " +
                "recordType" +
                " INTEGER DEFAULT 0, " +
                " PRIMARY KEY(" + "user" + ", " + "content_id" + ")" +
                ");");
    }

    /**
     * Same key and columns as shelfbookmark, without is_steal and recordType. onUpgrade adds
     * add_to_bookshelf, is_update, read_progress, folder_id and author_name to older copies.
     */
    private void createSystemBookmark(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " +
                   "systembookmark" +
                   " (" +
                   "user" +
                   " TEXT," +
                   "content_id" +
                   " INTEGER NOT NULL, " +
                   "content_name" +
                   " TEXT NOT NULL, " +
                   "content_type" +
                   " INTEGER, " +
                   "big_logo" +
                   " TEXT, " +
                   "small_logo" +
                   " TEXT, " +
                   "bookmark_id" +
                   " INTEGER, " +
                   "chapter_id" +
                   " INTEGER, " +
                   "chapter_name" +
                   " TEXT, " +
                   "position" +
                   " INTEGER, " +
                   "update_order" +
                   " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                   "add_to_bookshelf" +
                   " INTEGER DEFAULT 1, " +
                   "is_update" +
                   " INTEGER DEFAULT 0, " +
                   "read_progress" +
                   " TEXT, " +
                   "folder_id" +
                   " TEXT, " +
                   "author_name" +
                   " TEXT, " +
                   " PRIMARY KEY(" + "user" + ", " + "content_id" + ")" +
                   ");");
    }

    /**
     * Only onCreate makes this table, and only while autoCheckVersion is true. onUpgrade has no
     * step for versiondata, so a file created with the flag off keeps lacking it after upgrades.
     */
    private void createVersionType(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " +
                "versiondata" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY," +
                "type" +
                " INTEGER," +
                "address" +
                " TEXT," +
                "drm_address" +
                " TEXT," +
                "number" +
                " TEXT" +
                ");");
    }

    /**
     * Keyed by (user, image_id), so each user has at most one row per image id. image_id must be
     * non-null, while the URL, link and description may be null.
     */
    private void createWelcomePageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " +
                "welcomeinfo" +
                " (" +
                "user" +
                " TEXT," +
                "image_id" +
                " INTEGER NOT NULL, " +
                "image_url" +
                " TEXT, " +
                "image_link" +
                " TEXT, " +
                "image_description" +
                " TEXT, " +
                " PRIMARY KEY(" + "user" + ", " + "image_id" + ")" +
                ");");
    }

    /**
     * Writes each backed-up object back into the freshly created download table, one insert per
     * object, in list order.
     */
    private void recoverData(SQLiteDatabase db, List datas)
    {
        ContentValues values = new ContentValues();
        HashMap gprsMap = new HashMap();
        for (Iterator it = datas.iterator(); it.hasNext();)
        {
            DownloadData downloadData = (DownloadData) it.next();
            // The same ContentValues is reused for every row, so it is cleared first. Otherwise
            // values from the previous row would be written into columns the current row does not
            // set.
            values.clear();
            values.put("name", downloadData.name);
            // The object's status is stored in the type column, matching how backupDownload filled
            // status from position 2.
            values.put("type", downloadData.status);
            values.put("size", downloadData.totalSize);
            values.put("uri", downloadData.ticketURL);
            values.put("download_time", downloadData.downloadTime);
            values.put("content_id", downloadData.contentID);
            values.put("content_name", downloadData.contentName);
            values.put("path", downloadData.localPath);
            values.put("send_url", downloadData.URL);
            values.put("download_size", downloadData.downloadSize);
            values.put("image_path", downloadData.localImagePath);
            values.put("charge_mode", downloadData.chargeMode);
            values.put("content_type", downloadData.contentType);
            values.put("chapter_id", downloadData.chapterID);
            values.put("speed", downloadData.speed);
            values.put("image_uri", downloadData.imageURL);
            values.put("chapter_name", downloadData.chapterName);
            values.put("page", downloadData.position);
            values.put("desc", downloadData.description);
            values.put("initial", downloadData.initial);
            values.put("update_order", downloadData.updateDate);
            values.put("mime_type", downloadData.mimeType);
            values.put("is_ordered", 1);
            // No _id is supplied, so SQLite assigns rowids. In the just-created empty table, three
            // restored rows get _id 1, 2 and 3, whatever ids they had before.
            db.insert("download", null, values);
        }
    }
    
	/**
	 * Runs once, for a file with no tables. SQLiteOpenHelper wraps this call in a transaction, so
	 * if any statement throws, none of the tables are kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create the default table
		Long abc = System.currentTimeMillis();
		NLog.e("readerProvider", "create");
        db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY,name TEXT,image TEXT);");
        db.execSQL("CREATE TABLE document (_id INTEGER PRIMARY KEY,request INTEGER,doc TEXT);");
        // The recommend, has_child, parent and order_id columns default to 0. url is included
        // here, while onUpgrade adds it to catalog tables that predate it.
        db.execSQL(" CREATE TABLE catalog (id INTEGER PRIMARY KEY,name TEXT,type TEXT,recommend INTEGER DEFAULT 0,has_child INTEGER DEFAULT 0,image TEXT,parent INTEGER DEFAULT 0,order_id INTEGER DEFAULT 0,url TEXT);");
        createDownload(db);
        // The flag is read at this moment, so changing it after the file exists has no effect on
        // the schema.
        if (autoCheckVersion) {
            createVersionType(db);
        }
        createPushInf(db);

        createSystemBookmark(db);
        createShelfBookmark(db);
        createWelcomePageTable(db);

        // onUpgrade repeats this exact statement when userclickcount is missing, so any change
        // must be made in both places to keep new and upgraded files alike.
        db.execSQL("CREATE TABLE userclickcount (" +
                   "id INTEGER PRIMARY KEY," +
                   "user_id TEXT," +
                   "count INTEGER DEFAULT 0" +
                   ");");
        
        createScrawlCountTable(db);
        
        // The table is left empty here. When onUpgrade creates it, that path also seeds a row with
        // id 1.
        db.execSQL("CREATE TABLE channeltag (" +
                "id INTEGER PRIMARY KEY," +
                "timestamp TEXT" +
                ");");
        createFascicle(db);
        
        createGexinPush(db); 
        createPaperWelcome(db);
        createFolder(db);
        // Logs how many milliseconds onCreate took, measured from the value stored in abc.
        NLog.i("liujc_time", "<ReaderOpenHelper> onCreate() currentTimeMillis:" + (System.currentTimeMillis() - abc));
	}
	
	/**
	 * Apart from the final version-15 check, it works from the actual file rather than the version
	 * numbers. Each step looks up a table in sqlite_master and then creates it, adds missing
	 * columns, or drops it, so the result is the same from any older version. SQLiteOpenHelper
	 * runs this call inside one transaction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Long abc = System.currentTimeMillis();
        // fascicle table
        Cursor c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"fascicle", "table"});
        if (null == c || !c.moveToFirst())
        {
            createFascicle(db);
        }
        if (null != c)
        {
        	c.close();
        }

        // download table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                              new String[] {"download", "table"});
        // When download is absent this block does nothing, because no create branch follows.
        if (null != c && c.moveToFirst())
        {
            // The statement is read once, before any ALTER below, so every test in this block and
            // the rebuild check run against the text as it was before the upgrade. Each test is a
            // substring match on that text, so a name counts as present wherever it appears,
            // including inside a longer column name.
            String download = c.getString(0);
            if (!download.contains("image_uri"))
            {
                db.execSQL("ALTER TABLE download ADD image_uri TEXT;");
            }
            if (!download.contains("chapter_name"))
            {
                db.execSQL("ALTER TABLE download ADD chapter_name TEXT;");
            }
            if (!download.contains("page"))
            {
                db.execSQL("ALTER TABLE download ADD page INTEGER;");
            }
            if (!download.contains("desc"))
            {
                db.execSQL("ALTER TABLE download ADD desc TEXT;");
            }
            if (!download.contains("initial"))
            {
                db.execSQL("ALTER TABLE download ADD initial TEXT;");
            }
            // This runs only in the upgrade that first adds update_order. At that point page has
            // just been added without a default, so most old rows hold null and are left alone.
            // For example, a row whose page is 0 becomes -1, while a row with a null page stays
            // null.
            if (!download.contains("update_order"))
            {
                db.execSQL("ALTER TABLE download ADD update_order LONG;");
                db.execSQL("UPDATE download SET page='-1' WHERE page='0'");
            }
            if (!download.contains("mime_type"))
            {
                db.execSQL("ALTER TABLE download ADD mime_type TEXT;");
            }
            if (!download.contains("read_progress"))
            {
                db.execSQL("ALTER TABLE download ADD read_progress TEXT;");
            }
            if (!download.contains("is_ordered"))
            {
                db.execSQL("ALTER TABLE download ADD is_ordered INTEGER DEFAULT 1;");
            }
            if (!download.contains("is_update"))
            {
                db.execSQL("ALTER TABLE download ADD " + "is_update" + " INTEGER DEFAULT -1;");
            }
            if(!download.contains("book_mark_id"))
            {
                db.execSQL("ALTER TABLE download ADD " + "book_mark_id" + " TEXT ;");
            }

            if(!download.contains("folder_id"))
            {
                db.execSQL("ALTER TABLE download ADD " + "folder_id" + " TEXT ;");
            }

            if(!download.contains("has_occured_pause"))
            {
                db.execSQL("ALTER TABLE download ADD " + "has_occured_pause" + " IINTEGER DEFAULT 0;");
            }
            if (!download.contains("is_steal"))
            {
                db.execSQL("ALTER TABLE download ADD " + "is_steal" + " IINTEGER DEFAULT 0;");
            }

            // old download schema with fascicle columns: rebuild the table
            if (download.contains("fascicle_id") && download.contains("fascicle_name"))
            {
                // The backup has to come before the drop, because afterwards the rows are gone.
                List datas = backupDownload(db);
                db.execSQL("drop table download");
                // The table is recreated before recoverData runs, because the inserts need the new
                // layout to exist.
                createDownload(db);
                recoverData(db, datas);
                datas.clear();
            }
        }
        // Each cursor is closed before c is reassigned to the next sqlite_master query.
        if (null != c)
        {
        	c.close();
        }
        
        // system bookmark table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"systembookmark", "table"});
        // A missing systembookmark is created whole. An existing one has only its newer columns
        // added, each with the same default as in createSystemBookmark.
        if (null == c || !c.moveToFirst())
        {
            createSystemBookmark(db);
        }
        else
        {
            String systembookmark = c.getString(0);
            if (!systembookmark.contains("add_to_bookshelf"))
            {
                db.execSQL("ALTER TABLE " + "systembookmark"
                        + " ADD " + "add_to_bookshelf" + " INTEGER DEFAULT 1;");
            }
            if (!systembookmark.contains("is_update"))
            {
                db.execSQL("ALTER TABLE " + "systembookmark"
                        + " ADD " + "is_update" + " INTEGER DEFAULT 0;");
            }
            if (!systembookmark.contains("read_progress"))
            {
                db.execSQL("ALTER TABLE " + "systembookmark"
                        + " ADD " + "read_progress" + " TEXT;");
            }
            if (!systembookmark.contains("folder_id"))
            {
                db.execSQL("ALTER TABLE " + "systembookmark"
                        + " ADD " + "folder_id" + " TEXT;");
            }
            if (!systembookmark.contains("author_name"))
            {
                db.execSQL("ALTER TABLE " + "systembookmark"
                        + " ADD " + "author_name" + " TEXT;");
            }
        }
        if (null != c)
        {
        	c.close();
        }

        // shelf bookmark table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"shelfbookmark", "table"});
        // Same approach for shelfbookmark. is_steal and recordType get default 0, so existing rows
        // read 0 in those columns after the upgrade.
        if (null == c || !c.moveToFirst())
        {
            createShelfBookmark(db);
        }
        else
        {
            String shelfbookmark = c.getString(0);
            if(!shelfbookmark.contains("folder_id"))
            {
                db.execSQL("ALTER TABLE " + "shelfbookmark"
                        + " ADD " + "folder_id" + " TEXT ;");
            }
            if (!shelfbookmark.contains("author_name"))
            {
                db.execSQL("ALTER TABLE " + "shelfbookmark"
                        + " ADD " + "author_name" + " TEXT;");
            }
            if (!shelfbookmark.contains("is_steal"))
            {
                db.execSQL("ALTER TABLE " + "shelfbookmark"
                        + " ADD " + "is_steal" + " INTEGER DEFAULT 0;");
            }
            if (!shelfbookmark.contains("recordType"))
            {
                db.execSQL("ALTER TABLE " + "shelfbookmark"
                        + " ADD " + "recordType" + " INTEGER DEFAULT 0;");
            }
        }
        if (null != c)
        {
        	c.close();
        }

        //create WelcomeInfo table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"welcomeinfo", "table"});
        // welcomeinfo is only ever created here, never altered.
        if (null == c || !c.moveToFirst()) {
            createWelcomePageTable(db);
        }
        if (null != c)
        {
        	c.close();
        }

        //create user clicked button count table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                        new String[] {"userclickcount", "table"});
        // A missing userclickcount gets the same definition that onCreate uses.
        if (null == c || !c.moveToFirst())
        {
            db.execSQL("CREATE TABLE userclickcount (" +
                       "id INTEGER PRIMARY KEY," +
                       "user_id TEXT," +
                       "count INTEGER DEFAULT 0" +
                       ");");
        }
        if (null != c)
        {
        	c.close();
        }
        
        // scrawl count table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                        new String[]{ "scrawlcount", "table"});
        // scrawlcount is altered in place when present, and each missing flag or version column is
        // added. The else branch below creates the whole table when sqlite_master has no entry for
        // it.
        if(null != c && c.moveToFirst())
        {
        	String scrawCount = c.getString(0);
            if (!scrawCount.contains("user_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_comic_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_comic_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_magzine_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_magzine_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_bookshelf_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_bookshelf_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_book_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_book_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_mnpaper_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_mnpaper_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_mnpaper_menu_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_mnpaper_menu_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("user_listen_clicked_falg"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "user_listen_clicked_falg" + " INTEGER DEFAULT 0;");
            }
            if (!scrawCount.contains("client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "client_version" + " TEXT;");
            }
            if (!scrawCount.contains("magzine_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "magzine_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("comic_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "comic_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("bookshelf_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "bookshelf_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("book_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "book_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("mnpaper_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "mnpaper_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("mnpaper_menu_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "mnpaper_menu_client_version" + " TEXT;");
            }
            if (!scrawCount.contains("listen_client_version"))
            {
                db.execSQL("ALTER TABLE " + "scrawlcount"
                        + " ADD " + "listen_client_version" + " TEXT;");
            }
        }
        else{
        	createScrawlCountTable(db);
        }
        if (null != c)
        {
        	c.close();
        }
        
        //create channel tag table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"channeltag", "table"});
        if (null == c || !c.moveToFirst()) {
            // Unlike onCreate, this path seeds the new table with one row, id 1, holding a fixed
            // timestamp string. A file that gets channeltag here therefore starts with one row,
            // while a new file starts with none.
            db.execSQL("CREATE TABLE channeltag (" +
                       "id INTEGER PRIMARY KEY," +
                       "timestamp TEXT" +
                       ");");
            
            db.execSQL("INSERT INTO channeltag VALUES(1, '201203151111');");
        }
        c.close();    
        
        // recommendbook is dropped whenever it exists. Nothing in this class creates it again.
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[] {"recommendbook", "table"});
        if (null != c && c.moveToFirst())
        {
            db.execSQL("drop table recommendbook");
        }
        if (null != c)
        {
            c.close();
        }
        
        // push info table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[]{"pushinf", "table"});
        if(null == c || !c.moveToFirst()){
            createPushInf(db);
        }
        if (null != c)
        {
        	c.close();
        }
        
        // fascicle table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
                new String[]{"fascicle", "table"});
        if(null == c || !c.moveToFirst()){
            createFascicle(db);
        }
        if (null != c)
        {
        	c.close();
        }
        // catalog table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
				new String[] { "catalog", "table" });
		// Adds url to catalog tables that lack it. When catalog is missing, no table is created.
		if (null != c && c.moveToFirst()) {
			String catalog = c.getString(0);
			if (!catalog.contains("url")) {
				db.execSQL("ALTER TABLE " + "catalog" +
						" ADD " + "url" + " TEXT;");
			}
		}
		if (null != c)
        {
        	c.close();
        }
        
        // paper welcome table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
				new String[] { "paperwelcome", "table" });

        if (null == c || !c.moveToFirst()) {
			createPaperWelcome(db);
		}
        if (null != c)
        {
        	c.close();
        }
        // folder table
        c = db.rawQuery("select sql from sqlite_master where name=? and type=?",
				new String[] { "folder", "table" });
		if (null == c || !c.moveToFirst()) {
			createFolder(db);
		}
		if (null != c)
        {
        	c.close();
        }
        // gexinpush table
        c = db.rawQuery(
                "select sql from sqlite_master where name=? and type=?",
                new String[] { "gexinpush", "table" });
        // gexinpush is altered when present and created whole when sqlite_master has no entry for
        // it, which is the else branch below.
        if (null != c && c.moveToFirst()) {
            String gxpush = c.getString(0);
            if (!gxpush.contains("coverImg")) {
                db.execSQL("ALTER TABLE " + "gexinpush" + " ADD "
                        + "coverImg" + " TEXT;");
            }
            if (!gxpush.contains("isUnFold")) {
                db.execSQL("ALTER TABLE " + "gexinpush" + " ADD "
                        + "isUnFold" + " TEXT;");
            }
        } else {
            createGexinPush(db);
        }
        // Depends on the version numbers, not the schema. Upgrading from 15 to 25 sets
        // ReaderPreferences.mNeedFixPwd, while upgrading from 14 to 25, or from 16 to 25, leaves
        // it unchanged.
        if (oldVersion == 15 && newVersion > 15) {
			ReaderPreferences.mNeedFixPwd = true;
		}
       if ( null != c )
       {
           c.close();
       }
        // Logs how many milliseconds the whole upgrade took, measured from the value stored in
        // abc.
        NLog.i("liujc_time", "<ReaderOpenHelper> onUpgrade() currentTimeMillis:" + (System.currentTimeMillis() - abc));
    }
}
