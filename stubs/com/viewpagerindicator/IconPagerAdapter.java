// Stand-in for com.viewpagerindicator.IconPagerAdapter: the icon a pager adapter gives each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /**
     * Drawable resource shown by IconPageIndicator for the page at index.
     */
    int getIconResId(int index);

    int getCount();
}
