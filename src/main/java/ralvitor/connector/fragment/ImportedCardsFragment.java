/*
 * Lists the imported profile cards of one group, read from ImportedManager using the group number
 * in the fragment arguments, and filters them by name. The profiles field keeps the full list for
 * the group, while the adapter shows either that list or a filtered copy. Search, search reset and
 * updateList all pass through updateAdapter, which also switches the empty view on or off.
 */
package ralvitor.connector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.adapter.ImportedCardsListAdapter;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.model.Profile;
import ralvitor.core.utils.RalvitorLogger;

public class ImportedCardsFragment extends AbstractAcceptedFragment {
    /**
     * Argument key for the group number; when it is absent, -1 is passed to
     * ImportedManager.getList.
     */
    public static final String TARGET_GROUP = "current_group";
    public static final String TARGET_GROUP_NAME = "current_group_title";
    private ImportedCardsListAdapter mAdapter;

    private List<Profile> profiles;

    /**
     * Always sets a non-null Bundle, which onProfileDeleted relies on because it reads the
     * arguments without a null check.
     */
    public static ImportedCardsFragment newInstance(Bundle arguments) {
        final ImportedCardsFragment fragment = new ImportedCardsFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.title_accepted);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View view) {
        super.onActivityCreated(savedInstanceState, ctx, view);
        int currentGroup = -1;
        if (getArguments() != null) {
            currentGroup = getArguments().getInt(TARGET_GROUP, -1);
        }
        RalvitorLogger.logEvent(RalvitorLogger.LOG_INCOMING_SCREEN);

        profiles = ImportedManager.getInstance().getList(currentGroup);
        // The empty view shows when the manager returns null or an empty list.
        showEmpty(profiles == null || profiles.isEmpty());

        mAdapter = new ImportedCardsListAdapter(ctx, R.layout.adapter_card, profiles, getProfileDetailClickListener());
        setAdapter(mAdapter);
    }

    /**
     * Does nothing until onActivityCreated has created the adapter.
     */
    private void updateAdapter(List<Profile> profiles) {
        if (mAdapter != null) {
            showEmpty(profiles == null || profiles.isEmpty());
            mAdapter.setItems(profiles);
        }
    }

    @Override
    protected ImportedCardsListAdapter getCardsAdapter() {
        return mAdapter;
    }

    /**
     * Matches the query as a case-insensitive substring of "first last", treating a null last name
     * as empty. For example, the query "ann s" matches Anna Smith. It always filters the full
     * profiles list, not the previous result.
     */
    @Override
    protected void performSearch() {
        mAdapter.setSearchQuery(getSearchQuery());
        List<Profile> filteredList = new ArrayList<Profile>();

        for (Profile current : profiles) {
            String title = (current.getFirstName()) + " " + (current.getLastName() == null ? "" : current.getLastName());
            final int startIndex = title.toUpperCase().indexOf(getSearchQuery().toUpperCase(), 0);
            if (startIndex >= 0) {
                filteredList.add(current);
            }
        }
        updateAdapter(filteredList);
    }

    @Override
    protected void resetSearch(boolean isUI) {
        if (isUI) {
            resetSearchQueryView();
        }
        resetSearchQuery();
        if (mAdapter != null) {
            mAdapter.setSearchQuery(null);
            updateAdapter(profiles);
        }
    }

    @Override
    protected void onProfileDeleted() {
        // A card deleted from search results left only the shown list; the full list is read
        // again, so that a later search or its reset does not show the card again.
        profiles = ImportedManager.getInstance().getList(getArguments().getInt(TARGET_GROUP, -1));
    }

    /**
     * Reads the group again from the manager and shows it unfiltered, replacing both the stored
     * full list and the shown items.
     */
    @Override
    protected void updateList() {
        int currentGroup = -1;
        if (getArguments() != null) {
            currentGroup = getArguments().getInt(TARGET_GROUP, -1);
        }
        profiles = ImportedManager.getInstance().getList(currentGroup);
        updateAdapter(profiles);
    }

}
