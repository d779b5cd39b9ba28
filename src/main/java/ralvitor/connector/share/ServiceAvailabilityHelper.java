/*
 * Answers IServiceAvailability from the Android system: NFC from the NfcManager, Bluetooth from
 * the default adapter, SMS from the telephony feature and email from whether MainActivity has a
 * user key. Each NFC, Bluetooth and SMS getter computes its answer on first call and caches it in
 * a Boolean field. resume recomputes the NFC and Bluetooth answers so changes made in system
 * settings show up. The SMS answer stays cached for the helper's life, and the email answer is
 * recomputed on every call.
 */
package ralvitor.connector.share;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import ralvitor.connector.MainActivity;
import ralvitor.core.utils.StringUtils;

public class ServiceAvailabilityHelper implements IServiceAvailability {

    private Activity mActivity;
    /**
     * Each cached Boolean is null until its first check; null means "not yet asked", not "false".
     */
    private Boolean isSmsAvailable;
    private Boolean isNfcAvailable;
    private Boolean isNfcActive;
    private Boolean isBtAvailable;
    private Boolean isBtActive;

    public ServiceAvailabilityHelper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isEmailAvailable() {
        return !StringUtils.isEmpty(MainActivity.getUserKey());
    }

    @Override
    public void resume() {
        // The SMS flag is left alone here, so it keeps its first answer.
        isNfcActive = checkNfcActivated();
        isNfcAvailable = checkNfcAvailable();
        isBtActive = checkBlueToothActive();
        isBtAvailable = checkBlueToothAvailable();
    }

    @Override
    public boolean isNfcAvailable() {
        if (isNfcAvailable == null)
            isNfcAvailable = checkNfcAvailable();
        return isNfcAvailable;
    }

    @Override
    public boolean isNfcActivated() {
        if (isNfcActive == null)
            isNfcActive = checkNfcActivated();
        return isNfcActive;
    }

    @Override
    public boolean isBlueToothAvailable() {
        if (isBtAvailable == null)
            isBtAvailable = checkBlueToothAvailable();
        return isBtAvailable;
    }

    @Override
    public boolean isBlueToothActive() {
        if (isBtActive == null)
            isBtActive = checkBlueToothActive();
        return isBtActive;
    }

    @Override
    public boolean isSmsAvailable() {
        if (isSmsAvailable == null)
            isSmsAvailable = checkSms();
        return isSmsAvailable;
    }

    private boolean checkSms() {
        boolean result = false;
        if (mActivity != null) {
            PackageManager pm = mActivity.getPackageManager();
            if (pm != null)
                result = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return result;
    }

    public boolean checkNfcAvailable() {
        // Below API 14 NFC is always reported unavailable, even if an adapter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return getNfcAdapter() != null;
        return false;
    }

    public boolean checkNfcActivated() {
        NfcAdapter nfc = getNfcAdapter();
        return nfc != null && nfc.isEnabled();
    }

    public boolean checkBlueToothActive() {
        BluetoothAdapter btAdapter = getBtAdapter();
        return btAdapter != null && btAdapter.isEnabled();
    }

    public boolean checkBlueToothAvailable() {
        BluetoothAdapter btAdapter = getBtAdapter();
        return btAdapter != null;
    }

    private NfcAdapter getNfcAdapter() {
        // Unlike checkSms, this needs a non-null mActivity, so the NFC checks need the helper to
        // be built with an activity.
        NfcManager manager = (NfcManager) mActivity.getSystemService(Context.NFC_SERVICE);
        return manager.getDefaultAdapter();
    }

    @Override
    public BluetoothAdapter getBtAdapter() {
        BluetoothAdapter btAdapter = null;
        try {
            // Any exception from the platform is swallowed and leaves null, which makes every
            // Bluetooth check answer false.
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ex) {
        }
        return btAdapter;
    }
}
