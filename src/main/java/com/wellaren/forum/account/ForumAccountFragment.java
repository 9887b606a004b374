/*
 * Shows a forum module's account screen as two cards: one with account actions and one with forum
 * links, each in a dark or light layout chosen from the configured theme. onActivityCreated reads
 * the module id, fetches the stored session for it, hides both cards and starts CardsLoadTask.
 * That task loads the forum config off the main thread and, when no user is loaded, signs in again
 * and loads the user. Back on the main thread it builds fresh cards from the session state and
 * reveals them. The session object is shared by the task, the options menu and the card builders.
 * Row taps and search submissions launch forum activities that carry the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.model.forum.ForumSession;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.AsyncTaskBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.portal.verdolaga.app.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own SearchView listener, so the search box set up in onCreateOptionsMenu reports
 * back to onClose, onQueryTextSubmit and onQueryTextChange below.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it once a query has
     * been handed to the search screen.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    /**
     * Set in onCreate and read everywhere after; it supplies the config manager, the forum data
     * store and the credential store.
     */
    protected ApplicationContext context;
    /**
     * Read from the ARG_MODULE_ID argument and passed to every store call and every launched
     * activity, so all screens work on the same forum module.
     */
    protected long moduleId;

    /**
     * Fetched once in onActivityCreated and not reassigned in this class; each load, menu rebuild
     * and card build reads its config, user and sign-in state again.
     */
    private ForumSession account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Holds the most recent load. Refresh starts a new one only when this is null or FINISHED,
     * while onActivityCreated and onActivityResult start one unconditionally.
     */
    private CardsLoadTask cardsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked, and the refresh and search items would never appear.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; every later use of
        // context depends on this assignment having run.
        this.context = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Only the exact value "DARK" selects the dark layout; any other value falls back to
        // light. PrimaryBgColor must be non-null because equals is called on it.
        if (this.context.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Inflated without a parent; the fragment manager attaches the returned view to the
            // container itself.
            v = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_account_light, null);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must be non-null here. If ARG_MODULE_ID is missing, getLong yields 0 and
        // that id is used for the session lookup.
        moduleId = args.getLong("ARG_MODULE_ID");
        account = this.context.forumDataStore.getForumSession(moduleId);

        // Looked up through the activity rather than the fragment's own view, so the card views
        // must be reachable in the activity's hierarchy by this point.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load finishes, so no empty card flashes on screen
        // before the session data arrives.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Started after the lookups because its onPostExecute writes into accountCard and
        // forumCard.
        cardsTask = new CardsLoadTask();
        cardsTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            // refreshItem receives an icon only in the branch where search is visible; otherwise
            // it keeps the icon from the menu resource.
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown when guests may search or the user is signed in, and only inside
            // MainActivity. For example, a guest on a forum without guest search sees no search
            // item, and so does a signed-in user whose host is any other activity.
            if (!(account.canGuestSearch() || account.isSignedIn()) || !(this.getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                // The action view is expected to be the support SearchView; a different type would
                // throw here, and the outer catch would log the error.
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When the system search service is available, it supplies the host activity's
                    // searchable info to the box. A failure anywhere in this setup is logged by
                    // the inner catch, and the icon colors are still applied afterwards.
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                // White icons are used when white contrasts with the bar color, black ones otherwise.
                // If ActionBarBgColor does not parse, the outer catch logs it and the icons keep
                // their menu defaults.
                if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap during a running load is ignored, so two CardsLoadTasks are not started
                // from the menu at the same time.
                if (cardsTask == null || cardsTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                    cardsTask = new CardsLoadTask();
                    cardsTask.execute();
                }
                break;
            default:
                break;
        }
        // Every item, refresh included, goes on to super, and super's answer is returned, so
        // refresh is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload, and that reload starts even when an earlier
        // load is still running.
        if (requestCode == 111) {
            cardsTask = new CardsLoadTask();
            cardsTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false leaves SearchView to perform its own default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapsing after the launch means the box is closed when the user comes back from the
        // results.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves SearchView's default handling of typing in place, so nothing
        // happens here per keystroke.
        return false;
    }

    /**
     * Signs the module out off the main thread and then drops the store's session cookie and token.
     */
    private final class SignOutTask extends AsyncTaskBase {

        private boolean signedOut;

        @Override
        protected Object doInBackground() {
            // The cookie and token are cleared whatever signOut returns. If signOut throws, the
            // two lines after it do not run.
            signedOut = context.forumDataStore.signOut(moduleId);
            context.forumDataStore.sessionCookie = null;
            context.forumDataStore.sessionToken = null;
            return null;
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Runs fetchAccount in the background, then rebuilds both cards on the main thread and fades
     * out the progress bar. The Boolean returned by fetchAccount is not read in onPostExecute, so
     * the cards are rebuilt from the current session state even after a failed fetch.
     */
    private final class CardsLoadTask extends AsyncTaskBase {

        @Override
        protected Object doInBackground() {
            return fetchAccount();
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(Object result) {
            // If the fragment has been detached by the time the load ends, getActivity would
            // return null, so the whole UI update is skipped.
            if (isAdded()) {
                AccountCard accountCardWithListCard = new AccountCard(context);
                accountCardWithListCard.w();
                // On the first load the view has no card yet and receives one through setCard. On
                // later loads the existing view gets the new card through a() instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountCardWithListCard);
                } else {
                    accountCard.a(accountCardWithListCard);
                }
                // Made visible only after the card has been attached, matching the hidden state
                // set in onActivityCreated.
                accountCard.setVisibility(View.VISIBLE);

                ForumLinksCard forumCardWithListCard = new ForumLinksCard(context);
                forumCardWithListCard.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumCardWithListCard);
                } else {
                    forumCard.a(forumCardWithListCard);
                }
                forumCard.setVisibility(View.VISIBLE);
                // The search item depends on the session just loaded
                getActivity().invalidateOptionsMenu();

                try {
                    // getView can be null if the view has already been torn down. Any other
                    // failure while fading is logged, and the cards stay shown.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

                        Animation anim = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                        // The listener sets the bar to GONE once the fade ends; otherwise the bar
                        // would reappear when the view animation finishes.
                        anim.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(anim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Shown before the background work starts. If the view is not available yet, the
                // exception is logged and loading still proceeds.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Loads the config first and then the user, skipping each step whose data is already
         * present. For example, when both config and user are set, no store call is made and the
         * result is true. Any exception from the store is logged and turns the result into false.
         */
        private Boolean fetchAccount() {
            try {
                if (account.config == null) {
                    context.forumDataStore.loadForumConfig(moduleId);
                }
                if (account.user == null) {
                    // Signs in again with the stored credentials before loading the user
                    if (!context.forumDataStore.isSignedIn()) {
                        // The credentials stored for this session are used as they are; after a
                        // sign-out from this screen they have been set to null.
                        String forumUsername = context.credentialStore.getUserName(account);
                        String forumPassword = context.credentialStore.getPassword(account);
                        context.forumDataStore.signIn(forumUsername, forumPassword);
                    }
                    context.forumDataStore.loadUser(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }

            return true;
        }
    }

    /**
     * The account card. Its c() override chooses rows from the session state at the moment it
     * runs, in this order: sign in, sign up, messages, conversations, profile, sign out.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        /**
         * Replaced with a fresh list on each c() call, so building the rows again does not
         * duplicate them.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            AccountHeader header = new AccountHeader(v);
            // account.user is dereferenced only after isSignedIn returns true, so a signed-in
            // session must carry a user here. Otherwise A gets the generic account string and
            // avatarUrl stays null, which selects the default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Example: a guest on a forum whose config has registrationEnabled "1" gets SIGNIN and
            // SIGNUP. A signed-in user whose forum supports messages but not conversations gets
            // MESSAGE, PROFILE and SIGNOUT.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            if (!account.isSignedIn()) {
                AccountRow accountsListRow = new AccountRow(this);
                accountsListRow.label = getString(R.string.sign_in);
                accountsListRow.type = "SIGNIN";
                accountsListRow.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountsListRow);
            }

            if (!account.isSignedIn()) {
                boolean canRegister = false;
                // Sign-up is offered only when the config is loaded and registrationEnabled is
                // exactly "1"; a null config or a value such as "0" hides the row.
                if (account.config != null && account.config.registrationEnabled != null && account.config.registrationEnabled.equals("1")) {
                    canRegister = true;
                }

                if (canRegister) {
                    AccountRow accountsListRow = new AccountRow(this);
                    accountsListRow.label = getString(R.string.sign_up);
                    accountsListRow.type = "SIGNUP";
                    accountsListRow.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(accountsListRow);
                }
            }

            if (account.isSignedIn() && account.supportsMessages()) {
                AccountRow accountsListRow = new AccountRow(this);
                accountsListRow.label = getString(R.string.messages);
                accountsListRow.type = "MESSAGE";
                accountsListRow.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountsListRow);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                AccountRow accountsListRow = new AccountRow(this);
                accountsListRow.label = getString(R.string.conversations);
                accountsListRow.type = "CONVERSATION";
                accountsListRow.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(accountsListRow);
            }

            if (account.isSignedIn()) {
                AccountRow accountsListRow = new AccountRow(this);
                accountsListRow.label = getString(R.string.profile);
                accountsListRow.type = "PROFILE";
                accountsListRow.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(accountsListRow);
            }

            if (account.isSignedIn()) {
                AccountRow accountsListRow = new AccountRow(this);
                accountsListRow.label = getString(R.string.sign_out);
                accountsListRow.type = "SIGNOUT";
                accountsListRow.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(accountsListRow);
            }

            return items;
        }

        @Override
        public int d() {
            // Uses the light row layout unless the theme is exactly "DARK", matching the choice
            // made for the fragment layout.
            int ret = R.layout.forum_account_cardwithlist_item_light;
            if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                ret = R.layout.forum_account_cardwithlist_item_dark;
            }
            return ret;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardListObject, View view) {
            TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);

            // c() adds only AccountRow objects, so this cast holds for every row this card builds.
            // value is not set by c(), so the value text is given null.
            AccountRow row = (AccountRow) cardListObject;
            labelTextView.setText(row.label);
            valueTextView.setText(row.value);
            iconImageView.setImageResource(row.iconRes);
            // Tints each row icon with the same partly transparent color; an alpha of 200 out of
            // 255 lets a little of the background show through.
            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;

        }

        /**
         * A row whose type string decides what a tap does. The click listener is registered in the
         * constructor, so each row carries its own handler.
         */
        public final class AccountRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String type;
            public String label;
            public String value;
            public int iconRes;

            public AccountRow(it.gmariotti.cardslib.library.a.b_2 cardObject) {
                super(cardObject);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardObject) {
                        AccountRow row = (AccountRow) cardObject;
                        // Types are compared with equals on row.type, so each row must have its
                        // type set before it can be tapped; a type with no matching branch makes
                        // the tap do nothing.
                        if (row.type.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PROFILE")) {
                            // Sign-in is checked again at tap time because the session can change
                            // after the card was built; a signed-out session makes the tap do
                            // nothing.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (row.type.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // is delivered to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (row.type.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Also started through the host activity, with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (row.type.equals("SIGNOUT")) {
                            // Nothing is changed until the user confirms; the No button only
                            // dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Local state is cleared on the main thread before the
                                            // background request runs, so the stored credentials
                                            // can no longer be used to sign in again even if that
                                            // request fails.
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);
                                            SignOutTask task = new SignOutTask();
                                            // The sign-out request runs in the background, and the
                                            // host, when it is MainActivity, is told about the
                                            // sign-out right away without waiting for that request to
                                            // finish.
                                            task.execute();
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).onSignedOut();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * The header for the account card. Its a(View) override fills in the avatar image and the
         * title when those views exist in the header layout.
         */
        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    // Both the image and the title views are looked up by id and null-checked, so
                    // a header layout without either one is still bound without error.
                    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (image != null) {
                        try {
                            // Without an avatar URL the theme's default avatar is shown
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false)
                                            .a(image.getController()).c());
                                } else {
                                    image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false)
                                            .a(image.getController()).c());
                                }
                            } else {
                                // A failure while parsing the URL or setting up the controller is
                                // logged, and the title below is still set.
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                        .a(image.getController()).c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);

                    if (title != null) {
                        // The title text is taken from A, which the card's a() override set to
                        // either the user name or the account string.
                        title.setText(A);
                        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * The forum links card. It lists People when the forum allows it and always lists Statistics
     * as the last row.
     */
    public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // The header always carries the forum string, and no avatarUrl is set for it here.
            ForumLinksHeader header = new ForumLinksHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // A fresh list on each call, so rebuilding the card does not repeat its rows.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            // The checks run in order, and the first one that matches decides. With no config, no
            // People row is shown even for a signed-in user, and a disabled people list overrides
            // everything after it. Example: config loaded, list not disabled, memberListEnabled
            // "0": a signed-in user sees People, and a guest does not.
            boolean canHavePeople = false;
            if (account.config == null) {
                canHavePeople = false;
            } else if (account.isPeopleListDisabled()) {
                canHavePeople = false;
            } else if (account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) {
                canHavePeople = true;
            } else if (account.isSignedIn()) {
                canHavePeople = true;
            }
            if (canHavePeople) {
                ForumLinkRow forumLinkRow = new ForumLinkRow(this);
                forumLinkRow.label = getString(R.string.people);
                forumLinkRow.type = "PEOPLE";
                forumLinkRow.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(forumLinkRow);
            }

            ForumLinkRow forumLinkRow = new ForumLinkRow(this);
            forumLinkRow.label = getString(R.string.statistics);
            forumLinkRow.type = "STATISTICS";
            forumLinkRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(forumLinkRow);

            return items;
        }

        @Override
        public int d() {
            int ret = R.layout.forum_account_cardwithlist_item_light;
            if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                ret = R.layout.forum_account_cardwithlist_item_dark;
            }
            return ret;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardListObject, View view) {
            TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);

            // c() adds only ForumLinkRow objects, so this cast holds for the rows this card
            // builds.
            ForumLinkRow row = (ForumLinkRow) cardListObject;
            labelTextView.setText(row.label);
            valueTextView.setText(row.value);
            iconImageView.setImageResource(row.iconRes);
            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;

        }

        /**
         * Unlike AccountHeader, this header has no default image. When avatarUrl is empty the icon
         * view is hidden, which is the case for the header built by ForumLinksCard.a().
         */
        public final class ForumLinksHeader extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (image != null) {
                        // GONE rather than INVISIBLE, so the hidden icon takes up no space in the
                        // header.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            image.setVisibility(View.GONE);
                        } else {
                            try {
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                        .a(image.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);

                    if (title != null) {
                        // Uses the same theme rule as AccountHeader, so both card titles match in
                        // color.
                        title.setText(A);
                        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Taps on a row with type STATISTICS or PEOPLE open the matching screen for this module;
         * any other type does nothing.
         */
        public final class ForumLinkRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String type;
            public String label;
            public String value;
            public int iconRes;

            public ForumLinkRow(it.gmariotti.cardslib.library.a.b_2 cardObject) {
                super(cardObject);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardObject) {
                        ForumLinkRow row = (ForumLinkRow) cardObject;
                        if (row.type.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }
    }
    /**
     * Hides the progress bar once its fade-out ends. A view animation does not change the view's
     * visibility on its own, so without this step the bar would show again after fading.
     */
    final class ProgressHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Holds a reference to the bar passed in by CardsLoadTask and updates that view, even
            // if the fragment's view has been replaced since then.
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
