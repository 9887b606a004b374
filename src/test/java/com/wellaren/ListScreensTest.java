/*
 * Tests of the list screens reached from the main screen: forum search, people, and the signed-in
 * user's messages and conversations. Each test opens the screen from the intent the previous click
 * or search started, then reads the loaded entries through the base class. Entries are compared as
 * their displayed text, a first line followed by a detail line.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class ListScreensTest extends ForumTestBase {

    @Test
    public void searchIsOfferedOnlyWithGuestSearchOrASignedInUser() {
        // With guest search off and nobody signed in, the search item is hidden.
        server.config.put("guestSearchEnabled", "0");
        MainActivity main = startMain();
        assertFalse(menu(main).findItem(R.id.menu_search).isVisible());

        storeCredentials("alice", "alice-secret");
        // After credentials are stored, a refresh signs in and the search item turns visible,
        // which is awaited since it comes from background work.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        await(() -> menu(main).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void submittingASearchListsTheForumsMatchingTopicsAndPosts() {
        MainActivity main = startMain();
        ((SearchView) menu(main).findItem(R.id.menu_search).getActionView()).setQuery("derby", true);
        // Submitting the query starts ForumSearchActivity with the query text and module id 1 as
        // extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("derby", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", -1));
        // Both the topic post and the reply match "derby"; each entry shows the title, then the
        // author and the matching text.
        assertEquals(Arrays.asList("Match report: the derby\nbob: What a second half!",
                "Re: Match report: the derby\nalice: The derby was ours from the first minute."), open(ForumSearchActivity.class, intent));

        // putExtra changes the same intent and returns it, so the search is rerun with a query
        // that matches nothing.
        Activity none = start(ForumSearchActivity.class, intent.putExtra("ARG_SEARCH_QUERY", "offside"));
        assertEquals(0, entries(none.getWindow().getDecorView()).size());
        // With no results the list is empty and the empty view shows its message.
        assertEquals("Nothing to show", ((TextView) none.findViewById(R.id.list_empty)).getText());
    }

    @Test
    public void peopleRowListsTheForumsMembers() {
        server.config.put("memberListEnabled", "1");
        MainActivity main = startMain();
        click(card(main, R.id.card_forum), "People");
        // Entries show each member's name and post count, in the order the forum returns them.
        assertEquals(Arrays.asList("alice\nposts: 3", "bob\nposts: 2", "carol\nposts: 1"),
                open(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void messagesAndConversationsRowsListTheSignedInUsersOwn() {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        click(card(main, R.id.card_account), "Messages");
        // Messages list each subject with its sender, and conversations list each subject with the
        // other member.
        assertEquals(Arrays.asList("Tickets for Sunday\nfrom bob", "Supporters club meet-up\nfrom carol"),
                open(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity()));
        click(card(main, R.id.card_account), "Conversations");
        assertEquals(Arrays.asList("Away trip\nwith bob"), open(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity()));
    }

    /**
     * Asserts the intent targets the expected screen before building it, so a click that started
     * the wrong activity fails here.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the entries once the screen's list has loaded.
     */
    private static List<String> open(Class<? extends Activity> screen, Intent intent) {
        return entries(start(screen, intent).getWindow().getDecorView());
    }
}
