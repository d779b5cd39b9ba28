// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.InteractionMode (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum InteractionMode {
    MANUAL_ONLY
}
