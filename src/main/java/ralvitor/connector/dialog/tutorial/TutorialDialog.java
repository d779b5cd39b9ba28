/*
 * Runs the tutorial as a borderless dialog. It first shows an intro with accept and cancel
 * buttons. Accepting hides the intro and builds a pager of five fixed pages, whose next button
 * steps forward and, on the last page, marks the tutorial as watched and dismisses. Each
 * dismissal, finished or cancelled, logs a skipped event unless watched was set, then notifies the
 * optional finish listener.
 */
package ralvitor.connector.dialog.tutorial;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.core.utils.RalvitorLogger;

public class TutorialDialog extends DialogFragment {

	private HelpAdapter mAdapter;
	private ViewPager mPager;
	private OnTutorialFinish mListener;
	/**
	 * Set only when next is pressed on the last page; onDismiss reads it to choose which event to
	 * log.
	 */
	private boolean wasWatched = false;

	public static TutorialDialog newInstance() {
		TutorialDialog f = new TutorialDialog();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	public void setFinishListener(OnTutorialFinish l) {
		mListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature is requested before the view is inflated and returned, because a
		// window feature cannot be requested once content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		View v = inflater.inflate(R.layout.dialog_tutorial, null);
		Button yesBtn = (Button) v.findViewById(R.id.dialog_yes);
		yesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				View parent = getView();
				if (parent != null) {
					View view = parent.findViewById(R.id.tutorial_initial);
					if (view != null)
						view.setVisibility(View.GONE);
					view = parent.findViewById(R.id.tutorial_base_btn);
					if (view != null)
						view.setVisibility(View.GONE);
					// Called from the click, after the view is attached, since it finds the pager
					// and buttons through getView.
					initTutorialPager();
				}
			}
		});
		Button noBtn = (Button) v.findViewById(R.id.dialog_cancel);
		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}

	/**
	 * Wires the next button, attaches a new HelpAdapter to the pager and links the indicator; it
	 * does nothing if the fragment has no view.
	 */
	private void initTutorialPager() {
		View v = getView();
		if (v != null) {
			View view = v.findViewById(R.id.tutorial_base_btn);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			final Button next = (Button) v.findViewById(R.id.dialog_next);
			if (next != null) {
				next.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mAdapter != null && mPager != null) {
							// Index of the last page: with the five pages from getPages, size is
							// 4, so clicks on pages 0 to 3 advance and a click on page 4 finishes.
							int size = mAdapter.getCount() - 1;
							int current = mPager.getCurrentItem();
							if (current < size) {
								mPager.setCurrentItem(current + 1, true);
							} else {
								wasWatched = true;
								RalvitorLogger.logEvent(RalvitorLogger.LOG_TUTORIAL_WATCHED_SCREEN);
								dismiss();
							}
						}
					}
				});
			}
			mAdapter = new HelpAdapter(getChildFragmentManager(), getPages());
			mPager = (ViewPager) v.findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);

			IconPageIndicator tutIndicator = (IconPageIndicator) v.findViewById(R.id.indicator);
			if (tutIndicator != null) {
				tutIndicator.setViewPager(mPager);
				// The indicator takes over the pager's page-change callbacks once setViewPager is
				// called, so this listener is set on it rather than on mPager.
				tutIndicator.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						int res = R.string.next;
						// On the last position the label becomes finish, matching the click
						// handler above, which dismisses there.
						if (position == (mAdapter.getCount() - 1)) {
							res = R.string.finish;
						}
						if (next != null) {
							next.setText(res);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every dismissal path, so the finish listener is called whether the tutorial was
		// finished or cancelled.
		super.onDismiss(dialog);
		if (!wasWatched) {
			RalvitorLogger.logEvent(RalvitorLogger.LOG_TUTORIAL_SKIPPED_SCREEN);
		}
		if (mListener != null) {
			mListener.onTutorialFinish();
		}
	}

	public interface OnTutorialFinish {
		public void onTutorialFinish();
	}

	/**
	 * Fixed order; the last entry decides when next becomes finish.
	 */
	private List<TutorialPage> getPages() {
		List<TutorialPage> pages = new ArrayList<TutorialPage>();
		pages.add(new TutorialPage(R.drawable.bg_add_card_tutorial, R.string.tutorial_create_title, R.string.tutorial_create_msg));
		pages.add(new TutorialPage(R.drawable.bg_swipe_right_tutorial, R.string.tutorial_edit_title, R.string.tutorial_edit_msg));
		pages.add(new TutorialPage(R.drawable.bg_swipe_left_tutorial, R.string.tutorial_actions_title, R.string.tutorial_actions_msg));
		pages.add(new TutorialPage(R.drawable.bg_share_options_tutorial, R.string.tutorial_share_title, R.string.tutorial_share_msg));
		pages.add(new TutorialPage(R.drawable.bg_received_card, R.string.tutorial_recieve_title, R.string.tutorial_recieve_msg));
		return pages;
	}
}
