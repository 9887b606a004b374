/*
 * Keeps one user name and one password per forum module in a private SharedPreferences file, with
 * keys built from the session's module id.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The user name and password kept for each forum session; null when none is kept.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session) {
        return preferences.getString("user_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password_" + session.moduleId, null);
    }

    public void setUserName(ForumSession session, String value) {
        // commit writes synchronously, and the sign-in screen calls it from its background task; a
        // null value removes the key.
        preferences.edit().putString("user_" + session.moduleId, value).commit();
    }

    public void setPassword(ForumSession session, String value) {
        preferences.edit().putString("password_" + session.moduleId, value).commit();
    }
}
