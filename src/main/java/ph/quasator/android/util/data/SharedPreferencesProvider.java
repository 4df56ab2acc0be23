package ph.quasator.android.util.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ph.quasator.android.application.AppBase;
import ph.quasator.android.model.UserCreds;

/**
 *
 * Detailed description :
 * Stores information from view to be used in sequential activities
 *
 */
public class SharedPreferencesProvider {

    private final SharedPreferences sharedPreferences;
    private static final SharedPreferencesProvider instance = new SharedPreferencesProvider();

    public static SharedPreferencesProvider getInstance() {
        return instance;
    }

    private SharedPreferencesProvider() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppBase.getAppContext());
    }

    public String getStoredUsername() {
        return sharedPreferences.getString("user_name_field", "");
    }

    public String getStoredPassword() {
        return sharedPreferences.getString("password_field", "");
    }

    public void storeLoginCreds(UserCreds userCreds) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_name_field", userCreds.getUsername());
        editor.putString("password_field", userCreds.getPassword());
        editor.commit();
    }

    public void resetLoginCreds() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("user_name_field");
        editor.remove("password_field");
        editor.commit();
    }

    public int getLastActiveTab() {
        return sharedPreferences.getInt("last_active_tab", 0);
    }

    public void setLastActiveTab(int lastActiveTab) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("last_active_tab", lastActiveTab);
        editor.commit();
    }

    public void resetLastActiveTab() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("last_active_tab");
        editor.commit();
    }

    public String getPushRegistrationId() {
        return sharedPreferences.getString("registration_id", "");
    }

    public void setPushRegistrationId(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("registration_id", data);
        editor.commit();
    }

    public void resetPushCount() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("push_count", 0);
        editor.commit();
    }

    public void incrementPushCount() {
        int pushCount = getPushCount();
        pushCount++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("push_count", pushCount);
        editor.commit();
    }

    public int getPushCount() {
        return sharedPreferences.getInt("push_count", 0);
    }

    public void setLastPushMessage(String message) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("push_message", message);
        editor.commit();
    }

    public String getLastPushMessage() {
        return sharedPreferences.getString("push_message", "-");
    }

    public void resetLastEventQuery() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("last_event_query");
        editor.commit();
    }

    public void setLastEventQuery(String query) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_event_query", query);
        editor.commit();
    }

    public String getLastEventQuery() {
        return sharedPreferences.getString("last_event_query", "-");
    }
}
