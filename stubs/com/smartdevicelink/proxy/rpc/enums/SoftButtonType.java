// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.SoftButtonType (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum SoftButtonType {
    SBT_TEXT
}
