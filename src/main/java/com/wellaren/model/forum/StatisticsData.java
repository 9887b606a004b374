/*
 * Plain holder that getStatistics fills and keeps on the module's session; each count is a boxed
 * Long or null.
 */
package com.wellaren.model.forum;

/**
 * The forum's counts; a count the forum does not send stays null.
 */
public final class StatisticsData {
    public Number totalThreads;
    public Number totalPosts;
    public Number totalMembers;
    public Number activeMembers;
    public Number totalOnline;
    public Number guestOnline;
}
