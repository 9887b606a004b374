/*
 * Loads the app's settings once, in the constructor, from the bundled properties file into public
 * Config fields that the rest of the app reads directly.
 */
package com.wellaren.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app config from the settings file assets/config.properties.
 */
public final class ConfigManager {
    public final Config config = new Config();

    public static final class Config {
        /** Exactly "DARK" picks the dark layouts. */
        public String PrimaryBgColor;
        /** A colour for Color.parseColor. */
        public String ActionBarBgColor;
        /** The forum's address, such as http://127.0.0.1:8765 */
        public String ForumUrl;
        /** The module id of the app's forum. */
        public long ForumModuleId;
    }

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        // A missing or unreadable file fails construction, and with it app startup, instead of
        // leaving defaults.
        try (InputStream in = context.getAssets().open("config.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("assets/config.properties is missing", ex);
        }
        // A key absent from the file leaves its field null.
        config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        config.ForumUrl = settings.getProperty("ForumUrl");
        // ForumModuleId is the one required key: if it is absent or not a whole number,
        // Long.parseLong throws NumberFormatException.
        config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
    }
}
