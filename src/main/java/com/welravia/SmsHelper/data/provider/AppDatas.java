package com.welravia.SmsHelper.data.provider;

import android.net.Uri;

public class AppDatas {

    /**
     * Each name string serves as the last path segment of a content URI, and the column interfaces
     * are grouped under the same names.
     */
    public static final String NORMAL_SMS = "normal_sms";
    public static final String VIPS = "vips";
    public static final String ANTI_HARASS = "anti_harass";
    public static final String ANTI_HISTORY = "anti_history";
    public static final String FAVORITES = "favorites";
    public static final String TIMING_SMS = "timing_sms";
    public static final String MORE_CONFIG = "more_config";
    public static final String CATEGORY = "category";
    public static final String MESSAGE = "message";
    public static final String COMPANY = "company";
    public static final String AUTO_REPLY_KEYWORDS = "auto_reply_keywords";
    public static final String AUTO_REPLY_BY_GROUP_CONTENT = "auto_reply_by_group_content";
    public static final String AUTO_REPLY_RECORDS = "auto_reply_records";
    public static final String BATCH_GROUP_REPLY = "batch_group_reply";
    public static final String NOTICE = "notice";
    public static final String APP_INFO = "app_info";
    public static final String DECRYPT = "decrypt";
    public static final String MMS_CONTENT = "mms_content";
    /**
     * The constant name and its value differ in wording and in case, so search by the value when
     * tracing the table.
     */
    public static final String SMSENCRYPT_BLACK_WHITE = "smsEncrypt_list";
    public static final String IP_SMS = "ip_sms";
    public static final String MMS_STATICS = "mms_statics";
    /**
     * No content URI in this class is built from this name, from SMSENCRYPT_BLACK_WHITE or from
     * MMS_STATICS.
     */
    public static final String MULTI_THREAD_DOWMLOAD = "multi_thread_download";
    
    /**
     * This is the host part of every URI below, so changing it changes all of them together.
     */
    public static final String AUTHORITY = "com.welravia.SmsHelper";
    /**
     * This is an SQL ORDER BY fragment that sorts rows by _id ascending.
     */
    public static final String DEFAULT_SORT_ORDER = "_id asc";

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE_DIR = 
        "vnd.android.cursor.dir/mms";
    
    /**
     * The mime type of a single item.
     */
    
    public static final String CONTENT_TYPE_ITEM = 
        "vnd.android.cursor.item/mms";
    
    public static final Uri CONTENT_NORMAL_SMS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + NORMAL_SMS);
    
    public static interface NormalSmsColumn {
        
        /**
         * Every table interface except MmsStaticsColumn declares an _id column.
         */
        public static final String ID = "_id";
        public static final String CONTENT = "content";
    }

    /**
     * VipCache both queries this URI and observes it for changes, so writes through it refresh the
     * VIP cache.
     */
    public static final Uri CONTENT_VIPS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + VIPS);
    /**
     * VipCache reads these columns by position, ID at index 0 and NUMBER at index 1, so reordering
     * its projection must keep that mapping.
     */
    public static interface VipsColumn {
        
        public static final String ID = "_id";
        
        /**
         * VipData keys its cache by this value.
         */
        public static final String NUMBER = "number";
    }
    
    public static final Uri CONTENT_ANTI_HARASS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + ANTI_HARASS);
    public static interface AntiHarassColumn {
        
        public static final String ID = "_id";
        
        /**
         * The table pairs a target string with a type column; how type values are encoded is not
         * declared here.
         */
        public static final String TARGET = "target";
        public static final String TYPE = "type";
    }
    
    public static final Uri CONTENT_ANTI_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/"
            + ANTI_HISTORY);
    public static interface AntiHistoryColumn {
        
        public static final String ID = "_id";
        
        public static final String NUMBER = "number";
        /**
         * The column value is create_date here and in FavoritesColumn, but created_date in the
         * later tables, so the two spellings must not be merged.
         */
        public static final String CREATED_DATE = "create_date";
        public static final String CONTENT = "content";
    }
    
    public static final Uri CONTENT_FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/"
            + FAVORITES);
    public static interface FavoritesColumn {
        
        public static final String ID = "_id";
        
        public static final String CONTENT = "content";
        public static final String SOURCE = "source";
        public static final String CREATED_DATE = "create_date";
    }
    
    public static final Uri CONTENT_TIMING_SMS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TIMING_SMS);
    public static interface TimingSmsColumn {
        public static final String ID = "_id";

        public static final String CONTENT = "content";
        /**
         * The column name is plural, unlike the single number columns in the other tables.
         */
        public static final String NUMBERS = "numbers";
        public static final String FREQUENCY = "frequency";
        public static final String TIMING_DATE = "timing_date";
        public static final String IS_OPEN = "is_open";
        /**
         * Together with frequency and timing_date, this column is stored per row; no codes for
         * them are declared here.
         */
        public static final String TIMER_INDEX = "timer_index";
    }
    
    public static final Uri CONTENT_MORE_CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/"
            + MORE_CONFIG);
    public static interface MoreConfigColumn {
        public static final String ID = "_id";

        public static final String TITLE = "title";
        public static final String ICON_PRESSED = "icon_pressed";
        /**
         * Each icon state has both a stored icon column and a URL column.
         */
        public static final String ICON_PRESSED_URL = "icon_pressed_url";
        public static final String ICON_NORMAL = "icon_normal";
        public static final String ICON_NORMAL_URL = "icon_normal_url";
        public static final String ACTION = "action";
        public static final String OPEN = "open";
        /**
         * The sort columns here and in the category and app_info tables share the name sort.
         */
        public static final String SORT = "sort";
    }
    
    public static final Uri CONTENT_CATEGORY_URI = Uri.parse("content://" + AUTHORITY + "/"
            + CATEGORY);
    public static interface CategoryColumn {
        public static final String ID = "_id";

        public static final String NAME = "name";
        public static final String ICON_URL = "icon_url";
        public static final String ICON = "icon";
        public static final String SORT = "sort";
        public static final String MSG_COUNT = "msg_count";
        /**
         * The group_id column name also appears in the auto-reply-by-group and batch-reply tables.
         */
        public static final String GROUP_ID = "group_id";
    }
    
    public static final Uri CONTENT_MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/"
            + MESSAGE);
    public static interface MessageColumn {
        public static final String ID = "_id";
        
        public static final String BODY = "body";
        /**
         * The message table links to category through category_id.
         */
        public static final String HOT = "hot";
        public static final String CATEGORY_ID = "category_id";
    }


    public static final Uri CONTENT_COMPANY_URI = Uri.parse("content://" + AUTHORITY + "/"
            + COMPANY);
    public static interface CompanyColumn {
        public static final String ID = "_id";

        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String ICON = "icon";
        public static final String TYPE = "type";
    }

    /**
     * Only keywords, type and created_date are declared beyond _id.
     */
    public static final Uri CONTENT_AUTO_REPLY_KEYWORDS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + AUTO_REPLY_KEYWORDS);
    public static interface AutoReplyKeywordsColumn {
        public static final String ID = "_id";
        public static final String KEYWORDS = "keywords";
        public static final String TYPE = "type";
        public static final String CREATED_DATE = "created_date";
    }
    
    public static final Uri CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + AUTO_REPLY_BY_GROUP_CONTENT);
    public static interface AutoReplyByGroupContentColumn {
        public static final String ID = "_id";
        public static final String GROUP_ID = "group_id";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";
        /**
         * The open column name is also used in more_config and batch_group_reply.
         */
        public static final String OPEN = "open";
    }
    
    public static final Uri CONTENT_AUTO_REPLY_RECORDS_URI = Uri.parse("content://" + AUTHORITY + "/"
            + AUTO_REPLY_RECORDS);
    public static interface AutoReplyRecordsColumn {
        public static final String ID = "_id";
        public static final String NUMBER = "number";
        public static final String CONTENT = "content";
        public static final String CREATED_DATE = "created_date";
    }
    
    public static final Uri CONTENT_BATCH_GROUP_REPLY_URI = Uri.parse("content://" + AUTHORITY + "/"
            + BATCH_GROUP_REPLY);
    public static interface BatchGroupReplyColumn {
        public static final String ID = "_id";
        public static final String CONTENT = "content";
        public static final String GROUP_ID = "group_id";
        public static final String OPEN = "open";
        /**
         * The column is named for a set of contact ids held in one column; no separator is
         * declared here.
         */
        public static final String CONTACT_IDS = "contact_ids";
    }

    public static final Uri CONTENT_NOTICE_URI = Uri.parse("content://" + AUTHORITY + "/"
            + NOTICE);
    public static interface NoticeColumn {
        public static final String ID = "_id";
        public static final String TYPE = "type";
        public static final String CREATED_DATE = "created_date";
        /**
         * Notices carry both a created_date and a separate publish_date.
         */
        public static final String PUBLISH_DATE = "publish_date";
        public static final String CONTENT = "content";
    }

////////////////sms encrypt start//////////////////////////////    
    public static interface SmsEncryptList{
        	/**
        	 * This interface has no matching content URI or table-name constant; its column
        	 * constants are spaced inconsistently but are otherwise ordinary string constants.
        	 */
        	public static final String ID = "_id";
	        	public static final String NAME = "name";//联系人
	        	public static final String PHONE = "phone";
	        	public static final String REMARKS = "remarks";//备注
    }
    public static final Uri CONTENT_IP_SMS_URI = Uri.parse("content://" + AUTHORITY
            + "/" + IP_SMS);
    public static interface IpSmsColumn {
    	    public static final String ID = "_id";
    	    // 目的号码
    	    public  static final String DEST_ADDRESS = "dest_address";
    	    //  短信内容
    	    public  static final String BODY = "body";
    	    //  发送回执id or 收件回执id
    	    public  static final String MSG_ID = "msg_id";
    	    /**
    	     * The send time is kept apart from the row's creation time.
    	     */
    	    public  static final String SEND_DATE = "send_date";
    	    public  static final String CREATED_DATE = "created_date";
    	    public  static final String RESULT = "result";
    	    
    	    /**
    	     * The three codes, -1, 0 and 1, are distinct integers declared next to the result
    	     * column.
    	     */
    	    public static final int RESULT_CODE_READY = -1;
    	    public static final int RESULT_CODE_SUCCESS = 0;
    	    public static final int RESULT_CODE_FAIL = 1;
    	    
    	    
    }
    
	/**
     * 数据表multi_thread_download
     */
    public static interface MultiThreadDownloadColumn {

        /**
         * No content URI is declared for this table in this class.
         */
        public static final String ID = "_id";
        public static final String FILE_URL = "file_url";
        /**
         * Along with file_url, the thread_id column distinguishes rows for the same download; size
         * and total_size are stored side by side.
         */
        public static final String THREAD_ID = "thread_id";
        public static final String TOTAL_SIZE = "total_size";
        public static final String SIZE = "size";
        public static final String CREATED_DATE = "created_date";
    }
    /**
     * 数据表mms_statics
     */
    public static interface MmsStaticsColumn {

        /**
         * There is no _id column, unlike every other table interface here.
         */
        public static final String SMS_COUNT = "sms_count";
        public static final String MMS_COUNT = "mms_count";
        public static final String LAST_UPDATE_DATE = "last_update_date";
    }
    /**
     * 数据表mms_content
     */
    public static final Uri CONTENT_MMS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + MMS_CONTENT);

    /**
     * Its category_id column name matches the one in MessageColumn.
     */
    public static interface MmsContentColumn {

        public static final String ID = "_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String ICON_URL = "icon_url";
        public static final String ICON = "icon";
    }
    /**
     * 数据表decrypt
     */
    public static final Uri CONTENT_DECRYPT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + DECRYPT);

    public static interface DecryptColumn {

        public static final String ID = "_id";
        public static final String NUMBER = "number";
        /**
         * Rows pair a number with a state; no state codes are declared here.
         */
        public static final String STATE = "state";
    }
	/**
     * 数据表appinfo
     */
    public static final Uri CONTENT_APP_INFO_URI = Uri.parse("content://"
            + AUTHORITY + "/" + APP_INFO);

    public static interface AppInfoColumn {

        public static final String ID = "_id";
        public static final String SUB_TITLE = "sub_title";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String ICON_URL = "icon_url";
        public static final String ICON = "icon";
        public static final String APP_ID = "app_id";
        public static final String URL_TYPE = "url_type";
        public static final String CONTENT = "content";
        public static final String SORT = "sort";
        /**
         * The leading underscore sets this value apart from the other names; _count is also the
         * name Android's BaseColumns uses for a row count.
         */
        public static final String NEW = "_new";
        public static final String TYPE = "type";
        public static final String COUNT = "_count";
    }
    /**
     * This interface has no content URI, and its constants are lower camel case with values in the
     * same case, unlike the snake_case columns elsewhere.
     */
    public static interface ShareInfoColumn{
            public static final String id = "_id";
            public static final String name = "name";
            public static final String type = "type";
            public static final String area = "area";
            public static final String content = "content";
            /**
             * These values are mixed-case, so any SQL that quotes them must match the exact case.
             */
            public static final String urlType = "urlType";
            public static final String url = "url";
            public static final String info = "info";
            public static final String iconUrl = "iconUrl";
            public static final String open = "open";
            public static final String sort = "sort";
            public static final String notifyAwardResultUrl = "notifyAwardResultUrl";
            public static final String notifyUrl = "notifyUrl";
            public static final String queryShareSuccUrl = "queryShareSuccUrl";
            public static final String awardActivityId = "awardActivityId";
        }
}
