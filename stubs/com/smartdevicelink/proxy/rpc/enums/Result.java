// Stands in for the SmartDeviceLink enum com.smartdevicelink.proxy.rpc.enums.Result: the codes the app checks, and two failures a head unit can answer with.
package com.smartdevicelink.proxy.rpc.enums;

public enum Result {
    SUCCESS, ABORTED, TIMED_OUT, GENERIC_ERROR
}
