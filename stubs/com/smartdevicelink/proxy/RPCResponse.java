// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.RPCResponse: the head unit's answer to a request.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.enums.Result;

/**
 * Unlike the library's response, this stub keeps its values in plain fields and carries no
 * function name.
 */
public abstract class RPCResponse {

    private Integer correlationID;
    private Boolean success;
    private Result resultCode;
    private String info;

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Result getResultCode() {
        return resultCode;
    }

    public void setResultCode(Result resultCode) {
        this.resultCode = resultCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{correlationID=" + correlationID + ", success=" + success
                + ", resultCode=" + resultCode + ", info=" + info + "}";
    }
}
