/*
 * Prepares the share buttons in a container view. Each button found gets the profile as its tag
 * and the shared click listener. Each is shown or set to GONE by the matching IServiceAvailability
 * answer, while the QR button is always made visible. For NFC and Bluetooth, the icon (and for NFC
 * the label) also tells whether the radio is switched on.
 */
package ralvitor.connector.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ralvitor.connector.R;
import ralvitor.connector.model.Profile;

public class ShareButtonsHelper {
    /**
     * The profile stored as each button's tag lets the one listener tell which card a click is
     * for.
     */
    public static void initButtons(IServiceAvailability serviceAvailability, View containerView, Profile card, View.OnClickListener listener) {
        init(containerView, R.id.shareQr, card, listener);

        if (serviceAvailability.isEmailAvailable())
            init(containerView, R.id.shareEmail, View.VISIBLE, card, listener);
        else
            init(containerView, R.id.shareEmail, View.GONE, card, listener);

        if (serviceAvailability.isSmsAvailable())
            init(containerView, R.id.shareSms, View.VISIBLE, card, listener);
        else
            init(containerView, R.id.shareSms, View.GONE, card, listener);

        if (serviceAvailability.isNfcAvailable()) {
            // When NFC is available, containerView must contain shareNfc as a TextView, because
            // the null returned for a missing view is used here without a check.
            TextView text = (TextView) init(containerView, R.id.shareNfc, View.VISIBLE, card, listener);
            if (serviceAvailability.isNfcActivated()) {
                text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_nfc_on, 0, 0);
                text.setText(R.string.share_nfc_active);
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_nfc_off, 0, 0);
                text.setText(R.string.share_nfc_turn_on);
            }
        } else {
            init(containerView, R.id.shareNfc, View.GONE, card, listener);

        }
        if (serviceAvailability.isBlueToothAvailable()) {
            // Likewise shareBluetooth must exist and be an ImageView whenever Bluetooth is
            // available.
            ImageView image = (ImageView) init(containerView, R.id.shareBluetooth, View.VISIBLE, card, listener);
            if (serviceAvailability.isBlueToothActive()) {
                image.setImageResource(R.drawable.ic_blue_tooth_on);
            } else {
                image.setImageResource(R.drawable.ic_blue_tooth_off);
            }
        } else {
            init(containerView, R.id.shareBluetooth, View.GONE, card, listener);
        }
    }


    static View init(View containerView, int buttonId, Profile card, View.OnClickListener listener) {
        return init(containerView, buttonId, View.VISIBLE, card, listener);
    }

    /**
     * Returns null when the id is not found, so a layout without a button skips it; hidden buttons
     * still get the tag and listener.
     */
    static View init(View containerView, int buttonId, int visibility, Profile card, View.OnClickListener listener) {
        View result = null;

        View v = containerView.findViewById(buttonId);
        if (v != null) {
            v.setVisibility(visibility);
            v.setTag(card);
            v.setOnClickListener(listener);
            result = v;
        }

        return result;
    }
}
