/*
 * Supplies the tutorial pager with one HelpPageFragment per TutorialPage, building each fragment
 * on demand from the list given at construction, and gives the page indicator the same icon for
 * every tab.
 */
package ralvitor.connector.dialog.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

import ralvitor.connector.R;

public class HelpAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private List<TutorialPage> pages;

	public HelpAdapter(FragmentManager fm, List<TutorialPage> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.icon_tab_indicator;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of failing.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = HelpPageFragment.newInstance(pages.get(i));
		return fragment;
	}

}
