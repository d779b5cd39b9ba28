/*
 * Supplies the tutorial pager with one SyncPageFragment per layout id, in the order of the list
 * given at construction. Every page uses the same indicator icon.
 */
package ralvitor.connector.fragment.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

import ralvitor.connector.R;

/**
 * 同期のヘルプアダプタ.
 */
public class SyncHelpAdapter extends FragmentStatePagerAdapter implements
        IconPagerAdapter {

    /** ページ一覧 */
    private List<Integer> pages;

    /**
     * コンストラクタ.
     *
     * @param fm
     *            フラグメントマネージャ
     * @param pages
     *            ページ一覧
     */
    public SyncHelpAdapter(FragmentManager fm, List<Integer> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.icon_tab_indicator;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager simply shows nothing.
        return this.pages == null ? 0 : this.pages.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Position maps straight to a list element, e.g. index 1 builds a page from sync_page_2.
        return SyncPageFragment.newInstance(this.pages.get(i));
    }


}
