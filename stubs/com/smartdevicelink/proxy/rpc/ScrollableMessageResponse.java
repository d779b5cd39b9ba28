// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.ScrollableMessageResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class ScrollableMessageResponse extends RPCResponse {
}
