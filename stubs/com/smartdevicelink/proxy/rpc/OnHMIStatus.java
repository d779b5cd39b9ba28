// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.OnHMIStatus: the app's level on the head unit.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.HMILevel;

public class OnHMIStatus {

    private HMILevel hmiLevel;

    public HMILevel getHmiLevel() {
        return hmiLevel;
    }

    public void setHmiLevel(HMILevel hmiLevel) {
        this.hmiLevel = hmiLevel;
    }
}
