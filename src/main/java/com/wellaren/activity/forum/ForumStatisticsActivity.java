/*
 * Supplies the forum statistics screen: its createFragment override returns a new
 * ForumStatisticsFragment on each call, without reading the args bundle.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * The forum's statistics.
 */
public final class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new ForumStatisticsFragment();
    }
}
