/*
 * Tests of sign in, sign up and sign out. Sign in and sign up run in their own activities, started
 * for a result from the account card; the test builds each from the requested intent and fills the
 * form. It then returns RESULT_OK to the main screen, which reloads the account card. Sign out is
 * confirmed through a dialog, ends the session on the forum, and clears the stored credentials,
 * also when the account fragment sits in an activity other than MainActivity.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.model.forum.ForumSession;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInOutTest extends ForumTestBase {

    @Test
    public void signInRowSignsInKeepsTheCredentialsAndReloadsTheAccountCard() {
        MainActivity main = startMain();
        click(card(main, R.id.card_account), "Sign in");
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The sign-in screen is started with request code 3; sign up below uses 7.
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();

        // An empty password is caught on the device, so the toast is checked at once without
        // waiting for the forum.
        submit(signIn, "alice", "", "");
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        submit(signIn, "alice", "wrong", "");
        // The forum rejects a wrong password, so its answer arrives later and is awaited, and the
        // screen stays open.
        await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());

        submit(signIn, "alice", "alice-secret", "");
        // A correct password finishes the screen with RESULT_OK and stores both user name and
        // password for session 1.
        await(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        ForumSession session = app.forumDataStore.getForumSession(1);
        assertEquals("alice", app.credentialStore.getUserName(session));
        assertEquals("alice-secret", app.credentialStore.getPassword(session));

        // The result has to be delivered to the main screen, which then reloads the account card
        // as alice.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitRows(card(main, R.id.card_account), "Messages", "Conversations", "Profile", "Sign out");
        assertEquals("alice", title(card(main, R.id.card_account)));
    }

    @Test
    public void signUpRowRegistersANewUserAndSignsThemIn() {
        MainActivity main = startMain();
        click(card(main, R.id.card_account), "Sign up");
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        ForumSignUpActivity signUp = Robolectric.buildActivity(ForumSignUpActivity.class, request.intent).setup().get();

        int users = server.users.size();
        submit(signUp, "dave", "dave-secret", "");
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        // "Carol" is refused as taken although the stub user is "carol", and no user is added.
        submit(signUp, "Carol", "x", "x@example.org");
        await(() -> "The user name Carol is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(users, server.users.size());

        submit(signUp, "dave", "dave-secret", "dave@example.org");
        await(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitRows(card(main, R.id.card_account), "Messages", "Conversations", "Profile", "Sign out");
        assertEquals("dave", title(card(main, R.id.card_account)));
    }

    @Test
    public void signOutAsksThenEndsTheSessionOnTheForumAndStaysSignedOut() throws Exception {
        storeCredentials("alice", "alice-secret");
        MainActivity main = startMain();
        CardViewNative account = card(main, R.id.card_account);
        awaitRows(account, "Messages", "Conversations", "Profile", "Sign out");
        // The old cookie and token are kept so the test can check later that the forum ended that
        // session.
        String cookie = app.forumDataStore.sessionCookie;
        String token = app.forumDataStore.sessionToken;

        click(account, "Sign out");
        // The negative button cancels: the credentials and the session stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("alice", app.credentialStore.getUserName(app.forumDataStore.getForumSession(1)));
        assertTrue(app.forumDataStore.isSignedIn());

        click(account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(account, "Sign in", "Sign up");
        assertEquals("Account", title(account));
        assertNull(app.credentialStore.getUserName(app.forumDataStore.getForumSession(1)));
        // Confirming signs out: the card goes back to its signed-out rows, and the stored user
        // name and session cookie are cleared.
        assertNull(app.forumDataStore.sessionCookie);

        // A fresh ForumDataStore reuses the old cookie and token; loading user 1 gives no user,
        // which shows that the forum itself ended the session.
        ForumDataStore oldSession = new ForumDataStore(app.configManager);
        oldSession.sessionCookie = cookie;
        oldSession.sessionToken = token;
        oldSession.loadUser(1);
        assertNull(oldSession.getForumSession(1).user);

        // Refresh replaces the card object, so the test waits for a different instance and then
        // checks the card is still signed out.
        b_2 shown = account.getCard();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        await(() -> account.getCard() != shown);
        assertEquals("Sign in", rows(account).get(0));
    }

    @Test
    public void signOutInAHostOtherThanMainActivitySignsOut() {
        storeCredentials("alice", "alice-secret");
        // A bare AppCompatActivity hosts the fragment, so sign out must work without MainActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1L);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its card can be found right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CardViewNative account = card(host, R.id.card_account);
        awaitRows(account, "Messages", "Conversations", "Profile", "Sign out");

        click(account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sign out runs in the background, so the signed-out state is awaited before the
        // credentials are checked.
        await(() -> !app.forumDataStore.isSignedIn());
        assertNull(app.credentialStore.getUserName(app.forumDataStore.getForumSession(1)));
    }

    /**
     * Fills the user name, password and email fields and taps submit.
     */
    private static void submit(Activity screen, String userName, String password, String email) {
        ((EditText) screen.findViewById(R.id.user_name)).setText(userName);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.submit).performClick();
    }
}
