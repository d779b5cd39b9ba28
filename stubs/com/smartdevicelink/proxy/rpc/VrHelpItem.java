// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.VrHelpItem (the app only passes null).
package com.smartdevicelink.proxy.rpc;

public class VrHelpItem {
}
