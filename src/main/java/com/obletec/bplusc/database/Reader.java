package com.obletec.bplusc.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants-only holder for the content provider contract. Each nested class names one table's
 * columns and, where it has one, the URI that reaches that table through this authority.
 */
public final class Reader {
    /**
     * Every table URI below is built from this string. Changing it moves all of them at once, so
     * it has to keep matching the authority the provider is registered under.
     */
    public static final String AUTHORITY = "com.ophone.reader";
    /**
     * This is the root URI. The per-table URIs add one path segment to it, and the authority part
     * is the only thing they share.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private so the class cannot be instantiated. It exists only to carry constants.
     */
    private Reader() {
    }

    /**
     * Columns of the document table. _ID and _COUNT come from BaseColumns, so they are not
     * declared again here.
     */
    public static final class Document implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader document.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.document";

        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader document.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.document";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI, "/document");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The download info of doc.
         * <P> Type: TEXT </P>
         */
        public static final String DOC = "doc";

        /**
         * No column type is given for this one.
         */
        public static final String REQUEST = "request";

        /**
         * Private so this holder cannot be instantiated, like every other table class here.
         */
        private Document() {
        }
    }

    /**
     * 目录表格
     */
    public static final class Catalog implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader catalog.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.catalog";

        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader catalog.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.catalog";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI, "/catalog");

        /**
         * The unique id
         * <P> Type: TEXT </P>
         */
        public static final String ID = "id";

        /**
         * The parent id
         * <P> Type: TEXT </P>
         */
        public static final String PARENT = "parent";

        /**
         * The name
         * <P> Type: TEXT </P>
         */
        public static final String NAME = "name";
        /**
         * The url
         * <P> Type: TEXT </P>
         */
        public static final String URL = "url";
        /**
         * The type
         * <P> Type: TEXT </P>
         */
        public static final String TYPE = "type";
        /**
         * has_child
         * <P> Type: INTEGER </P>
         */
        public static final String HAS_CHILD = "has_child";

        /**
         * order
         * <P> Type: INTEGER </P>
         */
        public static final String ORDER = "order_id";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The Recommend info of catalog.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_RECOMMEND = "recommend";

        /**
         * The image of catalog data.
         * <P> Type: TEXT </P>
         */
        public static final String IMAGE = "image";

        /**
         * Private so this holder cannot be instantiated.
         */
        private Catalog() {
        }
    }

    /**
     * Columns of the shelf bookmark table. Many of the column strings here are the same ones used
     * in UserBookmark and SystemBookmark, such as "content_id", "bookmark_id" and "read_progress".
     * A rename in one class does not carry over to the others.
     */
    public static final class ShelfBookmark implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String DATA_TYPE = "vnd.android.cursor.dir/vnd.ophone.catalog";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String DATA_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.catalog";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/shelfbookmark");

        /**
         * The content(book) Id.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_ID = "content_id";
        /**
         * The content(book) type.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_TYPE = "content_type";
        /**
         * The big logo url.
         * <P> Type: TEXT </P>
         */
        public static final String BIG_LOGO = "big_logo";

        /**
         * The small logo url.
         * <P> Type: TEXT </P>
         */
        public static final String SMALL_LOGO = "small_logo";
        /**
         * Name of content(book).
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_NAME = "content_name";
        /**
         * id of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_ID = "chapter_id";
        /**
         * Name of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_NAME = "chapter_name";
        /**
         * Name of author.
         * <P> Type: TEXT </P>
         */
        public static final String AUTHOR_NAME = "author_name";

        /**
         * The id of bookmark.
         * <P> Type: TEXT </P>
         */
        public static final String BOOKMARK_ID = "bookmark_id";

        /**
         * user.
         * <P> Type: TEXT </P>
         */
        public static final String USER = "user";

        /**
         * position.
         * <P> Type: TEXT </P>
         */
        public static final String POSITION = "position";
        /**
         * 书架投稿标志
         * <P> Type: INTEGER </P>
         */
        public static final String ADD_TO_BOOKSHELF = "add_to_bookshelf";

        /**
         * update date.
         * <P> Type: INTEGER </P>
         */
        public static final String UPDATE_DATE = "update_order";

        /**
         * update flag.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_UPDATE = "is_update";

        /**
         * stealth flag.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_STEAL = "is_steal";
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        /**
         * 阅读进度.
         * <P> Type: TEXT </P>
         */
        public static final String READ_PROGRESS = "read_progress";

        /**
         * No type is noted for this column. The column with the same string in SystemBookmark is
         * declared INTEGER.
         */
        public static final String FOLDER_ID = "folder_id";

        /**
         * bplus client recordType.
         * <P> Type: TEXT </P>
         */
        public static final String RECORDTYPE = "recordType";

        /**
         * Private so this holder cannot be instantiated.
         */
        private ShelfBookmark() {
        }
    }

    /**
     * Columns of the user bookmark table. UPDATE_ORDER holds the same string, "update_order", that
     * ShelfBookmark and SystemBookmark expose as UPDATE_DATE. Code that moves rows between these
     * tables has to pair the constants by their string, not by their name.
     */
    public static final class UserBookmark implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String DATA_TYPE = "vnd.android.cursor.dir/vnd.ophone.catalog";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String DATA_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.catalog";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/userbookmark");

        /**
         * The content(book) Id.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_ID = "content_id";
        /**
         * The content(book) type.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_TYPE = "content_type";
        /**
         * The big logo url.
         * <P> Type: TEXT </P>
         */
        public static final String BIG_LOGO = "big_logo";

        /**
         * The small logo url.
         * <P> Type: TEXT </P>
         */
        public static final String SMALL_LOGO = "small_logo";
        /**
         * Name of content(book).
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_NAME = "content_name";
        /**
         * id of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_ID = "chapter_id";
        /**
         * Name of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_NAME = "chapter_name";
        /**
         * Name of author.
         * <P> Type: TEXT </P>
         */
        public static final String AUTHOR_NAME = "author_name";

        /**
         * The id of bookmark.
         * <P> Type: TEXT </P>
         */
        public static final String BOOKMARK_ID = "bookmark_id";

        /**
         * user.
         * <P> Type: TEXT </P>
         */
        public static final String USER = "user";

        /**
         * position.
         * <P> Type: TEXT </P>
         */
        public static final String POSITION = "position";

        /**
         * update date.
         * <P> Type: INTEGER </P>
         */
        public static final String UPDATE_ORDER = "update_order";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        /**
         * 阅读进度.
         * <P> Type: TEXT </P>
         */
        public static final String READ_PROGRESS = "read_progress";

        /**
         * The latest chapter id.
         * <P> Type: TEXT </P>
         */
        public static final String LASTEST_CHAPTER_ID = "lastest_chapter_id";

        /**
         * The latest chapter name.
         * <P> Type: TEXT </P>
         */
        public static final String LASTEST_CHAPTER_NAME = "lastest_chapter_name";

        /**
         * update time.
         * <P> Type: TEXT </P>
         */
        public static final String UPDATE_TIME = "update_time";

        /**
         * isSerial.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_SERIAL = "is_serial";

        /**
         * Private so this holder cannot be instantiated.
         */
        private UserBookmark() {
        }
    }

    /**
     * Columns of the user click count table. ID is the column "id", which is a separate column
     * from the BaseColumns _ID, "_id". The clicked count is stored in the column "count" and is
     * typed TEXT.
     */
    public static final class UserClickCount implements BaseColumns {

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.userclickcount";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.userclickcount";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/userclickcount");

        /**
         * The unique id
         * <P> Type: TEXT </P>
         */
        public static final String ID = "id";

        /**
         * The userId
         * <P> Type: TEXT </P>
         */
        public static final String USER_ID = "user_id";

        /**
         * The userClickedCount
         * <P> Type: TEXT </P>
         */
        public static final String USER_CLICKED_COUNT = "count";

        /**
         * Private so this holder cannot be instantiated.
         */
        private UserClickCount() {
        }
    }

    /**
     * Columns of the system bookmark table. The column set overlaps ShelfBookmark almost entirely,
     * and UPDATE_DATE here also maps to "update_order".
     */
    public static final class SystemBookmark implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String DATA_TYPE = "vnd.android.cursor.dir/vnd.ophone.catalog";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String DATA_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.catalog";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/systembookmark");

        /**
         * The content(book) Id.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_ID = "content_id";
        /**
         * The content(book) type.
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_TYPE = "content_type";
        /**
         * The big logo url.
         * <P> Type: TEXT </P>
         */
        public static final String BIG_LOGO = "big_logo";

        /**
         * The small logo url.
         * <P> Type: TEXT </P>
         */
        public static final String SMALL_LOGO = "small_logo";
        /**
         * Name of content(book).
         * <P> Type: TEXT </P>
         */
        public static final String CONTENT_NAME = "content_name";
        /**
         * id of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_ID = "chapter_id";
        /**
         * Name of chapter.
         * <P> Type: TEXT </P>
         */
        public static final String CHAPTER_NAME = "chapter_name";
        /**
         * Name of author.
         * <P> Type: TEXT </P>
         */
        public static final String AUTHOR_NAME = "author_name";

        /**
         * The id of bookmark.
         * <P> Type: TEXT </P>
         */
        public static final String BOOKMARK_ID = "bookmark_id";

        /**
         * user.
         * <P> Type: TEXT </P>
         */
        public static final String USER = "user";

        /**
         * position.
         * <P> Type: TEXT </P>
         */
        public static final String POSITION = "position";
        /**
         * update date.
         * <P> Type: INTEGER </P>
         */
        public static final String UPDATE_DATE = "update_order";

        /**
         * update flag.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_UPDATE = "is_update";

        /**
         * stealth flag.
         * <P> Type: INTEGER </P>
         */
        public static final String IS_STEAL = "is_steal";
        /**
         * 书架投稿标志
         * <P> Type: INTEGER </P>
         */
        public static final String ADD_TO_BOOKSHELF = "add_to_bookshelf";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        /**
         * 阅读进度.
         * <P> Type: TEXT </P>
         */
        public static final String READ_PROGRESS = "read_progress";
        /**
         * 文件夹Id.
         * <P> Type: INTEGER </P>
         */
        public static final String FOLDER_ID = "folder_id";

        /**
         * Private so this holder cannot be instantiated.
         */
        private SystemBookmark() {
        }
    }

    /**
     * Columns of the GexinPush table. ID is the INTEGER column "id", which is separate from the
     * inherited _ID. The column names are camelCase strings and must be used exactly as written.
     */
    public static final class GexinPush implements BaseColumns {

        /**
         * The id
         * <P> Type: INTEGER </P>
         */
        public static final String ID = "id";

        /**
         * isUnFold
         * <P> Type: INTEGER </P>
         */
        public static final String IS_UNFOLD = "isUnFold";

        /**
         * bType
         * <P> Type: INTEGER </P>
         */
        public static final String BTYPE = "bType";

        /**
         * recommendType
         * <P> Type: INTEGER </P>
         */
        public static final String RECOMMENDTYPE = "recommendType";

        /**
         * msg
         * <P> Type: TEXT </P>
         */
        public static final String MSG = "msg";

        /**
         * title
         * <P> Type: TEXT </P>
         */
        public static final String TITLE = "title";

        /**
         * date
         * <P> Type: TEXT </P>
         */
        public static final String DATE = "date";

        /**
         * picUrl
         * <P> Type: TEXT </P>
         */
        public static final String PICURL = "picUrl";

        /**
         * picType
         * <P> Type: TEXT </P>
         */
        public static final String PICTYPE = "picType";

        /**
         * url
         * <P> Type: TEXT </P>
         */
        public static final String URL = "url";

        /**
         * contentId
         * <P> Type: TEXT </P>
         */
        public static final String CONTENTID = "contentId";

        /**
         * catalogId
         * <P> Type: TEXT </P>
         */
        public static final String CATALOGID = "catalogId";

        /**
         * activityContType
         * <P> Type: INTEGER </P>
         */
        public static final String ACTIVITYCONTTYPE = "activityContType";

        /**
         * is_read
         * <P> Type: INTEGER </P>
         */
        public static final String IS_READ = "is_read";

        /**
         * This column has no declared type, as do the four that follow.
         */
        public static final String CHAPTERID = "chapterId";

        public static final String CONTENTTYPE = "contentType";

        /**
         * The capital R stays in the string. SQLite matches column names without regard to case,
         * so this name cannot coexist with a lowercase "recommended" column in the same table.
         */
        public static final String RECOMMENDED = "Recommended";

        public static final String EFFECTID = "effectId";

        public static final String COVER_IMG = "coverImg";

        /**
         * Private so this holder cannot be instantiated.
         */
        private GexinPush() {
        }
    }

    /*
     * 安卓登入推送信息数据表
     */

    public static final class PushInf {
        // 数据表字段
        /***
         * 日期
         */
        public static final String DATE = "date";

        /***
         * 消息ID
         */
        public static final String RECOMMEND_MSG_ID = "recommend_msg_id";

        /***
         * 消息优先级
         */
        public static final String RECOMMEND_MSG_PRIORITY = "recommend_msg_priority";

        /***
         * 消息标题
         */
        public static final String RECOMMEND_TITILE = "recommend_titile";

        /***
         * 消息内容
         */
        public static final String RECOMMEND_DESC = "recommend_desc";

        /***
         * 消息类型 1:显示在通知栏 2:直接弹出
         */
        public static final String RECOMMEND_TYPE = "recommend_type";

        /***
         * 消息终结点id
         */
        public static final String RECOMMEND_TERMINAL_NODE_ID = "recommend_terminal_node_id";

        /***
         * 类型
         */
        public static final String CONTENT_TYPE = "content_type";

        /***
         * id
         */
        public static final String CONTENT_ID = "content_id";

        /***
         * 链接地址
         */
        public static final String UES_URL = "ues_url";

        /***
         * 主键
         */
        public static final String _ID = "_id";

    }

    /**
     * Column names for the shopping cart. This class declares no CONTENT_URI or MIME types, so
     * these names are only useful to code that already knows which table or record to use.
     */
    public static final class ShoppingCartColumns implements BaseColumns {

        /**
         * The strings here are camelCase, unlike the snake_case "content_id" used by the bookmark
         * tables.
         */
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_NAME = "contentName";
        /**
         * The "count" column name is also used by UserClickCount. The two do not interfere because
         * they belong to different tables.
         */
        public static final String COUNT = "count";
        public static final String CP_ID = "cpId";
        public static final String CP_NAME = "cpName";
        public static final String DELIVER_FEE = "deliverFee";
        public static final String FEIGHT_DESC = "feightDesc";
        public static final String SINGLE_PRICE = "singlePrice";
        /**
         * The total fee and total count sit next to the per-item columns, so they are stored
         * values, not computed from the other columns.
         */
        public static final String TOTAL_FEE = "totalFee";
        public static final String TOTAL_CNT = "totalCnt";

        /**
         * Private so this holder cannot be instantiated.
         */
        private ShoppingCartColumns() {
        }
    }

    /**
     * 欢迎界面信息表
     */
    public static final class WelcomeInfo implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String DATA_TYPE = "vnd.android.cursor.dir/vnd.ophone.catalog";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String DATA_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.catalog";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/welcomeinfo");

        /**
         * Image id
         * <P> Type: Integer </P>
         */
        public static final String IMAGE_ID = "image_id";

        /**
         * user.
         * <P> Type: TEXT </P>
         */
        public static final String USER = "user";

        /**
         * image link URL
         * <P> Type: TEXT </P>
         */
        public static final String IMAGE_LINK = "image_link";

        /**
         * image description
         * <P> Type: TEXT </P>
         */
        public static final String IMAGE_DESCRIPTION = "image_description";

        /**
         * image URL
         * <P> Type: TEXT </P>
         */
        public static final String IMAGE_URL = "image_url";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * Private so this holder cannot be instantiated.
         */
        private WelcomeInfo() {
        }
    }

    /**
     * Columns of the download table. Some names here match other tables, such as "folder_id",
     * "read_progress", "update_order", "is_update" and "is_steal", while others differ; see
     * BOOK_MARK_ID below.
     */
    public static final class Download implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader download.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.download";

        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader download.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.download";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI, "/download");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The file path.
         */
        public static final String PATH = "path";

        /**
         * The file size(bytes)
         */
        public static final String SIZE = "size";

        /**
         * The downloaded file size(kb)
         */
        public static final String DOWNLOADSIZE = "download_size";

        /**
         * The download url.
         */
        public static final String SENDURL = "send_url";

        /**
         * The speed of download
         */
        public static final String SPEED = "speed";

        /**
         * The downloadedtime
         */
        public static final String DOWNLOADEDTIME = "download_time";

        /*
         * The uri
         */
        public static final String URI = "uri";

        /**
         * 文件夹id
         */
        public static final String FOLDER_ID = "folder_id";

        /**
         * This is the same column string as CONTENT_ID in the bookmark tables. Only the constant
         * name differs.
         */
        public static final String CONTENTID = "content_id";

        public static final String TYPE = "type";

        public static final String CHAPTERID = "chapter_id";

        public static final String CHAPTERNAME = "chapter_name";

        public static final String CONTENTNAME = "content_name";

        public static final String FASCICLE_ID = "fascicle_id";

        public static final String FASCICLE_NAME = "fascicle_name";

        /**
         * This string is also used by Fascicle.MIME_TYPE.
         */
        public static final String MIME_TYPE = "mime_type";

        public static final String CONTENTTYPE = "content_type";

        public static final String HAS_OCCURED_PAUSE = "has_occured_pause";

        public static final String IMAGEURI = "image_uri";

        public static final String IMAGEPATH = "image_path";

        /**
         * The column is named "desc", which is an SQL keyword. Hand-written SQL that uses it has
         * to quote the identifier, or the statement will not parse.
         */
        public static final String AUDIOBOOKDESC = "desc";

        /**
         * The same column string as READ_PROGRESS in the bookmark tables.
         */
        public static final String READ_PROGRESS = "read_progress";

        public static final String CHARGEMODE = "charge_mode";

        public static final String IS_ORDERED = "is_ordered";

        public static final String PAGE = "page";
        /**
         * The constant is named UPDATE_DATE, but the column string is "update_order". This matches
         * ShelfBookmark and SystemBookmark, not Folder.
         */
        public static final String UPDATE_DATE = "update_order";
        public static final String IS_UPDATE = "is_update";
        /**
         * The column string is "book_mark_id", with an underscore the bookmark tables'
         * "bookmark_id" lacks. The two strings do not match each other.
         */
        public static final String BOOK_MARK_ID = "book_mark_id";
        public static final String IS_STEAL = "is_steal";
        public static final String INITIAL = "initial";

        /**
         * Private so this holder cannot be instantiated.
         */
        private Download() {
        }
    }

    /**
     * Column names for version records. This class does not implement BaseColumns, so ID declares
     * "_id" directly, and it has no URI or MIME types.
     */
    public static final class Version {
        public static final String ID = "_id";
        public static final String SERVER_ADDRESS = "address";
        /**
         * The column string "type" is also used by Catalog.TYPE and Download.TYPE, each in its own
         * table.
         */
        public static final String SERVER_TYPE = "type";
        public static final String VERSION_NUMBER = "number";
        public static final String DRM_SERVICE_ADDRESS = "drm_address";
    }

    /**
     * Columns of the folder table. Its UPDATE_DATE maps to "update_date", while Download and the
     * bookmark tables map their UPDATE_DATE to "update_order".
     */
    public static final class Folder implements BaseColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.folder";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.folder";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI, "/folder");
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
        /**
         * The same "folder_id" string that Download, ShelfBookmark and SystemBookmark use, so rows
         * in those tables can refer to a folder by this value.
         */
        public static final String FOLDER_ID = "folder_id";
        public static final String FOLDER_NAME = "folder_name";
        public static final String UPDATE_DATE = "update_date";

        /**
         * Private so this holder cannot be instantiated.
         */
        private Folder() {
        }
    }

    /**
     * 栏目表
     */
    public final static class Channel implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.channel";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.channel";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI, "/channel");

        /**
         * Sorts on "name", the same column CHANNEL_NAME names, in descending order. Renaming that
         * column means changing this string as well.
         */
        public static final String DEFAULT_SORT_ORDER = "name DESC";

        /**
         * The id of channel data.
         * <P> Type: TEXT </P>
         */
        public static final String CHANNEL_ID = "id";

        /**
         * The name of channel data.
         * <P> Type: TEXT </P>
         */
        public static final String CHANNEL_NAME = "name";

        /**
         * The icon uri of channel data.
         * <P> Type: TEXT </P>
         */
        public static final String ICON_URI = "image";

        /**
         * Private so this holder cannot be instantiated.
         */
        private Channel() {
        }
    }

    /**
     * Columns of the fascicle table. Its column strings "content_id", "fascicle_id",
     * "fascicle_name", "path", "size", "mime_type" and "download_size" are the same ones Download
     * uses.
     */
    public final static class Fascicle implements BaseColumns {

        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader fascicle.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.fascicle";

        /**
         * The MIME type of {@link #CONTENT_URI} pointing to a Reader fascicle.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.fascicle";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .withAppendedPath(Reader.CONTENT_URI, "/fascicle");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /*
         * The fascical url
         */
        public static final String URL = "url";

        /**
         * The content id.
         * <P>
         * Type : INTEGER
         * </P>
         */
        public static final String CONTENT_ID = "content_id";

        /**
         * The fascicle id.
         * <P>
         * Type : INTEGER
         * </P>
         */
        public static final String FASCICLE_ID = "fascicle_id";

        /**
         * The fascicle name.
         * <P>
         * Type : TEXT
         * </P>
         */
        public static final String FASCICLE_NAME = "fascicle_name";

        /**
         * The file path.
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String PATH = "path";

        /**
         * 文件大小(Bytes)
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String SIZE = "size";

        /**
         * The mime type.
         * <P>
         * Type : TEXT
         * </P>
         */
        public static final String MIME_TYPE = "mime_type";

        /**
         * Download status.
         * <P>
         * Type ：INTEGER
         * </P>
         */
        public static final String STATUS = "status";

        /**
         * The downloaded file size(Bytes).
         * <P>
         * Type : INTEGER
         * </P>
         */
        public static final String DOWNLOADSIZE = "download_size";

        /**
         * Private so this holder cannot be instantiated.
         */
        private Fascicle() {
        }
    }

    /**
     * Intent actions.
     */
    public static final class Intents {

        /**
         * 书城
         */
        public static final String BOOKSTORE = "com.ophone.reader.BOOKSTORE";

        /**
         * 书架
         */
        public static final String BOOKMARK = "com.ophone.reader.BOOKMARK";

        /**
         * 我的空间
         */
        public static final String MYSPACE = "com.ophone.reader.MYSPACE";

        /**
         * 下载列表
         */
        public static final String DOWNLOAD = "com.ophone.reader.DOWNLOAD";

        /**
         * 待下载
         */
        public static final String DOWNLOADING = "com.ophone.reader.DOWNLOADING";

        /**
         * 已下载
         */
        public static final String DOWNLOAD_COMPLETED = "com.ophone.reader.DOWNLOADED";

    }

    /**
     * Columns of the paper welcome table. Every column besides _ID is typed TEXT, including the
     * polling time.
     */
    public static final class PaperWelcome implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String DATA_TYPE = "vnd.android.cursor.dir/vnd.ophone.paperwelcome";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String DATA_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.paperwelcome";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/paperwelcome");

        /**
         * image URL
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String IMAGE_URL = "image_url";

        /**
         * online url
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String ONLINE_URL = "online_url";

        /**
         * polling type
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String POLLING_TYPE = "polling_type";

        /**
         * polling time
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String POLLING_TIME = "polling_time";

        /**
         * The detail url
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DETAIL_URL = "detail_url";

        /**
         * The show type
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String SHOW_TYPE = "show_type";

        /**
         * The share text
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String SHARE_TEXT = "share_text";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * Private so this holder cannot be instantiated.
         */
        private PaperWelcome() {
        }
    }

    /**
     * Columns of the channel tag table. It declares a URI but no MIME types and no default sort
     * order.
     */
    public static final class ChannelTag implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/channeltag");

        /**
         * This is the column "id", separate from the inherited _ID.
         */
        public static final String CHANNEL_TAG_ID = "id";

        /**
         * The column "timestamp". Its type is not stated here.
         */
        public static final String CHANNEL_TAG_TIMESTAMP = "timestamp";

        /**
         * Private so this holder cannot be instantiated.
         */
        private ChannelTag() {
        }
    }

    /**
     * Columns of the scrawl count table. After ID and USER_ID, the columns come in pairs: a
     * clicked flag and a client version, one pair for each area.
     */
    public static final class ScrawlCount implements BaseColumns {
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * Reader categories.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ophone.scrawlcount";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * Reader category.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ophone.scrawlcount";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Reader.CONTENT_URI,
                "/scrawlcount");

        /**
         * The unique primary id.
         * <P>
         * Type: Integer
         * </P>
         */
        public static final String ID = "id";

        /**
         * The userId
         * <P>
         * Type: Integer
         * </P>
         */
        public static final String USER_ID = "user_id";

        /**
         * These first flag and version columns form the pair with no area prefix. The remaining
         * pairs each add an area word to both names.
         */
        public static final String USER_CLICKED_falg = "user_clicked_falg";
        public static final String CLIENT_VERSION = "client_version";

        public static final String USER_BOOK_CLICKED_falg = "user_book_clicked_falg";
        public static final String BOOK_CLIENT_VERSION = "book_client_version";

        public static final String USER_COMIC_CLICKED_falg = "user_comic_clicked_falg";
        public static final String COMIC_CLIENT_VERSION = "comic_client_version";

        public static final String USER_MAGZINE_CLICKED_falg = "user_magzine_clicked_falg";
        public static final String MAGZINE_CLIENT_VERSION = "magzine_client_version";

        public static final String USER_MNPAPER_CLICKED_falg = "user_mnpaper_clicked_falg";
        public static final String MNPAPER_CLIENT_VERSION = "mnpaper_client_version";

        /**
         * The constant says MEB, but both column strings say "menu". Queries go by the string.
         */
        public static final String USER_MNPAPER_MEB_CLICKED_falg = "user_mnpaper_menu_clicked_falg";
        public static final String MNPAPER_MEB_CLIENT_VERSION = "mnpaper_menu_client_version";

        public static final String USER_BOOKSHELF_CLICKED_falg = "user_bookshelf_clicked_falg";
        public static final String BOOKSHELF_CLIENT_VERSION = "bookshelf_client_version";

        /**
         * Only this constant spells FALG in capitals. Its column string follows the same lowercase
         * "_falg" pattern as the rest.
         */
        public static final String USER_LISTEN_CLICKED_FALG = "user_listen_clicked_falg";
        public static final String LISTEN_CLIENT_VERSION = "listen_client_version";

        /**
         * Private so this holder cannot be instantiated.
         */
        private ScrawlCount() {
        }
    }
}
