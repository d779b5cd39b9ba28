// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.TextAlignment (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum TextAlignment {
    CENTERED
}
