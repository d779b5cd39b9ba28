/*
 * Shows the user's own cards in a swipeable list and lets the user add, open, edit and delete
 * them. The cards come from PersonalManager through the SELECTION, ARGS and ORDER query. A new
 * social card goes from the add dialog through getProfile to the activity's social helper. Its
 * callbacks in mGetProfileListener shorten the profile URL, then save and back up the card and
 * reload the list. Local broadcasts, received only between onResume and onPause, reload or redraw
 * the list. mAdapter and refreshLayout are only set in onActivityCreated, so callbacks that may
 * arrive earlier check them for null.
 */
package ralvitor.connector.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.adapter.ProfileListAdapter;
import ralvitor.connector.api.Api;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.backup.PersonalBackupHelper;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.dialog.ConfirmationDialog;
import ralvitor.connector.dialog.CreateCardDialog;
import ralvitor.connector.helper.HelperErrors;
import ralvitor.connector.helper.IGetProfile;
import ralvitor.connector.helper.ISocialHelper;
import ralvitor.connector.model.BitLy;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.share.IServiceAvailability;
import ralvitor.connector.share.IShare;
import ralvitor.connector.social.SocialHelper;
import ralvitor.connector.utils.SlideHelper;
import ralvitor.connector.widget.swipelist.SwipeListView;
import ralvitor.core.app.ContextHolder;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;

/**
 * Personal cards screen
 */

public class MyCardsFragment extends XFragment implements ITokenErrorHelper, MainActivity.IGetProfileJson {
	/** Query selection, arguments and sort order */
	private static final String SELECTION = "status IS NULL OR status < ? ";
	/**
	 * With ARGS this selection keeps rows whose status is null or below 1, sorted by name and then
	 * last_name.
	 */
	private static final String[] ARGS = {"1"};
	private static final String ORDER = "name , last_name";
	
	/** Current adapter */
	private ProfileListAdapter mAdapter;
	
	/** Progress Dialog while connecting to profile service */
	private ProgressDialog mConnectionProgressDialog;
	
	/** Pull-to-refresh layout */
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts sent while the screen is
	 * paused are lost; onResume makes up for this by redrawing the adapter.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.isEmpty(action)) {
				// This action reloads the rows from the database. UPDATE_COUNTER only redraws the
				// existing rows and stops the spinner started by pull-to-refresh. finish_upload
				// redraws and sets the empty message from the adapter.
				if (action.equals("new_cards_recieved")) {
					Log.d("UPDATE_NOTIFICATION", "NOTIFY_UPDATE_CARDS");
					updateCards();
				}
				if (action.equals("UPDATE_COUNTER")) {
					Log.d("UPDATE_NOTIFICATION", "NOTIFY_UPDATE_COUNT");
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
				}
				if (action.equals("finish_upload")) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						showEmpty(mAdapter.isEmpty());
					}
				}
			}
		}
	};
	
	/**
	 * Set by showAddCardDialog, so onResume opens the add dialog for an empty list at most once
	 * per fragment instance, even across many resumes.
	 */
	private boolean wasAddCardDialogShown = false;
	
	/**
	 * Creates new instance of the screen
	 * 
	 * @param args parameters
	 * @return new instance
	 */
	public static MyCardsFragment newInstance(Bundle args) {
		MyCardsFragment f = new MyCardsFragment();
		// A null argument becomes an empty Bundle, so getArguments is never null for a fragment
		// built here.
		if (args == null) args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.title_my_cards);
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_mycards;
	}
	
	@Override
	protected void onActivityCreated(Bundle savedInstanceState, Context ctx,	final View v) {
		List<Profile> items = PersonalManager.getInstance().getList(SELECTION, ARGS, ORDER);
		RalvitorLogger.logEvent(RalvitorLogger.LOG_PERSONAL_SCREEN);

		showEmpty(items == null || items.isEmpty());
		final SwipeListView list = (SwipeListView) v.findViewById(R.id.cardsList);
		
		FragmentActivity activity = getActivity();
		// Both casts assume the host is MainActivity; any other activity throws ClassCastException
		// here.
		IServiceAvailability service = 
				((MainActivity) activity).getServiceAvailability();
		IShare shareHelper = ((MainActivity) activity).getShareHelper();
		mAdapter = 
				new ProfileListAdapter(ctx, R.layout.adapter_card, items, service, this, shareHelper, mDetailClickListener);
		list.setAdapter(mAdapter);
		list.setOnSwipeListener(new SwipeListView.OnSwipeListener() {
			@Override
			public void onStartSwipe(boolean swipeRight, int position) {
				// The adapter tracks one row with its right (share) panel open and one with its
				// left (action) panel open; -1 means none. Starting a swipe closes the panel left
				// open on another row. For example, with a right panel open on row 2 and a left
				// swipe on row 5, lastGroup is 2, so "Right_2" slides out.
				int lastGroup = mAdapter.getOpenedSharePosition();
				int lastChild = mAdapter.getOpenedActionPosition();
				
				if (lastGroup > -1 && lastChild != position && lastGroup != position 
						&& !swipeRight) {
					View anim = list.findViewWithTag("Right_" + lastGroup);
					SlideHelper.slideOutRight(anim);
				}
				if (lastChild != position && lastChild > -1 && lastGroup != position 
						&& swipeRight) {
					View anim = list.findViewWithTag("Left_" + lastChild);
					SlideHelper.slideOutLeft(anim);
				}
				// setSelectedGroup returns null when nothing should animate. Otherwise its type
				// picks the "Left_" or "Right_" tag of the swiped row, and isOpen picks sliding in
				// or out.
				ProfileListAdapter.AnimParams params = mAdapter.setSelectedGroup(swipeRight, position);
				if (params != null) {
					String tag = "Right_";
					if (params.getType() == ProfileListAdapter.Type.LEFT) tag = "Left_";
					View swiped = list.findViewWithTag(tag + position);
					if (swiped != null) {
						if (params.getType() == ProfileListAdapter.Type.LEFT) {
							if (params.isOpen()) {
								SlideHelper.slideInLeft(swiped);
							} else {
								SlideHelper.slideOutLeft(swiped);
							}
						} else {
							if (params.isOpen()) {
								SlideHelper.slideInRight(swiped);
							} else {
								SlideHelper.slideOutRight(swiped);
							}
						}
					}
				}
			}
			@Override
			public void onMoveSwipe(float deltaX, int position) {
			}
			@Override
			public void onFinishSwipe(float deltaX, int position) {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each row view carries its Profile as the tag, which is passed on to the detail
				// screen marked as a personal card.
				Profile profile = (Profile) view.getTag();
				Bundle args = new Bundle();
				args.putSerializable("profile", profile);
				args.putBoolean("personal_card", true);
				CardDetailFragment f = CardDetailFragment.newInstance(args);
				replaceCurrentFragment(f, true);
			}
		});
		
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only asks the social helper to recheck. The spinner stays on until an
				// UPDATE_COUNTER broadcast turns it off.
				SocialHelper.get().recheckMessages();
			}
		});
	}

	/** Listener for delete and edit card buttons */
	private View.OnClickListener mDetailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The buttons carry the row's Profile as their tag, just as the row views do.
			Profile profile = (Profile) v.getTag();
			switch (v.getId()) {
			case R.id.delete_card_button:
				deleteCurrentProfile(profile);
				break;
			case R.id.edit_card_button:
				editCard(profile);
				break;
			}
		}
	};
	
	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();
		restoreMainScreen();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		restoreMainScreen();
	}
	
	/**
	 * Shows/Hide message if current card is empty
	 * 
	 * @param show show if true, hide otherwise
	 */
	private void showEmpty(boolean show) {
		// getView is null before the layout exists or after it is destroyed; the call then does
		// nothing.
		View v = getView();
		if (v != null) {
			View empty = v.findViewById(R.id.empty);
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
		List<Profile> items = PersonalManager.getInstance().getList(SELECTION, ARGS);
		// Runs the query without ORDER because only emptiness matters here.
		if ((items == null || items.isEmpty()) && !wasAddCardDialogShown) {
			showAddCardDialog();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			showEmpty(mAdapter.isEmpty());
		}
		// The receiver acts only on new_cards_recieved, UPDATE_COUNTER and finish_upload.
		IntentFilter filter = new IntentFilter();
		filter.addAction("error_upload");
		filter.addAction("finish_upload");
		filter.addAction("start_upload");
		filter.addAction("new_cards_recieved");
		filter.addAction("UPDATE_COUNTER");
		
		restoreMainScreen();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public int getMenuLayout() {
		return R.menu.add_card;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.add_card) {
			showAddCardDialog();
			result = true;
		}
		return result;
	}
	
	private void showAddCardDialog() {
		Bundle args = new Bundle();
		CreateCardDialog dlg = CreateCardDialog.newInstance(args);
		dlg.setOnNetworkSelected(new CreateCardDialog.OnNetworkSelected() {
			@Override
			public void onSelected(SocialType type) {
				// NONE means a manual card, edited in AddCardFragment; any other type fetches a
				// profile from that network.
				switch (type) {
				case NONE:
					AddCardFragment fr = AddCardFragment.newInstance(null);
					replaceCurrentFragment(fr, true);
					break;
				default:
					getProfile(type);
					break;
				}
			}
		});
		wasAddCardDialogShown = true;
		showDialogFragmentSafely(dlg, getFragmentManager(), "add_group");
	}

	/**
	 * Gets profile data from selected account type
	 * 
	 * @param type account type
	 */
	private void getProfile(SocialType type) {
		// A second card of a type already stored is refused with a toast naming the type.
		if (hasProfile(type)) {
			Context cxt = ContextHolder.getContext();
			showToast(String.format(cxt.getString(R.string.msg_duplicate), type.value()));
		} else {
			Log.d("TwitterHelper", "request card " + type.name());
			FragmentActivity activity = getActivity();
			// Without an attached MainActivity no request is made and no progress dialog appears.
			if (activity != null && activity instanceof MainActivity) {
				((MainActivity) activity).getSocialHelper().addSocialProfile(type, mGetProfileListener);
			}
		}
	}
	
	/** Listener for profile info requests */
	private IGetProfile mGetProfileListener = new IGetProfile() {
		@Override
		public void onStart() {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				Log.e("LOADING_CARD", "start");
				// The progress dialog is created once and reused. It is hidden on error or by
				// saveSocialProfile.
				if (mConnectionProgressDialog == null) {
					mConnectionProgressDialog = new ProgressDialog(activity);
					mConnectionProgressDialog.setMessage(activity.getString(R.string.msg_dialog_loading));
				}
				if (!mConnectionProgressDialog.isShowing()) {
					mConnectionProgressDialog.show();
				}
			}
		}
		@Override
		public void onProfileReceived(Profile profile) {
			// The token error flag is cleared because the profile was just fetched.
			profile.setHasTokenError(false);
			showProfile(profile);
			Log.e("LOADING_CARD", "finish");
		}
		@Override
		public void onError(HelperErrors error) {
			showToast(error.value());
			hideProgressDialog();
			Log.e("LOADING_CARD", "error");
		}
	};
	
	/**
	 * Displays short url from profile
	 * @param profile {@link Profile}
	 */
	private void showProfile(final Profile profile) {
		String url = profile.getUrl();
		// A profile with no URL is logged as an exception but still saved, without a short URL.
		if (StringUtils.isEmpty(url)) {
			Context cxt = ContextHolder.getContext();
			StringBuilder builder = new StringBuilder("Profile ");
			builder.append(cxt.getString(profile.getSocialType().getResId()));
			builder.append(" has no url");
			
			Exception ex = new IllegalArgumentException(builder.toString());
			RalvitorLogger.logException(ex);
			profile.setLastUpdate(System.currentTimeMillis());
			saveSocialProfile(profile);
			updateCards();
		} else {
			new GetHelper<BitLy>(Api.getBitlyUrl(url), BitLy.class, 
							new IRequestListener<BitLy>() {
						@Override
						public void onStartLoad() {
						}
						@Override
						public void onSuccess(BitLy data, ResponseStatus status) {
							// Only a VALID status with a non-empty short URL saves the profile.
							// saveSocialProfile then hides the progress dialog.
							if (status == ResponseStatus.VALID && data != null 
									&& !StringUtils.isEmpty(data.getShortUrl())) {
								profile.setShortUrl(data.getShortUrl());
								profile.setLastUpdate(System.currentTimeMillis());
								saveSocialProfile(profile);
								updateCards();
							} else if (status == ResponseStatus.VALID) {
								// The shortener refused (no short URL): the same as a failed request.
								// Other statuses are cached answers that a fresh one follows.
								showToast(HelperErrors.NONE.value());
								hideProgressDialog();
							}
						}
						@Override
						public void onError(VolleyError error, ErrorResponse response) {
							showToast(HelperErrors.NONE.value());
							hideProgressDialog();
						}
						 
					}, true);
		}
	}
	/**
	 * Shows {@link ConfirmationDialog} before deleting
	 * @param profile current profile
	 */
	private void deleteCurrentProfile(final Profile profile) {
		ConfirmationDialog dlg = ConfirmationDialog.newInstance();
		dlg.setTitle(R.string.delete_card_title);
		dlg.setMessage(R.string.delete_card_msg);
		dlg.initYes(R.string.delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card is marked removed with a fresh timestamp rather than deleted outright.
				// The network helper also drops its stored profile.
				profile.setRemoved(true);
				profile.setLastUpdate(System.currentTimeMillis());
				PersonalManager.getInstance().markRemoved(profile);
				ISocialHelper helper = 
						SocialHelper.get().getHelper(profile.getSocialType());
				if (helper != null) {
					helper.removeProfile();
				}
				
				if (mAdapter != null) {
					List<Profile> profiles = mAdapter.getItems();
					// Removes the card from the adapter's own list in place. setSwiped(-1) then
					// clears the open swipe state, so no panel index points past the shortened
					// list.
					profiles.remove(profile);
					mAdapter.setSwiped(-1);
					showEmpty(mAdapter == null || mAdapter.isEmpty());
				}
				PersonalBackupHelper.doBackup(profile);
				// Clearing session cookies after removal keeps the next login for this network
				// from reusing the old web session.
				KeysBackupHelper.doBackup();
				
				/** Clear cookies in the webview */
				FragmentActivity activity = getActivity();
				if (activity != null) {
					CookieSyncManager.createInstance(activity);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeSessionCookie();
					CookieSyncManager.getInstance().sync();
				}
			}
		});
		dlg.initNo(R.string.cancel, null);
		// Shown through the child fragment manager, while the add dialog uses getFragmentManager.
		showDialogFragmentSafely(dlg, getChildFragmentManager(), "show_error");
	}
	
	/**
	 * Opens the edit screen for manual cards, shows an error for social cards
	 * @param current card to edit
	 */
	private void editCard(Profile current) {
		// Only manual cards (SocialType.NONE) can be edited; social cards come from their network.
		if (current.getSocialType() == SocialType.NONE) {
			Bundle args = new Bundle();
			args.putSerializable("profile", current);
			replaceCurrentFragment(AddCardFragment.newInstance(args), true);
		} else {
			showToast(R.string.error_edit_socialcard);
		}
	}
	
	@Override
	public void resolveError(Profile profile) {
		FragmentActivity activity = getActivity();
		// Clears session and persistent cookies so the network's web login starts fresh.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		
		SocialType type = profile.getSocialType();
		switch (type) {
		default:
			break;
		}
	}
	
	/**
	 * Update current group
	 */
	private void updateCards() {
		// Re-queries with ORDER and replaces the adapter's items, keeping the empty message in
		// step.
		List<Profile> items = PersonalManager.getInstance().getList(SELECTION, ARGS, ORDER);
		showEmpty(items == null || items.isEmpty());
		if (mAdapter != null) {
			mAdapter.setItems(items);
		}
	}
	
	/**
	 * Hide progress dialog
	 */
	private void hideProgressDialog() {
		if (mConnectionProgressDialog != null 
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}
	}
	
	@Override
	public String getShareCard() {
		String json = null;
		if (mAdapter != null) {
			// Returns null when there is no adapter or no selected card.
			Profile profile = mAdapter.getSelectedProfile();
			if (profile != null) {
				json = profile.getShareJson();
			}
		}
		return json;
	}
	
	/**
	 * Checks if current account already exists
	 * @param type social type
	 * @return true if exists, false otherwise
	 */
	private boolean hasProfile(SocialType type) {
		boolean hasType = false;
		// Checks the list from getList() with no selection, not the filtered SELECTION query.
		List<Profile> profiles = PersonalManager.getInstance().getList();
		if (profiles != null) {
			for (Profile profile : profiles) {
				if (profile.getSocialType() == type) {
					hasType = true;
					break;
				}
			}
		}
		return hasType;
	}
	
	/**
	 * Saves new social profile in db
	 * @param profile {@link Profile}
	 */
	private void saveSocialProfile(Profile profile) {
		// The analytics event is logged only for a new type. This check must run before addItem,
		// or the profile would always be found.
		if (!hasProfile(profile.getSocialType())) {
			HashMap<String, String> params = new HashMap<String, String>();
			Context cxt = ContextHolder.getContext();
			params.put(RalvitorLogger.LOG_ADD_SOCIAL_TYPE, 
					cxt.getString(profile.getSocialType().getMailId()));
			RalvitorLogger.logEvent(RalvitorLogger.LOG_ADD_SOCIAL_CARD, params);
		}
		PersonalManager.getInstance().addItem(profile);
		// The card is stored, given a synced value of 0 and backed up.
		PersonalManager.getInstance().updateSynced(profile, 0);
		hideProgressDialog();
		PersonalBackupHelper.doBackup(profile);
	}
}
