// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.OnCommand: the user picked a menu or voice command.
package com.smartdevicelink.proxy.rpc;

public class OnCommand {

    private Integer cmdID;

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }
}
