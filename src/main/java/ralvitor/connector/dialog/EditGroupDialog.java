/*
 * Shows a dialog for creating a category (group) or renaming one, and optionally making it the
 * default group. onCreateView reads an optional "category" argument. When it is absent the dialog
 * adds a new group; when present it fills in the title and stores the Category as the save
 * button's tag. onSaveClick checks the title, gives new groups a key and writes through
 * CategoryManager. If the default switch was flipped, it also updates the previous default item
 * and the stored default key. Callers register OnGroupSaved through setSaveListener to receive the
 * saved Category before the dialog closes.
 */
package ralvitor.connector.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import ralvitor.connector.R;
import ralvitor.connector.backup.GroupBackupHelper;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.model.Category;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.utils.ViewUtils;

public class EditGroupDialog extends DialogFragment {

	/**
	 * Always sets a non-null arguments Bundle, even when the caller passes null.
	 */
	public static EditGroupDialog newInstance(Bundle args) {
		EditGroupDialog fragment = new EditGroupDialog();
		fragment.setArguments(args == null ? new Bundle() : args);
		return fragment;
	}

	/**
	 * Optional: when it is null, saving still writes the category but nobody is notified.
	 */
	public void setSaveListener(OnGroupSaved mSaveListener) {
		this.mSaveListener = mSaveListener;
	}

	protected Button mClose;
	protected Button mAdd;
	protected EditText mTitle;
	protected OnGroupSaved mSaveListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hide default title dialog
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The background is fully transparent, so only the inflated layout draws the dialog's frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Keeps the keyboard closed when the dialog opens, even though it contains a text field.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View v = inflater.inflate(R.layout.dialog_editgroup, null);

		// Read once per view creation, and only used by updateDefault to recognise the current
		// default group.
		mDefaultGroup = PrefUsersProfiles.getDefaultGroup();

		mClose = (Button) v.findViewById(R.id.close_dialog_button);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mAdd = (Button) v.findViewById(R.id.save_group_button);
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});
		mTitle = (EditText) v.findViewById(R.id.group_title);
		if (getArguments() == null) {
			showToast("no profile");
		} else {
			// A null category means "new group". Otherwise the Category becomes mAdd's tag, so
			// onSaveClick updates that same object instead of creating another.
			Category category = (Category) getArguments().getSerializable(
					"category");
			if (category == null) {
				ViewUtils.setTextView(v, R.id.title,
						getString(R.string.new_group));
			} else {
				ViewUtils.setTextView(v, R.id.title,
						getString(R.string.edit_group));
				mTitle.setText(category.getTitle());
				mAdd.setTag(category);
			}
			updateDefault(v, category);
		}

		return v;
	}

	private long mDefaultGroup;
	protected boolean isDefault;

	/**
	 * Shows either the "is default" marker or the switch for making this group the default, and
	 * wires the switch to toggleDefault.
	 */
	private void updateDefault(View v, Category category) {
		View defaultGroup = v.findViewById(R.id.group_is_default);
		View set = v.findViewById(R.id.group_set_default);
		// Example: if the stored default key is 3 and the edited category has key 3, the marker
		// shows and the switch is hidden. A new group (null) always gets the switch.
		if (category != null && category.getKey() == mDefaultGroup) {
			defaultGroup.setVisibility(View.VISIBLE);
			set.setVisibility(View.GONE);
		} else {
			defaultGroup.setVisibility(View.GONE);
			set.setVisibility(View.VISIBLE);
			v.findViewById(R.id.setDefaultGroupButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleDefault(v);
						}
					});
		}
	}

	/**
	 * The clicked view must be an ImageView. If isDefault was false, the "on" image is shown and
	 * the flag becomes true; a second tap reverses both.
	 */
	private void toggleDefault(View v) {
		int res = R.drawable.bg_swich_on;
		if (isDefault) {
			res = R.drawable.bg_swich_off;
		}
		((ImageView) v).setImageResource(res);
		isDefault = !isDefault;
	}

	/**
	 * Invoked with mAdd, whose tag holds the Category being edited, or nothing for a new group.
	 */
	public void onSaveClick(View v) {

		Category category = (Category) v.getTag();
		boolean newCategory = false;
		if (category == null) {
			newCategory = true;
			category = new Category();
		}
		View view = getView();
		if (view != null) {
			EditText editTitle = (EditText) view
					.findViewById(R.id.group_title);
			if (editTitle != null && editTitle.getText() != null) {
				String title = editTitle.getText().toString().trim();
				// A blank or whitespace-only title stops here, before anything is stored, so the
				// dialog stays open.
				if (StringUtils.isEmpty(title)) {
					showToast(R.string.group_enter);
					return;
				}
				category.setTitle(title);
			}
		}
		// New keys continue after the last stored item, e.g. last key 7 gives 8. An empty store
		// gives 0.
		if (newCategory) {
			Category last = CategoryManager.getInstance().getLastItem();
			int newKey = 0;
			if (last != null) {
				newKey = last.getKey() + 1;
			}
			category.setKey(newKey);
		}
		// Edited and new groups alike are un-removed and timestamped before being stored.
		category.setRemoved(false);
		category.setUpdateTime(System.currentTimeMillis());

		CategoryManager.getInstance().addItem(category);
		// The item is stored first, then passed to updateSynced with 0.
		CategoryManager.getInstance().updateSynced(category, 0);
		// When the switch was turned on, the previous default item is loaded by the stored key,
		// gets its default flag cleared, is timestamped, stored and backed up. The preference then
		// points to this category's key.
		if (isDefault) {
			int defaultGroup = PrefUsersProfiles.getDefaultGroup();
			Category item = CategoryManager.getInstance()
					.getItem(defaultGroup);
			item.setDefault(false);
			item.setUpdateTime(System.currentTimeMillis());
			CategoryManager.getInstance().addItem(item);
			CategoryManager.getInstance().updateSynced(item, 0);
			PrefUsersProfiles.setDefaultGroup(category.getKey());
			GroupBackupHelper.doBackup(item);
		}
		// The listener receives the saved category before the dialog closes.
		if (mSaveListener != null) {
			mSaveListener.groupSaved(category);
		}
		dismiss();

	}

	public interface OnGroupSaved {
		void groupSaved(Category group);
	}

	/**
	 * Returns the trimmed text, or null when the field is missing or holds only whitespace.
	 */
	protected String getTrimmedText(EditText editText) {
		String str = null;
		if (editText != null
				&& !TextUtils.isEmpty(editText.getText().toString().trim())) {
			str = editText.getText().toString().trim();
		}
		return str;
	}

	/**
	 * Toasts are skipped while the fragment is detached and getActivity() is null.
	 */
	protected void showToast(int messageId) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(String message) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Changes the visibility of the dialog_progress view, but only when both the view and the bar
	 * exist.
	 */
	protected void showProgress(int visibility) {
		View view = getView();
		if (view != null) {
			View bar = view.findViewById(R.id.dialog_progress);
			if (bar != null) {
				bar.setVisibility(visibility);
			}
		}
	}

}
