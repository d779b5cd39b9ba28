// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.DriverDistractionState (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum DriverDistractionState {
    DD_ON, DD_OFF
}
