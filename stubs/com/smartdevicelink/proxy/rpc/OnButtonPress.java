// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.OnButtonPress: a soft button or a hardware button.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class OnButtonPress {

    private ButtonName buttonName;
    private Integer customButtonName;

    /**
     * The hardware button, or null for a soft button.
     */
    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * The id of the pressed soft button, or null for a hardware button.
     */
    public Integer getCustomButtonName() {
        return customButtonName;
    }

    public void setCustomButtonName(Integer customButtonName) {
        this.customButtonName = customButtonName;
    }
}
