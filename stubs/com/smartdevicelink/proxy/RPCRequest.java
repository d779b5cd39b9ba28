// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.RPCRequest: a request the app sends to the head unit.
package com.smartdevicelink.proxy;

public abstract class RPCRequest {

    private final String functionName;
    private Integer correlationID;

    protected RPCRequest(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }
}
