/*
 * Forum client that turns each operation into one ForumApi call and maps the JSON answer into
 * model objects wrapped in a ResultWrapper. The session cookie and token belong to the whole store
 * and are sent with every call, whatever module id is passed. Per-module state lives in
 * ForumSession objects created on first use. Most methods throw on network or JSON errors; only
 * signOut catches them.
 */
package com.wellaren.manager;

import com.wellaren.context.ForumConstants.DisplayMode;
import com.wellaren.helper.ForumApi;
import com.wellaren.helper.ForumApi.ResultWrapper;
import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.StatisticsData;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum client: one session per forum module, and the forum's session cookie and token.
 */
public final class ForumDataStore {
    /**
     * Written by ForumApi.call whenever the forum sets a cookie; whether it is present is all that
     * isSignedIn reports.
     */
    public String sessionCookie;
    /**
     * Set only by a successful signIn, and sent as X-Forum-Token on every later call.
     */
    public String sessionToken;

    private final ConfigManager configManager;
    /**
     * Only touched inside getForumSession's lock; sessions are never removed.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

    public ForumDataStore(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public String address() {
        return configManager.config.ForumUrl;
    }

    /**
     * Synchronized so that concurrent callers share one session object per id; the same id always
     * returns the same object.
     */
    public synchronized ForumSession getForumSession(long id) {
        ForumSession session = sessions.get(id);
        if (session == null) {
            session = new ForumSession(id);
            sessions.put(id, session);
        }
        return session;
    }

    /** First contact: reads the forum's flags into the session. */
    public void loadForumConfig(long id) throws IOException, JSONException {
        // The id only picks which session to fill; the request is the same for every module.
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "GET", "/config", null);
        if (!answer.success) {
            // A failed answer becomes an IOException carrying the forum's message, which may be
            // null.
            throw new IOException(answer.error);
        }
        ForumSession.Config config = new ForumSession.Config();
        // optString gives null for an absent flag and the text form otherwise: a JSON 1 becomes
        // "1" and counts as on, while true becomes "true" and does not.
        config.registrationEnabled = answer.data.optString("registrationEnabled", null);
        config.memberListEnabled = answer.data.optString("memberListEnabled", null);
        config.guestSearchEnabled = answer.data.optString("guestSearchEnabled", null);
        config.peopleListDisabled = answer.data.optString("peopleListDisabled", null);
        config.messagesEnabled = answer.data.optString("messagesEnabled", null);
        config.conversationsEnabled = answer.data.optString("conversationsEnabled", null);
        ForumSession session = getForumSession(id);
        session.config = config;
        // Recording the address marks the session as contacted.
        session.connection = address();
    }

    /** True while the store holds a forum session cookie. */
    public boolean isSignedIn() {
        // This check is cookie-based and covers the whole store, unlike ForumSession.isSignedIn,
        // which checks one module's loaded user.
        return sessionCookie != null;
    }

    public ResultWrapper<JSONObject> signIn(String userName, String password) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("userName", userName).put("password", password);
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "POST", "/signin", body);
        if (answer.success) {
            // getString throws JSONException when a successful answer has no token, so the caller
            // gets an exception instead of a success.
            sessionToken = answer.data.getString("token");
        }
        return answer;
    }

    public ResultWrapper<JSONObject> register(String userName, String password, String email) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("userName", userName).put("password", password).put("email", email);
        return ForumApi.call(this, "POST", "/register", body);
    }

    /** The signed-in user of the forum session, or null when the forum knows none. */
    public void loadUser(long id) throws IOException, JSONException {
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "GET", "/me", null);
        // A failed answer leaves user null and so clears any user loaded before.
        ForumSession.User user = null;
        if (answer.success) {
            user = new ForumSession.User();
            user.userName = answer.data.getString("userName");
            user.userId = answer.data.getString("userId");
            user.avatarUrl = answer.data.optString("avatarUrl", null);
        }
        getForumSession(id).user = user;
    }

    /** Ends the session on the forum; false when the forum did not end it. */
    public boolean signOut(long id) {
        // The local user is cleared before the request, so it stays cleared even when the call
        // fails; the store's cookie and token are not touched.
        getForumSession(id).user = null;
        try {
            // Network and JSON errors are logged and reported as false.
            return ForumApi.call(this, "POST", "/signout", null).success;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ResultWrapper<ForumProfile> getUserProfile(long id, String userName, String userId) throws IOException, JSONException {
        // Both values are URL-encoded and a null one is sent empty: userName "a b" with no id
        // gives ?userName=a+b&userId=.
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "GET", "/profile?userName=" + encode(userName) + "&userId=" + encode(userId), null);
        ForumProfile profile = null;
        if (answer.success) {
            JSONObject json = answer.data;
            profile = new ForumProfile();
            profile.userName = json.optString("userName", null);
            profile.avatarUrl = json.optString("avatarUrl", null);
            // isNull is true for an absent key as well as for JSON null, so both leave the field
            // null.
            profile.isOnline = json.isNull("isOnline") ? null : json.getBoolean("isOnline");
            // The forum's numbers are read as milliseconds since the epoch.
            profile.lastActivity = json.isNull("lastActivity") ? null : new Date(json.getLong("lastActivity"));
            profile.registerDate = json.isNull("registerDate") ? null : new Date(json.getLong("registerDate"));
            profile.postCount = number(json, "postCount");
            profile.followingCount = number(json, "followingCount");
            profile.followerCount = number(json, "followerCount");
            // An absent or non-array customFields leaves the list null, while an empty array gives
            // an empty list.
            JSONArray fields = json.optJSONArray("customFields");
            if (fields != null) {
                profile.customFields = new ArrayList<StatisticsItem>();
                for (int i = 0; i < fields.length(); i++) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = fields.getJSONObject(i).optString("label", null);
                    item.value = fields.getJSONObject(i).optString("value", null);
                    profile.customFields.add(item);
                }
            }
        }
        // On failure the profile is null, but success and error still come from the answer.
        return result(answer, profile);
    }

    public ResultWrapper<StatisticsData> getStatistics(long id) throws IOException, JSONException {
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "GET", "/statistics", null);
        StatisticsData data = null;
        if (answer.success) {
            data = new StatisticsData();
            data.totalThreads = number(answer.data, "totalThreads");
            data.totalPosts = number(answer.data, "totalPosts");
            data.totalMembers = number(answer.data, "totalMembers");
            data.activeMembers = number(answer.data, "activeMembers");
            data.totalOnline = number(answer.data, "totalOnline");
            data.guestOnline = number(answer.data, "guestOnline");
            // The session keeps only the last successful statistics; a failed call leaves the
            // earlier ones in place.
            getForumSession(id).statistics = data;
        }
        return result(answer, data);
    }

    /** The entries of one list of the forum, each as its title and, below it, its detail. */
    public ResultWrapper<List<String>> getList(long id, DisplayMode mode, String userName, String userId, String query) throws IOException, JSONException {
        // The enum constant's name is the path segment: Search with the query "cats" requests
        // /list/Search?userName=&userId=&q=cats.
        ResultWrapper<JSONObject> answer = ForumApi.call(this, "GET", "/list/" + mode.name() + "?userName=" + encode(userName)
                + "&userId=" + encode(userId) + "&q=" + encode(query), null);
        List<String> entries = null;
        if (answer.success) {
            entries = new ArrayList<String>();
            JSONArray items = answer.data.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                // A missing title or detail in any item throws JSONException, and the whole list
                // is lost.
                entries.add(items.getJSONObject(i).getString("title") + "\n" + items.getJSONObject(i).getString("detail"));
            }
        }
        return result(answer, entries);
    }

    private static Number number(JSONObject json, String key) throws JSONException {
        // getLong drops fractions, so 3.7 becomes 3, and the Long is boxed into the Number.
        return json.isNull(key) ? null : (Number) json.getLong(key);
    }

    private static String encode(String value) throws IOException {
        // null becomes an empty value, so the query always lists every parameter; URLEncoder turns
        // spaces into +.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Copies the raw answer's outcome onto the mapped data, so a caller sees the forum's message
     * even when data is null.
     */
    private static <T> ResultWrapper<T> result(ResultWrapper<JSONObject> answer, T data) {
        ResultWrapper<T> result = new ResultWrapper<T>();
        result.success = answer.success;
        result.error = answer.error;
        result.data = data;
        return result;
    }
}
