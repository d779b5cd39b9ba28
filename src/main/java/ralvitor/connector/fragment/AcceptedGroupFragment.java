/*
 * Lists card groups with an add button and with row buttons to edit, delete or open a group. While
 * the inherited search is active, the same list switches to card search results. Group changes
 * from EditGroupDialog or from deletion are written through CategoryManager, then the group list
 * is reloaded and the changed category is backed up with GroupBackupHelper. Searching swaps in a
 * lazily created card adapter and hides the add button; resetSearch swaps the group adapter back
 * and shows the button again.
 */
package ralvitor.connector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.adapter.GroupsListAdapter;
import ralvitor.connector.adapter.ImportedCardsListAdapter;
import ralvitor.connector.backup.GroupBackupHelper;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.dialog.ConfirmationDialog;
import ralvitor.connector.dialog.EditGroupDialog;
import ralvitor.connector.dialog.NotificationDialog;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.Profile;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.utils.RalvitorLogger;

public class AcceptedGroupFragment extends AbstractAcceptedFragment  {

    private GroupsListAdapter mAdapter;
    private ImportedCardsListAdapter mSearchAdapter;
    private View mAddButton;

    public static AcceptedGroupFragment newInstance(Bundle args) {
        final AcceptedGroupFragment fragment = new AcceptedGroupFragment();
        // A null bundle is replaced by an empty one, so the fragment always starts with an
        // arguments bundle.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View view) {
        // The base call must come first, because it finds the list and search field, and
        // setAdapter does nothing before the list exists.
        super.onActivityCreated(savedInstanceState, ctx, view);

        RalvitorLogger.logEvent(RalvitorLogger.LOG_GROUPS_SCREEN);

        mAddButton = view.findViewById(R.id.addGroup);
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup(null);
            }
        });

        final List<Category> categories = CategoryManager.getInstance().getList("title");
        mAdapter = new GroupsListAdapter(ctx, R.layout.adapter_group, categories, mDetailClickListener);

        setAdapter(mAdapter);
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.title_accepted);
    }

    /**
     * Group rows carry their Category as the tag. Delete and edit buttons act on it, and any other
     * clicked view opens the group's card list.
     */
    private View.OnClickListener mDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Category current = (Category) v.getTag();
            switch (v.getId()) {
                case R.id.delete_card_button:
                    deleteCurrentGroup(current);
                    break;
                case R.id.edit_card_button:
                    addGroup(current);
                    break;
                default:
                    showGroupClickButton(current);
                    break;
            }
        }
    };

    /**
     * A null category opens the dialog to create a group and a non-null one edits it; the saved
     * category returns through groupSaved.
     */
    private void addGroup(final Category category) {
        final Bundle args = new Bundle();
        args.putSerializable("category", category);

        final EditGroupDialog dialog = EditGroupDialog.newInstance(args);
        dialog.setSaveListener(new EditGroupDialog.OnGroupSaved() {
            @Override
            public void groupSaved(final Category category) {
                updateGroupsList(category);
            }
        });
        dialog.show(getFragmentManager(), "add_group");
    }

    private void updateGroupsList(final Category category) {
        updateList();
        GroupBackupHelper.doBackup(category);
    }

    @Override
    protected void performSearch() {
        // Skipped when detached, since the adapter needs the activity as its context. The search
        // adapter is created once and refilled on later searches, and the empty view shows when
        // the result is null or empty.
        final FragmentActivity activity = getActivity();
        if (activity != null) {     
            final List<Profile> searchResult = ImportedManager.getInstance().getList(getSearchQuery());
            if (mSearchAdapter == null) {
                mSearchAdapter = new ImportedCardsListAdapter(activity, R.layout.adapter_card, searchResult, getProfileDetailClickListener());
            }
            mSearchAdapter.setSearchQuery(getSearchQuery());
            mSearchAdapter.setSelectedItem(true, -1);
            mSearchAdapter.setItems(searchResult);
            setAdapter(mSearchAdapter);
            showEmpty(!(searchResult != null && !searchResult.isEmpty()));
            mAddButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void resetSearch(boolean clearSearchFields) {
        // The null checks matter because the base onActivityCreated calls this through initSearch
        // before mAdapter and mAddButton are assigned.
        if (clearSearchFields) {
            resetSearchQueryView();
        }
        resetSearchQuery();
        if (mAdapter != null) {
            setAdapter(mAdapter);
            mAdapter.setSelectedItem(true, -1);
        }
        if (mAddButton != null) {
            mAddButton.setVisibility(View.VISIBLE);
        }
        showEmpty(false);
    }

    private void deleteCurrentGroup(final Category current) {
        final int defaultGroup = PrefUsersProfiles.getDefaultGroup();
        // The default group from PrefUsersProfiles is refused with a notification. Other groups
        // get a confirmation whose message depends on whether they still hold cards.
        if (current.getKey() == defaultGroup) {
            showIsDefaultNotification();
        } else {
            if (current.getCount() > 0) {
                showNonEmptyNotification(current);
            } else {
                showEmptyNotification(current);
            }
        }
    }

    private void showEmptyNotification(final Category current) {
        final ConfirmationDialog dialog = ConfirmationDialog.newInstance();
        dialog.setTitle(R.string.delete_group_title);
        dialog.setMessage(R.string.delete_group_empty_msg);
        dialog.initYes(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup(current);
            }
        });
        dialog.initNo(R.string.cancel, null);
        dialog.show(getChildFragmentManager(), SHOW_ERROR);
    }

    private void deleteGroup(final Category current) {
        // Soft delete: the group is flagged removed with a new update time, then marked removed
        // and given synced state 0 in CategoryManager. updateCategories runs before the list is
        // reloaded through getList("title") and the category is backed up.
        current.setRemoved(true);
        current.setUpdateTime(System.currentTimeMillis());
        CategoryManager.getInstance().markRemoved(current);
        CategoryManager.getInstance().updateSynced(current, 0);
        CategoryManager.getInstance().updateCategories();
        if (mAdapter != null) {
            mAdapter.setItems(CategoryManager.getInstance().getList("title"));
            mAdapter.setSelectedItem(true, -1);
        }
        GroupBackupHelper.doBackup(current);
    }

    private void showNonEmptyNotification(final Category category) {
        final ConfirmationDialog dialog = ConfirmationDialog.newInstance();
        dialog.setTitle(R.string.delete_group_title);
        // The message resource is formatted with the number of cards the group holds.
        dialog.setMessage(String.format(getString(R.string.delete_group_nonempty_msg), category.getCount()));
        dialog.initYes(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup(category);
            }
        });
        dialog.initNo(R.string.cancel, null);
        dialog.show(getChildFragmentManager(), SHOW_ERROR);
    }

    private void showIsDefaultNotification() {
        final NotificationDialog dialog = NotificationDialog.newInstance();
        dialog.setTitle(R.string.delete_group_title);
        dialog.setMessage(R.string.delete_group_msg_default);
        dialog.show(getChildFragmentManager(), SHOW_ERROR);
    }

    @Override
    protected void onProfileDeleted() {
        // After a card is deleted from search results, the group list behind them is reloaded as
        // well.
        updateList();
    }

    @Override
    protected ImportedCardsListAdapter getCardsAdapter() {
        // This stays null until the first search, so base-class card operations find no adapter to
        // update before then.
        return mSearchAdapter;
    }

    @Override
    protected void updateList() {
        // Fetches the list before updateCategories runs, then marks the default group and closes
        // any open row menu. Unlike resetSearch it does not swap adapters, so during a search it
        // refreshes the hidden group list.
        final List<Category> categories = CategoryManager.getInstance().getList("title");
        CategoryManager.getInstance().updateCategories();
        mAdapter.setNewDefault(PrefUsersProfiles.getDefaultGroup());
        mAdapter.setItems(categories);
        mAdapter.setSelectedItem(true, -1);
    }
}
