// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.PutFileResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class PutFileResponse extends RPCResponse {
}
