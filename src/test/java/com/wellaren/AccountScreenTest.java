/*
 * Robolectric tests of the main screen's two cards against the stub forum: light or dark layout,
 * the account rows signed out and signed in, the forum rows, and the activities those rows start.
 * They also cover refresh and the action bar colour with contrasting icons. Tests change
 * server.config flags or stored credentials, then start a new MainActivity or refresh, so the
 * screen reads them again. Where a forum flag changes, the cached config of forum session 1 is
 * first set to null.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;

import com.facebook.drawee.view.SimpleDraweeView;
import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;

public class AccountScreenTest extends ForumTestBase {

    @Test
    public void mainShowsBothCardsInTheLightOrTheDarkLayouts() {
        MainActivity light = startMain();
        assertEquals(app.getResources().getColor(R.color.theme_light_background), background(light));
        assertEquals("Forum", title(card(light, R.id.card_forum)));

        // The change shows only in a MainActivity started after it, so a second activity is built
        // to check the dark layout.
        app.configManager.config.PrimaryBgColor = "DARK";
        MainActivity dark = startMain();
        assertEquals(app.getResources().getColor(R.color.theme_dark_background), background(dark));
        assertEquals("Account", title(card(dark, R.id.card_account)));
    }

    @Test
    public void signedOutRowsOfferSignUpOnlyWhenTheForumEnablesRegistration() {
        MainActivity main = startMain();
        assertEquals("Account", title(card(main, R.id.card_account)));
        awaitRows(card(main, R.id.card_account), "Sign in", "Sign up");

        server.config.put("registrationEnabled", "0");
        // Without clearing session 1's cached config, the next screen keeps the old config, and
        // the changed registrationEnabled flag would not show.
        app.forumDataStore.getForumSession(1).config = null;
        awaitRows(card(startMain(), R.id.card_account), "Sign in");
    }

    @Test
    public void storedCredentialsSignInAndShowTheUserWithTheRowsTheForumSupports() {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        CardViewNative account = card(main, R.id.card_account);
        assertEquals("alice", title(account));
        awaitRows(account, "Messages", "Conversations", "Profile", "Sign out");
        SimpleDraweeView avatar = (SimpleDraweeView) account.findViewById(R.id.card_header_ico);
        // The avatar loads in the background, so the test polls until the view holds a bitmap
        // before it checks the width the stub forum serves.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void messagesAndConversationsRowsFollowTheForumsSupport() {
        // With messages disabled only the Messages row goes; Conversations, Profile and Sign out
        // stay.
        server.config.put("messagesEnabled", "0");
        storeCredentials("alice", "alice-secret");
        awaitRows(card(startMain(), R.id.card_account), "Conversations", "Profile", "Sign out");
    }

    @Test
    public void aWrongStoredPasswordLeavesTheSignedOutRows() {
        // The stored password is rejected, so the card keeps its signed-out rows and the plain
        // "Account" title.
        storeCredentials("alice", "wrong");
        MainActivity main = startMain();
        awaitRows(card(main, R.id.card_account), "Sign in", "Sign up");
        assertEquals("Account", title(card(main, R.id.card_account)));
        assertFalse(app.forumDataStore.isSignedIn());
    }

    @Test
    public void forumCardShowsPeopleByItsRulesAndOpensPeopleAndStatistics() {
        MainActivity main = startMain();
        // A signed-out user on a forum without memberListEnabled sees only Statistics.
        awaitRows(card(main, R.id.card_forum), "Statistics");

        click(card(main, R.id.card_forum), "Statistics");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), started.getComponent().getClassName());
        // Every forum screen is started with module id 1, the forum session the tests configure.
        assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", -1));

        server.config.put("memberListEnabled", "1");
        app.forumDataStore.getForumSession(1).config = null;
        main = startMain();
        awaitRows(card(main, R.id.card_forum), "People", "Statistics");
        click(card(main, R.id.card_forum), "People");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumPeopleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", -1));

        // peopleListDisabled removes People again even though memberListEnabled is still "1".
        server.config.put("peopleListDisabled", "1");
        app.forumDataStore.getForumSession(1).config = null;
        awaitRows(card(startMain(), R.id.card_forum), "Statistics");
    }

    @Test
    public void forumCardOffersPeopleToASignedInUser() {
        storeCredentials("alice", "alice-secret");
        // A signed-in user gets the People row without memberListEnabled being set.
        awaitRows(card(startMain(), R.id.card_forum), "People", "Statistics");
    }

    @Test
    public void refreshReloadsTheCards() {
        MainActivity main = startMain();
        awaitRows(card(main, R.id.card_account), "Sign in", "Sign up");
        storeCredentials("bob", "bob-secret");
        // Refresh reloads the same activity's cards, so credentials stored after start are used
        // without building a new MainActivity.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        awaitRows(card(main, R.id.card_account), "Messages", "Conversations", "Profile", "Sign out");
        assertEquals("bob", title(card(main, R.id.card_account)));
    }

    @Test
    public void actionBarTakesTheConfigColourAndIconsContrastWithIt() {
        MainActivity main = startMain();
        // The default bar colour has a luminance of about 67, which is dark, so the icons are the
        // white variants.
        assertEquals(0xFF1B5E20, actionBarColor(main));
        assertIcons(main, R.drawable.ic_refresh_white_24dp, R.drawable.ic_search_white_24dp);

        // #FFEB3B gives 0.299*255 + 0.587*235 + 0.114*59 ≈ 221, above 128, so the icons switch to
        // the black variants.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        main = startMain();
        assertEquals(0xFFFFEB3B, actionBarColor(main));
        assertIcons(main, R.drawable.ic_refresh_black_24dp, R.drawable.ic_search_black_24dp);
    }


    /**
     * Icons are compared by the drawable resource each was created from, so the test checks which
     * variant was chosen, not its pixels.
     */
    private static void assertIcons(MainActivity main, int refresh, int search) {
        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(refresh, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(search, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}
