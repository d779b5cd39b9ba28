// Stands in for the SmartDeviceLink class com.smartdevicelink.util.DebugTool: writes to the Android log.
package com.smartdevicelink.util;

import android.util.Log;

public class DebugTool {

    private static final String TAG = "SdlProxy";

    public static void logError(String msg, Throwable ex) {
        Log.e(TAG, msg, ex);
    }
}
