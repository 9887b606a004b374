/*
 * Shared fixture for the screen tests. Before each test it starts a fresh stub ForumServer on a
 * free port and points the app's ForumUrl at it; after the test it stops that server. Helpers
 * drive the Robolectric main looper until background results arrive, then read titles, rows, list
 * entries, menus and colours straight from the views. Card helpers treat child 0 as the header and
 * children from 1 on as rows.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets its own stub forum on loopback, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    /**
     * New for each test; tests edit its config map, users and topics to shape what the forum
     * answers.
     */
    protected ForumServer server;
    /**
     * The Robolectric application; tests read and change its configManager, forumDataStore and
     * credentialStore directly.
     */
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        server = new ForumServer();
        // Port 0 lets the server pick a free port; start returns the one chosen, which the URL
        // below uses.
        int port = server.start(0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Android below 7.0 refuses an activity start from outside an activity without
        // FLAG_ACTIVITY_NEW_TASK; on the Android that Robolectric runs, target 28 keeps that rule.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
        // Set before any activity is built, so every screen in the test talks to this test's
        // server.
        app.configManager.config.ForumUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    @After
    public void stopForum() {
        // Stopping after each test keeps one test's server from answering the next.
        server.stop();
    }

    /** Runs the main looper, where background work reports, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds; once it passes with the condition still false, the test
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background work posts its results to the main looper, so without running the queued
            // tasks the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the network threads time between polls.
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    protected void storeCredentials(String userName, String password) {
        // Credentials are tied to forum session 1; tests store them before starting a screen, so
        // that screen signs in as it loads.
        app.credentialStore.setUserName(app.forumDataStore.getForumSession(1), userName);
        app.credentialStore.setPassword(app.forumDataStore.getForumSession(1), password);
    }

    /** MainActivity once its cards show. */
    protected MainActivity startMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Callers get the activity only after the forum card is visible, so its views are in
        // place.
        await(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return main;
    }

    protected static String title(CardViewNative card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The labels of a card's rows. */
    protected static List<String> rows(CardViewNative card) {
        List<String> labels = new ArrayList<String>();
        // Starts at child 1 to skip the header; each row must hold a TextView with id row_label,
        // or the cast fails.
        for (int i = 1; i < card.getChildCount(); i++) {
            labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    protected static void awaitRows(final CardViewNative card, String... labels) {
        final List<String> expected = Arrays.asList(labels);
        // Polls until the labels match exactly, in order and count; an extra or missing row fails
        // only at the timeout.
        await(() -> rows(card).equals(expected));
    }

    protected static void click(CardViewNative card, String label) {
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        // The failure message lists the rows that are there.
        throw new AssertionError("no row " + label + " in " + rows(card));
    }

    /** The entries of a forum list once loaded; none when it shows its empty message. */
    protected static List<String> entries(View root) {
        final ListView list = (ListView) root.findViewById(R.id.list);
        // The adapter is set only once the list has loaded, so it is awaited before items are
        // read.
        await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is cast to String, so this works only for lists whose items are
            // plain text.
            entries.add((String) adapter.getItem(i));
        }
        // Checks that the empty message is visible exactly when there are no entries, in either
        // direction.
        assertEquals(entries.isEmpty(), root.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
        return entries;
    }

    protected static CardViewNative card(android.app.Activity activity, int id) {
        return (CardViewNative) activity.findViewById(id);
    }

    protected static int actionBarColor(android.app.Activity activity) {
        Object container = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The bar colour is read through the private field mBackground of the action bar
        // container, which must hold a ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor();
    }

    protected static Menu menu(android.app.Activity activity) {
        // The menu comes from the support Toolbar acting as the action bar, not from the
        // activity's options menu.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The values of a card's rows. */
    protected static List<String> values(CardViewNative card) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; i < card.getChildCount(); i++) {
            values.add(((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    protected static int background(android.app.Activity activity) {
        // The first child of the content view is the root of the inflated layout; its background
        // must be a ColorDrawable or the cast fails.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor();
    }
}
