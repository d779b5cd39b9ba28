/*
 * Shows a profile card, lets the user edit its comment and pick a category, and stores the profile
 * locally when confirmed. The caller passes a Profile under the "profile" argument and may set
 * "isEditMode". onCreateView fills the card from that profile. The category spinner writes the
 * chosen group back into the same argument, and onSaveClick reads it again, stamps it, saves and
 * backs it up, then dismisses. The arguments bundle is the state these steps share, so the profile
 * must be in it before the dialog is shown.
 */
package ralvitor.connector.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.backup.ImportedBackupHelper;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.model.Profile;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.connector.utils.ProvidersManager;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.ViewUtils;

public class AddCardDialog extends DialogFragment
{
    protected EditText mComment;

    protected Button mAdd;

    protected Button mClose;

    /**
     * Optional and set before showing the dialog; while it is null, saves and dismissals go
     * unreported.
     */
    protected OnCardSaved mSaveListener;

    /**
     * Read from the "isEditMode" argument in onCreateView. It picks the title and button texts and
     * stops the new-card analytics event in onSaveClick; it stays false when no profile was
     * passed.
     */
    private boolean isEditMode;

    public void setSaveListener(OnCardSaved saveListener)
    {
        mSaveListener = saveListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Runs on every dismissal path, including the close button and a save, so dialogDismissed
        // also follows a successful cardSaved.
        if (mSaveListener != null)
        {
            mSaveListener.dialogDismissed();
        }
    }

    public static AddCardDialog newInstance(Bundle args)
    {
        AddCardDialog fragment = new AddCardDialog();
        // Keeps the arguments non-null, so later getArguments() calls can store the edited profile
        // back into the bundle.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requestFeature must come before the dialog's content is set, which is why the window is
        // configured here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.dialog_add_card, null);
        mClose = (Button) v.findViewById(R.id.close_dialog_button);
        mClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        mAdd = (Button) v.findViewById(R.id.add_card_button);
        mAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSaveClick(view);
            }
        });

        mComment = (EditText) v.findViewById(R.id.add_card_comment);
        // With no profile the card stays blank and the spinner is never set up; the add button
        // then only dismisses through onSaveClick.
        if (getArguments() == null)
        {
            showToast("no profile");
        }
        else
        {
            final Profile profile = (Profile) getArguments().getSerializable("profile");
            if (profile == null)
            {
                showToast("no profile");

            }
            else
            {
                ViewUtils.setTextView(v, R.id.cardUserName, profile.getFullName());
                ViewUtils.setImage(v, R.id.cardUserAvatar, profile.getAvatar(), R.drawable.ic_upload_image_stab);
                ViewUtils.setImage(v, R.id.cardTypeLogo, ProvidersManager.getProvidersLogo(profile.getSocialType()));
                ViewUtils.setTextView(v, R.id.cardUserPosition, profile.getWork());
                if (mComment != null)
                {
                    mComment.setText(profile.getComment());
                }
                v.setTag(profile);

                isEditMode = getArguments().getBoolean("isEditMode", false);
                if (isEditMode)
                {
                    ViewUtils.setTextView(v, R.id.title_save_card, getString(R.string.edit_card_title_dialog));
                    mClose.setText(R.string.cancel);
                    mAdd.setText(R.string.save);
                }
                else
                {
                    ViewUtils.setTextView(v, R.id.title_save_card, getString(R.string.add_card_title_dialog));
                    mClose.setText(R.string.decline);
                    mAdd.setText(R.string.accept);
                }

                // Runs before the negative-group default below, so a profile with no group
                // normally finds no matching name in initSpinner and the spinner starts on the
                // default category.
                initSpinner(v, profile);

                mAdd.setTag(profile);

                // A negative group means unassigned. It is replaced by the preferred default and
                // written back, so onSaveClick stores a real group even if the spinner is never
                // touched.
                if (profile.getGroup() < 0)
                {
                    profile.setGroup(PrefUsersProfiles.getDefaultGroup());
                    getArguments().putSerializable("profile", profile);
                }
            }
        }
        return v;
    }

    /**
     * Lists the category names in SparseArrayCompat order and preselects the profile's own group,
     * falling back to the default group. The default only counts while nothing has been found yet,
     * and a later exact match overwrites it. With {1:"Work", 2:"Friends"}, default 1 and profile
     * group 2, index 0 is taken as the default, then index 1 replaces it.
     */
    private void initSpinner(View v, Profile profile)
    {
        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            final SparseArrayCompat<String> categories = CategoryManager.getInstance().getCategories();

            int defaultValue = PrefUsersProfiles.getDefaultGroup();
            // The "" fallback keeps the equals checks below working when the profile's group is
            // not a known category key.
            String targetGroupName = categories.get(profile.getGroup(), "");
            String defaultGroupName = categories.get(defaultValue);
            int targetPos = -1;
            final List<String> data = new ArrayList<String>();
            for (int i = 0; i < categories.size(); i++)
            {
                String current = categories.valueAt(i);
                if (targetGroupName.equals(current))
                {
                    targetPos = i;
                }
                if (defaultGroupName.equals(current) && targetPos < 0)
                {
                    targetPos = i;
                }
                data.add(current);
            }
            ArrayAdapter<String> adapter = new CategoryAdapter(activity, data, defaultGroupName);
            adapter.setDropDownViewResource(R.layout.spinner_base_item);

            final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
            spinner.setAdapter(adapter);
            spinner.setPrompt(activity.getString(R.string.dialog_choose_category));
            if (targetPos >= 0)
            {
                spinner.setSelection(targetPos);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // Reads the profile from the arguments rather than the captured parameter and
                    // puts it back, so the bundle that onSaveClick reads holds the chosen group.
                    // The position indexes data, which mirrors the category order, and the chosen
                    // name is mapped back to its key.
                    Profile profile = (Profile) getArguments().getSerializable("profile");
                    profile.setGroup(categories.keyAt(categories.indexOfValue(data.get(position))));
                    getArguments().putSerializable("profile", profile);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });
        }
    }

    /**
     * Marks the default category by formatting its name through spinner_default_text; getString
     * here is the enclosing fragment's method.
     */
    private class CategoryAdapter extends ArrayAdapter<String> implements SpinnerAdapter
    {

        private String defaultGroupName;

        public CategoryAdapter(Activity activity, List<String> data, String defaultGroupName)
        {
            super(activity, R.layout.spinner_base_item, data);
            this.defaultGroupName = defaultGroupName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds a row only when none is recycled; a recycled row keeps its layout and only
            // its text is replaced.
            if (convertView == null)
            {
                convertView = super.getView(position, null, parent);
            }
            String current = getItem(position);
            if (current.equals(defaultGroupName))
            {
                current = String.format(getString(R.string.spinner_default_text), current);
                ViewUtils.setTextView(convertView, android.R.id.text1, current);
            }
            else
            {
                ViewUtils.setTextView(convertView, android.R.id.text1, current);
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = super.getDropDownView(position, null, parent);
            }
            String current = getItem(position);
            if (current.equals(defaultGroupName))
            {
                current = String.format(getString(R.string.spinner_default_text), current);
                ViewUtils.setTextView(convertView, android.R.id.text1, current);
            }
            else
            {
                ViewUtils.setTextView(convertView, android.R.id.text1, current);
            }
            return convertView;
        }
    }

    /**
     * Copies the typed comment into the profile and logs an analytics event only for new cards. It
     * then stamps lastUpdate with the current time, saves through ImportedManager, sets sync value
     * 0 and triggers a backup. Finally it notifies the listener and dismisses. A missing arguments
     * bundle or profile skips all of this and only closes the dialog.
     */
    public void onSaveClick(View v)
    {
        Bundle arguments = getArguments();
        if (arguments == null)
        {
            dismiss();
        }
        else
        {
            final Profile profile = (Profile) getArguments().getSerializable("profile");
            if (profile == null)
            {
                dismiss();
            }
            else
            {
                View view = getView();
                if (view != null)
                {
                    EditText editComment = (EditText) view.findViewById(R.id.add_card_comment);
                    // An empty field still overwrites the comment with an empty string; only a
                    // missing view or field keeps the old comment.
                    if (editComment != null && editComment.getText() != null)
                    {
                        profile.setComment(editComment.getText().toString());
                    }
                }

                if (!isEditMode)
                {
                    //analytics: added incoming card
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(RalvitorLogger.LOG_ADD_SOCIAL_TYPE, getString(profile.getSocialType().getMailId()));
                    RalvitorLogger.logEvent(RalvitorLogger.LOG_NEW_INCOMING_CARD, params);
                }

                profile.setLastUpdate(System.currentTimeMillis());
                ImportedManager.getInstance().addItem(profile);
                ImportedManager.getInstance().updateSynced(profile, 0);
                ImportedBackupHelper.doBackup(profile);

                // cardSaved is sent before dismiss(), so the listener sees the save before the
                // dialogDismissed callback from onDismiss.
                if (mSaveListener != null)
                {
                    mSaveListener.cardSaved();
                }
                dismiss();
            }
        }
    }

    protected String getTrimmedText(EditText editText)
    {
        // Returns null for a null field or for text that is blank after trimming, otherwise the
        // trimmed text; "  ab " gives "ab".
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim()) ? null : editText.getText().toString().trim();
    }

    protected void showToast(int messageId)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(String message)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showProgress(int visibility)
    {
        View view = getView();
        if (view != null)
        {
            View bar = view.findViewById(R.id.dialog_progress);
            if (bar != null)
            {
                bar.setVisibility(visibility);
            }
        }
    }

    /**
     * Callbacks to the host: cardSaved after a profile is stored, and dialogDismissed after any
     * dismissal.
     */
    public interface OnCardSaved
    {
        public void cardSaved();

        public void dialogDismissed();
    }
}
