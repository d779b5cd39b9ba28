// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.LayoutMode (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum LayoutMode {
    LIST_ONLY
}
