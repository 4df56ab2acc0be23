/*
 * Sends GET and POST requests and downloads files over HttpURLConnection. Each public method opens
 * a connection through openConnection with a timeout from Constants and disconnects it in a
 * finally block. Text requests go through readResponse, which checks the status with isSuccess and
 * decodes the body as UTF-8. Downloads go through download, which streams the body into a file
 * with copy and returns that file.
 */
package ph.quasator.android.util.http;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.StringHelper;

/**
 * Plain HTTP calls for the workers. The request methods return the response body, or null when
 * the server answers with a status outside 2xx.
 */
public class HttpHelper {

    /**
     * The request method defaults to GET, and the status check inside readResponse is what sends
     * it.
     */
    public static String executeGetRequest(String url) throws IOException {
        HttpURLConnection connection = openConnection(url, Constants.CONN_TIMEOUT);
        try {
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    public static String executePostRequest(String url, String body) throws IOException {
        // Only the push server takes JSON, and it gets the longer timeout.
        return post(url, body, "application/json", Constants.PUSH_CONN_TIMEOUT);
    }

    /**
     * Joins URL-encoded pairs with '&', so {a=1, b=x y} becomes a=1&b=x+y, in the HashMap's
     * unspecified iteration order; a null key or value makes URLEncoder.encode throw
     * NullPointerException.
     */
    public static String executePostRequest(String url, HashMap<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return post(url, body.toString(), "application/x-www-form-urlencoded", Constants.CONN_TIMEOUT);
    }

    public static File executeDownloadRequest(String url, UserResource resource) throws IOException {
        // Callers look for a cached copy at this same path.
        File file = new File(StringHelper.getFilesDir(resource), StringHelper.getFileNameFromResource(resource));
        return download(url, file);
    }

    /**
     * Names the file by resource id alone inside the app's external Pictures folder, so a second
     * download of the same id overwrites the first.
     */
    public static File executeDownloadRequest(String url, String resourceId) throws IOException {
        File dir = AppBase.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return download(url, new File(dir, resourceId));
    }

    /**
     * The same value bounds connecting and each wait for data; HttpURLConnection reads it as
     * milliseconds.
     */
    private static HttpURLConnection openConnection(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    /**
     * getResponseCode connects and sends the request if that has not happened yet, so network
     * errors surface here as IOException.
     */
    private static boolean isSuccess(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        return code >= 200 && code < 300;
    }

    private static String post(String url, String body, String contentType, int timeout) throws IOException {
        HttpURLConnection connection = openConnection(url, timeout);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The charset is added to every content type because the body below is always encoded
            // as UTF-8.
            connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        // A non-2xx status returns null instead of throwing, and the error body is not read, so
        // callers must check for null.
        if (!isSuccess(connection)) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, body);
        }
        return body.toString("UTF-8");
    }

    private static File download(String url, File file) throws IOException {
        HttpURLConnection connection = openConnection(url, Constants.DOWNLOAD_TIMEOUT);
        try {
            // Nothing is written on an error status, so no bad file is later taken as cached.
            if (!isSuccess(connection)) {
                return null;
            }
            // mkdirs's result is not checked; a failure shows up when FileOutputStream opens the
            // file.
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } catch (IOException e) {
                // A partial file would pass the callers' exists() check.
                file.delete();
                throw e;
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; writing only the bytes read keeps a short last
     * chunk from adding stale buffer data.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
