/*
 * Shows a profile's contact details as a QR code. The vCard text from VCardHelper is encoded by
 * QRCodeEncoder into a bitmap, which is shown under the profile's full name.
 */
package ralvitor.connector.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import ralvitor.connector.R;
import ralvitor.connector.helper.VCardHelper;
import ralvitor.connector.model.Profile;
import ralvitor.connector.qr.QRCodeEncoder;
import ralvitor.core.utils.ViewUtils;

public class QrDialog extends DialogFragment {

	public static QrDialog newInstance(Bundle args) {
		QrDialog fragment = new QrDialog();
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

		View v = inflater.inflate(R.layout.dialog_qr, null);

		// Without a "profile" entry, the layout is returned with no title, no image and no Close
		// listener.
		Profile profile = (Profile) getArguments().getSerializable("profile");
		if (profile != null) {

			ViewUtils.setTextView(v, R.id.dialog_title, profile.getFullName());

			ImageView imageView = (ImageView) v.findViewById(R.id.dialog_qr);

			// Size handed to QRCodeEncoder for the generated bitmap.
			int qrCodeDimention = 500;

			String vCard = VCardHelper.generateVCard(profile);

			QRCodeEncoder vCardEncoder = new QRCodeEncoder(vCard, null,
					"TEXT_TYPE",
					BarcodeFormat.QR_CODE.toString(), qrCodeDimention);
			// An encoding failure is logged and reported with a generic error toast; the dialog
			// stays open without an image.
			try {
				imageView.setImageBitmap(vCardEncoder.encodeAsBitmap());
			} catch (WriterException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.error_other, Toast.LENGTH_SHORT).show();
			}
			Button close = (Button) v.findViewById(R.id.dialog_close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// dismissAllowingStateLoss closes the dialog without throwing if the host's
					// state was already saved.
					dismissAllowingStateLoss();
				}
			});

		}

		return v;
	}

}
