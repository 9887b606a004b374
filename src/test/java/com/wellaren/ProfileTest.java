/*
 * Tests of the profile screen: how the account card's Profile row opens it, its tabs, the stats
 * card rows, an unknown user, a screen opened with no user name, and the Started by and Replies
 * tabs. Screens are built from an intent with module id 1 and, where given, a user name. Data
 * comes from the stub forum's users and topics, which tests may edit before opening the screen.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.context.ForumConstants.DisplayMode;
import com.wellaren.forum.account.ProfileTabsFragment;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ProfileTest extends ForumTestBase {

    @Test
    public void profileRowOpensTheTabsAndTheProfileRowsInTheirOrder() {
        // The first stub user is alice; a long Location is set so the card has to shorten it.
        server.users.get(0).fields.put("Location", "Medellin, Antioquia, Colombia");
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        click(card(main, R.id.card_account), "Profile");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
        // The user id is passed as a string, "1" for alice.
        assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", -1));

        ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        assertEquals("Profile", pager.getAdapter().getPageTitle(0));
        assertEquals("Started by", pager.getAdapter().getPageTitle(1));
        assertEquals("Replies", pager.getAdapter().getPageTitle(2));
        // The tab strip takes the same colour as the action bar, 0xFF1B5E20 by default.
        assertEquals(0xFF1B5E20, ((ColorDrawable) profile.findViewById(R.id.tabs).getBackground()).getColor());

        CardViewNative card = card(profile, R.id.card_profile_stats);
        // The rows come in a fixed order, and Location appears after the counts because alice has
        // that field.
        awaitRows(card, "Online", "Last activity", "Registered on", "Posts", "Following", "Followers", "Location");
        assertEquals("alice", title(card));
        // Picks Online, Posts, Following and Followers, the rows at indexes 0, 3, 4 and 5.
        assertEquals(Arrays.asList("Yes", "3", "1", "2"), Arrays.asList(values(card).get(0), values(card).get(3), values(card).get(4), values(card).get(5)));
        // The long value is cut after "Medellin, Antioquia" and ends in "...", while clicking the
        // row shows it in full in a toast.
        assertEquals("Medellin, Antioquia...", values(card).get(6));
        click(card, "Location");
        assertEquals("Medellin, Antioquia, Colombia", ShadowToast.getTextOfLatestToast());

        // A new reply by alice raises her post count from 3 to 4, and only the refresh makes the
        // card show it.
        server.reply(server.topics.get(1), server.users.get(0), "One more.");
        shadowOf(profile).clickMenuItem(R.id.menu_refresh);
        await(() -> "4".equals(values(card).get(3)));
    }

    @Test
    public void anUnknownUserShowsTheEmptyViewAndTheForumsError() {
        ForumProfileActivity profile = startProfile("nobody");
        // For an unknown user the empty view shows, the stats card stays hidden, and the forum's
        // error text appears as a toast.
        await(() -> profile.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.card_profile_stats).getVisibility());
        assertEquals("No such user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAUserTheProfileSignsInWithTheStoredCredentialsAndShowsThatUser() {
        storeCredentials("bob", "bob-secret");
        // With a null user name the screen signs in with the stored credentials and shows that
        // user, here bob.
        ForumProfileActivity profile = startProfile(null);
        CardViewNative card = card(profile, R.id.card_profile_stats);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("bob", title(card));
    }

    @Test
    public void startedByAndRepliesTabsListTheUsersTopicsAndReplies() {
        ProfileTabsFragment tabs = tabs(startProfile("alice"));
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // After moving the pager to index 2, the Replies tab, pages are read by display mode:
        // alice's topics show title and first post, and her replies show the reply title and text.
        assertEquals(Arrays.asList("Welcome to the forum\nIntroduce yourself here.", "Transfer rumours\nWho is coming in this window?"),
                entries(page(tabs, DisplayMode.StartedBy)));
        assertEquals(Arrays.asList("Re: Match report: the derby\nThe derby was ours from the first minute."),
                entries(page(tabs, DisplayMode.RepliedBy)));

        tabs = tabs(startProfile("carol"));
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // carol started no topics, so her Started by page is empty and shows the empty message.
        assertEquals(0, entries(page(tabs, DisplayMode.StartedBy)).size());
        assertEquals("Nothing to show", ((TextView) page(tabs, DisplayMode.StartedBy).findViewById(R.id.list_empty)).getText());
    }

    private ForumProfileActivity startProfile(String userName) {
        // A null userName still sets the ARG_USER_NAME extra, with a null value.
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_USER_NAME", userName);
        return Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
    }

    private static ProfileTabsFragment tabs(ForumProfileActivity profile) {
        // The tabs fragment sits in the activity's content view.
        return (ProfileTabsFragment) profile.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View page(ProfileTabsFragment tabs, DisplayMode mode) {
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            // Pages are matched by the ARG_DISPLAY_MODE in their arguments; if no page has that
            // mode, the test fails with "no tab".
            if (mode == page.getArguments().getSerializable("ARG_DISPLAY_MODE")) {
                return page.getView();
            }
        }
        throw new AssertionError("no tab " + mode);
    }
}
