/*
 * Builds the side menu's list and, when an entry is tapped, closes the drawer and hands the
 * entry's action to the host, which must be a MainActivity. setUp must run first: it is the only
 * place that assigns the drawer layout, toolbar and toggle. Until then isDrawerOpen returns false
 * and setFullScreen does nothing, while a tap or closeDrawer would reach a null drawer.
 */
package ralvitor.connector.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.MenuItem;
import ralvitor.core.AbstractListAdapter;

/**
 * The side menu: My Cards, received cards, settings and about. It also switches the main screen
 * between full screen (no toolbar, drawer locked) and the normal look.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Null until setUp; the click handler, closeDrawer and setFullScreen all read it.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;

    /**
     * Nothing to keep: leaving full screen gives the toolbar the drawer's icon again.
     */
    public static void setNavigationIcon(Drawable icon) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so the inflated view is cast and returned
        // whole as the fragment's view.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem(R.string.title_my_cards, android.R.drawable.ic_menu_myplaces, MenuActions.PERSONAL));
        items.add(new MenuItem(R.string.title_accepted, android.R.drawable.ic_menu_agenda, MenuActions.INBOX));
        items.add(new MenuItem(R.string.menu_settings, android.R.drawable.ic_menu_preferences, MenuActions.SETTINGS));
        items.add(new MenuItem(R.string.menu_about, android.R.drawable.ic_menu_info_details, MenuActions.ABOUT));
        // Each row shows the item's title string with its icon set as a left compound drawable.
        list.setAdapter(new AbstractListAdapter<MenuItem>(inflater.getContext(), R.layout.adapter_menu_item, items) {
            @Override
            protected void initView(View convertView, MenuItem item, int position) {
                TextView title = setTextView(convertView, R.id.menu_title, getContext().getString(item.getTitle()));
                title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the items were added, so position 0 is My Cards and 3
                // is About.
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                mDrawerLayout.closeDrawers();
                ((MainActivity) getActivity()).showScreen(item.getAction());
            }
        });
        return list;
    }

    /**
     * Joins the drawer to the activity's toolbar.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        // Both accessibility strings, for drawer open and closed, are the app's name.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.app_name,
                R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Sets the toggle's icon to match whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // Checks the drawer on the start side, the same side the toolbar button opens and closes.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * Full screen hides the toolbar and locks the drawer; leaving it brings back the main look:
     * the drawer's icon and the app's toolbar colours.
     */
    public void setFullScreen(boolean fullScreen) {
        // Before setUp there is no toolbar or drawer, so the call is ignored rather than failing.
        if (mToolbar == null)
            return;
        if (fullScreen) {
            mToolbar.setVisibility(View.GONE);
            // Locked closed, so no swipe can open the drawer while the toolbar and its button are
            // hidden.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Clears any logo and sets the title bar colours back to the app's own.
            mToolbar.setLogo(null);
            mToolbar.setBackgroundColor(getResources().getColor(R.color.title));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
            // Replaces the toolbar's click handler with one that opens the drawer when closed and
            // closes it when open.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                        mDrawerLayout.closeDrawers();
                    else
                        mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
            // Redraws the drawer icon to match the drawer's state once the toolbar is visible
            // again.
            mDrawerToggle.syncState();
        }
    }
}
