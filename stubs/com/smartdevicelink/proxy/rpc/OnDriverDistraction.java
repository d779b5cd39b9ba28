// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.OnDriverDistraction.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;

/**
 * A plain holder of the state here; the library's OnDriverDistraction extends RPCNotification,
 * which this stub does not.
 */
public class OnDriverDistraction {

    private DriverDistractionState state;

    public DriverDistractionState getState() {
        return state;
    }

    public void setState(DriverDistractionState state) {
        this.state = state;
    }
}
