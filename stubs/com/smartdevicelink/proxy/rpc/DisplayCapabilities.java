// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.DisplayCapabilities.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.DisplayType;

/**
 * Only display type and graphic support here; SmartDeviceLink's class also lists text and image
 * fields.
 */
public class DisplayCapabilities {

    private DisplayType displayType;
    private Boolean graphicSupported;

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public Boolean getGraphicSupported() {
        return graphicSupported;
    }

    public void setGraphicSupported(Boolean graphicSupported) {
        this.graphicSupported = graphicSupported;
    }

    @Override
    public String toString() {
        return "DisplayCapabilities{displayType=" + displayType + ", graphicSupported=" + graphicSupported + "}";
    }
}
