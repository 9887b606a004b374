/*
 * Hosts three swipeable tabs for one forum user: the profile, the topics the user started and the
 * replies. onViewCreated reads the arguments, and ProfileTabsAdapter copies them into each child.
 * Position 0 gets a ForumProfileFragment; positions 1 and 2 get a PostListFragment with a display
 * mode. The tab strip takes its colours from the configured action bar colour.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.model.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumConstants;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.portal.verdolaga.app.R;

public final class ProfileTabsFragment extends BaseFragment
{
	protected ApplicationContext context;

	// Parameters
	protected long moduleId;
	private String userName;
	private String userId;
	private ForumSession module;

	// GUI
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ProfileTabsAdapter adapter;

	public ProfileTabsFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A missing or bad argument bundle is logged and tab setup continues, with moduleId left 0
		// and the user fields null.
		try {
			Bundle bundle = getArguments();
			moduleId = bundle.getLong("ARG_MODULE_ID");
			// Either value may be null. The profile tab then loads the signed-in user's profile,
			// because ForumProfileFragment finds the key present and reads null.
			userName = bundle.getString("ARG_USER_NAME");
			userId = bundle.getString("ARG_USER_ID");

			module = context.forumDataStore.getForumSession(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabStrip.setBackgroundColor(Color.parseColor(context.configManager.config.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xff96aa39);
		tabStrip.setIndicatorHeight(8);
		// Tab text uses the contrast colour of the action bar background so it stays readable.
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)));
		// Transparent, with zero heights: the underline and dividers are not drawn.
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// ViewPager treats limits below 1 as 1, so neighbouring pages are still kept.
		pager.setOffscreenPageLimit(0);
		adapter = new ProfileTabsAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		// 4 dp converted to pixels for the device; at density 2.0 the gap between pages is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The adapter is set before the strip is bound, so the pager already has its pages.
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			public void onPageSelected(int position)
			{
			}

			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	public final class ProfileTabsAdapter extends FragmentPagerAdapter
	{
		/**
		 * Titles index the pages: their order must match the positions in getItem, and their
		 * length fixes the tab count at three.
		 */
		private final String[] titles = { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfileTabsAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment exists yet for the position.
		 * Positions 1 and 2 differ only in display mode, and any other position gives the profile
		 * tab.
		 */
		@Override
		public Fragment getItem(int position)
		{
			BaseFragment fragment;

			final Bundle bundle;

			if (position == 1)
			{
				fragment = new PostListFragment();
				bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", ForumConstants.DisplayMode.StartedBy);
				fragment.setArguments(bundle);
			}
			else if (position == 2)
			{
				fragment = new PostListFragment();
				bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", ForumConstants.DisplayMode.RepliedBy);
				fragment.setArguments(bundle);
			}
			else
			{
				fragment = new ForumProfileFragment();
				bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				fragment.setArguments(bundle);
			}

			// Each child is retained across configuration changes instead of being recreated.
			fragment.setRetainInstance(true);

			return fragment;
		}

	}
}
