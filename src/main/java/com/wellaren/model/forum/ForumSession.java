/*
 * Per-module state held by ForumDataStore, which creates one per module id. config is filled at
 * first contact, user after sign-in and statistics after each successful fetch. The feature checks
 * below read the flags and are all false until config is loaded.
 */
package com.wellaren.model.forum;

/**
 * The state of one forum module: what the forum said at first contact, the signed-in user and the
 * last statistics.
 */
public final class ForumSession {
    /**
     * Also the key under which CredentialStore keeps this module's credentials.
     */
    public final long moduleId;
    /** The forum's address at first contact; null until then. */
    public String connection;
    public Config config;
    /**
     * Set by loadUser, and cleared by a failed loadUser or by signOut.
     */
    public User user;
    public StatisticsData statistics;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    /** The forum's flags, each "1" when on. */
    public static final class Config {
        public String registrationEnabled;
        public String memberListEnabled;
        public String guestSearchEnabled;
        public String peopleListDisabled;
        public String messagesEnabled;
        public String conversationsEnabled;
    }

    public static final class User {
        public String userName;
        public String userId;
        public String avatarUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /**
     * Only the exact string "1" turns a feature on; any other text, including "true", leaves it
     * off.
     */
    public boolean canGuestSearch() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isPeopleListDisabled() {
        return config != null && "1".equals(config.peopleListDisabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }
}
