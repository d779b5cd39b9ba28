// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.PutFile: stores a file on the head unit.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.FileType;

/**
 * Plain fields here; the library's PutFile keeps these in its parameter store.
 */
public class PutFile extends RPCRequest {

    private String sdlFileName;
    private FileType fileType;
    private byte[] bulkData;

    public PutFile() {
        super("PutFile");
    }

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public byte[] getBulkData() {
        return bulkData;
    }

    public void setBulkData(byte[] bulkData) {
        this.bulkData = bulkData;
    }
}
