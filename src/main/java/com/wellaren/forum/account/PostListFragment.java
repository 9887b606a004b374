/*
 * Loads one forum list in the background and shows each entry as a plain two-line text row.
 * onCreateView finds the list and its empty text, and onActivityCreated starts ListLoadTask. The
 * task's doInBackground reads the arguments and asks the data store, and its onPostExecute fills
 * the adapter on the main thread. The list is fetched again each time the activity is created,
 * because nothing is cached here.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumConstants.DisplayMode;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ForumApi.ResultWrapper;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;
import com.portal.verdolaga.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the forum, chosen by ARG_DISPLAY_MODE: the topics a user started or the posts a user
 * replied (ARG_USER_NAME, ARG_USER_ID), search results (ARG_SEARCH_QUERY), the members, or the
 * signed-in user's messages or conversations.
 */
public final class PostListFragment extends BaseFragment {
    private ApplicationContext context;
    private ListView list;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_list, container, false);
        list = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.list_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = (ApplicationContext) getActivity().getApplicationContext();
        // context must be set before the task starts, because doInBackground reads it off the main
        // thread.
        new ListLoadTask().execute();
    }

    private final class ListLoadTask extends AsyncTaskBase {
        @Override
        protected Object doInBackground() {
            // Missing keys give 0 for the module id and null for the strings, and the data store
            // sends null strings as empty query values.
            Bundle args = getArguments();
            try {
                // A missing ARG_DISPLAY_MODE leaves mode null; the exception that follows is
                // caught below like a network failure.
                return context.forumDataStore.getList(args.getLong("ARG_MODULE_ID"), (DisplayMode) args.getSerializable("ARG_DISPLAY_MODE"),
                        args.getString("ARG_USER_NAME"), args.getString("ARG_USER_ID"), args.getString("ARG_SEARCH_QUERY"));
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // null stands for any failure and ends up as an empty list with the nothing-here
                // text.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            @SuppressWarnings("unchecked")
            ResultWrapper<List<String>> result = (ResultWrapper<List<String>>) data;
            // The fragment may have been detached while the request ran, and getActivity() and
            // getString() below need it attached.
            if (!isAdded()) {
                return;
            }
            // For example, a 404 answer with the message "Not found" gives no entries and the text
            // Not found, while a successful answer with an empty items array gives the
            // nothing-here text unless the forum also sent a message.
            List<String> entries = result != null && result.success ? result.data : new ArrayList<String>();
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entries));
            // An empty list shows the forum's error, or that there is nothing to show.
            emptyView.setText(result != null && result.error != null ? result.error : getString(R.string.nothing_here));
            // The text is only visible when there are no entries, even when an error message was
            // set.
            emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
