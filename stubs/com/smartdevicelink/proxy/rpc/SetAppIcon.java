// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.SetAppIcon: names a put file as the app icon.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class SetAppIcon extends RPCRequest {

    private String sdlFileName;

    public SetAppIcon() {
        super("SetAppIcon");
    }

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }
}
