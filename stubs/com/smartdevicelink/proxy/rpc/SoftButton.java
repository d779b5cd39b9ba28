// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.SoftButton.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

/**
 * Plain class here; the library's extends RPCStruct and also carries image and highlight state.
 */
public class SoftButton {

    private SoftButtonType type;
    private String text;
    private Integer softButtonID;
    private SystemAction systemAction;

    public SoftButtonType getType() {
        return type;
    }

    public void setType(SoftButtonType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSoftButtonID() {
        return softButtonID;
    }

    public void setSoftButtonID(Integer softButtonID) {
        this.softButtonID = softButtonID;
    }

    public SystemAction getSystemAction() {
        return systemAction;
    }

    public void setSystemAction(SystemAction systemAction) {
        this.systemAction = systemAction;
    }
}
