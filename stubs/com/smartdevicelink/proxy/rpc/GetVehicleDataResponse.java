// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.GetVehicleDataResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

/**
 * Unlike the library's response, this stub holds GPS only.
 */
public class GetVehicleDataResponse extends RPCResponse {

    private GPSData gps;

    public GPSData getGps() {
        return gps;
    }

    public void setGps(GPSData gps) {
        this.gps = gps;
    }
}
