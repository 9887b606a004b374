/*
 * Opens the shared post list in Search mode; ARG_SEARCH_QUERY from the launching intent becomes
 * the q parameter of the list request.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ForumConstants.DisplayMode;
import com.wellaren.forum.account.PostListFragment;

/**
 * The forum's topics and posts that match ARG_SEARCH_QUERY.
 */
public final class ForumSearchActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Search);
        return new PostListFragment();
    }
}
