package ralvitor.connector.applink;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

import java.util.Arrays;
import java.util.Vector;

import ralvitor.connector.fragment.ConnectorPreferenceFragment;

/**
 * Holds the proxy to the car's head unit. It turns the HMI status into the hooks onFirstRun,
 * onHmiFull and onHMIBackground and into the phone's lock screen, and builds the soft buttons and
 * choices of the subclass's screens.
 */
public abstract class ParentAppLinkService extends Service implements IProxyListenerALM {

    private static final String TAG = "AppLink";

    protected SdlProxyALM proxy;
    protected int autoIncCorrId = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HMILevel mCurrentStatus;
    private boolean mFirstRun = true;

    protected abstract String getAppName();

    protected abstract String getAppID();

    protected abstract Vector<String> getSynonyms();

    /**
     * The first HMI FULL of a proxy session, before onHmiFull.
     */
    protected abstract void onFirstRun();

    /**
     * Every HMI FULL.
     */
    protected abstract void onHmiFull();

    protected abstract void onHMIBackground();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startProxy();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        disposeProxy();
        super.onDestroy();
    }

    public SdlProxyALM getProxy() {
        return proxy;
    }

    /**
     * Registers the app with the head unit in the app's language, unless a proxy is already
     * running. A new proxy starts a new session, so its first HMI FULL is a first run again.
     */
    public void startProxy() {
        if (proxy == null) {
            mCurrentStatus = null;
            mFirstRun = true;
            Language lang = "ru".equals(ConnectorPreferenceFragment.getLang(this)) ? Language.RU_RU : Language.EN_US;
            try {
                proxy = new SdlProxyALM(this, getAppName(), getSynonyms(), false, lang, lang, getAppID());
            } catch (SdlException e) {
                Log.e(TAG, "Failed to start the proxy", e);
                stopSelf();
            }
        }
    }

    /**
     * Drops the session with the head unit and registers again.
     */
    public void reset() {
        disposeProxy();
        startProxy();
    }

    public void stopService() {
        disposeProxy();
        stopSelf();
    }

    /**
     * The HMI level last reported by the head unit, or null before the first report.
     */
    public HMILevel getCurrentStatus() {
        return mCurrentStatus;
    }

    protected void repostDelayed(Runnable runnable, long delayMillis) {
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, delayMillis);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    protected void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ParentAppLinkService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected SoftButton createSoftButton(int resId, int id) {
        return createSoftButton(resId, id, SystemAction.DEFAULT_ACTION);
    }

    protected SoftButton createSoftButton(int resId, int id, SystemAction action) {
        SoftButton button = new SoftButton();
        button.setType(SoftButtonType.SBT_TEXT);
        button.setText(getString(resId));
        button.setSoftButtonID(id);
        button.setSystemAction(action);
        return button;
    }

    protected Choice createChoice(String name, int id, String[] vrCommands) {
        Choice choice = new Choice();
        choice.setChoiceID(id);
        choice.setMenuName(name);
        choice.setVrCommands(new Vector<>(Arrays.asList(vrCommands)));
        return choice;
    }

    protected Choice createChoice(int resId, int id, String[] vrCommands) {
        return createChoice(getString(resId), id, vrCommands);
    }

    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
        mCurrentStatus = notification.getHmiLevel();
        switch (mCurrentStatus) {
            case HMI_FULL:
                LockScreenManager.showLockScreen();
                if (mFirstRun) {
                    mFirstRun = false;
                    subscribeButtons();
                    onFirstRun();
                }
                onHmiFull();
                break;
            case HMI_LIMITED:
                LockScreenManager.showLockScreen();
                break;
            case HMI_BACKGROUND:
                LockScreenManager.showLockScreen();
                onHMIBackground();
                break;
            case HMI_NONE:
                clearLockScreen();
                break;
        }
    }

    /**
     * The link to the head unit is gone, so the service ends.
     */
    @Override
    public void onProxyClosed(String info, Exception e) {
        Log.e(TAG, "onProxyClosed " + info, e);
        stopService();
    }

    @Override
    public void onError(String info, Exception e) {
        Log.e(TAG, "onError " + info, e);
    }

    @Override
    public void onOnCommand(OnCommand notification) {
        Log.d(TAG, "onOnCommand " + notification.getCmdID());
    }

    @Override
    public void onSpeakResponse(SpeakResponse response) {
        Log.d(TAG, response.toString());
    }

    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
        Log.d(TAG, response.toString());
    }

    @Override
    public void onAlertResponse(AlertResponse response) {
        Log.d(TAG, response.toString());
    }

    /**
     * The hardware buttons the subclass handles in onOnButtonPress are only reported once
     * subscribed.
     */
    private void subscribeButtons() {
        try {
            proxy.subscribeButton(ButtonName.OK, autoIncCorrId++);
            proxy.subscribeButton(ButtonName.SEEKLEFT, autoIncCorrId++);
            proxy.subscribeButton(ButtonName.SEEKRIGHT, autoIncCorrId++);
        } catch (SdlException e) {
            Log.e(TAG, "Failed to subscribe buttons", e);
        }
    }

    /**
     * Ends the session: pending delayed work is dropped, the proxy disposed and the lock screen
     * cleared.
     */
    private void disposeProxy() {
        mHandler.removeCallbacksAndMessages(null);
        if (proxy != null) {
            try {
                proxy.dispose();
            } catch (SdlException e) {
                Log.e(TAG, "Failed to dispose the proxy", e);
            }
            proxy = null;
        }
        mCurrentStatus = null;
        clearLockScreen();
    }

    private void clearLockScreen() {
        if (LockScreenManager.getLockScreenStatus()) {
            LockScreenManager.clearLockScreen();
        }
    }
}
