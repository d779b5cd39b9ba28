// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.Result: the codes the app checks.
package com.smartdevicelink.proxy.rpc.enums;

public enum Result {
    SUCCESS, ABORTED
}
