// Stands in for the SmartDeviceLink class com.smartdevicelink.proxy.rpc.PerformInteraction: offers choice sets to pick from.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.LayoutMode;

import java.util.Vector;

/**
 * The parameters sit in plain fields here, whereas the library's request keeps them in its
 * parameter store, which is what gets sent to the head unit.
 */
public class PerformInteraction extends RPCRequest {

    private Vector<Integer> interactionChoiceSetIDList;
    private String initialText;
    private Vector<TTSChunk> initialPrompt;
    private Vector<TTSChunk> helpPrompt;
    private Vector<VrHelpItem> vrHelp;
    private InteractionMode interactionMode;
    private Integer timeout;
    private LayoutMode interactionLayout;

    public PerformInteraction() {
        super("PerformInteraction");
    }

    public Vector<Integer> getInteractionChoiceSetIDList() {
        return interactionChoiceSetIDList;
    }

    public void setInteractionChoiceSetIDList(Vector<Integer> interactionChoiceSetIDList) {
        this.interactionChoiceSetIDList = interactionChoiceSetIDList;
    }

    public String getInitialText() {
        return initialText;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public Vector<TTSChunk> getInitialPrompt() {
        return initialPrompt;
    }

    public void setInitialPrompt(Vector<TTSChunk> initialPrompt) {
        this.initialPrompt = initialPrompt;
    }

    public Vector<TTSChunk> getHelpPrompt() {
        return helpPrompt;
    }

    public void setHelpPrompt(Vector<TTSChunk> helpPrompt) {
        this.helpPrompt = helpPrompt;
    }

    public Vector<VrHelpItem> getVrHelp() {
        return vrHelp;
    }

    public void setVrHelp(Vector<VrHelpItem> vrHelp) {
        this.vrHelp = vrHelp;
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        this.interactionMode = interactionMode;
    }

    /**
     * Milliseconds.
     */
    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public LayoutMode getInteractionLayout() {
        return interactionLayout;
    }

    public void setInteractionLayout(LayoutMode interactionLayout) {
        this.interactionLayout = interactionLayout;
    }
}
