/*
 * Shows the statistics of one forum user's profile on a card. The user is given by name or id in
 * the arguments or, when neither is given, is the signed-in user of the module. onActivityCreated
 * hides the card and empty view and starts LoadProfileTask: its fetchProfile runs in the
 * background, and its onPostExecute stores the result in the profile field, turns it into
 * StatisticsItem rows and hands them to a ProfileCard. ProfileCard reads profile for its header
 * and builds one ProfileRow per item. The refresh menu item and activity result 111 run the same
 * task again, and a submitted search query opens ForumSearchActivity for this module.
 */
package com.wellaren.forum.account;

import android.content.Context;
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
import android.widget.Toast;

import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.helper.ForumApi.ResultWrapper;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.task.AsyncTaskBase.TaskStatus;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.portal.verdolaga.app.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	/**
	 * Application object, cast in onCreate; it supplies the config, forum data store and
	 * credential store used everywhere else, so it must be set before onCreateView runs.
	 */
	protected ApplicationContext context;
	
	// Parameters
	protected long moduleId;
	/**
	 * Stays null unless the argument key is present; when both this and userId are null,
	 * fetchProfile loads the signed-in user's own profile.
	 */
	private String userName;
	private String userId;

	// GUI
	private ForumSession module;
	/**
	 * Written by onPostExecute on success and read by ProfileCard.a when the header is built, so
	 * the header reflects the most recently loaded profile.
	 */
	private ForumProfile profile;
	private CardViewNative statsCard;
	/**
	 * Shown instead of the card whenever loading fails or the profile yields no rows.
	 */
	private TextView emptyView;

	// Thread
	private LoadProfileTask loadTask;
	
	public ForumProfileFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Required so onCreateOptionsMenu is called and the refresh item appears.
		setHasOptionsMenu(true);

		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the exact value "DARK" selects the dark layout; any other value gives the light
		// one.
		if (context.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			return inflater.inflate(R.layout.forum_profile_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_profile_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// getLong yields 0 if the key is missing; the id selects the forum session and is passed
		// to every store call.
		moduleId = bundle.getLong("ARG_MODULE_ID");
		if (bundle.containsKey("ARG_USER_NAME"))
		{
			userName = bundle.getString("ARG_USER_NAME");
		}
		if (bundle.containsKey("ARG_USER_ID"))
		{
			userId = bundle.getString("ARG_USER_ID");
		}

		module = context.forumDataStore.getForumSession(moduleId);

		// load
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		// Views are looked up in the activity hierarchy; card and empty view both start hidden so
		// neither shows until the first load finishes.
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// If the contrast colour of the configured action bar background is white, the white
			// icon is used, otherwise the black one. A malformed colour string makes parseColor
			// throw; that is logged and the icon stays as inflated.
			if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE)
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			else
				item.setIcon(R.drawable.ic_refresh_black_24dp);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case R.id.menu_refresh:
			{
				// A new task starts only when none exists or the last one has finished, so
				// repeated taps during a load do nothing.
				if (loadTask == null || loadTask.status == TaskStatus.FINISHED)
				{
					loadTask = new LoadProfileTask();
					loadTask.execute();
				}
				break;
			}
			default:
				break;
		}

		// The item is never reported as consumed here; the superclass result is returned for every
		// item.
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Request code 111 reloads the profile whatever resultCode is, and unlike refresh it
			// does not check whether a load is running.
			case 111:
			{
				loadTask = new LoadProfileTask();
				loadTask.execute();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground calls fetchProfile, and onPostExecute
	 * updates the card, empty view and progress bar.
	 */
	private final class LoadProfileTask extends AsyncTaskBase
	{

		@Override
		protected void onPreExecute()
		{
			try {
				// getView may be null or lack the bar; any exception is logged so the load still
				// runs.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground()
		{
			return fetchProfile();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The background result is either null or the wrapper returned by fetchProfile, which
			// is what the unchecked cast relies on.
			@SuppressWarnings("unchecked")
			ResultWrapper<ForumProfile> profileResult = (ResultWrapper<ForumProfile>) result;

			// The fragment may have been detached during the load; getString and the views need it
			// attached, so the result is dropped.
			if (!isAdded())
			{
				return;
			}

			// Only a successful result with data fills the card; a null result, a failure or
			// missing data goes to the empty branch.
			if (profileResult != null && profileResult.success && profileResult.data != null)
			{
				profile = profileResult.data;

				List<StatisticsItem> stats = new ArrayList<StatisticsItem>();

				// Each optional field adds a row only when non-null, in a fixed order: online,
				// last activity, registration, posts, following, followers, then custom fields. A
				// profile with only postCount 12 and followerCount 3 gives two rows, "12" and "3"
				// under their labels.
				if (profile.isOnline != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.online);
					item.value = profile.isOnline ? getString(R.string.yes) : getString(R.string.no);
					stats.add(item);
				}

				if (profile.lastActivity != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.last_activity);
					// Dates are formatted in the device's default time zone.
					item.value = DateUtils.formatDateTime(context, profile.lastActivity, TimeZone.getDefault());
					stats.add(item);
				}

				if (profile.registerDate != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.register_on);
					item.value = DateUtils.formatDateTime(context, profile.registerDate, TimeZone.getDefault());
					stats.add(item);
				}

				if (profile.postCount != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.post_count);
					item.value = profile.postCount.toString();
					stats.add(item);
				}

				if (profile.followingCount != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.following_count);
					item.value = profile.followingCount.toString();
					stats.add(item);
				}

				if (profile.followerCount != null)
				{
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.follower_count);
					item.value = profile.followerCount.toString();
					stats.add(item);
				}

				if (profile.customFields != null)
				{
					for (StatisticsItem i : profile.customFields)
					{
						// Custom fields with an empty or null label or value are skipped; kept
						// ones are copied into new items.
						if (!TextUtils.isEmpty(i.label) && !TextUtils.isEmpty(i.value))
						{
							StatisticsItem item = new StatisticsItem();
							item.label = i.label;
							item.value = i.value;
							stats.add(item);
						}
					}
				}

				// render
				if (stats.size() > 0)
				{
					// Create a card
					ProfileCard profileCard = new ProfileCard(context);
					// rows is assigned first because ProfileCard.c iterates it to create the list
					// rows.
					profileCard.rows = stats;
					profileCard.w();

					// Set card in the CardView
					if (statsCard.getCard() == null)
					{
						// The first successful load attaches the card to the view; later loads
						// (refresh or result 111) take the else branch with the new card.
						statsCard.setCard(profileCard);
					}
					else
					{
						statsCard.a(profileCard);
					}

					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					// A successful load in which every field is null still shows the empty view,
					// without a toast.
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A toast appears only for a non-empty error message; a null result, such as after
				// an exception in fetchProfile, only shows the empty view.
				if (profileResult != null && profileResult.error != null && profileResult.error.length() > 0)
				{
					Toast.makeText(getActivity(), profileResult.error, Toast.LENGTH_LONG).show();
				}
			}

			// hide loading progress
			try
			{
				// The bar fades out and HideProgressListener sets it to GONE when the animation
				// ends, so it stays in the layout during the fade.
				if (getView() != null)
				{
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(animation);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		/**
		 * Returns the profile wrapper, or null when a store call throws or no user is signed in.
		 * The forum config is loaded first when the session has no connection. A name or id from
		 * the arguments is looked up directly; otherwise the module's own user is loaded if
		 * missing, and the profile is requested only if the module is then signed in.
		 */
		private ResultWrapper<ForumProfile> fetchProfile()
		{
			try
			{
				if (module.connection == null)
				{
					context.forumDataStore.loadForumConfig(moduleId);
				}

				ResultWrapper<ForumProfile> profileResultWrapper = null;
				if (userName != null || userId != null)
				{
					profileResultWrapper = context.forumDataStore.getUserProfile(moduleId, userName, userId);
				}
				else
				{
					if (module.user == null)
					{
						// Stored credentials for this module are used only when the store is not
						// signed in, so a live forum session is kept.
						if (!context.forumDataStore.isSignedIn())
						{
							String currentUserName = context.credentialStore.getUserName(module);
							String currentPassword = context.credentialStore.getPassword(module);
							context.forumDataStore.signIn(currentUserName, currentPassword);
						}
						context.forumDataStore.loadUser(moduleId);
					}

					if (module.isSignedIn())
					{
						profileResultWrapper = context.forumDataStore.getUserProfile(moduleId, module.user.userName, module.user.userId);
					}
				}

				return profileResultWrapper;
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

			return null;
		}

		@Override
		protected void onCancelled()
		{
		}
	}

	/**
	 * Hides the progress bar once the fade-out ends; the other callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationEnd(Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returning false leaves closing the search view to its default behaviour.
	 */
	public boolean onClose()
	{
		return false;
	}

	/**
	 * Returning true marks the submitted query as handled after the search screen is opened for
	 * this module.
	 */
	public boolean onQueryTextSubmit(String query)
	{
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		return true;
	}

	/**
	 * Typing does nothing; only a submitted query starts a search.
	 */
	public boolean onQueryTextChange(String newText)
	{
		return false;
	}

	/**
	 * Card listing one row per StatisticsItem under a header with the user's name and avatar; rows
	 * must be filled before the row list is built.
	 */
	public final class ProfileCard extends it.gmariotti.cardslib.library.prototypes.a_2
	{
		private List<c_2> cardList;

		List<StatisticsItem> rows;

		public ProfileCard(Context context)
		{
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a()
		{
			// The title falls back to the "info" string when no profile or user name is known;
			// avatarUrl stays null unless non-empty, which makes ProfileHeader show the theme's
			// default avatar.
			ProfileHeader header = new ProfileHeader(v);
			if (profile == null || TextUtils.isEmpty(profile.userName))
			{
				header.A = getString(R.string.info);
			}
			else
			{
				header.A = profile.userName;
			}

			if (profile == null || TextUtils.isEmpty(profile.avatarUrl))
			{
				header.avatarUrl = null;
			}
			else
			{
				header.avatarUrl = profile.avatarUrl;
			}

			return header;
		}

		@Override
		protected void b()
		{
			a(false);
		}

		@Override
		protected List<c_2> c()
		{
			// The list is rebuilt from rows on each call; every row gets the same list icon, and
			// empty rows give an empty list.
			cardList = new ArrayList<c_2>();

			for (StatisticsItem i : rows)
			{
				ProfileRow row = new ProfileRow(this);
				row.label = i.label;
				row.value = i.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardList.add(row);
			}

			return cardList;
		}

		@Override
		public int d()
		{
			// As in onCreateView, only "DARK" picks the dark row layout.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_profile_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}

		@Override
		public View a(c_2 cardObject, View view)
		{
			TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
			TextView rowValue = (TextView) view.findViewById(R.id.row_value);
			ImageView ico = (ImageView) view.findViewById(R.id.icon);
			ProfileRow row = (ProfileRow) cardObject;

			rowLabel.setText(row.label);

			// A value over 20 characters shows its first 19 followed by "...". For example, a
			// 25-character value shows 19 characters plus the dots, and a 20-character value shows
			// whole. Tapping the row toasts the full value.
			if (row.value.length() > 20)
			{
				rowValue.setText(row.value.substring(0, 19) + "...");
			}
			else
			{
				rowValue.setText(row.value);
			}

			ico.setImageResource(row.iconRes);
			// Every icon gets the same fixed tint, alpha 200 of 255.
			ico.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * Header that shows A as its title and loads avatarUrl into its icon, coloured for the
		 * configured theme.
		 */
		public final class ProfileHeader extends it.gmariotti.cardslib.library.a.i
		{

			public String avatarUrl;

			public ProfileHeader(Context context)
			{
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void a(View view)
			{
				// Each part is looked up and skipped if absent, so a layout without an icon or
				// title still binds.
				if (view != null)
				{
					// set icon
					SimpleDraweeView icoImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icoImageView != null)
					{
						try {
							// An empty URL shows the bundled default avatar for the theme;
							// otherwise the image comes from the URL. Errors are logged so the
							// title is still set.
							if (TextUtils.isEmpty(avatarUrl))
							{
								if (context.configManager.config.PrimaryBgColor.equals("DARK"))
								{
									icoImageView.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false).a(icoImageView.getController()).c());
								} else {
									icoImageView.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false).a(icoImageView.getController()).c());
								}
							}
							else
							{
								icoImageView.setController(com.facebook.drawee.a.a.a_2.a.b().a(Uri.parse(avatarUrl)).a(false).a(icoImageView.getController()).c());
							}
						} catch(Exception e) {
							ErrorLogger.log(e);
						}
					}

					// set title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						title.setText(A);

						if (context.configManager.config.PrimaryBgColor.equals("DARK"))
						{
							title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}

		public final class ProfileRow extends a_3
		{
			public int iconRes;
			public String label;
			public String value;

			public ProfileRow(it.gmariotti.cardslib.library.a.b_2 parent)
			{
				super(parent);
				// The object passed here shows a clicked row's full, untruncated value in a long
				// toast.
				a(new d_2()
				{

					@Override
					public void a(c_2 card)
					{
						final ProfileRow row = (ProfileRow) card;
						Toast.makeText(context, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
