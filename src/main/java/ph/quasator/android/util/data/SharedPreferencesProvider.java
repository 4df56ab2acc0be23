/*
 * Wraps the app's default SharedPreferences in a singleton that keeps sign-in credentials, the
 * last selected tab, push registration data and counters, and the last event query across
 * launches. Each setter opens its own editor and calls commit, which writes synchronously before
 * returning, so a value is on disk when the call ends. Getters fall back to a default when the key
 * is absent.
 */
package ph.quasator.android.util.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.util.Constants;

/**
 *
 * Detailed description :
 * Stores information from view to be used in sequential activities
 *
 */
public class SharedPreferencesProvider {

    private final SharedPreferences sharedPreferences;
    /**
     * Built eagerly at class load, so AppBase.getAppContext() must already return a context the
     * first time this class is touched.
     */
    private static final SharedPreferencesProvider instance = new SharedPreferencesProvider();

    public static SharedPreferencesProvider getInstance() {
        return instance;
    }

    private SharedPreferencesProvider() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppBase.getAppContext());
    }

    public String getStoredUsername() {
        // A missing key gives an empty string.
        return sharedPreferences.getString(Constants.MARKER_USERNAME, "");
    }

    public String getStoredPassword() {
        return sharedPreferences.getString(Constants.MARKER_PASSWORD, "");
    }

    public void storeLoginCreds(UserCreds userCreds) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.MARKER_USERNAME, userCreds.getUsername());
        editor.putString(Constants.MARKER_PASSWORD, userCreds.getPassword());
        // Both keys are written in one commit, so username and password are stored together.
        editor.commit();
    }

    public void resetLoginCreds() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Constants.MARKER_USERNAME);
        editor.remove(Constants.MARKER_PASSWORD);
        editor.commit();
    }

    public int getLastActiveTab() {
        // Defaults to tab index 0 when nothing is stored.
        return sharedPreferences.getInt(Constants.MARKER_LAST_ACTIVE_TAB, 0);
    }

    public void setLastActiveTab(int lastActiveTab) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.MARKER_LAST_ACTIVE_TAB, lastActiveTab);
        editor.commit();
    }

    public void resetLastActiveTab() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Constants.MARKER_LAST_ACTIVE_TAB);
        editor.commit();
    }

    public String getPushRegistrationId() {
        return sharedPreferences.getString(Constants.MARKER_PUSH_REGISTRATION_ID, "");
    }

    public void setPushRegistrationId(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.MARKER_PUSH_REGISTRATION_ID, data);
        editor.commit();
    }

    public void resetPushCount() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes zero rather than removing the key; either way getPushCount then reads 0.
        editor.putInt(Constants.MARKER_PUSH_COUNT, 0);
        editor.commit();
    }

    public void incrementPushCount() {
        // Reads the stored count (0 if unset) and writes back one more, so 4 becomes 5.
        int pushCount = getPushCount();
        pushCount++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.MARKER_PUSH_COUNT, pushCount);
        editor.commit();
    }

    public int getPushCount() {
        return sharedPreferences.getInt(Constants.MARKER_PUSH_COUNT, 0);
    }

    public void setLastPushMessage(String message) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.MARKER_PUSH_MESSAGE, message);
        editor.commit();
    }

    public String getLastPushMessage() {
        // Unlike the credential getters, the push message and the event query default to "-" when
        // missing.
        return sharedPreferences.getString(Constants.MARKER_PUSH_MESSAGE, "-");
    }

    public void resetLastEventQuery() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Constants.MARKER_LAST_EVENT_QUERY);
        editor.commit();
    }

    public void setLastEventQuery(String query) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.MARKER_LAST_EVENT_QUERY, query);
        editor.commit();
    }

    public String getLastEventQuery() {
        return sharedPreferences.getString(Constants.MARKER_LAST_EVENT_QUERY, "-");
    }
}
