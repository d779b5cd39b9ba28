// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.PerformInteractionResponse.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class PerformInteractionResponse extends RPCResponse {

    private Integer choiceID;

    /**
     * The chosen choice id, or null when nothing was chosen.
     */
    public Integer getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(Integer choiceID) {
        this.choiceID = choiceID;
    }
}
