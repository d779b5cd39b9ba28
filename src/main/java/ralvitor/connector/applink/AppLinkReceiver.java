/*
 * Starts and stops the vehicle-link service in response to Bluetooth connect and disconnect
 * broadcasts. Starting is gated twice, by the build flag and by an enabled argument, and then
 * needs Bluetooth on with at least one paired device. Stopping and resetting go through the
 * service's static instance, so each is a no-op when no service is running.
 */
package ralvitor.connector.applink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.smartdevicelink.proxy.SdlProxyALM;

import ralvitor.connector.BuildConfig;
import ralvitor.core.app.ContextHolder;

public class AppLinkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // compareTo returning 0 is plain string equality here; a broadcast with a null action
        // would throw on this call.
        if (intent.getAction().compareTo(BluetoothDevice.ACTION_ACL_CONNECTED) == 0) {
            startSyncProxyService();
        } else if (intent.getAction().compareTo(BluetoothDevice.ACTION_ACL_DISCONNECTED) == 0) {
            // A missing instance means nothing is running, so there is nothing to stop.
            AppLinkService als = AppLinkService.getInstance();
            if(als != null) {
                endSyncProxyService();
            }
        } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
        }
    }

    /**
     * Callers that pass no flag get the same gate as the flag set to true.
     */
    public static void startSyncProxyService() {
        //Actual flow for AppLink
        if(BuildConfig.IS_FORD_BUILD) {
            startSyncProxyService(true);
        }
    }

    public static void startSyncProxyService(boolean enabled) {
        if(BuildConfig.IS_FORD_BUILD && enabled) {
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            // Only start the service when Bluetooth is on and at least one device is paired
            if (mBtAdapter == null || !mBtAdapter.isEnabled() || mBtAdapter.getBondedDevices().isEmpty()) {
                return;
            }
            // The context comes from a static holder so these static methods can run without the
            // receiver's context.
            final Context context = ContextHolder.getContext();
            Intent startIntent = new Intent(context, AppLinkService.class);
            context.startService(startIntent);
        }
    }

    /**
     * With a running service this resets it when it holds a proxy and otherwise starts a proxy;
     * with no service it does nothing.
     */
    public void endSyncProxyInstance() {
    	AppLinkService serviceInstance = AppLinkService.getInstance();
    	if(serviceInstance != null) {
    		SdlProxyALM proxyInstance = serviceInstance.getProxy();
    		if(proxyInstance != null) {
    			serviceInstance.reset();
    		}
    		else {
    			serviceInstance.startProxy();
    		}
    	}
    }

    /**
     * Asks the running instance to stop itself rather than calling stopService on a context.
     */
    public static void endSyncProxyService() {
        AppLinkService serviceInstance = AppLinkService.getInstance();
        if(serviceInstance != null) {
            serviceInstance.stopService();
        }
    }
    
}
