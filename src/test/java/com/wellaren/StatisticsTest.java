/*
 * Tests the forum statistics screen against the in-memory server. One test reaches it from the
 * main screen and refreshes the counts. The other opens it directly and changes what the server
 * publishes between refreshes.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StatisticsTest extends ForumTestBase {

    @Test
    public void statisticsRowOpensTheForumsCountsInTheLocalesGrouping() {
        // With the three seeded users, this makes 1,234 members, which is large enough to show
        // locale grouping.
        for (int i = 0; i < 1231; i++) {
            server.addUser("member" + i, "secret", "member@example.org");
        }
        MainActivity main = startMain();
        click(card(main, R.id.card_forum), "Statistics");
        // Builds the statistics screen from the intent the click started, so it gets the same
        // extras.
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CardViewNative card = card(statistics, R.id.card_statistics_stats);
        awaitRows(card, "Threads", "Posts", "Members", "Active members", "Users online", "Guests online");
        assertEquals("Statistics", title(card));
        // The seed data gives 3 topics and 6 posts by 3 distinct authors. Nobody is signed in, and
        // all loopback requests count as one guest, so users online is 0 + 1.
        assertEquals(Arrays.asList("3", "6", "1,234", "3", "1", "1"), values(card));

        server.addTopic(server.users.get(1), "Next match", "Sunday.");
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        // The new topic lifts threads from 3 to 4.
        await(() -> values(card).get(0).equals("4"));
    }

    @Test
    public void countsTheForumDoesNotSendAreLeftOutAndNoneOrAFailureShowsTheEmptyView() {
        // Only listed keys are published, so just these two rows appear, in the server's order.
        server.config.put("statistics", "totalPosts,guestOnline");
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
        CardViewNative card = card(statistics, R.id.card_statistics_stats);
        awaitRows(card, "Posts", "Guests online");

        // An empty list matches no key, so the answer is an empty object.
        server.config.put("statistics", "");
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        TextView empty = (TextView) statistics.findViewById(R.id.empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.getVisibility());

        // The value "closed" gives a 403 whose message appears as a toast, and the earlier empty
        // view stays.
        server.config.put("statistics", "closed");
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        await(() -> "Statistics are closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
    }
}
