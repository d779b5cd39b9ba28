/*
 * Shows one tutorial page. newInstance packs a TutorialPage into the fragment's arguments, and
 * once the view exists the page's title and message string IDs are resolved and, with its image
 * ID, written into the layout's views.
 */
package ralvitor.connector.dialog.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ralvitor.connector.R;
import ralvitor.connector.fragment.XFragment;
import ralvitor.core.utils.ViewUtils;

public class HelpPageFragment extends XFragment {

	private static final String PAGE = "page";

	public static HelpPageFragment newInstance(TutorialPage page) {
		HelpPageFragment f = new HelpPageFragment();
		Bundle args = new Bundle();
		args.putSerializable(PAGE, page);
		f.setArguments(args);
		return f;
	}

	/**
	 * Kept public and empty because the framework recreates fragments through the no-argument
	 * constructor, restoring the page only from the arguments bundle.
	 */
	public HelpPageFragment() {

	}

	@Override
	public String getTitle(Context ctx) {
		return "";
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.dialog_tutorial_page;
	}

	@Override
	protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View v) {
		Bundle args = getArguments();
		// Missing arguments or a missing page leave the layout as inflated.
		if (args != null) {
			TutorialPage page = (TutorialPage) args.getSerializable(PAGE);
			if (page != null) {
				ViewUtils.setTextView(v, R.id.tutorial_page_title, getString(page.getTitle()));
				ViewUtils.setTextView(v, R.id.tutorial_page_msg, getString(page.getMsg()));
				ViewUtils.setImage(v, R.id.tutorial_page_img, page.getImg());
			}
		}
	}
}
