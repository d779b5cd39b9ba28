/*
 * Shows the blacklist entries from BlackListManager in a swipeable list, where swiping a row
 * reveals its menu, a row's delete button removes that entry and a remove-all control clears the
 * table. After every change the adapter is reloaded from the manager and the empty placeholder is
 * shown or hidden to match. The swipe listener keeps at most one row menu open, using the
 * adapter's selected position, with -1 meaning none.
 */
package ralvitor.connector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.adapter.BlackListAdapter;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.model.BlackList;
import ralvitor.connector.utils.SlideHelper;
import ralvitor.connector.widget.swipelist.SwipeListView;
import ralvitor.core.utils.RalvitorLogger;

public class BlackListFragment extends XFragment{

    private BlackListAdapter mAdapter;

    public static BlackListFragment newInstance(Bundle args) {
        BlackListFragment fragment = new BlackListFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    public BlackListFragment() {
        super();
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.SETTINGS_BLACKLIST_TITLE);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_blacklist;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View view) {
        List<BlackList> blackLists = BlackListManager.getInstance().getList();

        RalvitorLogger.logEvent(RalvitorLogger.LOG_BLACK_LIST_SCREEN);
        // The placeholder is shown when the manager returns null or an empty list.
        showEmpty(blackLists == null || blackLists.isEmpty());

        final SwipeListView list = (SwipeListView) view.findViewById(R.id.blackList);

        mAdapter = new BlackListAdapter(ctx, R.layout.adapter_black_list, blackLists, mDetailClickListener);
        list.setAdapter(mAdapter);
        list.setOnSwipeListener(new SwipeListView.OnSwipeListener() {
            @Override
            public void onStartSwipe(boolean swipeRight, int downPosition) {
                ListAdapter adapter = list.getAdapter();
                // Swipe handling runs only for adapters that implement ICardsAdapter, since it
                // needs their selected position.
                if (adapter instanceof AbstractAcceptedFragment.ICardsAdapter) {
                    int openedPosition = ((AbstractAcceptedFragment.ICardsAdapter) adapter).getSelectedItem();
                    View old = list.findViewWithTag("Left_" + openedPosition);
                    if (openedPosition > -1 && openedPosition != downPosition && swipeRight) {
                        SlideHelper.slideOutLeft(old);
                    }
                    ((AbstractAcceptedFragment.ICardsAdapter) adapter).setSelectedItem(swipeRight, downPosition);
                    if (openedPosition == downPosition && !swipeRight) {
                        SlideHelper.slideOutLeft(old);
                    } else {
                        View menu = list.findViewWithTag("Left_" + downPosition);
                        if (menu != null && openedPosition != downPosition && swipeRight) {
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
        View removeAll = view.findViewById(R.id.removeAll);
        if (removeAll != null) {
            removeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearList();
                }
            });
        }
    }

    /**
     * Restores the main screen whenever the back stack changes, as onResume does.
     */
    @Override
    public void onBackStackChanged(){
        super.onBackStackChanged();
        restoreMainScreen();
    }

    private void showEmpty(boolean show) {
        View view = getView();
        if (view != null) {
            View empty = view.findViewById(R.id.empty);
            if (empty != null) {
                if (show) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows and the placeholder on each return to the screen.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            showEmpty(mAdapter.isEmpty());
        }
        restoreMainScreen();

    }

    /**
     * Only the delete button is handled; its tag is expected to carry the BlackList entry.
     */
    private View.OnClickListener mDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.delete_card_button:
                    removeItem(view);
                    break;
            }
        }
    };

    private void removeItem(View view) {
        Object tag = view.getTag();
        if (tag instanceof BlackList) {
            removeItem((BlackList) tag);
        }
    }

    /**
     * Deletes by id, reloads the whole list from the manager and resets the open row to -1, so no
     * menu stays open on a shifted position.
     */
    public void removeItem(BlackList item) {
        BlackListManager.getInstance().removeItem(item.getId());

        List<BlackList> blackLists = BlackListManager.getInstance().getList();
        if (mAdapter != null) {
            mAdapter.setItems(blackLists);
            mAdapter.setSelectedItem(true,-1);
        }
        showEmpty(blackLists == null || blackLists.isEmpty());
    }

    /**
     * Clears the stored table and empties the adapter; the placeholder is then shown without
     * reloading.
     */
    private void clearList(){
        BlackListManager.getInstance().clearTable();
        mAdapter.setItems(null);
        showEmpty(true);
    }
}
