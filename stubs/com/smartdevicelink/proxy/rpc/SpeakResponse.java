// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.SpeakResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class SpeakResponse extends RPCResponse {
}
