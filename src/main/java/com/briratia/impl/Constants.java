package com.briratia.impl;

/**
 * The library's fixed texts: SQL fragments, JSON keys shared with the ad server, preference and
 * state keys, charsets, colours and labels. Grouped by the class that reads them.
 */
public final class Constants {
    private Constants() {
    }

    // RequestState: debug labels
    public static final String STATE_SUCCESS_LABEL = "success=";
    public static final String STATE_TIME_LABEL = ", time=";
    public static final String STATE_COUNT_LABEL = ", count=";

    // AdResponse: the offers reply, in both layouts
    public static final String REPLY_META = "meta";
    public static final String REPLY_STATUS = "status";
    public static final String REPLY_MESSAGE = "message";
    public static final String REPLY_TIMESTAMP = "timestamp";
    public static final String REPLY_CONNECT_TIMEOUT = "connectTimeout";
    public static final String REPLY_READ_TIMEOUT = "readTimeout";
    public static final String REPLY_COMPRESS = "compress";
    public static final String REPLY_DATA = "data";
    public static final String DATA_CIPHER_KEY = "briratia-data";
    public static final String REPLY_TTL = "ttl";
    public static final String REPLY_COUNTERS = "counters";
    public static final String REPLY_CONFIG = "config";
    public static final String REPLY_ITEMS = "items";
    // AdResponse, default reply
    public static final String DEFAULT_REPLY_MESSAGE = "default reply at ";
    public static final String DEFAULT_REPLY_DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";
    // AdResponse: counters, campaign config, items and campaigns
    public static final String COUNTER_MAX_SHOWS_KEY = "maxShows";
    public static final String COUNTER_MAX_CLICKS_KEY = "maxClicks";
    public static final String CAMPAIGN_TITLE_KEY = "title";
    public static final String CAMPAIGN_MESSAGE_KEY = "message";
    public static final String CAMPAIGN_CHANNEL_KEY = "channel";
    public static final String CAMPAIGN_PLATFORM_KEY = "platform";
    public static final String ITEM_TYPE_KEY = "type";
    public static final String ITEM_LOAD_TYPE_KEY = "loadType";
    public static final String ITEM_CLICK_TYPE_KEY = "clickType";
    public static final String ITEM_DELAY_KEY = "delay";
    public static final String ITEM_FLAG_KEY = "flag";
    public static final String ITEM_PRIORITY_KEY = "priority";
    public static final String ITEM_TRIGGERS_KEY = "triggers";
    public static final String ITEM_CAMPAIGN_KEY = "campaign";
    public static final String ITEM_SOURCE_KEY = "source";
    public static final String ITEM_HASH_KEY = "hash";
    public static final String ITEM_POSITION_KEY = "position";
    public static final String CAMPAIGN_INFO_TITLE_KEY = "title";
    public static final String CAMPAIGN_IMPRESSION_URL_KEY = "impressionUrl";
    public static final String CAMPAIGN_CLICK_URL_KEY = "clickUrl";
    public static final String CAMPAIGN_ICON_KEY = "icon";
    public static final String CAMPAIGN_PACKAGE_NAME_KEY = "packageName";
    public static final String CAMPAIGN_DESCRIPTION_KEY = "description";
    public static final String CAMPAIGN_IMAGE_URL_KEY = "imageUrl";
    public static final String CAMPAIGN_TRACKING_URL_KEY = "trackingUrl";
    public static final String CAMPAIGN_RATING_KEY = "rating";
    public static final String CAMPAIGN_SCORE_KEY = "score";
    public static final String CAMPAIGN_RATE_WEB_KEY = "rateWeb";
    public static final String CAMPAIGN_PATH_KEY = "path";
    public static final String CAMPAIGN_TOKEN_KEY = "token";
    public static final String CAMPAIGN_VIDEO_KEY = "video";
    public static final String CAMPAIGN_VIDEO_URL_KEY = "videoUrl";
    public static final String NO_VIDEO_URL = "";
    public static final String CAMPAIGN_TRUSTS_KEY = "trusts";
    public static final String CAMPAIGN_LIST_SEPARATOR = ",";
    public static final String CAMPAIGN_FLAGS_KEY = "flags";
    public static final String CAMPAIGN_ID_KEY = "id";
    public static final String CAMPAIGN_INSTALLS_KEY = "installs";
    public static final String CAMPAIGN_SIZE_KEY = "size";
    public static final String CAMPAIGN_CTA_KEY = "callToAction";
    public static final String CAMPAIGN_MD5_KEY = "md5";
    public static final String CAMPAIGN_APP_TYPE_KEY = "appType";
    public static final String CAMPAIGN_SESSION_KEY = "sessionId";

    // AdDisplayActivity
    public static final String STATE_IMPRESSION_SENT = "impressionSent";
    public static final String STATE_AD_TAG = "adTag";
    public static final String STATE_AD = "ad";
    public static final String INTERSTITIAL_BUTTON_COLOR = "#2E7D32";
    public static final String INTERSTITIAL_BACKGROUND_COLOR = "#B3000000";

    // AdViewCache and AdLandingActivity
    public static final String CACHE_KEY_WEB_VIEW = "webView";
    public static final String CACHE_KEY_CACHED_VIEW = "cachedWebView";
    public static final String LANDING_EXTRA_AD = "com.briratia.extra.AD";

    // CampaignUtils
    public static final String MARKET_PACKAGE = "com.android.vending";
    public static final String MARKET_URI_PREFIX = "market://details?id=";
    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTP_PREFIX = "http://";
    public static final String CAMP_ID_MARKER = "campId=";
    public static final String CAMP_ID_PARAM = "campId";
    public static final String PACKAGE_MARKER = "trackId=";
    public static final String PACKAGE_PARAM = "trackId";
    public static final String DEVICE_MARKER = "deviceId=";
    public static final String DEVICE_PARAM = "deviceId";
    public static final String HTTPS_REDIRECT_MARKER = "id=";
    public static final String HTTPS_REDIRECT_PREFIX = "id=";
    public static final String HTTP_REDIRECT_MARKER = "id=";
    public static final String HTTP_REDIRECT_PREFIX = "id=";
    public static final String SCHEME_ALT_A = "intent:";
    public static final String SCHEME_ALT_B = "mailto:";
    public static final String SCHEME_OTHER_A = "intent:";
    public static final String SCHEME_OTHER_B = "mailto:";
    public static final String MARKET_REPLACEMENT = "play.google.com/store/apps/details?id=";
    public static final String MARKET_LINK_PREFIX = "market://details?id=";
    public static final String MARKET_LINK_PREFIX_ALT = "market://details?id=";
    public static final String REGEX_HEAD = "^https://";
    public static final String REGEX_REPLACEMENT = "http://";
    public static final String REGEX_TAIL = "^//";
    public static final String MD5_ALGORITHM = "MD5";
    public static final String MD5_CHARSET = "UTF-8";
    public static final String UI_SCHEME = "ui://";
    public static final String UI_REPLACEMENT = "http://";
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_ZONE_ID = "UTC";
    public static final String CHARSET_GZIP_OUT = "ISO-8859-1";
    public static final String CHARSET_GZIP_IN = "ISO-8859-1";
    public static final String APK_HASH_ALGORITHM = "MD5";
    public static final String PACKAGE_HASH_ALGORITHM = "MD5";
    public static final String WEBVIEW_FACTORY_CLASS = "android.webkit.WebSettingsClassic";
    public static final String WEBVIEW_PROVIDER_CLASS = "android.webkit.WebViewClassic";
    public static final String USER_AGENT_METHOD = "getUserAgentString";
    public static final String ERROR_REGEX = "\\s+";
    public static final String ERROR_REPLACEMENT = " ";

    // XorCipher
    public static final String CIPHER_TEXT_CHARSET = "UTF-8";
    public static final String CIPHER_KEY_CHARSET = "UTF-8";
    public static final String CIPHER_DECRYPT_KEY_CHARSET = "UTF-8";
    public static final String CIPHER_DECRYPT_TEXT_CHARSET = "UTF-8";

    // ReportStore
    public static final String REPORT_STORE_TAG = "ReportStore";
    public static final String STORE_UUID_PROJECTION = "uuid";
    public static final String STORE_UUID_SELECTION = "uuid = ?";
    public static final String STORE_UPDATE_SELECTION = "uuid = ?";
    public static final String STORE_RANDOM_ID_COLUMN = "record_id";
    public static final String STORE_TIMESTAMP_COLUMN = "time";
    public static final String STORE_FLUSH_SELECTION = "uuid = ?";
    public static final String STORE_EXPIRED_SELECTION = "time < ?";
    public static final String STORE_QUERY_LIMIT = "100";
    public static final String RECORD_DEFAULT_LANGUAGE = "en";
    public static final String RECORD_DEFAULT_OS_NAME = "Android";
    public static final String RECORD_IGNORED_EXTRA = "null";
    public static final String STORE_URL_CHARSET = "UTF-8";
    public static final String STORE_CIPHER_KEY = "briratia-report";
    public static final String STORE_DELETE_SELECTION = "uuid = ?";

    // ReportDbHelper: names
    public static final String REPORT_DB_NAME = "briratia_reports.db";
    public static final String REPORT_TABLE_NAME = "reports";
    public static final String REPORT_KEY_TAG = "tag";
    public static final String REPORT_KEY_UUID = "uuid";
    public static final String REPORT_KEY_TYPE = "type";
    public static final String REPORT_KEY_TIME = "time";
    public static final String REPORT_KEY_CODE = "code";
    public static final String REPORT_KEY_SOURCE_NAME = "source_name";
    public static final String REPORT_KEY_DEVICE_NAME = "device_name";
    public static final String REPORT_KEY_MODEL = "model";
    public static final String REPORT_KEY_LANGUAGE = "language";
    public static final String REPORT_KEY_NETWORK = "network";
    public static final String REPORT_KEY_CARRIER_NAME = "carrier_name";
    public static final String REPORT_KEY_LOCATION = "location";
    public static final String REPORT_KEY_OS_NAME = "os_name";
    public static final String REPORT_KEY_OS_VERSION = "os_version";
    public static final String REPORT_KEY_APP_VERSION = "app_version";
    public static final String REPORT_KEY_PACKAGE_NAME = "package_name";
    public static final String REPORT_KEY_SDK_VERSION = "sdk_version";
    public static final String REPORT_KEY_SCHEMA_VERSION = "schema_version";
    public static final String REPORT_KEY_SDK_LEVEL = "sdk_level";
    public static final String REPORT_KEY_SCREEN_WIDTH = "screen_width";
    public static final String REPORT_KEY_SCREEN_HEIGHT = "screen_height";
    public static final String REPORT_KEY_DENSITY = "density";
    public static final String REPORT_KEY_MEMORY = "memory";
    public static final String REPORT_KEY_STORAGE = "storage";
    public static final String REPORT_KEY_EXTRA = "extra";
    public static final String REPORT_TABLE_CREATE_0 = "record_id";
    public static final String REPORT_COLUMN_ID = "_id";
    // ReportDbHelper: CREATE TABLE, each fragment closing the column before it
    public static final String REPORT_CREATE_HEAD = "CREATE TABLE IF NOT EXISTS ";
    public static final String REPORT_CREATE_BEFORE_TAG = " (";
    public static final String REPORT_CREATE_BEFORE_TIME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_UUID = " INTEGER, ";
    public static final String REPORT_CREATE_BEFORE_TYPE = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_CODE = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_NETWORK = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_CARRIER_NAME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SOURCE_NAME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_DEVICE_NAME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_LANGUAGE = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_MODEL = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_APP_VERSION = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_LOCATION = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_OS_VERSION = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SDK_VERSION = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_OS_NAME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_PACKAGE_NAME = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SCHEMA_VERSION = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SDK_LEVEL = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SCREEN_WIDTH = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_SCREEN_HEIGHT = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_DENSITY = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_MEMORY = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_STORAGE = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_EXTRA = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_TABLE_CREATE_0 = " TEXT, ";
    public static final String REPORT_CREATE_BEFORE_COLUMN_ID = " TEXT, ";
    public static final String REPORT_CREATE_TAIL = " INTEGER PRIMARY KEY AUTOINCREMENT)";
    // ReportDbHelper: upgrades
    public static final String REPORT_UPGRADE_MEMORY_HEAD = "ALTER TABLE ";
    public static final String REPORT_UPGRADE_MEMORY_MIDDLE = " ADD COLUMN ";
    public static final String REPORT_UPGRADE_MEMORY_TAIL = " TEXT";
    public static final String REPORT_UPGRADE_STORAGE_HEAD = "ALTER TABLE ";
    public static final String REPORT_UPGRADE_STORAGE_MIDDLE = " ADD COLUMN ";
    public static final String REPORT_UPGRADE_STORAGE_TAIL = " TEXT";
    public static final String REPORT_UPGRADE_EXTRA_HEAD = "ALTER TABLE ";
    public static final String REPORT_UPGRADE_EXTRA_MIDDLE = " ADD COLUMN ";
    public static final String REPORT_UPGRADE_EXTRA_TAIL = " TEXT";
    public static final String REPORT_UPGRADE_TABLE_CREATE_0_HEAD = "ALTER TABLE ";
    public static final String REPORT_UPGRADE_TABLE_CREATE_0_MIDDLE = " ADD COLUMN ";
    public static final String REPORT_UPGRADE_TABLE_CREATE_0_TAIL = " TEXT";

    // ReportRecord: initial values and the field separator of a report line
    public static final String RECORD_INITIAL_LANGUAGE = "en";
    public static final String RECORD_INITIAL_OS_NAME = "Android";
    public static final String RECORD_BEFORE_UUID = "|";
    public static final String RECORD_BEFORE_TYPE = "|";
    public static final String RECORD_BEFORE_TIME = "|";
    public static final String RECORD_BEFORE_CODE = "|";
    public static final String RECORD_BEFORE_SOURCE = "|";
    public static final String RECORD_BEFORE_DEVICE = "|";
    public static final String RECORD_BEFORE_MODEL = "|";
    public static final String RECORD_BEFORE_LANGUAGE = "|";
    public static final String RECORD_BEFORE_NETWORK = "|";
    public static final String RECORD_BEFORE_CARRIER = "|";
    public static final String RECORD_BEFORE_LOCATION = "|";
    public static final String RECORD_BEFORE_OS_NAME = "|";
    public static final String RECORD_BEFORE_OS_VERSION = "|";
    public static final String RECORD_BEFORE_APP_VERSION = "|";
    public static final String RECORD_BEFORE_PACKAGE_NAME = "|";
    public static final String RECORD_BEFORE_SDK_VERSION = "|";
    public static final String RECORD_BEFORE_SCHEMA_VERSION = "|";
    public static final String RECORD_BEFORE_SDK_LEVEL = "|";
    public static final String RECORD_BEFORE_SCREEN_WIDTH = "|";
    public static final String RECORD_BEFORE_SCREEN_HEIGHT = "|";
    public static final String RECORD_BEFORE_DENSITY = "|";
    public static final String RECORD_BEFORE_MEMORY = "|";
    public static final String RECORD_BEFORE_STORAGE = "|";
    public static final String RECORD_BEFORE_EXTRA = "|";

    // AdShowHelper
    public static final String SHOW_KEY_CAMPAIGN_ID = "campaign_id";
    public static final String SHOW_KEY_PACKAGE = "package";

    // MetaTable, and the CREATE TABLE fragments that the three cache tables share
    public static final String META_TABLE_NAME = "meta";
    public static final String META_COLUMN_KEY = "key";
    public static final String META_COLUMN_VALUE = "value";
    public static final String META_COLUMN_TIME = "time";
    public static final String META_COLUMN_NAME = "name";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    public static final String SQL_OPEN_COLUMNS = " (";
    public static final String SQL_TEXT_NEXT = " TEXT, ";
    public static final String SQL_INTEGER_NEXT = " INTEGER, ";
    public static final String SQL_TEXT_END = " TEXT)";
    public static final String META_KEY_LAST = "last_entry";

    // DbHelper
    public static final String CACHE_DB_NAME = "briratia_cache.db";

    // EntryTable
    public static final String ENTRY_TABLE_NAME = "entries";
    public static final String ENTRY_COLUMN_KEY = "key";
    public static final String ENTRY_COLUMN_HOST = "host";
    public static final String ENTRY_COLUMN_PATH = "path";
    public static final String ENTRY_COLUMN_NAME = "name";
    public static final String ENTRY_COLUMN_TIME = "time";
    public static final String ENTRY_COLUMN_PREFIX = "prefix";
    public static final String ENTRY_COLUMN_SUFFIX = "suffix";

    // CacheManager: conditions end in a space, and SQL_AND, the joiner, is exactly four characters
    public static final String SQL_EQUALS = " = ? ";
    public static final String SQL_BEFORE = " < ? ";
    public static final String TIMED_RECORD_NAME = "timed";
    public static final String SQL_BEFORE_AND = " < ? AND ";
    public static final String SQL_EQUALS_LAST = " = ?";
    public static final String SQL_AND = "AND ";
    public static final String CACHE_CIPHER_KEY = "briratia-cache";

    // ResourceTable
    public static final String RESOURCE_TABLE_NAME = "resources";
    public static final String RESOURCE_COLUMN_KEY = "key";
    public static final String RESOURCE_COLUMN_TIME = "time";
    public static final String RESOURCE_COLUMN_TYPE = "type";
    public static final String RESOURCE_COLUMN_URL = "url";
    public static final String RESOURCE_COLUMN_ETAG = "etag";
    public static final String RESOURCE_COLUMN_MIME = "mime";
    public static final String RESOURCE_COLUMN_SIZE = "size";
    public static final String RESOURCE_COLUMN_FLAGS = "flags";
    public static final String RESOURCE_COLUMN_EXTRA = "extra";
    public static final String RESOURCE_COLUMN_VERSION = "version";
    public static final String SQL_INTEGER_END = " INTEGER)";

    // Views
    public static final String RECEIVER_TAG = "InternalBroadcastReceiver";
    public static final String BANNER_TAG = "BannerView";
    public static final String BANNER_VISIBLE_LOG = "banner visible: ";
    public static final String FIRST_PAGE_OUT_PROPERTY = "translationY";
    public static final String FIRST_PAGE_IN_PROPERTY = "translationY";
    public static final String SECOND_PAGE_IN_PROPERTY = "translationY";
    public static final String SECOND_PAGE_OUT_PROPERTY = "translationY";
    public static final String BUTTON_BACKGROUND_COLOR = "#1565C0";
    public static final String BUTTON_TEXT_COLOR = "#FFFFFF";
    public static final String SHIMMER_PROPERTY = "translationX";
    public static final String TITLE_COLOR = "#212121";
    public static final String CTA_COLOR = "#1565C0";
    public static final String DESCRIPTION_COLOR = "#616161";
    public static final String PACKAGE_URL_PREFIX = "market://details?id=";
    public static final String MARKET_URL_PREFIX = "market://details?id=";

    // report3
    public static final String PING_TASK_TAG = "PingTask";
    public static final String PING_REQUEST_METHOD = "GET";
    public static final String PING_USER_AGENT_KEY = "User-Agent";
    public static final String HEADER_SEPARATOR = "|";
    public static final String REPORT_MANAGER_TAG = "ReportManager";
    public static final String REPORT_UPLOADER_TAG = "ReportUploader";
    public static final String REPORT_UPLOADER_SUB_TAG = "common";
    public static final String UPLOADER_TYPE_SEPARATOR = "|";
    public static final String UPLOADER_TAG_SEPARATOR = "|";
    public static final String UPLOADER_URL_CHARSET = "UTF-8";
    public static final String UPLOADER_CIPHER_KEY = "briratia-report";

    // info
    public static final String STRATEGY_KEY_PREFIX = "strategy_";
    public static final String AD_DISPLAYER_LOCK = "com.briratia.impl.info.AdDisplayer.lock";
    public static final String RESPONSE_REPORT_CODE = "1";
    public static final String PLACEMENT_PREFS_NAME = "briratia_placements";
    public static final String PLACEMENT_PREFS_KEY = "placements_json";
    public static final String PLACEMENT_STATUS = "status";
    public static final String PLACEMENT_CODE = "code";
    public static final String PLACEMENT_COMPRESS = "compress";
    public static final String PLACEMENT_DATA = "data";
    public static final String PLACEMENT_LIST = "placements";
    public static final String PLACEMENT_ID = "id";
    public static final String PLACEMENT_TYPE = "type";

    // device: the advertising-id service's interface descriptor
    public static final String ID_INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public static final String LIMIT_TRACKING_INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    // DeviceInfo
    public static final String PREFS_NAME = "briratia_device";
    public static final String UNIQUE_ID_KEY = "unique_id";
    public static final String MODEL_PROPERTY = "ro.product.model";
    public static final String PROPERTIES_CLASS = "android.os.SystemProperties";
    public static final String PROPERTIES_GETTER = "get";
    public static final String MEMORY_INFO_FILE = "/proc/meminfo";
    public static final String MEMORY_INFO_SEPARATOR = "\\s+";
    public static final String SCREEN_SIZE_SEPARATOR = "x";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_UNKNOWN = "unknown";
    public static final String NETWORK_GPRS = "gprs";
    public static final String NETWORK_EDGE = "edge";
    public static final String NETWORK_UMTS = "umts";
    public static final String NETWORK_CDMA = "cdma";
    public static final String NETWORK_EVDO_0 = "evdo_0";
    public static final String NETWORK_EVDO_A = "evdo_a";
    public static final String NETWORK_1XRTT = "1xrtt";
    public static final String NETWORK_HSDPA = "hsdpa";
    public static final String NETWORK_HSUPA = "hsupa";
    public static final String NETWORK_HSPA = "hspa";
    public static final String NETWORK_IDEN = "iden";
    public static final String NETWORK_EVDO_B = "evdo_b";
    public static final String NETWORK_LTE = "lte";
    public static final String NETWORK_EHRPD = "ehrpd";
    public static final String NETWORK_HSPAP = "hspap";
    public static final String NETWORK_GSM = "gsm";
    public static final String LOCALE_FORMAT = "%s_%s";
    public static final String SYSTEM_PROPERTY_NAME = "http.agent";
    public static final String VERSION_NAME_WITHOUT_CONTEXT = "unknown";
    public static final String VERSION_NAME_NOT_FOUND = "not found";
    // DeviceInfo: the window map; a view over the lock screen is keyguard "true", shown when
    // locked "true", in an application window of type 1
    public static final String KEYGUARD_KEY = "keyguard";
    public static final String WINDOW_TYPE_KEY = "window_type";
    public static final String DISMISS_KEYGUARD_KEY = "dismiss_keyguard";
    public static final String DISMISS_KEYGUARD_ON = "true";
    public static final String DISMISS_KEYGUARD_OFF = "false";
    public static final String SHOW_WHEN_LOCKED_KEY = "show_when_locked";
    public static final String SHOW_WHEN_LOCKED_ON = "true";
    public static final String SHOW_WHEN_LOCKED_OFF = "false";
    public static final String PRIMARY_STATE_KEY = "keyguard";
    public static final String SECONDARY_STATE_KEY = "show_when_locked";
    public static final String UNOBSCURED_STATE_VALUE = "false";
    public static final String MODAL_KEY = "dismiss_keyguard";
    public static final String MODAL_VALUE = "false";
    public static final String OVERLAY_FIRST_KEY = "keyguard";
    public static final String OVERLAY_SECOND_KEY = "show_when_locked";
    public static final String OVERLAY_THIRD_KEY = "window_type";
    public static final String OVERLAY_FLAG_VALUE = "true";
    public static final String OVERLAY_THIRD_VALUE = "1";

    // Request parameters (DeviceInfoCollector, RequestParams, BannerLoader)
    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_PACKAGE = "pkg";
    public static final String PARAM_VERSION_CODE = "versionCode";
    public static final String PARAM_ANDROID_ID = "androidId";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_LOCALE = "locale";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_SDK = "sdk";
    public static final String PARAM_NETWORK = "network";
    public static final String PARAM_SCREEN = "screen";
    public static final String PARAM_PLACEMENT = "placement";
    public static final String PARAM_CREATIVES = "creatives";
    public static final String PARAM_TIME = "ts";
    public static final String PARAM_SIGN = "sign";

    // AppConfig: the remote config reply
    public static final String CONFIG_GATE = "gate";
    public static final String CONFIG_POLICY = "policy";
    public static final String CONFIG_INTERVAL = "interval";
    public static final String CONFIG_MAX_COUNT = "maxCount";
    public static final String CONFIG_MAJOR = "major";
    public static final String CONFIG_MINOR = "minor";
    public static final String CONFIG_SAMPLE_LEVEL = "sampleLevel";
    public static final String CONFIG_MIN_VISIBLE_PERCENT = "minVisiblePercent";
    public static final String CONFIG_CHECK_OVERLAY = "checkOverlay";
    public static final String CONFIG_RECORD_TTL = "recordTtl";

    // AdConfig: a DSP config reply
    public static final String DSP_BANNER = "banner";
    public static final String DSP_LANDING = "landing";
    public static final String DSP_HTML = "html";
    public static final String DSP_ACTION_TYPE = "actionType";
    public static final String DSP_PACKAGE_NAME = "packageName";
    public static final String DSP_CLICK_TRACK_URL = "clickTrackUrl";
    public static final String DSP_AD_CHOICES = "adChoices";
    public static final String DSP_IMPRESSION_URL = "impressionUrl";
}
