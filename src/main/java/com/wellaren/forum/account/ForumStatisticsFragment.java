/*
 * Shows a forum module's statistics as a list card with one row per available count.
 * onActivityCreated reads the module id, looks up the forum session, hides the card and the empty
 * text, and starts a StatisticsLoadTask. The task's background step loads the forum config when
 * the session has no statistics yet, then fetches the statistics. onPostExecute turns each
 * non-null count into a formatted StatisticsItem, builds a StatisticsCard from them, and shows
 * either the card or the empty text before fading out the progress bar. The refresh menu item and
 * an activity result with request code 111 start a fresh load, and a PrimaryBgColor of "DARK"
 * selects the dark layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.StatisticsData;
import com.wellaren.helper.ForumApi.ResultWrapper;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.portal.verdolaga.app.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Assigned in onCreate; onCreateView and every theme check read its configManager, so onCreate
     * must run first.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the arguments in onActivityCreated and passed to every forumDataStore call.
     */
    protected long moduleId;

    /**
     * Holds the latest load; the refresh handler reads its status so that it won't start a second
     * load while one is still running.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Looked up once per onActivityCreated; fetchStatistics checks its statistics field to decide
     * whether the forum config must be loaded first.
     */
    private ForumSession forumSession;

    /**
     * Stays hidden until a load produces at least one item.
     */
    private CardViewNative statsCard;
    /**
     * Shown when the load fails or when every count in the response is null.
     */
    private TextView emptyView;

    /**
     * Card built from items, which must be assigned before c() runs, because c() iterates it
     * without a null check.
     */
    public final class StatisticsCard extends a_2 {

        private List<a_2.c_2> rows;

        List<StatisticsItem> items;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The title comes from a string resource; iconUrl is never assigned in this code, so
            // the header's a(View) hides the icon.
            StatisticsCardHeader header = new StatisticsCardHeader(this.v);
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            // A fresh list on each call keeps repeated builds from piling up duplicate rows.
            rows = new ArrayList<a_2.c_2>();

            for (StatisticsItem item : items) {
                StatisticsRow r = new StatisticsRow(this);

                r.label = item.label;
                r.value = item.value;
                // Every row gets the same list icon; only the label and the value differ.
                r.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(r);
            }

            return rows;
        }

        @Override
        public final View a(a_2.c_2 row, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRow statisticsRow = (StatisticsRow) row;
            label.setText(statisticsRow.label);
            // Values over 20 characters show their first 19 plus "...", so a 25-character value
            // displays as 22 characters. The row's click toast still shows the full value.
            if (statisticsRow.value.length() > 20) {
                value.setText(statisticsRow.value.substring(0, 19) + "...");
            } else {
                value.setText(statisticsRow.value);
            }
            icon.setImageResource(statisticsRow.iconRes);

            // Tints the icon light blue at alpha 200 of 255 each time a row is bound.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // Only an exact "DARK" selects the dark row layout; any other value gets the light
            // one.
            return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark : R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {

            public String iconUrl;

            public StatisticsCardHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // Guards against a null header view before any lookups on it.
                if (view == null) return;

                SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (iconView != null) {

                    // A null or empty URL hides the icon view. Otherwise an exception while
                    // building the image request is logged, and the title is still set below.
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconView.setVisibility(View.GONE);
                    } else {
                        try {

                            iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
                                    .a(false)
                                    .a(iconView.getController())
                                    .c());

                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                if (titleView != null) {
                    // Takes the text assigned in the card's a() method, with a title colour that
                    // follows the theme.
                    titleView.setText(A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Row data bound in the card's a(row, convertView); the constructor registers a click
         * listener that toasts the untruncated value.
         */
        public final class StatisticsRow extends a_2.a_3 {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);

                a(new a_2.d_2() {
                    @Override
                    public final void a(a_2.c_2 row) {
                        final StatisticsRow statisticsRow = (StatisticsRow) row;
                        Toast.makeText(appContext, statisticsRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The application context is cast to ApplicationContext, which holds the config and the
        // forum data store used everywhere else.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters aren't applied
        // against a container.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when ARG_MODULE_ID is absent, so a missing argument silently
        // targets module 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumSession = appContext.forumDataStore.getForumSession(moduleId);

        // These views are found through the activity, so the fragment's view must already be
        // attached to the activity's hierarchy.
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Initial load; the card and the empty text stay hidden until onPostExecute decides which
        // to show.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on a malformed ActionBarBgColor; the exception is caught and
        // logged, and the refresh item keeps the icon from the menu resource.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            int actionBarBgColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
            // White icon when white contrasts with the action bar background
            if (ColorUtils.getContrastColor(actionBarBgColor) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:

                // Starts a new load only when none exists or the last one finished; taps during a
                // running load are ignored.
                if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads whatever the result code is, and skips the running-task check
        // that refresh applies.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    private final class StatisticsLoadTask extends AsyncTaskBase {

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object data) {
            // A null result means fetchStatistics caught an exception.
            ResultWrapper<StatisticsData> result = (ResultWrapper<StatisticsData>) data;

            // Once the fragment is detached, getString and view access would fail, so the method
            // returns early and leaves the progress bar as it is.
            if (!isAdded())
                return;

            if (result != null && result.success && result.data != null) {
                // Default-locale grouping: for example, 12345 formats as "12,345" in an English
                // locale.
                DecimalFormat formatter = new DecimalFormat();
                List<StatisticsItem> items = new ArrayList<StatisticsItem>();

                // Each count left null in the response is skipped, so rows keep this fixed order
                // minus any missing fields.
                if (result.data.totalThreads != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_threads);
                    item.value = formatter.format(result.data.totalThreads);
                    items.add(item);
                }

                if (result.data.totalPosts != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_posts);
                    item.value = formatter.format(result.data.totalPosts);
                    items.add(item);
                }

                if (result.data.totalMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_members);
                    item.value = formatter.format(result.data.totalMembers);
                    items.add(item);
                }

                if (result.data.activeMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.active_members);
                    item.value = formatter.format(result.data.activeMembers);
                    items.add(item);
                }

                if (result.data.totalOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_online);
                    item.value = formatter.format(result.data.totalOnline);
                    items.add(item);
                }

                if (result.data.guestOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.guest_online);
                    item.value = formatter.format(result.data.guestOnline);
                    items.add(item);
                }

                // If all six counts are null, the empty text is shown even though the request
                // succeeded.
                if (items.size() > 0) {
                    StatisticsCard statisticsCard = new StatisticsCard(appContext);
                    statisticsCard.items = items;
                    statisticsCard.w();

                    // The first successful load sets the card on the view; later loads take the
                    // other branch, because the view already holds a card.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statisticsCard);
                    } else {
                        statsCard.a(statisticsCard);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // A toast appears only when the failed result carries a non-empty error message.
                if (result != null && result.error != null && result.error.length() > 0) {
                    Toast.makeText(getActivity(), result.error, Toast.LENGTH_LONG).show();
                }
            }

            // The bar fades out and is set to GONE by the listener when the animation ends;
            // without getView() there is nothing to animate.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Runs on the background thread. Any exception, including one from loading the config, is
         * logged and yields null, which onPostExecute treats as a failure.
         */
        private ResultWrapper<StatisticsData> fetchStatistics() {
            ResultWrapper<StatisticsData> result = null;

            try {
                // When the session has no statistics yet, the forum config is loaded before asking
                // for the statistics.
                if (forumSession.statistics == null) {
                    appContext.forumDataStore.loadForumConfig(moduleId);
                }

                result = appContext.forumDataStore.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return result;
        }

        /**
         * Shows the progress bar before the fetch; if getView() is null, the resulting exception
         * is caught and logged.
         */
        @Override
        protected final void onPreExecute() {
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out animation ends.
     */
    final class ProgressHideListener
            implements Animation.AnimationListener {
        private ProgressBar progressBar;

        @Override
        public final void onAnimationStart(Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Setting GONE after the fade stops the finished bar from taking layout space.
            this.progressBar.setVisibility(View.GONE);
        }

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

    }
}
