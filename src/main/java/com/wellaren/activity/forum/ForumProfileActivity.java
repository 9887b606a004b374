/*
 * Hosts the profile tabs fragment; its arguments are exactly the launching intent's extras, since
 * nothing is added here.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ProfileTabsFragment;

/**
 * The profile of a user (ARG_USER_NAME, ARG_USER_ID) in tabs.
 */
public final class ForumProfileActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        return new ProfileTabsFragment();
    }
}
