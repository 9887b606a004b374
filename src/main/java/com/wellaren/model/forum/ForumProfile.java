/*
 * Plain holder that getUserProfile fills; boxed types let a missing online flag, date or count
 * stay null instead of becoming false or zero.
 */
package com.wellaren.model.forum;

import com.wellaren.model.StatisticsItem;

import java.util.Date;
import java.util.List;

/**
 * One user's public profile as the forum sends it; a field the forum does not send stays null.
 */
public final class ForumProfile {
    public String userName;
    public String avatarUrl;
    public Boolean isOnline;
    public Date lastActivity;
    public Date registerDate;
    public Number postCount;
    public Number followingCount;
    public Number followerCount;
    public List<StatisticsItem> customFields;
}
