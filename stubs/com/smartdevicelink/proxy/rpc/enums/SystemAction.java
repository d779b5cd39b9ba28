// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.SystemAction (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum SystemAction {
    DEFAULT_ACTION, STEAL_FOCUS
}
