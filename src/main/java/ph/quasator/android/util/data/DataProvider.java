/*
 * Holds the signed-in user's credentials, profile and fetched collections in one process-wide
 * singleton, so screens can share them without fetching again. Events and destinations live in
 * maps, so adding the same id or name again replaces the older entry. The other collections are
 * plain lists that callers fill directly through the returned references. Per-collection flags
 * record whether each set has been loaded. init sets every collection back to empty and clears
 * those flags, and resetData runs it after clearing stored preferences on sign-out.
 */
package ph.quasator.android.util.data;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import ph.quasator.android.model.UserAttendance;
import ph.quasator.android.model.UserComment;
import ph.quasator.android.model.UserCreds;
import ph.quasator.android.model.UserDestination;
import ph.quasator.android.model.UserEvent;
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.model.UserFunction;
import ph.quasator.android.model.UserNotification;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.model.UserResource;
import ph.quasator.android.model.UserResourcesSummary;
import ph.quasator.android.worker.RegisterPushTokenTask;

/**
 *
 * Detailed description :
 * Provides data for activities for local reference
 *
 */
public class DataProvider {

    private UserCreds userCreds;
    private UserProfile userProfile;

    private Map<String, UserEvent> userEventMap; //Events, keyed by id
    private List<UserResourcesSummary> userResourcesSummaryList;
    private List<UserResource> userResourceList;
    private List<UserFunction> userFunctionList;
    private Map<String, UserDestination> userDestinationMap; //Destinations, keyed by name
    private List<UserExchange> userExchangeList;
    private List<UserComment> userCommentList;

    private List<UserNotification> userNotificationList;

    /**
     * Created eagerly when the class loads, so the private constructor's init runs before any
     * getInstance call returns.
     */
    private static final DataProvider instance = new DataProvider();

    private String tempSessionId;

    /**
     * The loaded flags are only set by callers; this class clears them in init.
     */
    private boolean eventsLoaded;
    private boolean functionsLoaded;
    private boolean destinationsLoaded;
    private boolean notificationsLoaded;

    public static DataProvider getInstance() {
        return instance;
    }

    private DataProvider() {
        init();
    }

    public UserCreds getUserCreds() {
        return userCreds;
    }

    public void setUserCreds(UserCreds userCreds) {
        this.userCreds = userCreds;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void resetEvents() {
        userEventMap = new HashMap<>();
    }

    public void resetNotifications() {
        userNotificationList = new ArrayList<>();
    }

    /**
     * Returns a new list on each call, in the map's iteration order; adding to it or removing from
     * it leaves the stored events unchanged.
     */
    public List<UserEvent> getUserEvents() {
        return new ArrayList<>(userEventMap.values());
    }

    public UserEvent getUserEvent(String id) {
        return userEventMap.get(id);
    }

    public boolean hasEvent(String id) {
        return userEventMap.containsKey(id);
    }

    /**
     * A second event with the same id overwrites the first rather than adding a duplicate.
     */
    public void addEvent(UserEvent event) {
        userEventMap.put(event.getId(), event);
    }

    public boolean isEventsLoaded() {
        return eventsLoaded;
    }

    public void setEventsLoaded(boolean eventsLoaded) {
        this.eventsLoaded = eventsLoaded;
    }

    public void resetUserResourcesList() {
        userResourcesSummaryList = new ArrayList<>();
    }

    /**
     * Returns the stored list itself, so callers add loaded items to it directly. A later reset
     * swaps in a new list, and older references no longer reflect the provider.
     */
    public List<UserResourcesSummary> getUserResourcesSummaryList() {
        return userResourcesSummaryList;
    }

    public void resetUserResourceList() {
        userResourceList = new ArrayList<>();
    }

    public List<UserResource> getUserResourceList() {
        return userResourceList;
    }

    public void resetUserFunctionList() {
        userFunctionList = new ArrayList<>();
    }

    public List<UserFunction> getUserFunctionList() {
        return userFunctionList;
    }

    public void resetUserDestinationList() {
        userDestinationMap = new HashMap<>();
    }

    public List<UserDestination> getUserDestinationList() {
        return new ArrayList<>(userDestinationMap.values());
    }

    public void addDestination(UserDestination destination) {
        // Keyed by name, so when two destinations share a name only the last one added is kept.
        userDestinationMap.put(destination.getName(), destination);
    }

    public UserDestination getDestination(String key) {
        return userDestinationMap.get(key);
    }

    public void resetUserExchangeList() {
        userExchangeList = new ArrayList<>();
    }

    public List<UserExchange> getUserExchangeList() {
        return userExchangeList;
    }

    public void resetUserCommentList() {
        userCommentList = new ArrayList<>();
    }

    public List<UserComment> getUserCommentList() {
        return userCommentList;
    }

    public boolean isFunctionsLoaded() {
        return functionsLoaded;
    }

    public void setFunctionsLoaded(boolean functionsLoaded) {
        this.functionsLoaded = functionsLoaded;
    }

    public boolean isDestinationsLoaded() {
        return destinationsLoaded;
    }

    public void setDestinationsLoaded(boolean destinationsLoaded) {
        this.destinationsLoaded = destinationsLoaded;
    }

    public void resetData() {
        SharedPreferencesProvider.getInstance().resetLoginCreds();
        SharedPreferencesProvider.getInstance().resetPushCount();
        SharedPreferencesProvider.getInstance().resetLastActiveTab();


        // The task is built with the current profile before init replaces it, so it still sees the
        // signed-in user's data.
        RegisterPushTokenTask task = new RegisterPushTokenTask(userProfile);
        try {
            // A rejection by a saturated pool is ignored, so sign-out still clears local state
            // below.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (RejectedExecutionException ignore) {
        }
        // init does not touch tempSessionId, so that value survives a reset.
        init();
    }

    public void resetAttendanceData() {
        // Replaces the profile's attendance map instead of clearing it, so references to the
        // previous map keep their contents.
        userProfile.setAttendanceMap(new HashMap<String, UserAttendance>());
    }

    public List<UserNotification> getUserNotificationList() {
        return userNotificationList;
    }

    public void setUserNotificationList(List<UserNotification> userNotificationList) {
        this.userNotificationList = userNotificationList;
    }

    private void init() {
        userCreds = new UserCreds();
        userProfile = new UserProfile();
        userEventMap = new HashMap<>();
        userResourcesSummaryList = new ArrayList<>();
        userResourceList = new ArrayList<>();
        userFunctionList = new ArrayList<>();
        userDestinationMap = new HashMap<>();
        userExchangeList = new ArrayList<>();
        userCommentList = new ArrayList<>();
        userNotificationList = new ArrayList<>();
        eventsLoaded = false;
        functionsLoaded = false;
        destinationsLoaded = false;
        notificationsLoaded = false;
    }

    public boolean isNotificationsLoaded() {
        return notificationsLoaded;
    }

    public void setNotificationsLoaded(boolean notificationsLoaded) {
        this.notificationsLoaded = notificationsLoaded;
    }

    public String getTempSessionId() {
        return tempSessionId;
    }

    public void setTempSessionId(String tempSessionId) {
        this.tempSessionId = tempSessionId;
    }
}
