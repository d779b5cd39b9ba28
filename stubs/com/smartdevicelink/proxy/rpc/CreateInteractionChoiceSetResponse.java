// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class CreateInteractionChoiceSetResponse extends RPCResponse {
}
