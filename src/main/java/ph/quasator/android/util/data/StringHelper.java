/*
 * Static helpers that turn server date strings into display ranges and times, build query filter
 * strings, pick storage folders for downloaded resources, and join attendance data from the shared
 * profile. Date parsing goes through getDate or getDates, which choose between the raw event and
 * raw meeting patterns from Constants. Every formatter uses Locale.ENGLISH, so month and day names
 * do not follow the device language. The profile helpers read DataProvider's singleton, so they
 * reflect whatever profile is loaded when they are called.
 */
package ph.quasator.android.util.data;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ph.quasator.android.R;
import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserAttendance;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;

/**
 *
 * Detailed description :
 * This consists of general helper methods that deal with Strings
 *
 */
public class StringHelper {

    public static String getVenue(String details) {
        return details == null || details.isEmpty() ? "No Venue" : details;
    }

    public static String getDetails(String details) {
        return details == null || details.isEmpty() ? "No Description" : details;
    }

    public static String getFileNameFromResource(UserResource resource) {
        // Splits the upload text on newlines and takes the line containing "origFileName=",
        // stripping the marker and all spaces. If several lines match, the last one wins; if none
        // match, the result is empty.
        String[] uploadDataSplit =  resource.getFileUpload().split("\n");
        String fileName = "";
        for(String split : uploadDataSplit) {
            if(split.contains("origFileName=")) {
                fileName = split.replace("origFileName=","").replace(" ","");
            }
        }
        return fileName;
    }

    public static String getMimeFromFile(File resource) {
        // The extension comes from the file's URI; an unknown extension makes the MIME lookup
        // return null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(resource).toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static Date getDate(String strDate) throws ParseException {

        String datePattern = Constants.RAW_EVENT_DATE_FORMAT;
        // A string of 24 or more characters is treated as a meeting date, cut to its first 24
        // characters and parsed with the meeting pattern. A shorter string makes substring throw;
        // the exception is swallowed and the event pattern is kept.
        try {
            strDate = strDate.substring(0,24);
            datePattern = Constants.RAW_MEETING_DATE_FORMAT;
        } catch(IndexOutOfBoundsException ignore) {}
        DateFormat format = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        // A string that matches neither pattern passes a ParseException to the caller.
        return format.parse(strDate);
    }

    public static String formatMeetingDate(String strDate) throws ParseException {
        return formatMeetingDate(strDate, Constants.OUTPUT_EXCHANGE_DATE_FORMAT);
    }

    public static String formatMeetingDate(String strDate, String datePattern) throws ParseException {
        DateFormat format = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        Date date = getDate(strDate);
        return format.format(date);
    }

    public static String formatMeetingTime(String strDate) throws ParseException {
        DateFormat format = new SimpleDateFormat(Constants.OUTPUT_EXCHANGE_TIME_FORMAT, Locale.ENGLISH);
        Date date = getDate(strDate);
        return format.format(date);
    }

    public static String getEventDates(String strDateFrom, String strDateTo) {
        return getDates(strDateFrom, strDateTo, Constants.RAW_EVENT_DATE_FORMAT);
    }

    public static String getMeetingDates(String strDateFrom, String strDateTo) {
        // Both inputs must be at least 24 characters long. A shorter one makes substring throw
        // here, because unlike getDate this path does not catch it.
        return getDates(strDateFrom.substring(0,24), strDateTo.substring(0,24), Constants.RAW_MEETING_DATE_FORMAT);
    }

    private static String getDates(String strDateFrom, String strDateTo, String datePattern) {
        String output = "-";
        DateFormat format = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        SimpleDateFormat sdfFull = new SimpleDateFormat(Constants.OUTPUT_EVENT_DATE_FORMAT, Locale.ENGLISH);
        SimpleDateFormat sdfFrom = new SimpleDateFormat(Constants.OUTPUT_EVENT_FROM_DATE_FORMAT, Locale.ENGLISH);
        SimpleDateFormat sdfTo = new SimpleDateFormat(Constants.OUTPUT_EVENT_TO_DATE_FORMAT, Locale.ENGLISH);
        try {
            Date dateFrom = format.parse(strDateFrom);
            Date dateTo = format.parse(strDateTo);

            // If both dates fall on the same calendar day, one full date is shown. If they fall in
            // the same month and year, a shortened from-part and to-part are joined by a dash.
            // Otherwise two full dates are joined. A parse failure leaves the result as "-".
            if(isSameDay(dateFrom, dateTo)) {
                output = sdfFull.format(dateFrom);
            } else if(isSameMonth(dateFrom, dateTo)) {
                output = sdfFrom.format(dateFrom) + "-" + sdfTo.format(dateTo);
            } else {
                output = sdfFull.format(dateFrom) + "-" + sdfFull.format(dateTo);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String getDuration(String strDateFrom, String strDateTo) {
        String output = "None specified";
        // Parses the whole string with the meeting pattern, without the 24-character cut that
        // getDate applies; on failure the result stays "None specified".
        DateFormat format = new SimpleDateFormat(Constants.RAW_MEETING_DATE_FORMAT, Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.OUTPUT_HOURS_FORMAT, Locale.ENGLISH);
        try {
            Date dateFrom = format.parse(strDateFrom);
            Date dateTo = format.parse(strDateTo);

            output = sdf.format(dateFrom) + "-" + sdf.format(dateTo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String getMonthStart(int month, int year) {
        String output = "";
        String strMonth;
        // Pads single-digit months so the string matches yyyy-MM-dd; for example, month 3 gives
        // "-03-01". Month is 1-based. The parser is lenient by default, so 0 or 13 roll into the
        // next or previous year instead of failing.
        if(month < 10) {
            strMonth = "0" + month;
        } else {
            strMonth = String.valueOf(month);
        }
        String strDateFilter = year + "-" + strMonth + "-01";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date dateFilter = sdf.parse(strDateFilter);
            // The returned "EEE MMM dd" form drops the year.
            output = getFormattedDateFilter(dateFilter);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String getFormattedDateFilter(Date date) {
        SimpleDateFormat sdfQuery = new SimpleDateFormat("EEE MMM dd", Locale.ENGLISH);
        return sdfQuery.format(date);
    }

    public static String getFormattedDate(Date date) {
        SimpleDateFormat sdfQuery = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
        return sdfQuery.format(date);
    }

    public static String formatQuerySelector(String selector, String idField) {
        // Removes every space and then splits on commas. For example, " 1, 2,3" with idField "id"
        // becomes "id = 1 or id = 2 or id = 3". An empty selector still yields one clause, "id =
        // ".
        String cleanSelector = selector.trim().replace(" ", "");
        String[] splitSelector = cleanSelector.split(",");

        List<String> selectorList = new ArrayList<>();
        Collections.addAll(selectorList, splitSelector);

        selector = "";
        for(int i = 0; i < selectorList.size(); i++) {
            String select = selectorList.get(i);
            selector +=  idField + " = " + select;
            if(i < selectorList.size() - 1) {
                selector += " or ";
            }
        }
        return selector;
    }

    public static String formatQuerySelector(String selector) {
        return formatQuerySelector(selector, "id");
    }

    private static boolean isSameDay(Date dateFrom, Date dateTo) {
        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();
        calFrom.setTime(dateFrom);
        calTo.setTime(dateTo);
        // Compares in the default time zone used by Calendar.getInstance(); year plus day-of-year
        // identifies one calendar day.
        return (calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                calFrom.get(Calendar.DAY_OF_YEAR) == calTo.get(Calendar.DAY_OF_YEAR));
    }

    private static boolean isSameMonth(Date dateFrom, Date dateTo) {
        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();
        calFrom.setTime(dateFrom);
        calTo.setTime(dateTo);
        return (calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH));
    }

    public static File getFilesDir(UserResource resource) {
        File dir;
        Context context = AppBase.getAppContext();
        // The resource name is compared with string resources, so it must equal the label text in
        // the current resource set.
        if(resource.getName().equals(context.getString(R.string.label_audio))) {
            dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        } else if(resource.getName().equals(context.getString(R.string.label_image))) {
            dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else if(resource.getName().equals(context.getString(R.string.label_video))) {
            dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            // On runtimes without DIRECTORY_DOCUMENTS, reading the field raises NoSuchFieldError
            // and the Downloads folder is used instead.
            try {
                dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            } catch(NoSuchFieldError e) {
                dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            }
        }
        return dir;
    }

    public static String getMeetingsFromProfile() {
        String meetings = "";
        Map<String, UserAttendance> attendanceMap = DataProvider.getInstance().getUserProfile().getAttendanceMap();
        int count = 0;
        // count tracks the position, so a comma goes between entries but not after the last one.
        // An empty map gives "". Order follows the map's iteration.
        for (Map.Entry<String, UserAttendance> entry : attendanceMap.entrySet()) {
            meetings += entry.getValue().getMeetings();
            if(count < attendanceMap.entrySet().size() - 1) {
                meetings += ",";
            }
            count++;
        }
        return meetings;
    }

    public static String getEventsFromProfile() {
        String events = "";
        Map<String, UserAttendance> attendanceMap = DataProvider.getInstance().getUserProfile().getAttendanceMap();
        int count = 0;
        // Joins the same way as getMeetingsFromProfile, using each entry's events.
        for (Map.Entry<String, UserAttendance> entry : attendanceMap.entrySet()) {
            events += entry.getValue().getEvents();
            if(count < attendanceMap.entrySet().size() - 1) {
                events += ",";
            }
            count++;
        }
        return events;
    }

    public static Spanned fromHtml(final String html) {
        final Spanned spanned;
        // API 24 and newer take the mode flag; older releases only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }
}
