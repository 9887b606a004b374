/*
 * Launch screen that shows the forum account fragment for the configured module and, after a
 * successful sign-in, sign-up or sign-out, tells that fragment to reload by passing a result on to
 * it.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: the account screen of the app's forum module.
 */
public final class MainActivity extends BaseActivity {
    @Override
    protected Fragment createFragment(Bundle args) {
        // ARG_MODULE_ID comes from ForumModuleId in assets/config.properties, so this screen
        // always opens on the app's own forum.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
        return new ForumAccountFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign-in, 7: sign-up
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            reloadAccount(data);
        }
    }

    /**
     * Sign-out has no result intent, so the account screen is told to reload with null data.
     */
    public void onSignedOut() {
        reloadAccount(null);
    }

    /** Request code 111 makes the account screen reload its cards. */
    private void reloadAccount(Intent data) {
        // The fragment found here is the one BaseActivity added to android.R.id.content.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, data);
    }
}
