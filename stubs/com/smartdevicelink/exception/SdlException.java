// Stands in for the SmartDeviceLink class com.smartdevicelink.exception.SdlException.
package com.smartdevicelink.exception;

public class SdlException extends Exception {

    public SdlException(String message) {
        super(message);
    }
}
