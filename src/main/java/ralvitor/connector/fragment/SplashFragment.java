/*
 * Runs the startup work behind the splash screen and then opens the cards screen. It starts
 * backups, asks MainActivity for the drawer's full-screen mode and creates the default categories
 * on a worker thread when none exist. After SPLASH_DELAY, startApp shows the tutorial once if
 * needed and otherwise replaces this fragment with MyCardsFragment. onPause cancels the pending
 * start and onResume schedules it again, so the switch only happens while the screen is visible.
 */
package ralvitor.connector.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.backup.GroupBackupHelper;
import ralvitor.connector.backup.ImportedBackupHelper;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.backup.PendingBackupHelper;
import ralvitor.connector.backup.PersonalBackupHelper;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.dialog.tutorial.TutorialDialog;
import ralvitor.connector.model.Category;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.utils.RalvitorLogger;

public class SplashFragment extends XFragment {
	/**
	 * Delay in milliseconds before startApp runs.
	 */
	private static final long SPLASH_DELAY = 1000;
	private Handler mHandler = new Handler();
	private boolean mBackupReady;
	private boolean isTutorialVisible = false;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_splash;
	}

	@Override
	protected void onActivityCreated(Bundle savedInstanceState,
			Context ctx, View v) {
		RalvitorLogger.logEvent(RalvitorLogger.LOG_SPLASH_SCREEN);
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			NavigationDrawerFragment navigationDrawerFragment = 
					((MainActivity) activity).getNavigationDrawerFragment();
			navigationDrawerFragment.setFullScreen(true);
		}
		// Lets onResume know the startup work has run, so it may schedule the start again.
		mBackupReady = true;
		initAppData();
	}
	
	private void initAppData() {
		// The pending backup always runs. The other four run only while the stored last sync time
		// is negative.
		PendingBackupHelper.doBackup();
		long syncTime = PrefUsersProfiles.getLastSyncTime();
		if (syncTime < 0) {
			ImportedBackupHelper.doBackup();
			PersonalBackupHelper.doBackup();
			GroupBackupHelper.doBackup();
			KeysBackupHelper.doBackup();
		}
		
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onBackUpReady();
		}
		// Removing the callback in onResume before posting again keeps only one start pending,
		// even though this post and onResume both schedule it.
		mHandler.postDelayed(startAppTask, SPLASH_DELAY);
		checkCategories();
	}
	
	private Runnable startAppTask = new Runnable() {
		@Override
		public void run() {
			startApp();
		}
	};
	
	private void checkCategories() {
		// The category check and group backup run off the main thread, in parallel with the splash
		// delay. The resources are taken now: the thread may outlast the fragment's attachment.
		final Resources resources = getResources();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				CategoryManager manager = CategoryManager.getInstance();
				SparseArrayCompat<String> categories = manager.getCategories();
				// Default categories are written only when none exist, so later launches keep the
				// user's categories.
				if (categories == null || categories.size() == 0) {
					createCategories(resources);
				}
				GroupBackupHelper.doBackup();
			}
		});
		thread.start();
	}
	
	private void createCategories(Resources resources) {
		List<Category> categories = new ArrayList<Category>();
		String[] names = resources.getStringArray(R.array.default_groups);
		for (int i = 0; i < names.length; i++) {
			// Each default category uses its array index as both id and position, and index 0
			// becomes the default group.
			categories.add(new Category(i, names[i], i, false));
		}
		PrefUsersProfiles.setDefaultGroup(0);
		CategoryManager.getInstance().addListItems(categories);
		CategoryManager.getInstance().forceSync();
		CategoryManager.getInstance().updateCategories();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mBackupReady) {
			mHandler.removeCallbacks(startAppTask);
			mHandler.postDelayed(startAppTask, SPLASH_DELAY);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the delayed start so the fragment is not replaced while paused.
		mHandler.removeCallbacks(startAppTask);
	}
	
	private void startApp() {
		boolean showTutorial = PrefTokenUtils.needTutorial();
		// isTutorialVisible stops the tutorial from opening twice. Once set, later calls do
		// nothing, and the tutorial's finish listener opens the cards screen instead.
		if (showTutorial && !isTutorialVisible) { 
			isTutorialVisible = true;
			TutorialDialog f = TutorialDialog.newInstance();
			f.setFinishListener(new TutorialDialog.OnTutorialFinish() {
				@Override
				public void onTutorialFinish() {
					PrefTokenUtils.saveTutorial();
					replaceCurrentFragment(MyCardsFragment.newInstance(null), false);
					restoreMainScreen();
				}
			});
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				f.show(activity.getSupportFragmentManager(), "tutorial");
			}
		} else if (!isTutorialVisible) {
			replaceCurrentFragment(MyCardsFragment.newInstance(null), false);
			restoreMainScreen();
		}
	}
	
	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.app_name);
	}
}
