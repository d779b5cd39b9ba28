// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.Image.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.ImageType;

public class Image {

    private String value;
    private ImageType imageType;

    /**
     * The file name of an image put on the head unit, for DYNAMIC images.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }
}
