// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.GPSData.
package com.smartdevicelink.proxy.rpc;

/**
 * Only position and speed here; SmartDeviceLink's GPSData also carries heading, altitude, time and
 * satellite fields.
 */
public class GPSData {

    private Double latitudeDegrees;
    private Double longitudeDegrees;
    private Double speed;

    public Double getLatitudeDegrees() {
        return latitudeDegrees;
    }

    public void setLatitudeDegrees(Double latitudeDegrees) {
        this.latitudeDegrees = latitudeDegrees;
    }

    public Double getLongitudeDegrees() {
        return longitudeDegrees;
    }

    public void setLongitudeDegrees(Double longitudeDegrees) {
        this.longitudeDegrees = longitudeDegrees;
    }

    /**
     * Speed in km/h.
     */
    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }
}
