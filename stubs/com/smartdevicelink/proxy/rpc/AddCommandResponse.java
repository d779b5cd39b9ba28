// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.AddCommandResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class AddCommandResponse extends RPCResponse {
}
