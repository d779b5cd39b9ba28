/*
 * Offers share options for the "profile" argument and carries out the chosen one through the host
 * activity's IShare helper. onCreateView only sets the title and the Close button. The share
 * buttons are wired in onResume by ShareButtonsHelper, using the activity's service availability,
 * with this fragment as click listener. onClick then dispatches on the button id. Nothing is wired
 * or sent unless the host is MainActivity.
 */
package ralvitor.connector.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.model.Profile;
import ralvitor.connector.share.IShare;
import ralvitor.connector.share.ShareButtonsHelper;
import ralvitor.core.utils.ViewUtils;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

	public static ShareDialog newInstance(Bundle args) {
		ShareDialog fragment = new ShareDialog();
		fragment.setArguments(args == null ? new Bundle() : args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hide default title dialog
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View v = inflater.inflate(R.layout.dialog_share, null);

		Profile profile = (Profile) getArguments().getSerializable("profile");
		if (profile != null) {

			ViewUtils.setTextView(v, R.id.dialog_title,
					getString(R.string.share_dialog_title));

			Button close = (Button) v.findViewById(R.id.dialog_close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAllowingStateLoss();
				}
			});

		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		View view = getView();
		Bundle arguments = getArguments();
		// Button wiring needs the view, the arguments and a MainActivity host; without any of them
		// the buttons stay unwired.
		if (view == null || arguments == null || activity == null || !(activity instanceof MainActivity)) {
			return;
		}
		Profile profile = (Profile) arguments.getSerializable("profile");
		if (profile != null) {
			// Runs on every resume, so the buttons are set up again each time the dialog comes
			// back.
			ShareButtonsHelper.initButtons(((MainActivity) activity)
					.getServiceAvailability(), view, profile, this);
		}

	}

	@Override
	public void onClick(View v) {
		// The clicked button is expected to carry the Profile as its tag.
		Profile profile = (Profile) v.getTag();
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			IShare shareHelper = ((MainActivity) activity).getShareHelper();
			boolean send = false;
			switch (v.getId()) {
			// NFC returns without dismissing, so the dialog stays open.
			case R.id.shareNfc:
				shareHelper.sendNfc();
				return;
			case R.id.shareBluetooth:
				// Bluetooth closes the dialog only when sendBtCard reports true.
				send = shareHelper.sendBtCard();
				if (!send) {
					return;
				}
				break;
			case R.id.shareQr:
				shareHelper.sendQrCard(profile);
				break;
			case R.id.shareEmail:
				shareHelper.sendEmail(profile);
				break;
			case R.id.shareSms:
				shareHelper.sendSms(profile);
				break;
			default:
				break;
			}
			// QR, email, SMS and unknown ids all close the dialog after their action.
			dismiss();
		}
	}

}
