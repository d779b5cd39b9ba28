/*
 * Shows the sync tutorial as a swipeable pager of three page layouts with an icon indicator
 * beneath it. Once the activity exists, it asks MainActivity's navigation drawer fragment to go
 * full screen. It then builds a SyncHelpAdapter over the layout ids from getPages, using the child
 * fragment manager, and binds that adapter to the pager. The indicator follows the pager only when
 * the layout contains one.
 */
package ralvitor.connector.fragment.tutorial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.fragment.XFragment;

/**
 * 同期ダイアログ.
 */
public class SyncDialog extends XFragment {


    /**
     * コンストラクタ.
     */
    public SyncDialog() {
        // Required empty public constructor
    }

    /**
     * インスタンス作成.
     *
     * @return 同期ダイアログ
     */
    public static SyncDialog newInstance() {
        // The arguments bundle is empty but still attached, so the fragment always has non-null
        // arguments.
        SyncDialog fragment = new SyncDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.dialog_sync_tutorial;
    }

    @Override
    protected void onActivityCreated(final Bundle savedInstanceState, final Context ctx, final View view) {
        // フルスクリーン
        Activity activity = this.getActivity();
        // Full screen is requested only when hosted by MainActivity; a null or different activity
        // skips it.
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            ma.getNavigationDrawerFragment().setFullScreen(true);
        }

        this.initTutorialPager(view);
    }

    @Override
    public String getTitle(final Context ctx) {
        return null;
    }

    /**
     * ページャを初期化.
     *
     * @param view ビュー
     */
    private void initTutorialPager(final View view) {

        // The child fragment manager is used because the page fragments live inside this fragment
        // rather than directly in the activity.
        SyncHelpAdapter mAdapter = new SyncHelpAdapter(
                this.getChildFragmentManager(), this.getPages());

        // ページャ
        ViewPager mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        IconPageIndicator indicator = (IconPageIndicator) view.findViewById(R.id.indicator);
        // The indicator is optional, so a layout without it still gets a working pager.
        if (indicator != null) {
            indicator.setViewPager(mPager);
        }
    }

    /**
     * ページ指定.
     *
     * @return ページ一覧
     */
    private List<Integer> getPages() {
        // Insertion order is page order, so index 0 is sync_page_1 and index 2 is sync_page_3.
        List<Integer> pages = new ArrayList<Integer>();
        pages.add(R.layout.sync_page_1);
        pages.add(R.layout.sync_page_2);
        pages.add(R.layout.sync_page_3);
        return pages;
    }



}
