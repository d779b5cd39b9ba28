// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.TTSChunk: a piece of text to speak.
package com.smartdevicelink.proxy.rpc;

public class TTSChunk {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
