// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.FileType (only the values the app uses).
package com.smartdevicelink.proxy.rpc.enums;

public enum FileType {
    GRAPHIC_PNG
}
