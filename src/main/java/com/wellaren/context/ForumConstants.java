/*
 * The enum constants' names become the path segment of list requests, so renaming one changes the
 * URL asked for.
 */
package com.wellaren.context;

public final class ForumConstants {
    private ForumConstants() {
    }

    /** What a list of forum entries shows (PostListFragment's ARG_DISPLAY_MODE). */
    public enum DisplayMode { StartedBy, RepliedBy, Search, People, Messages, Conversations }
}
