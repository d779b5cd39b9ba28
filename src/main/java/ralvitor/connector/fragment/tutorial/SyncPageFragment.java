/*
 * Displays one tutorial page whose layout id is stored in its arguments bundle under the PAGE key,
 * so the choice survives recreation. getFragmentLayout reads it back and falls back to
 * sync_page_error when there is no usable id.
 */
package ralvitor.connector.fragment.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ralvitor.connector.R;
import ralvitor.connector.fragment.XFragment;

/**
 * 同期のページのフラグメント.
 */
public class SyncPageFragment extends XFragment {

    /** ページ */
    private static final String PAGE = "page";

    /**
     * コンストラクタ.
     */
    public SyncPageFragment() {
    }

    /**
     * インスタンス作成.
     *
     * @param page ページ
     * @return ページフラグメント
     */
    public static SyncPageFragment newInstance(Integer page) {
        SyncPageFragment fragment = new SyncPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getTitle(Context ctx) {
        return "";
    }

    @Override
    protected int getFragmentLayout() {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            return R.layout.sync_page_error;
        }

        // getInt yields 0 when the key is absent or holds null, e.g. newInstance(null), which
        // selects the error layout below.
        int layout = arguments.getInt(PAGE);
        if (layout == 0) {
            layout = R.layout.sync_page_error;
        }
        return layout;
    }

    /**
     * Left empty because a static page layout needs no binding.
     */
    @Override
    protected void onActivityCreated(final Bundle savedInstanceState, final Context ctx, final View view) {
    }


}
