/*
 * Shows a dialog where the user types or picks an email address, then hands it to an
 * ISendEmailListener together with the "profile" argument. onCreateView fills an autocomplete
 * field with the device contacts' email addresses and makes the keyboard's Go action act like the
 * send button. onSaveClick checks the address, then looks up the listener that setSendingListener
 * stored in the arguments Bundle under "listener". The interface extends Serializable so that it
 * can be stored there.
 */
package ralvitor.connector.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import ralvitor.connector.R;
import ralvitor.connector.model.Profile;
import ralvitor.core.utils.IntentUtils;
import ralvitor.core.utils.StringUtils;

public class EmailCardDialog extends DialogFragment {

	public interface ISendEmailListener extends Serializable {
		void startSend(Profile profile, String email);
	}

	/**
	 * The non-null Bundle set here is what setSendingListener writes into.
	 */
	public static EmailCardDialog newInstance(Bundle args) {
		EmailCardDialog fragment = new EmailCardDialog();
		fragment.setArguments(args == null ? new Bundle() : args);
		return fragment;
	}

	protected Button mClose;
	protected Button mAdd;
	protected EditText mEmail;
	protected ISendEmailListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hide default title dialog
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View v = inflater.inflate(R.layout.dialog_email, null);

		mClose = (Button) v.findViewById(R.id.close_dialog_button);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mAdd = (Button) v.findViewById(R.id.add_card_button);
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});

		// Contacts are only read while attached. Otherwise mEmail stays null and getTrimmedText
		// returns null for it.
		Activity activity = getActivity();
		if (activity != null) {
			// LinkedHashSet drops repeated addresses but keeps cursor order, e.g. one address
			// stored on two contacts is offered once.
			Set<String> emailAddressCollection = new LinkedHashSet<String>();
			ContentResolver cr = activity.getContentResolver();
			// With no projection, selection or sort order, every email row of the contacts
			// provider is returned.
			Cursor emailCur = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					null, null, null);
			if (emailCur != null) {
				while (emailCur.moveToNext()) {
					String email = emailCur
							.getString(emailCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					emailAddressCollection.add(email);
				}
				// The cursor is closed once all rows have been copied into the set.
				emailCur.close();
			}
			String[] emailAddresses = new String[emailAddressCollection.size()];
			emailAddressCollection.toArray(emailAddresses);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					R.layout.spinner_base_item, emailAddresses);
			AutoCompleteTextView textView = (AutoCompleteTextView) v
					.findViewById(R.id.email);
			textView.setAdapter(adapter);

			mEmail = textView;
			// Go is routed through mAdd so that v.getTag() in onSaveClick yields the profile, as a
			// button tap would. Returning false for other actions leaves them to default handling.
			mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean result=false;
					switch (actionId) {
					case EditorInfo.IME_ACTION_GO:
						onSaveClick(mAdd);
						result=true;
						break;					
					default:
						break;
					}
					return result;
				}
			});
			

			if (getArguments() == null) {
				showToast("no profile");
			} else {
				Profile profile = (Profile) getArguments().getSerializable(
						"profile");
				// Without a profile a toast is shown and mAdd gets no tag, so a later send passes
				// a null profile to the listener.
				if (profile == null) {
					showToast("no profile");
				} else {
					v.setTag(profile);
					mClose.setText(R.string.cancel);
					mAdd.setText(R.string.send);
					mAdd.setTag(profile);
				}
			}
		}

		return v;
	}

	/**
	 * The view's tag is taken as the Profile to send.
	 */
	public void onSaveClick(View v) {

		Object tag = v.getTag();
		Profile profile = (Profile) tag;

		// Checks run in order: blank first, then format via IntentUtils.isEmailValid. On either
		// error the dialog stays open; only a valid address reaches the listener and dismisses.
		String email = getTrimmedText(mEmail);
		if (StringUtils.isEmpty(email)) {
			showToast(R.string.mail_no_address);
		} else if (!IntentUtils.isEmailValid(email)) {
			showToast(R.string.mail_no_valid_address);
		} else {
			Bundle arguments = getArguments();
			// The listener is read from the arguments once and then kept in mListener.
			if (mListener == null && arguments != null) {
				mListener = (ISendEmailListener) arguments
						.getSerializable("listener");
			}
			if (mListener != null) {
				mListener.startSend(profile, email);
			}
			dismiss();
		}

	}

	/**
	 * Returns the trimmed text, or null for a missing field or whitespace-only input.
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
	 * Toasts are skipped while detached.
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
	 * Changes the visibility of dialog_progress only when both the view and the bar exist.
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

	/**
	 * getArguments() must be non-null here, which newInstance ensures. Set this before a send is
	 * triggered.
	 */
	public void setSendingListener(ISendEmailListener listener) {
		getArguments().putSerializable("listener", listener);
	}

}
