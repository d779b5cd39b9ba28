// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.HMILevel (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum HMILevel {
    HMI_FULL, HMI_LIMITED, HMI_BACKGROUND, HMI_NONE
}
