// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.Language (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum Language {
    EN_US, RU_RU
}
