/*
 * Hosts the settings fragment through getFragmentManager, so it is a framework fragment, not a
 * support one; this screen does not restyle its action bar.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumSettingsFragment;

/**
 * The settings of one forum module (ARG_MODULE_ID); the fragment applies the app config.
 */
public final class ForumSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment, so it is only added the first
        // time.
        if (savedInstanceState == null) {
            ForumSettingsFragment fragment = new ForumSettingsFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
