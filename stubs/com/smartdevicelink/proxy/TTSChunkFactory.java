// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.TTSChunkFactory.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.TTSChunk;

import java.util.Vector;

public class TTSChunkFactory {

    /**
     * One text chunk holding the whole string, or null for a null string.
     */
    public static Vector<TTSChunk> createSimpleTTSChunks(String simple) {
        if (simple == null) {
            return null;
        }
        TTSChunk chunk = new TTSChunk();
        chunk.setText(simple);
        Vector<TTSChunk> chunks = new Vector<>();
        chunks.add(chunk);
        return chunks;
    }
}
