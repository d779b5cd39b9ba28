// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.Vector;

public class CreateInteractionChoiceSet extends RPCRequest {

    private Integer interactionChoiceSetID;
    private Vector<Choice> choiceSet;

    public CreateInteractionChoiceSet() {
        super("CreateInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        this.interactionChoiceSetID = interactionChoiceSetID;
    }

    public Vector<Choice> getChoiceSet() {
        return choiceSet;
    }

    public void setChoiceSet(Vector<Choice> choiceSet) {
        this.choiceSet = choiceSet;
    }
}
