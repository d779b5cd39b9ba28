// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.AlertResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class AlertResponse extends RPCResponse {
}
