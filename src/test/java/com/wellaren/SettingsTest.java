/*
 * Tests of the per-module forum settings screen. A signature typed for one module is saved under a
 * preference key ending in that module's id, and is not visible from another module. Without a
 * module id the screen finishes at once.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.forum.account.ForumSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends ForumTestBase {

    @Test
    public void aSignatureEnteredForAModuleIsStoredUnderThatModulesKey() {
        // Module 7 is used so the key suffix can be told apart from module 8 below.
        ForumSettingsActivity settings = start(7L);
        assertEquals(0xFF1B5E20, actionBarColor(settings));
        ForumSettingsFragment fragment = (ForumSettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Clicking the first list item, the signature preference, opens its edit dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_7")).getEditText().setText("Vamos verdes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the OK click finish before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Vamos verdes", preferences.getString("FORUM_SETTINGS_SIGNATURE_7", null));
        // Only the suffixed key is written; no plain FORUM_SETTINGS_SIGNATURE entry appears.
        assertFalse(preferences.contains("FORUM_SETTINGS_SIGNATURE"));
        ForumSettingsFragment other = (ForumSettingsFragment) start(8L).getFragmentManager().findFragmentById(android.R.id.content);
        // Module 8 has its own key, which holds nothing yet.
        assertNull(((EditTextPreference) other.findPreference("FORUM_SETTINGS_SIGNATURE_8")).getText());
        ForumSettingsFragment again = (ForumSettingsFragment) start(7L).getFragmentManager().findFragmentById(android.R.id.content);
        // Reopening module 7 loads the value saved earlier.
        assertEquals("Vamos verdes", ((EditTextPreference) again.findPreference("FORUM_SETTINGS_SIGNATURE_7")).getText());
    }

    @Test
    public void withoutAModuleIdTheSettingsScreenFinishes() {
        // Without a module id the screen calls finish during setup.
        assertTrue(start(null).isFinishing());
    }

    private ForumSettingsActivity start(Long moduleId) {
        Intent intent = new Intent(app, ForumSettingsActivity.class);
        // The extra is added only when an id is given, so a null id leaves ARG_MODULE_ID absent
        // rather than set to a default.
        if (moduleId != null) {
            intent.putExtra("ARG_MODULE_ID", moduleId.longValue());
        }
        return Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get();
    }
}
