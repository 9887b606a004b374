/*
 * Builds the app's shared services once per process; activities and fragments reach them by
 * casting getApplicationContext() to this class, which works only when the app runs with this
 * Application.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumDataStore;

/**
 * The application: holds the app config, the forum client and the stored forum credentials.
 */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        // configManager must exist first because the data store reads the forum address from it; a
        // missing config file already stops startup above with an IllegalStateException.
        forumDataStore = new ForumDataStore(configManager);
        credentialStore = new CredentialStore(this);
    }
}
