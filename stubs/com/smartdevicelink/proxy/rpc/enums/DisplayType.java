// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.DisplayType: a graphic and a text-only head unit.
package com.smartdevicelink.proxy.rpc.enums;

public enum DisplayType {
    GEN3_8_INCH, CID
}
