/*
 * Opens the shared post list in Conversations mode; every other extra of the launching intent,
 * such as ARG_MODULE_ID, reaches the list unchanged.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ForumConstants.DisplayMode;
import com.wellaren.forum.account.PostListFragment;

/**
 * The signed-in user's conversations.
 */
public final class ForumConversationActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Conversations);
        return new PostListFragment();
    }
}
