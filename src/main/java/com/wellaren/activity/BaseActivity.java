/*
 * Hosts a single fragment per screen: onCreate styles the action bar, copies the launching
 * intent's extras, lets the subclass pick the fragment and add arguments, then adds the fragment
 * to the content view.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ConfigurationHelper;

/**
 * Hosts one fragment, with the intent's extras as its arguments, under an action bar in the app's
 * colours.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationHelper.apply(this);
        // A re-created activity gets its fragment back from the fragment manager, so adding one
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            // What createFragment puts into args goes into this new bundle rather than into the
            // intent's own extras; an intent without extras still gives an empty bundle.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            Fragment fragment = createFragment(args);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** The fragment to host; it may add to its arguments. */
    protected abstract Fragment createFragment(Bundle args);
}
