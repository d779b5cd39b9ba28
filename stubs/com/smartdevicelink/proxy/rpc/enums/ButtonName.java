// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.ButtonName (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum ButtonName {
    OK, SEEKLEFT, SEEKRIGHT
}
