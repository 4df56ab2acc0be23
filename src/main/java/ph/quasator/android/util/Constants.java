/*
 * Gathers the app's shared constants: date patterns, timeouts, Bundle and intent keys, placeholder
 * tokens, and request and query templates for a REST API. String.format builds the templates once
 * at class load and inserts each MARKER_ token's literal text. API_LOGIN, for example, ends up as
 * login?loginName=user_name_field&password=password_field&output=json, so every token must be
 * replaced with a real value before use. Base addresses come from system properties, with built-in
 * defaults.
 */
package ph.quasator.android.util;

public class Constants {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * SimpleDateFormat-style patterns for reading values: weekday and month abbreviations, a
     * two-digit day and a four-digit year. The notification variant adds hours and minutes.
     */
    public static final String RAW_EVENT_DATE_FORMAT = "EEE MMM dd yyyy";
    public static final String RAW_NOTIFICATION_DATE_FORMAT = "EEE MMM dd yyyy HH:mm";
    /**
     * Output patterns. The from and to variants split the full date into month name with day, then
     * day with year. HH gives 24-hour time, while hh with a gives 12-hour time with an AM/PM
     * marker.
     */
    public static final String OUTPUT_EVENT_DATE_FORMAT = "MMMM d, yyyy";
    public static final String OUTPUT_EVENT_FROM_DATE_FORMAT = "MMMM d";
    public static final String OUTPUT_EVENT_TO_DATE_FORMAT = "d, yyyy";
    public static final String OUTPUT_EXCHANGE_DATE_FORMAT = "dd MMM yyyy";
    public static final String OUTPUT_EXCHANGE_TIME_FORMAT = "HH:mm";
    public static final String OUTPUT_HOURS_FORMAT = "hh:mm a";

    /**
     * Meeting timestamps carry seconds, unlike the event and notification patterns.
     */
    public static final String RAW_MEETING_DATE_FORMAT = "EEE MMM dd yyyy HH:mm:ss";

    /**
     * Each timeout is a count times 1000, e.g. 10 * 1000 = 10000. The push value is twice the
     * connection value and the download value four times it.
     */
    public static final int CONN_TIMEOUT = 10 * 1000;
    public static final int PUSH_CONN_TIMEOUT = 20 * 1000;
    public static final int DOWNLOAD_TIMEOUT = 40 * 1000;

    /**
     * Keys for Bundle extras; sender and receiver must use the same constant, as VenuesFragment
     * does with BUNDLE_USER_FUNCTION.
     */
    public static final String BUNDLE_PUSH_MESSAGE = "push_received_message";
    public static final String BUNDLE_FROM_NOTIF = "from_notif";

    public static final String BUNDLE_SEARCH_TEXT = "search_text";
    public static final String BUNDLE_USER_FUNCTION = "user_function_bundle";
    public static final String BUNDLE_USER_EVENT = "user_event_bundle";
    public static final String BUNDLE_USER_MEETING = "user_meeting_bundle";
    public static final String BUNDLE_USER_EXCHANGE = "user_exchange_bundle";
    public static final String BUNDLE_USER_DESTINATION = "user_destination_bundle";
    public static final String BUNDLE_RESOURCES_FLAG = "resources_flag_bundle";
    public static final String BUNDLE_RESOURCES_KEY = "resources_key_bundle";
    public static final String BUNDLE_USER_RESOURCES = "user_resources_bundle";

    public static final String MARKER_PUSH_REGISTRATION_ID = "registration_id";
    public static final String MARKER_PUSH_MESSAGE = "push_message";
    public static final String MARKER_PUSH_COUNT = "push_count";

    /**
     * Placeholder tokens whose literal text is written into the templates below.
     * MARKER_EVENT_ID_FIELD, for instance, appears in the meetings, attendance, resources and
     * comments queries and in API_CREATE_COMMENTS.
     */
    public static final String MARKER_USER_ID = "user_id_field";
    public static final String MARKER_EMAIL = "user_email_field";
    public static final String MARKER_EVENT_ID_FIELD = "event_id_field";
    public static final String MARKER_MEETING_ID_FIELD = "meeting_id_field";
    public static final String MARKER_ATTENDANCE_ID_FIELD = "attendance_id_field";
    public static final String MARKER_MEETINGS_FIELD = "meetings_field";
    public static final String MARKER_USERNAME = "user_name_field";
    public static final String MARKER_PASSWORD = "password_field";
    public static final String MARKER_YOUTUBE_LINK = "https://www.youtube.com/watch?v=";
    public static final String MARKER_QUERY_FIELD = "query_field";
    public static final String MARKER_ID_FIELD = "id_field";
    public static final String MARKER_SESSION_ID_FIELD = "sessionId_field";
    public static final String MARKER_START_ROW_FIELD = "startRow_field";
    public static final String MARKER_MAX_ROWS_FIELD = "maxRows_field";
    public static final String MARKER_MESSAGE_FIELD = "message_field";
    public static final String MARKER_UPLOAD_FIELD = "upload_field";
    public static final String MARKER_RESOURCE_ID_FIELD = "resource_id_field";
    public static final String MARKER_RESOURCE_CATEGORY_ID_FIELD = "resource_category_id_field";
    public static final String MARKER_QUERY_SELECTOR = "query_selector_field";

    /**
     * Unlike the tokens above, these two appear in no template in this class.
     */
    public static final String MARKER_LAST_ACTIVE_TAB = "last_active_tab";
    public static final String MARKER_LAST_EVENT_QUERY = "last_event_query";

    /**
     * A raw column name, selected last by API_QUERY_STRING_EXCHANGE.
     */
    public static final String MARKER_COL_EXCHANGE_EVENT_ID = "R209540";

    /**
     * Action strings; a sender and its receiver must use the same constant.
     */
    public static final String INTENT_FILTER_PUSH_RECEIVED = "push_received";
    public static final String INTENT_FILTER_SHOW_BADGE = "show_badge";
    public static final String INTENT_FILTER_HIDE_BADGE = "hide_badge";
    public static final String INTENT_FILTER_NAV_TO_NOT = "nav_to_not";
    public static final String INTENT_FILTER_QUERY_TEXT_CHANGED = "query_text_changed";
    public static final String INTENT_FILTER_QUERY_TEXT_SUBMITTED = "query_text_submitted";
    public static final String INTENT_FILTER_QUERY_TEXT_SET = "query_text_set";

    /**
     * The table names are private and reach the outside only through the query and create
     * templates built from them.
     */
    private static final String RB_PROFILE_TABLE = "participant2"; // Login & profile table
    private static final String RB_EVENT_TABLE = "event8"; // Events table
    private static final String RB_DESTINATION_TABLE = "destination1"; // Destinations table
    private static final String RB_MEETING_TABLE = "meeting_1"; // Meetings table
    private static final String RB_ATTENDANCE_TABLE = "attendance1"; // Attendance table
    private static final String RB_RESOURCE_TABLE = "resource1"; // Resources table
    private static final String RB_EXCHANGE_TABLE = "exchange1"; // Exchange table
    private static final String RB_BROADCAST_TABLE = "broadcast2"; // Broadcast table
    private static final String RB_COMMENTS_TABLE = "comment1"; // Comments table

    /**
     * RB_BASE must stay declared above every constant that uses it, because static fields
     * initialize in textual order and a forward reference by simple name does not compile. The
     * rb.base system property overrides the default base.
     */
    public static final String RB_BASE = System.getProperty("rb.base", "https://registration.example");
    /**
     * The API root ends in a slash, and the request templates below have no leading slash.
     */
    public static final String RB_API = String.format("%s/rest/api/", RB_BASE); // API

    public static final String RB_RESOURCE_HANDBOOK_ID = "928021";
    public static final String RB_RESOURCE_HANDBOOK_FILENAME = "delegate_handbook_update_2.pdf";
    public static final String RB_RESOURCE_GUIDEBOOK_ID = "";

    public static final String RB_MARKER_HANDBOOK = "handbook";
    public static final String RB_MARKER_GUIDEBOOK = "guidebook";

    /**
     * Request templates: each token sits in a query parameter value position, and every template
     * fixes output=json.
     */
    public static final String API_LOGIN = String.format("login?loginName=%s&password=%s&output=json", MARKER_USERNAME, MARKER_PASSWORD);
    public static final String API_SELECT_QUERY = String.format("selectQuery?sessionId=%s&startRow=%s&maxRows=%s&query=%s&output=json", MARKER_SESSION_ID_FIELD, MARKER_START_ROW_FIELD, MARKER_MAX_ROWS_FIELD, MARKER_QUERY_FIELD);
    public static final String API_GET_BINARY_DATA = String.format("getBinaryData?sessionId=%s&id=%s&fieldName=%s&output=json", MARKER_SESSION_ID_FIELD, MARKER_RESOURCE_ID_FIELD, MARKER_UPLOAD_FIELD);
    public static final String API_UPDATE_MEETINGS = String.format("update2?sessionId=%s&id=%s&meetings=%s&useIds=false&output=json", MARKER_SESSION_ID_FIELD, MARKER_ATTENDANCE_ID_FIELD, MARKER_MEETINGS_FIELD);
    /**
     * Here the comment table name is filled in at class load, while the session, message and event
     * id remain tokens.
     */
    public static final String API_CREATE_COMMENTS = String.format("create2?sessionId=%s&message=%s&R204727=%s&objName=%s&useIds=false&output=json", MARKER_SESSION_ID_FIELD, MARKER_MESSAGE_FIELD, MARKER_EVENT_ID_FIELD, RB_COMMENTS_TABLE);
    public static final String API_DELETE_RECORD = String.format("deleteRecord?sessionId=%s&id=%s&output=json", MARKER_SESSION_ID_FIELD, MARKER_ID_FIELD);

    /**
     * The portal and forgot-password addresses are built from the same base as the API.
     */
    public static final String RB_PORTAL = String.format("%s/router/servlet/Portal?c=13013&p=22455&g=22415", RB_BASE);
    public static final String RB_API_FORGOT_PASSWORD = String.format("%s/router/login/forgotPassword2.jsp", RB_BASE);

    /**
     * Query templates put value tokens inside single quotes, e.g. WHERE participant_id
     * ='user_name_field', so the substituted value lands as a quoted string.
     */
    public static final String API_QUERY_STRING_PROFILE = String.format("SELECT firstName,lastName,participant_id,participant_type_,email,id,contactOwner  FROM %s WHERE participant_id ='%s'", RB_PROFILE_TABLE, MARKER_USERNAME);
    public static final String API_QUERY_STRING_FORGOT_USER = String.format("SELECT id FROM %s WHERE participant_id ='%s' and email='%s'", RB_PROFILE_TABLE, MARKER_USERNAME, MARKER_EMAIL);
    /**
     * The event query filters on a fixed hide_in_mobile_ value. Its column list includes
     * meetingCount, which the bunch and all-events queries omit.
     */
    public static final String API_QUERY_STRING_EVENT = String.format("Select id,name,details,meetingCount,venue_,latitude,longitude,schedule_date_from,schedule_date_to from %s where hide_in_mobile_=15411", RB_EVENT_TABLE);
    public static final String API_QUERY_STRING_DESTINATIONS = String.format("Select id,locationName,locationDescription,locationdescriptionhtml,longitude,latitude,locationFileUpload from %s", RB_DESTINATION_TABLE);
    /**
     * Meetings are selected by comparing R46475 with the event id token, and R46475 is also
     * returned as the last column.
     */
    public static final String API_QUERY_STRING_MEETINGS = String.format("Select id,name,description,sub_venue_,latitude,longitude,date_,end_date,R46475 from %s where R46475='%s'", RB_MEETING_TABLE, MARKER_EVENT_ID_FIELD);
    /**
     * The selector token is wrapped in parentheses, so whatever condition replaces it is grouped
     * as one expression.
     */
    public static final String API_QUERY_STRING_BUNCH_EVENTS = String.format("Select id,name,details,venue_,latitude,longitude,schedule_date_from,schedule_date_to from %s where (%s)", RB_EVENT_TABLE, MARKER_QUERY_SELECTOR);
    public static final String API_QUERY_STRING_BUNCH_MEETINGS = String.format("Select id,name,description,sub_venue_,latitude,longitude,date_,end_date from %s where (%s)", RB_MEETING_TABLE, MARKER_QUERY_SELECTOR);
    public static final String API_QUERY_STRING_ALL_EVENTS = String.format("Select id,name,details,venue_,latitude,longitude,schedule_date_from,schedule_date_to from %s where hide_in_mobile_=15411", RB_EVENT_TABLE, MARKER_QUERY_SELECTOR);
    public static final String API_QUERY_STRING_ALL_MEETINGS = String.format("Select id,name,description,sub_venue_,latitude,longitude,date_,end_date from %s", RB_MEETING_TABLE, MARKER_QUERY_SELECTOR);
    /**
     * Both attendance queries match the user id token; the per-event variant adds a second
     * condition on the event id token.
     */
    public static final String API_QUERY_STRING_ATTENDANCE = String.format("Select id,meetings,R9320522 from %s where R9320512='%s'", RB_ATTENDANCE_TABLE, MARKER_USER_ID);
    public static final String API_QUERY_STRING_ATTENDANCE_PER_EVENT = String.format("Select id,meetings,R9320522 from %s where R9320512='%s' and R9320522 ='%s'", RB_ATTENDANCE_TABLE, MARKER_USER_ID, MARKER_EVENT_ID_FIELD);
    /**
     * Grouping by fileCategory with count yields one row per category with its resourcesCount. The
     * meeting and event variants differ only in the column matched against the id token.
     */
    public static final String API_QUERY_STRING_MEETING_RESOURCE_SUMMARY = String.format("Select file_category,fileCategory,count(file_category) as resourcesCount  from %s where R200297='%s' group by fileCategory", RB_RESOURCE_TABLE, MARKER_MEETING_ID_FIELD);
    /**
     * Resource lists take two tokens: the meeting or event id and the category id.
     */
    public static final String API_QUERY_STRING_MEETING_RESOURCES = String.format("Select id,name,fileUpload,fileUrl from %s where R200297='%s' and fileCategory='%s'", RB_RESOURCE_TABLE, MARKER_MEETING_ID_FIELD, MARKER_RESOURCE_CATEGORY_ID_FIELD);
    public static final String API_QUERY_STRING_EVENT_RESOURCE_SUMMARY = String.format("Select file_category,fileCategory,count(file_category) as resourcesCount  from %s where R200289='%s' group by fileCategory", RB_RESOURCE_TABLE, MARKER_EVENT_ID_FIELD);
    public static final String API_QUERY_STRING_EVENT_RESOURCES = String.format("Select id,name,fileUpload,fileUrl from %s where R200289='%s' and fileCategory='%s'", RB_RESOURCE_TABLE, MARKER_EVENT_ID_FIELD, MARKER_RESOURCE_CATEGORY_ID_FIELD);
    public static final String API_QUERY_STRING_EXCHANGE = String.format("Select id,subject_name,subjectDescription,createdAt,postedBy,%s from %s", MARKER_COL_EXCHANGE_EVENT_ID, RB_EXCHANGE_TABLE);
    public static final String API_QUERY_STRING_COMMENTS = String.format("Select id,message,createdAt,postedBy,'',R204727,createdBy from %s where R204727='%s'", RB_COMMENTS_TABLE, MARKER_EVENT_ID_FIELD);
    /**
     * The broadcast query has no token and selects every row.
     */
    public static final String API_QUERY_STRING_BROADCAST = String.format("Select id,message,createdAt from %s", RB_BROADCAST_TABLE);

    /**
     * Both push paths read the push.base property separately and append their own suffix; the
     * network probe address has its own property.
     */
    public static final String PUSH_SUBSCRIBE_PATH = System.getProperty("push.base", "https://push.example") + "/pushserver/ws/push/subscribed";
    public static final String PUSH_UNSUBSCRIBE_PATH = System.getProperty("push.base", "https://push.example") + "/pushserver/ws/push/unsubscribed";
    public static final String NETWORK_PROBE_URL = System.getProperty("network.probe", "http://www.google.com");

}
