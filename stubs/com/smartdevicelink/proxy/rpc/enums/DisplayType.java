// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.DisplayType: the graphic head unit the stand-in reports.
package com.smartdevicelink.proxy.rpc.enums;

public enum DisplayType {
    GEN3_8_INCH
}
