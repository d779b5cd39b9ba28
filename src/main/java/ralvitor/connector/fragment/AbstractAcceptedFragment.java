/*
 * Shared base for screens that list accepted cards with a search field, a swipe-opened row menu
 * and a QR scan action. Subclasses supply the adapters and implement performSearch, resetSearch
 * and updateList, while this class decides when they run. Typing three or more characters
 * schedules performSearch on a main-thread handler after 500 ms, and shorter text calls
 * resetSearch. Saving or deleting a card calls updateList or reruns the search. A scanned Profile
 * comes back through onActivityResult and opens the add-card dialog, whose save callback feeds
 * onAcceptedCard.
 */
package ralvitor.connector.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jwetherell.quick_response_code.CaptureActivity;

import java.io.Serializable;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.adapter.ImportedCardsListAdapter;
import ralvitor.connector.backup.ImportedBackupHelper;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.dialog.AddCardDialog;
import ralvitor.connector.dialog.ConfirmationDialog;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.Profile;
import ralvitor.connector.utils.SlideHelper;
import ralvitor.connector.widget.swipelist.SwipeListView;
import ralvitor.core.utils.StringUtils;

public abstract class AbstractAcceptedFragment extends XFragment implements IAcceptedCards {

    /**
     * Fragment tag used when showing the confirmation and notification dialogs in this class and
     * in AcceptedGroupFragment.
     */
    public static final String SHOW_ERROR = "show_error";
    private EditText mSearchView;
    /**
     * Main-looper handler created in onActivityCreated; both startSearch and the debounced text
     * watcher post mFilter to it.
     */
    private Handler mHandler;
    /**
     * Latest search text of three or more characters, set as soon as the text changes and before
     * the delayed search runs. Null or empty means no search is active; the value outlives the
     * view, so initSearch can restart the search.
     */
    private String currentSearchValue;

    /**
     * The same Runnable instance is always posted, which is what lets removeCallbacks cancel a
     * pending delayed search.
     */
    private Runnable mFilter = new Runnable() {
        @Override
        public void run() {
            performSearch();
        }
    };

    protected abstract void performSearch();
    private SwipeListView list;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_imported_cards;
    }

    /**
     * Opens AddCardDialog either for a scanned new card (isEdit false) or for editing an existing
     * one. A successful save refreshes the screen through onAcceptedCard with the same profile,
     * and dismissing does nothing.
     */
    protected void showAddCardDialog(final Profile profile, boolean isEdit) {
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        args.putBoolean("isEditMode", isEdit);

        final AddCardDialog dialog = AddCardDialog.newInstance(args);
        dialog.setSaveListener(new AddCardDialog.OnCardSaved() {
            @Override
            public void cardSaved() {
                onAcceptedCard(profile);
            }

            @Override
            public void dialogDismissed() {

            }
        });
        dialog.show(getFragmentManager(), "add_card");
    }

    private void startQRReader() {
        final FragmentActivity activity = getActivity();
        // 121 is the request code for the QR scanner result
        startActivityForResult(new Intent(activity, CaptureActivity.class), 121);
    }

    @Override
    public int getMenuLayout() {
        return R.menu.read_card;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.read_card) {
            startQRReader();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final FragmentActivity activity = getActivity();
        // Results are dropped when the fragment is no longer attached, since both the toast and
        // the dialog need the activity.
        if (activity != null) {
            restoreMainScreen();
            if (requestCode == 121) {
                // -2: scanner error, -1: scan succeeded
                if (resultCode == -2) {
                    Toast.makeText(activity, R.string.error_other, Toast.LENGTH_SHORT).show();
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    final Serializable profile = data.getSerializableExtra("profile");
                    // Only a Profile extra opens the dialog; a missing or differently typed extra
                    // is ignored without feedback.
                    if (profile != null && profile instanceof Profile) {
                        showAddCardDialog((Profile)profile, false);
                    }
                }
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        restoreMainScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreMainScreen();
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View view) {
        // The handler must exist before initSearch, which may call startSearch right away.
        mHandler = new Handler(Looper.getMainLooper());
        initList(view);
        initSearch(view);
    }

    private void initList(final View view) {
        list = (SwipeListView) view.findViewById(R.id.cardsList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Object tag = view.getTag();
                if (tag instanceof Category) {
                    showGroupClickButton((Category)tag);
                }
                if (tag instanceof Profile) {
                    showDetailClickButton((Profile) tag);
                }
            }
        });
        list.setOnSwipeListener(new SwipeListView.OnSwipeListener() {
            @Override
            public void onStartSwipe(boolean isRight, int downPosition) {
                // Coordinates the row menus through the adapter's selected position and the views
                // tagged "Left_" plus a position. Example: with row 2 open, a right swipe on row 5
                // slides row 2's menu out, selects 5 and slides row 5's menu in. A left swipe on
                // row 2 slides it out, and a right swipe on row 2 again slides nothing. Nothing
                // happens when the adapter is not an ICardsAdapter.
                final ListAdapter adapter = list.getAdapter();
                if (adapter instanceof ICardsAdapter) {
                    int openedPosition = ((ICardsAdapter)adapter).getSelectedItem();
                    final View old = list.findViewWithTag("Left_" + openedPosition);
                    if (openedPosition > -1 && openedPosition != downPosition && isRight) {
                        SlideHelper.slideOutLeft(old);
                    }
                    ((ICardsAdapter)adapter).setSelectedItem(isRight, downPosition);
                    if (openedPosition == downPosition && !isRight) {
                        SlideHelper.slideOutLeft(old);
                    } else {
                        final View menu = list.findViewWithTag("Left_" + downPosition);
                        if (menu != null && openedPosition != downPosition && isRight) {
                            SlideHelper.slideInLeft(menu);
                        }
                    }
                }
            }

            @Override
            public void onMoveSwipe(float deltaX, int downPosition) {
            }

            @Override
            public void onFinishSwipe(float deltaX, int downPosition) {
            }
        });
    }

    private void initSearch(View v) {
        mSearchView = (EditText) v.findViewById(R.id.search_imported);
        if (mSearchView != null) {
            mSearchView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press clears the field and the query; returning false lets the view
                    // handle the long click too.
                    resetSearch(true);
                    return false;
                }
            });

            mSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // With fewer than three characters no search runs, and the subclass puts back
                    // its default list; resetSearch(false) leaves the typed text in place.
                    if (s.length() < 3) {
                        resetSearch(false);
                    } else if (currentSearchValue == null || !currentSearchValue.equals(s.toString())) {
                        mHandler.removeCallbacks(mFilter);
                        currentSearchValue = s.toString();
                        mHandler.postDelayed(mFilter, 500);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // When the view is rebuilt while a query is still stored, the search runs again at
            // once instead of showing the default list.
            if (!StringUtils.isEmpty(currentSearchValue)) {
                startSearch();
            } else {
                resetSearch(false);
            }
        }
    }

    protected ListView getList() {
        return list;
    }

    private void showDetailClickButton(final Profile current) {
        final Bundle args = new Bundle();
        args.putSerializable("profile", current);
        final CardDetailFragment fr = CardDetailFragment.newInstance(args);
        replaceCurrentFragment(fr, true);
    }

    public void showGroupClickButton(final Category current) {
        final Bundle args = new Bundle();
        args.putInt("current_group", current.getKey());
        args.putString("current_group_title", current.getTitle());
        final ImportedCardsFragment fragment = ImportedCardsFragment.newInstance(args);
        replaceCurrentFragment(fragment, true);
    }

    protected void setAdapter(ListAdapter adapter) {
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /**
     * Does nothing when the fragment has no view or the layout lacks R.id.empty.
     */
    protected void showEmpty(boolean visible) {
        final View view = getView();
        if (view != null) {
            final View empty = view.findViewById(R.id.empty);
            if (empty != null) {
                if (visible) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        }
    }

    protected View.OnClickListener getProfileDetailClickListener() {
        return mProfileDetailClickListener;
    }

    /**
     * Row buttons carry their Profile as the view tag. The button id picks delete or edit, and any
     * other id is ignored.
     */
    private View.OnClickListener mProfileDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Profile current = (Profile) v.getTag();
            switch (v.getId()) {
                case R.id.delete_card_button:
                    deleteCurrentProfile(current);
                    break;
                case R.id.edit_card_button:
                    editCard(current);
                    break;
            }
        }
    };

    @Override
    public void onAcceptedCard(Profile profile) {
        final ImportedCardsListAdapter cardsAdapter = getCardsAdapter();
        if (cardsAdapter != null) {
            cardsAdapter.setSelectedItem(true, -1);
        }
        if (hasSearchQuery()) {
            startSearch();
        } else {
            updateList();
        }
    }

    private void deleteCurrentProfile(final Profile current) {
        final ConfirmationDialog dialog = ConfirmationDialog.newInstance();
        dialog.setTitle(R.string.delete_card_title);
        dialog.setMessage(R.string.delete_card_msg);
        dialog.initYes(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.setLastUpdate(System.currentTimeMillis());
                current.setRemoved(true);
                ImportedManager.getInstance().markRemoved(current);
                final ImportedCardsListAdapter cardsAdapter = getCardsAdapter();
                if (cardsAdapter != null) {
                    final List<Profile> items = cardsAdapter.getItems();
                    items.remove(current);
                    cardsAdapter.setSelectedItem(true, -1);
                    onProfileDeleted();
                    ImportedBackupHelper.doBackup(current);
                }
            }
        });
        dialog.initNo(R.string.cancel, null);
        dialog.show(getChildFragmentManager(), SHOW_ERROR);
    }

    /**
     * Hook run after a card is removed from the card adapter; it is empty by default.
     */
    protected void onProfileDeleted() {

    }

    /**
     * Runs the search on the next main-loop pass without the 500 ms delay.
     */
    protected void startSearch() {
        mHandler.post(mFilter);
    }

    /**
     * Called with true when the text field should also be emptied (long press, back press). It is
     * called with false when only the query and list reset (short text, view setup).
     */
    protected abstract void resetSearch(boolean clearSearchFields);

    protected boolean hasSearchQuery() {
        return !StringUtils.isEmpty(currentSearchValue);
    }

    protected String getSearchQuery() {
        return currentSearchValue;
    }

    protected void resetSearchQuery() {
        currentSearchValue = null;
    }

    protected void resetSearchQueryView() {
        if (mSearchView != null) {
            // Setting empty text fires the text watcher, which sees a length under three and calls
            // resetSearch(false) again.
            mSearchView.setText("", TextView.BufferType.EDITABLE);
        }
    }

    protected abstract ImportedCardsListAdapter getCardsAdapter();

    protected abstract void updateList();

    private void editCard(Profile current) {
        showAddCardDialog(current, true);
    }

    /**
     * Adapter contract for the swipe menu. getSelectedItem returns the position whose menu is
     * open, with values below zero meaning none, and callers pass -1 to setSelectedItem to close
     * it.
     */
    public interface ICardsAdapter {

        int getSelectedItem();

        void setSelectedItem(boolean notify, int value);
    }

    /**
     * The back press is consumed only while a search is active; it then ends the search and clears
     * the field, otherwise it returns false.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (hasSearchQuery() && getList() != null) {
            resetSearch(true);
            handled= true;
        }
        return handled;
    }
}
